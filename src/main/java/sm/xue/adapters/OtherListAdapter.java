/*
 * Shows a teacher's profile as a header row followed by that teacher's courses, using two view
 * types in one adapter. Row 0 is bound from the fields of SeachByTagResult. Every later row binds
 * course position-1 from list, which starts as the result's courseUserList and grows through
 * setResult. Like buttons on both row types send sendFavFocus through one IUserCenterServlet.
 * Their listeners copy the returned collect state into the header result or into the matching
 * course, then call notifyDataSetChanged.
 */
package sm.xue.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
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
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.result.SeachByTagResult;
import sm.xue.v3_3_0.bean.Course;

public class OtherListAdapter extends BaseAdapter {
	private Context context;
	private SeachByTagResult result;
	private List<Course> list;
	
	/**
	 * These two values also serve as view-type indexes. getViewTypeCount must stay at 2 so both
	 * fit, because the list view hands recycled views back by type.
	 */
	private final int TYPE_OTHERS_INFO = 0;
	private final int TYPE_COURSE = 1;
	
	/**
	 * One request helper serves both like buttons. Replies go to the listener classes below, and
	 * failures go to the shared errorListener.
	 */
	IUserCenterServlet iUserCenterV2ServletRequest = new IUserCenterServlet();

	public OtherListAdapter(Context context, SeachByTagResult result) {
		this.context = context;
		this.result = result;
		list = result.courseUserList;
	}
	@Override
	public int getCount() {
		// The extra row is the header. An empty course list still gives one row. Rows come from
		// list, which holds every page loaded so far.
		return list.size()+1;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type=-1;
		// With three courses, getCount is 4, and positions 1 to 3 map to course indexes 0 to 2.
		if(position==0){
			type=TYPE_OTHERS_INFO;
		}else{
			type=TYPE_COURSE;
		}
		return type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderTeacher holderTeacher=null;
		ViewHolderCourse holderCourse=null;
		int itemType= getItemViewType(position);
		// Recycling happens per view type, so a reused convertView was built for this same
		// itemType. That is why each tag cast below matches the holder created with it.
		if (convertView == null) {
			switch(itemType){
				case TYPE_OTHERS_INFO:
					holderTeacher = new ViewHolderTeacher();
					convertView = View.inflate(context, R.layout.item_others_info, null);
					initViewTeacher(convertView, holderTeacher);
					convertView.setTag(holderTeacher);
					break;
				case TYPE_COURSE:
					holderCourse = new ViewHolderCourse();
					convertView = View.inflate(context, R.layout.item_course_v2, null);
					initViewCourse(convertView, holderCourse);
					convertView.setTag(holderCourse);
					break;
			}
		} else {
			switch(itemType){
				case TYPE_OTHERS_INFO:
					holderTeacher = (ViewHolderTeacher) convertView.getTag();
					break;
				case TYPE_COURSE:
					holderCourse=(ViewHolderCourse) convertView.getTag();
					break;
			}
		}
		switch(itemType){
			case TYPE_OTHERS_INFO:
				setupHeadIV(holderTeacher, position);
				setupNameTV(holderTeacher, position);
				setupTypeTV(holderTeacher, position);
				setupInfoTV(holderTeacher, position);
				setupLikeTV(holderTeacher, position);
				break;
			case TYPE_COURSE:
				// row 0 is the teacher header, courses start at row 1
				setupTitleTV(holderCourse, position-1);
				setupDateTV(holderCourse, position-1);
				setupLocationTV(holderCourse, position-1);
				setupLikeTV(holderCourse, position-1);
				setupOldPriceTV(holderCourse,position-1);
				setupCoursePriceTV(holderCourse, position-1);
				setupImgIV(holderCourse, position-1);
				setupCountTV(holderCourse, position-1);
				setupFullIV(holderCourse, position-1);
				break;
		}
		return convertView;
	}
	
	private void setupHeadIV(ViewHolderTeacher holder, int position) {
		// The header setters ignore position and read straight from result, so the header changes
		// only when result is replaced or updated.
		ImageLoader.getInstance().displayImage("http://img.example/" + result.teacherPhoto, holder.headIV, AnimateFirstDisplayListener.getHeadOptions(), AnimateFirstDisplayListener.getListener());
	}

	private void setupNameTV(ViewHolderTeacher holder, int position) {
		holder.nameTV.setText(result.teacherNickname);
	}

	private void setupTypeTV(ViewHolderTeacher holder, int position) {
		String typeStr = result.teacherType;
		// A non-empty teacher type shows the badge, styled by BUtilities.setTextViewBg from the
		// type text itself. Otherwise the badge is hidden, so a recycled header does not keep it.
		if(BUtilities.stringIsNotNull(typeStr)){
			holder.typeTV.setVisibility(View.VISIBLE);
			BUtilities.setTextViewBg(holder.typeTV, typeStr);
			holder.typeTV.setText(typeStr);
		}else{
			holder.typeTV.setVisibility(View.GONE);
		}
		
	}

	private void setupInfoTV(ViewHolderTeacher holder, int position) {
		holder.infoTV.setText(result.teacherOneabtract);
	}
	
