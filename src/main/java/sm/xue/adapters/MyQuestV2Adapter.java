/*
 * Renders each QuestreplyModel as one row of item_my_quest_v2. The question side shows the course
 * title, the asker's avatar, the question text and its date; the reply side appears only when
 * reply data exists. getView inflates a row once, keeps its child views in a ViewHolder tag, and
 * runs the setup methods in a fixed order, checking the reply layout before filling the reply
 * fields. Asker avatars load through Universal Image Loader. Reply avatars load through the Volley
 * ImageLoader from TelteTroRequestManager and are matched to their row by a URL tag. setList
 * replaces or extends the held list and then refreshes.
 */
package sm.xue.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.List;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.QuestreplyModel;
import sm.xue.model.QuestreplyQuestModel;
import sm.xue.result.ToDetailResult;

public class MyQuestV2Adapter extends BaseAdapter {
	
	private Context context;
	private List<QuestreplyModel> list;
	public MyQuestV2Adapter(Context context, List<QuestreplyModel> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// The row count follows the held list, so it changes whenever setList clears it or appends
		// to it.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_my_quest_v2, null);
			initView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Order matters on the reply side. setupRightLayout decides visibility from the reply
		// fields, and the three reply setters after it return early when reply is null.
		setupTitleLayout(holder, position);
		setupTitleTV(holder, position);
		setupLeftHeadIV(holder, position);
		setupLeftContentTV(holder, position);
		setupLeftDateTV(holder, position);
		
		setupRightLayout(holder, position);
		setupRightHeadIV(holder, position);
		setupRightContentTV(holder, position);
		setupRightDateTV(holder, position);
		return convertView;
	}
	
	private void setupTitleLayout(ViewHolder holder, final int position) {
		// A new listener is attached on every bind, so a click uses the position of the row now
		// shown, not the row the recycled view first displayed. The click opens ActDetailActivity
		// with that question's course id.
		holder.titleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActDetailActivity.startActivity(context, list.get(position).quest.questCourseId);
			}
		});
	}
	
	/**
	 * Copies the course id and title of a question into a new ToDetailResult.
	 */
	private ToDetailResult getResult(QuestreplyQuestModel quest) {
		ToDetailResult result = new ToDetailResult();
		result.courseid = quest.questCourseId;
		result.courseTitle = quest.questCourseTitle;
		return result;
	}

	private void setupTitleTV(ViewHolder holder, int position) {
		holder.titleTV.setText(list.get(position).quest.questCourseTitle);
	}
	
	private void setupLeftHeadIV(ViewHolder holder, int position) {
		// The stored photo path is appended to the image host unchanged. The head-specific display
		// options from AnimateFirstDisplayListener are used here.
		ImageLoader.getInstance().displayImage("http://img.example/" + list.get(position).quest.questUserPhoto, holder.leftHeadIV, AnimateFirstDisplayListener.getHeadOptions(), AnimateFirstDisplayListener.getListener());
	}

	private void setupLeftContentTV(ViewHolder holder, int position) {
		holder.leftContentTV.setText(list.get(position).quest.questContent);
	}
	
	private void setupLeftDateTV(ViewHolder holder, int position) {
		// questDatetime is formatted by BUtilities.getDate with the pattern yyyy-MM-dd, so only
		// the year, month and day appear.
		holder.leftDateTV.setText(BUtilities.getDate(list.get(position).quest.questDatetime, "yyyy-MM-dd"));
	}
	
	private void setupRightLayout(ViewHolder holder, int position) {
		// The reply side is hidden when there is no reply at all. It is also hidden when the reply
		// has a zero time and BUtilities treats both its content and photo as empty; any one of
		// those three present makes it visible.
		if (list.get(position).reply != null) {
			if(list.get(position).reply.replyDatetime == 0 && 
					BUtilities.stringIsNull(list.get(position).reply.replyContent) && 
					BUtilities.stringIsNull(list.get(position).reply.replyUserPhoto)) {
				holder.rightLayout.setVisibility(View.GONE);
			} else {
				holder.rightLayout.setVisibility(View.VISIBLE);
			}
		} else {
			holder.rightLayout.setVisibility(View.GONE);
		}
		
	}
	
	private void setupRightHeadIV(final ViewHolder holder, final int position) {
		// The default head and an empty tag are set first. This way a recycled row never keeps the
		// previous reply's avatar, and a late response for the old URL no longer matches the tag.
		holder.rightHeadIV.setImageResource(R.drawable.img_default_head);
		holder.rightHeadIV.setTag("");
		if (list.get(position).reply == null) {
			return;
		}
		String headPhoto = list.get(position).reply.replyUserPhoto;
		if(BUtilities.stringIsNotNull(headPhoto)) {
			String url = "http://img.example/" + list.get(position).reply.replyUserPhoto;
			holder.rightHeadIV.setTag(url);
			com.android.volley.toolbox.ImageLoader mImageLoader = TelteTroRequestManager.getInstance().getImageLoader();
            // Volley calls onResponse once right away with isImmediate true, holding a bitmap only
            // on a cache hit, and again when the network load completes. Errors are ignored, so
            // the default head stays.
            mImageLoader.get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
				
				@Override
				public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response.getBitmap() != null) {
                 	   // the view may have been recycled for another row meanwhile
                 	   if (holder.rightHeadIV.getTag().toString().equals(response.getRequestUrl())) {
							holder.rightHeadIV.setImageBitmap(response.getBitmap());
						}
                    }
				}
			});
		}
	}

	private void setupRightContentTV(ViewHolder holder, int position) {
		// When reply is null this returns without writing anything; setupRightLayout has already
		// hidden the reply side.
		if (list.get(position).reply == null) {
			return;
		}
		holder.rightContentTV.setText(list.get(position).reply.replyContent);
	}
	
	private void setupRightDateTV(ViewHolder holder, int position) {
		if (list.get(position).reply == null) {
			return;
		}
		holder.rightDateTV.setText(BUtilities.getDate(list.get(position).reply.replyDatetime, "yyyy-MM-dd"));
	}

	private void initView(View view, ViewHolder holder) {
		holder.titleTV = (TextView) view.findViewById(R.id.title_tv);
		holder.leftHeadIV = (ImageView) view.findViewById(R.id.left_head_imageview);
		holder.leftContentTV = (TextView) view.findViewById(R.id.left_content_textview);
		holder.leftDateTV = (TextView) view.findViewById(R.id.left_date_textview);
		holder.rightLayout = (RelativeLayout) view.findViewById(R.id.right_layout);
		holder.rightHeadIV = (ImageView) view.findViewById(R.id.right_head_imageview);
		holder.rightContentTV = (TextView) view.findViewById(R.id.right_content_textview);
		holder.rightDateTV = (TextView) view.findViewById(R.id.right_date_textview);
		
	}
	
	class ViewHolder {
		TextView titleTV;
		ImageView leftHeadIV;
		TextView leftContentTV;
		TextView leftDateTV;
		RelativeLayout rightLayout;
		ImageView rightHeadIV;
		TextView rightContentTV;
		TextView rightDateTV;
	}

	/**
	 * With isClean true the held list is emptied first, so the rows become exactly the given
	 * entries. Otherwise the entries are appended after the current ones. The given list must not
	 * be null, because addAll reads it.
	 */
	public void setList(List<QuestreplyModel> list,boolean isClean) {
		if(isClean){
			this.list.clear();
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

}
