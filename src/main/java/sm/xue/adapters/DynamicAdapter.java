/*
 * Renders activity-feed entries. Each row shows the poster's avatar, a nickname with a sex icon,
 * optional tagged text and a status line whose top icon depends on infoType. Unread entries
 * (infoIslook 0) get a highlighted background. Tapping the avatar or name opens the poster's
 * profile, and a course title placed between the markers inside infoContext is coloured and makes
 * the text open that course's detail screen. setList appends to or replaces the contents of the
 * list object that was passed in.
 */
package sm.xue.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.activities.OtherPersonActivity;
import com.teltetro.bean.DynamicItemBean;
import com.teltetro.controls.graphy.CircleImageView;
import com.teltetro.uitls.BUtilities;

import java.util.List;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.listener.AnimateFirstDisplayListener;

public class DynamicAdapter extends BaseAdapter
{
	/**
	 * Indexed directly by infoType. Types 0 and 1 map to 0, which sets no top icon, and a type
	 * outside 0..6 throws ArrayIndexOutOfBoundsException.
	 */
	private int[] imgsId = {0, 0, 
			R.drawable.img_attention_me,
			R.drawable.img_attention_act,
			R.drawable.img_dynamic_joined,
			R.drawable.img_dynamic_check,
			R.drawable.img_dynamic_join
	};
	Context context;
	List<DynamicItemBean> list;
	LayoutInflater inflater;
	/**
	 * The two markers surround a course title inside infoContext, and their lengths are used to
	 * cut out the title and the text that follows it.
	 */
	private final String START_TAG = "[coursetitle:";
	private final int START_LENGTH = START_TAG.length();
	private final String END_TAG = ":coursetitle]";
	private final int END_LENGTH = END_TAG.length();
	
	public DynamicAdapter(Context context, List<DynamicItemBean> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;
		if (view == null)
		{
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_interest_people, parent,
					false);
			holder.bodyLayout = (RelativeLayout) view
					.findViewById(R.id.body_layout);
			holder.headIV = (CircleImageView) view
					.findViewById(R.id.head_imageview);
			holder.nameTV = (TextView) view.findViewById(R.id.name_textview);
			holder.tagTV = (TextView) view.findViewById(R.id.tag_textview);
			holder.stateTV = (TextView) view.findViewById(R.id.state_textview);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		setupView(holder, position);
		return view;
	}

	class ViewHolder
	{
		RelativeLayout bodyLayout;
		CircleImageView headIV;
		TextView nameTV;
		TextView sexTV;
		TextView tagTV;
		TextView stateTV;
	}

	private void setupView(ViewHolder holder, final int position)
	{
		holder.bodyLayout
				.setBackgroundResource(list.get(position).infoIslook == 0 ? 
						R.color.item_unread_bg
						: R.color.white);
		// The avatar URL is a fixed host prefix plus infoUserPhoto.
		ImageLoader.getInstance().displayImage(
				"http://img.media.example/"
						+ list.get(position).infoUserPhoto, holder.headIV,
						AnimateFirstDisplayListener.getOptions(),
						AnimateFirstDisplayListener.getListener());
		holder.nameTV.setText(list.get(position).infoUserNickname);
		// infoUserSex 1 shows the male icon, and any other value shows the female one.
		holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(
				list.get(position).infoUserSex == 1 ? 
						R.drawable.img_male_blue
						: R.drawable.img_female_red
				, 0, 0, 0);
		setupTagTV(holder, position);

		holder.stateTV.setCompoundDrawablesWithIntrinsicBounds(0, imgsId[list
				.get(position).infoType], 0, 0);
		holder.stateTV.setText(list.get(position).infoTypeDesc);
		

		// Both listeners capture position and look up the entry at click time, so each opens
		// whichever entry occupies that index when tapped.
		holder.headIV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OtherPersonActivity.startActivity(context,
						list.get(position).infoUserId);
			}
		});
		holder.nameTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OtherPersonActivity.startActivity(context,
						list.get(position).infoUserId);
			}
		});
	}


	/**
	 * Empty text hides the view but keeps its space (INVISIBLE). The marked form is used only when
	 * the start marker comes after at least one character and the end marker exists. For example,
	 * "ab[coursetitle:X:coursetitle]c" gives start 2, a title from index 15 to end 16 ("X") and a
	 * tail from 29 ("c"), shown as "ab" + coloured "X" + "c".
	 */
	private void setupTagTV(ViewHolder holder, final int position){
		String str = list.get(position).infoContext;
		if(TextUtils.isEmpty(str)){
			holder.tagTV.setVisibility(View.INVISIBLE);
			holder.tagTV.setText("");
		}else{
			holder.tagTV.setVisibility(View.VISIBLE);
			int start = str.indexOf(START_TAG);
			int end = str.indexOf(END_TAG);
			if(start > 0 && end > 0){
				SpannableStringBuilder sb = new SpannableStringBuilder();
				sb.append(str.substring(0, start));
				String info = str.substring(START_LENGTH + start, end);
				SpannableString sp = BUtilities.getSpanString(
						info, 0, info.length(), 0.0f, false,
						context.getResources().getColor(R.color.text_blue), 0);
				sb.append(sp);
				sb.append(str.substring(END_LENGTH + end, str.length()));
				holder.tagTV.setText(sb);
				holder.tagTV.setClickable(true);
				holder.tagTV.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						ActDetailActivity.startActivity(context, list.get(position).infoCourseId);
					}
				});
			}else{
				holder.tagTV.setClickable(false);
				holder.tagTV.setText(str);
			}
		}
		
		
	}

	/**
	 * isClean true replaces the rows and false appends them. Both mutate the list given to the
	 * constructor, so getList returns that same object.
	 */
	public void setList(List<DynamicItemBean> list, boolean isClean)
	{
		if (isClean)
		{
			this.list.clear();
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public List<DynamicItemBean> getList(){
		return this.list;
	}
}
