/*
 * Backs a list view whose first row is a fixed title image and whose remaining rows show one
 * teacher each. getCount adds one for the title, and getView subtracts one from the position
 * before reading a teacher, so row n shows list item n-1. Each teacher row has a follow label.
 * Tapping it sends a favourite request, and the response listener updates the matching teacher's
 * follow state and count, then redraws.
 */
package sm.xue.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.controls.graphy.CircleImageView;
import com.teltetro.uitls.BUtilities;

import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.FavFocusModel;
import sm.xue.model.TeacherModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.result.HotSubjectResult;

public class ConformPeopleAdapter extends BaseAdapter {
	Context context;
	HotSubjectResult result;
	/**
	 * Not a copy: this is the same list object as the constructor's result.teacherList, so
	 * setResult also changes that list.
	 */
	List<TeacherModel> list;
	private final int TYPE_TITLE = 0;
	private final int TYPE_INFO = 1;
	IUserCenterServlet iUserCenterV2ServletRequest = new IUserCenterServlet();

	public ConformPeopleAdapter(Context context, HotSubjectResult result) {
		this.context = context;
		this.result = result;
		this.list = result.teacherList;
	}

	class ViewHolderTitle {
		ImageView titleIV;
		TextView numTV;
	}

	class ViewHolderTeacherInfo {
		CircleImageView headIV;
		TextView nameTV;
		TextView typeTV;
		TextView infoTV;
		TextView favTV;
	}