	private void setupLikeTV(ViewHolderTeacher holder, int position) {
		// The button is hidden when teacherIsown is 1. Otherwise teacherIscollect 0 gives the blue
		// like style, and 1 gives the gray already-liked style.
		if (result.teacherIsown == 1) {
			holder.likeTV.setVisibility(View.GONE);
		} else {
			holder.likeTV.setVisibility(View.VISIBLE);
			if (result.teacherIscollect == 0) {
				holder.likeTV.setText(R.string.info_like_1);
				holder.likeTV.setBackgroundResource(R.drawable.bg_corner_blue);
				holder.likeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_like_frame_white_l, 0, 0,0);
			} else if (result.teacherIscollect == 1) {
				holder.likeTV.setText(R.string.info_already_like);
				holder.likeTV.setBackgroundResource(R.drawable.bg_corner_gray);
				holder.likeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_like_white_l, 0, 0, 0);
			}
			holder.likeTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A progress dialog opens before the request; favTeacherListener or
					// errorListener closes it. This call passes 1 where the course button passes
					// 2.
					BUtilities.showProgressDialog(context, "");
					iUserCenterV2ServletRequest.sendFavFocus(result.teacherId, 1, new favTeacherListener(), errorListener);
				}
			});
		}
	}
	
	private void setupTitleTV(ViewHolderCourse holder, int position) {
		holder.titleTV.setText(list.get(position).title);
	}

	private void setupDateTV(ViewHolderCourse holder, int position) {
		holder.dateTV.setText(list.get(position).time);
	}

	private void setupLocationTV(ViewHolderCourse holder, int position) {
		// Site and distance are joined by a single space, e.g. "A" and "2km" give "A 2km".
		holder.locationTV.setText(list.get(position).site+" "+list.get(position).distance);
	}

	private void setupLikeTV(ViewHolderCourse holder, final int position) {
		// The count text comes from BUtilities.getLikeStr, and the heart drawable comes from
		// isCollect: white for 0, red for 1.
		holder.likeTV.setText(BUtilities.getLikeStr(list.get(position).collectCount));
		if (list.get(position).isCollect == 0) {
			holder.likeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_like_white, 0, 0, 0);
		} else if (list.get(position).isCollect == 1) {
			holder.likeTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_like_red, 0, 0, 0);
		}
		holder.likeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No dialog opens for course likes. FavFocusListener receives the course id rather
				// than the row position, so it finds the course by id when the reply arrives.
				iUserCenterV2ServletRequest.sendFavFocus(list.get(position).id, 2, new FavFocusListener(list.get(position).id), errorListener);
			}
		});
		
	}
	
	private void setupOldPriceTV(ViewHolderCourse holder, int position){
		// oldPrice is converted to text, and "0" counts as no old price. For 88 the text becomes
		// "88元", and the span range 0 to length-1 (0 to 2) leaves out the unit character. The
		// oldPriceLine image is shown only in this branch.
		String oldPriceStr=list.get(position).oldPrice+"";
		if(!BUtilities.stringIsNull(oldPriceStr) && !oldPriceStr.equals("0")){
			oldPriceStr+="元";
			SpannableString sp = BUtilities.getSpanString(oldPriceStr, 0, oldPriceStr.length() - 1, 1.3f, false, -1, 0);
			holder.oldPriceTV.setText(sp);
			holder.oldPriceLine.setVisibility(View.VISIBLE);
		}else{
			holder.oldPriceTV.setText("");
			holder.oldPriceLine.setVisibility(View.GONE);
		}
	}
	
	private void setupCoursePriceTV(ViewHolderCourse holder, int position){
		int price=list.get(position).price;
		// Visibility is reset first, so a view hidden for a negative price shows again once its
		// row is recycled. A price of 30 shows "30元", 0 shows "免费", and anything below zero hides
		// the view.
		holder.coursePriceTV.setVisibility(View.VISIBLE);
		if(price>0){
			holder.coursePriceTV.setText(price+"元");
		}else if(price==0){
			String priceStr="免费";
			holder.coursePriceTV.setText(priceStr);
		}else if(price<0){
			holder.coursePriceTV.setVisibility(View.GONE);
		}
	}
	
	private void setupImgIV(ViewHolderCourse holder, int position){		
		// The URL is stored as the tag before loading. With no photo, the pending load for this
		// view is cancelled first, so an earlier request from a recycled row cannot replace the
		// default image.
		if(!TextUtils.isEmpty(list.get(position).photo)){
			String url = "http://img.example/" + list.get(position).photo;
			holder.imgIV.setTag(url);
    		ImageLoader.getInstance().displayImage(url, holder.imgIV, AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
    	}else{
    		ImageLoader.getInstance().cancelDisplayTask(holder.imgIV);
    		holder.imgIV.setTag(null);
    		holder.imgIV.setImageResource(R.drawable.default_image);
    	}
	}
	
	private void setupCountTV(ViewHolderCourse holder, int position){		
		// Counts fall into three bands: 0 or less gives empty text, 1 to 4 uses the "仅剩" wording,
		// and 5 or more uses the "剩余" wording. For example, 3 gives "仅剩3份" and 12 gives "剩余12份".
		int count=list.get(position).count;
		if(count<=0){
			holder.countTV.setText("");
		}else if(count<5){
			holder.countTV.setText("仅剩"+Integer.toString(list.get(position).count)+"份");
		}else{
			holder.countTV.setText("剩余"+Integer.toString(list.get(position).count)+"份");
		}
	}
	
	private void setupFullIV(ViewHolderCourse holder, int position){		
		// fullIV shows only for a count of exactly 0. A negative count keeps it hidden while
		// setupCountTV shows no text.
		if(list.get(position).count==0){
			holder.fullIV.setVisibility(View.VISIBLE);
		}else{
			holder.fullIV.setVisibility(View.GONE);
		}
	}

	private void initViewTeacher(View view, ViewHolderTeacher holder) {
		holder.headIV=(CircleImageView) view.findViewById(R.id.head_iamgeview);
		holder.nameTV = (TextView) view.findViewById(R.id.name_textview);
		holder.typeTV = (TextView) view.findViewById(R.id.type_textview);
		holder.infoTV = (TextView) view.findViewById(R.id.info_textview);
		holder.likeTV = (TextView) view.findViewById(R.id.like_textview);
	}
	
	private void initViewCourse(View view, ViewHolderCourse holder) {
		holder.titleTV=(TextView) view.findViewById(R.id.title_textview);
		holder.dateTV=(TextView) view.findViewById(R.id.date_textview);
		holder.locationTV=(TextView) view.findViewById(R.id.location_textview);
		holder.likeTV=(TextView) view.findViewById(R.id.like_texview);
		holder.oldPriceTV=(TextView) view.findViewById(R.id.old_price_textview);
		holder.coursePriceTV=(TextView) view.findViewById(R.id.course_price_textview);
		holder.countTV=(TextView) view.findViewById(R.id.count_textview);
		holder.imgIV=(ImageView) view.findViewById(R.id.bg_imageview);
		holder.oldPriceLine=(ImageView) view.findViewById(R.id.old_price_line_imageview);
		holder.fullIV = (ImageView) view.findViewById(R.id.full_imageview); 
	}
	
	class ViewHolderTeacher {
		CircleImageView headIV;
		TextView nameTV;
		TextView typeTV, infoTV;
		TextView likeTV;
	}
	
	class ViewHolderCourse {
		TextView titleTV,dateTV,locationTV;		
		TextView oldPriceTV;
		TextView coursePriceTV;
		TextView likeTV;
		TextView countTV;
		ImageView imgIV,oldPriceLine;
		ImageView fullIV;
	}
	
	private class FavFocusListener implements Response.Listener<JSONObject> {
		
		private int courseid;
		public FavFocusListener(int courseid) {
			this.courseid = courseid;
		}

		@Override
		public void onResponse(JSONObject response) {
			// On success, the first course with this id takes the returned iscollect, and its
			// collectCount moves by one: up for 1, down for 0, unchanged for other values. For
			// example, a count of 7 becomes 8 when the server reports iscollect 1.
			if ("success".equals(response.optString("code"))) {
				FavFocusModel model = new FavFocusModel(response);
				FavFocusResult result = model.getResult();
				for(int i = 0;i < list.size();i++){
					if(list.get(i).id == courseid){
						list.get(i).isCollect = result.iscollect;
						if(result.iscollect == 1){
							list.get(i).collectCount++;
						}else if(result.iscollect == 0){
							list.get(i).collectCount--;
						}
						notifyDataSetChanged();
						break;
					}
				}
			}
			// The server's description is toasted whether or not the code was success.
			BUtilities.showToast(context, response.optString("description"));
		}
	}
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// Shared by both like buttons, this closes the progress dialog and shows a fixed
			// server-error toast.
			BUtilities.dissmissDialog();
			BUtilities.showToast(context, "服务器异常，请稍后再试");
		}
	};
	
	private class favTeacherListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				FavFocusModel model = new FavFocusModel(response);
				FavFocusResult fResult = model.getResult();
				// Only the header's collect flag changes, and notifyDataSetChanged then re-runs
				// setupLikeTV for row 0. The dialog is dismissed on both success and failure.
				result.teacherIscollect = fResult.iscollect;
				notifyDataSetChanged();
			}
			BUtilities.dissmissDialog();
			BUtilities.showToast(context, response.optString("description"));
		}
		
	}
	
	public void setResult(SeachByTagResult result, int type){
		// Type 1 swaps in the new result for the header fields. For any type the new courses are
		// appended to list, which remains the list taken in the constructor, so earlier courses
		// stay in place. An empty courseUserList still refreshes the view.
		if(type == 1){
			this.result = result;
		}
		if (result.courseUserList.size() > 0) {
			list.addAll(result.courseUserList);
		}
		notifyDataSetChanged();
	}
	
	public List<Course> getList(){
		// Returns the held list itself, so changes made through it appear after the next
		// notifyDataSetChanged.
		return list;
	}

}