	@Override
	public int getCount() {
		// One extra row for the title, so an empty teacher list still gives one row.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a model. Teacher data is reached through getList
		// instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only row 0 is the title, and every later row is a teacher row.
		if (position == 0) {
			return TYPE_TITLE;
		} else {
			return TYPE_INFO;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int type = getItemViewType(position);

		ViewHolderTitle holderTitle = null;
		ViewHolderTeacherInfo holderTeacherInfo = null;

		switch (type) {
		case TYPE_TITLE:
			if (view == null) {
				holderTitle = new ViewHolderTitle();
				view = View.inflate(context, R.layout.item_search_title, null);
				initViewTitle(view, holderTitle);
				view.setTag(holderTitle);
			} else {
				holderTitle = (ViewHolderTitle) view.getTag();
			}
			break;
		case TYPE_INFO:
			if (view == null) {
				holderTeacherInfo = new ViewHolderTeacherInfo();
				view = View.inflate(context, R.layout.item_search_teacher_info,
						null);
				initViewTeacherInfo(view, holderTeacherInfo);
				view.setTag(holderTeacherInfo);
			} else {
				holderTeacherInfo = (ViewHolderTeacherInfo) view.getTag();
			}
			break;

		default:
			break;
		}

		switch (type) {
		case TYPE_TITLE:
			setupTitleTV(holderTitle, position);
			break;
		case TYPE_INFO:
			// the first row is the title, so shift to the list index
			position = position - 1;
			setupHeadIV(holderTeacherInfo, position);
			setupNameTV(holderTeacherInfo, position);
			setupTypeTV(holderTeacherInfo, position);
			setupInfoTV(holderTeacherInfo, position);
			setupTeacherLikeTV(holderTeacherInfo, position);
			break;

		default:
			break;
		}

		return view;
	}

	private void setupTitleTV(ViewHolderTitle holderTitle, int position) {
		// The title row always shows the same image. Neither the position nor numTV is used here.
		holderTitle.titleIV.setImageResource(R.drawable.img_title_course_teacher);
	}

	private void setupHeadIV(ViewHolderTeacherInfo holderTeacherInfo,
			int position) {
		ImageLoader.getInstance().displayImage(
				"http://img.photohost.example/" + list.get(position).userphoto,
				holderTeacherInfo.headIV,
				AnimateFirstDisplayListener.getHeadOptions(),
				AnimateFirstDisplayListener.getListener());
	}

	private void setupNameTV(ViewHolderTeacherInfo holderTeacherInfo,
			int position) {
		holderTeacherInfo.nameTV.setText(list.get(position).nickname);
	}

	private void setupTypeTV(ViewHolderTeacherInfo holderTeacherInfo,
			int position) {
		// A usertype with text shows a bordered badge. Otherwise the badge is hidden, which clears
		// a badge left on a recycled row.
		if (BUtilities.stringIsNotNull(list.get(position).usertype)) {
			holderTeacherInfo.typeTV.setVisibility(View.VISIBLE);
			BUtilities.setTextViewBg(holderTeacherInfo.typeTV,
					list.get(position).usertype);// 设置文字边框和边框颜色
			holderTeacherInfo.typeTV.setText(list.get(position).usertype);
		} else {
			holderTeacherInfo.typeTV.setVisibility(View.GONE);
		}
	}

	private void setupInfoTV(ViewHolderTeacherInfo holderTeacherInfo,
			int position) {
		holderTeacherInfo.infoTV.setText(list.get(position).oneabtract);
	}

	private void setupTeacherLikeTV(ViewHolderTeacherInfo holderTeacherInfo, final int position) {
		holderTeacherInfo.favTV.setVisibility(View.VISIBLE);
		// iscollect 1 shows the followed text and any other value shows the follow prompt. The
		// count itself is not displayed.
		holderTeacherInfo.favTV.setText(list.get(position).iscollect==1?"已关注":"+关注");
		holderTeacherInfo.favTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Sends the teacher's userid with 1 as the second argument. The listener keeps
				// that userid to find the teacher again when the response arrives.
				iUserCenterV2ServletRequest.sendFavFocus(list.get(position).userid, 1,
							new FavFocusListener(list.get(position).userid),
							favFocusErrorListener);				
				
			}
		});
	}

	private void initViewTitle(View view, ViewHolderTitle holderTitle) {
		holderTitle.titleIV = (ImageView) view.findViewById(R.id.title_iv);
		holderTitle.numTV = (TextView) view.findViewById(R.id.num_textview);
	}

	private void initViewTeacherInfo(View view,
			ViewHolderTeacherInfo holderTeacherInfo) {
		holderTeacherInfo.headIV = (CircleImageView) view
				.findViewById(R.id.head_imageview);
		holderTeacherInfo.nameTV = (TextView) view
				.findViewById(R.id.name_textview);
		holderTeacherInfo.typeTV = (TextView) view
				.findViewById(R.id.type_textview);
		holderTeacherInfo.infoTV = (TextView) view
				.findViewById(R.id.info_textview);
		holderTeacherInfo.favTV = (TextView) view.findViewById(R.id.fav_tv);
	}

	/**
	 * With clean true, the list is emptied first and then refilled from the new result. With
	 * false, the new teachers are appended after the current ones. Example: 10 teachers held and 5
	 * arriving with clean false gives 15 teacher rows plus the title.
	 */
	public void setResult(HotSubjectResult result, boolean clean) {
		this.result = result;
		if(clean){
			list.clear();
		}
		list.addAll(result.teacherList);
		notifyDataSetChanged();
	}

	public List<TeacherModel> getList() {
		return list;
	}

	/**
	 * A failed follow request only shows a fixed toast, and the teacher's state is left unchanged.
	 */
	private Response.ErrorListener favFocusErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.showToast(context, "服务器异常，请稍后再试");
		}
	};

	private class FavFocusListener implements Response.Listener<JSONObject> {
		/**
		 * Holds the userid passed from the click handler, and matching compares it against each
		 * teacher's userid.
		 */
		private int courseid;

		public FavFocusListener(int courseid) {
			super();
			this.courseid = courseid;
		}

		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				FavFocusModel favFocusModel = new FavFocusModel(response);
				FavFocusResult result = favFocusModel.getResult();
				for (int i = 0; i < list.size(); i++) {
					// The first teacher with this userid takes the server's state. Its count rises
					// by one on 1 and falls by one on 0, then the loop stops. Example:
					// collectcount 7 with iscollect 0 becomes 6.
					if (list.get(i).userid == courseid) {
						list.get(i).iscollect = result.iscollect;
						if (result.iscollect == 1) {
							list.get(i).collectcount++;
						} else if (result.iscollect == 0) {
							list.get(i).collectcount--;
						}
						notifyDataSetChanged();
						break;
					}
				}
			}
			// Shown for every response, including those with a code other than success.
			BUtilities.showToast(context, response.optString("description"));
		}
	}
}
