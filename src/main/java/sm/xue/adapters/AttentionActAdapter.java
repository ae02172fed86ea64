/*
 * Lists a user's collected courses in a ListView. The constructor and setResult concatenate the
 * result's collectList and collectIsoverList into one list in that order. getView renders each
 * entry's course through a HotCourseView that is reused via the row tag. The private setup helpers
 * bind a ViewHolderCourseInfo's title, date, location, price, image, over overlay and favourite
 * icon. FavListener and errorListener handle the favourite toggle request.
 */
package sm.xue.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.uitls.BUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.CollectModel;
import sm.xue.model.FavFocusModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.result.MyCollectionV2Result;
import sm.xue.util.L;
import sm.xue.v3_3_0.view.HotCourseView;

public class AttentionActAdapter extends BaseAdapter {

	/**
	 * Initialised at declaration so the constructor can append right away; entries from
	 * collectList come first, then those from collectIsoverList.
	 */
	private List<CollectModel> list = new ArrayList<CollectModel>();

	IUserCenterServlet iUserCenterV2ServletRequest = new IUserCenterServlet();

	/**
	 * Latest result passed in; rows are drawn from list, not from this field.
	 */
	MyCollectionV2Result result;

	private Context context;

	public AttentionActAdapter(Context context, MyCollectionV2Result result) {
		this.context = context;
		this.result = result;
		list.addAll(result.collectList);
		list.addAll(result.collectIsoverList);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HotCourseView hotCourseView;
		// A HotCourseView is built only for new rows and kept in the tag, so recycled rows rebind
		// it with the current course.
		if(convertView == null) {
			hotCourseView = new HotCourseView(context);
			convertView = hotCourseView.getView();
			convertView.setTag(hotCourseView);
		} else {
			hotCourseView = (HotCourseView)convertView.getTag();
		}
		hotCourseView.setDate(list.get(position).course);
		
		return convertView;
	}

	private void setupTitleTV(ViewHolderCourseInfo holder, int position, int isOver) {
		// Only 0 and 1 set a color; any other value keeps the color already on the recycled view,
		// and the same holds in the date and location setters.
		if (isOver == 0) {
			holder.titleTV.setTextColor(context.getResources().getColor(R.color.text_black));
		} else if (isOver == 1) {
			holder.titleTV.setTextColor(context.getResources().getColor(R.color.text_gray));
		}
		holder.titleTV.setText(list.get(position).courseTitle);
	}

	private void setupDateTV(ViewHolderCourseInfo holder, int position, int isOver) {
		if (isOver == 0) {
			holder.dateTV.setTextColor(context.getResources().getColor(R.color.text_black));
		} else if (isOver == 1) {
			holder.dateTV.setTextColor(context.getResources().getColor(R.color.text_gray));
		}
		holder.dateTV.setText(list.get(position).courseStartdate);
	}

	private void setupLocationTV(ViewHolderCourseInfo holder, int position, int isOver) {
		if (isOver == 0) {
			holder.locationTV.setTextColor(context.getResources().getColor(R.color.text_black));
		} else if (isOver == 1) {
			holder.locationTV.setTextColor(context.getResources().getColor(R.color.text_gray));
		}
		holder.locationTV.setText(list.get(position).courseSite + " " + list.get(position).courseDistance);
	}

	private void setupLikeTV(final ViewHolderCourseInfo holder, final int position, int isOver) {
		// The icon follows isCollect: 1 shows yellow and any other value shows gray.
		holder.favIV.setImageResource(list.get(position).isCollect == 1 ? R.drawable.img_balloon_yellow : R.drawable.img_balloon_gray);
		holder.favIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the course id with type 2; the icon changes only when the server answers,
				// not on tap.
				IUserCenterServlet.sendFavFocus(list.get(position).courseid, 2, new FavListener(holder.favIV), errorListener);
			}
		});
	}

	/**
	 * Holds the icon view captured at click time and repaints it from the response's iscollect; a
	 * non-success code leaves the icon unchanged.
	 */
	private class FavListener implements Response.Listener<JSONObject> {

		ImageView favIV;

		public FavListener(ImageView v) {
			favIV = v;
		}

		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				FavFocusModel model = new FavFocusModel(response);
				FavFocusResult result = model.getResult();
				favIV.setImageResource(result.iscollect == 1 ? R.drawable.img_balloon_yellow : R.drawable.img_balloon_gray);
			}
		}
	}

	private void setupCoursePriceTV(ViewHolderCourseInfo holder, final int position, int isOver) {
		String priceStr = list.get(position).coursePrice;
		// "-1" leaves the price view as it was, "0" shows the free label, and anything else builds
		// styled text.
		if (priceStr.equals("-1")) {
			// -1 means no price is shown
		} else if (priceStr.equals("0")) {
			holder.coursePriceTV.setVisibility(View.VISIBLE);
			holder.coursePriceTV.setText("免费");
		} else {
			L.e("priceStr = " + priceStr + " | collectCoursePriceSuffix = " + list.get(position).collectCoursePriceSuffix);
			holder.coursePriceTV.setVisibility(View.VISIBLE);
			CharSequence str = null;
			String startSuffixStr = "";
			// A non-empty suffix is displayed as given, and the range 0 to the price length is
			// passed for styling, e.g. price "88" covers the first 2 characters of the suffix.
			if (!TextUtils.isEmpty(list.get(position).collectCoursePriceSuffix)) {
				String suffixStr = startSuffixStr + list.get(position).collectCoursePriceSuffix;
				str = BUtilities.getSpanString(suffixStr, 0, priceStr.length(), 2.0f, false, context.getResources().getColor(R.color.text_red), 0);
			} else if (!TextUtils.isEmpty(priceStr)) {
				// Without a suffix the text is the price plus the yuan unit, e.g. "120" gives
				// "120元" with range 0 to 3; when both are empty, str stays null and the view is
				// set to an empty string.
				String suffixStr = startSuffixStr + priceStr + "元";
				str = BUtilities.getSpanString(suffixStr, 0, startSuffixStr.length() + priceStr.length(), 2.0f, false, context.getResources().getColor(R.color.text_red), 0);
			}
			holder.coursePriceTV.setText(str == null ? "" : str);
		}
	}

	private void setupImgIV(ViewHolderCourseInfo holder, int position) {
		ImageLoader.getInstance().displayImage("http://img.coursehub.example/" + list.get(position).coursePhoto, holder.imgIV, AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
	}

	private void setupIsOverLayout(ViewHolderCourseInfo holder, int positio, int isOver) {
		// Unlike the color setters, any nonzero value shows the overlay.
		if (isOver == 0) {
			holder.isOverLayout.setVisibility(View.GONE);
		} else {
			holder.isOverLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the holder from one inflated row; a view missing from the layout leaves its field
	 * null.
	 */
	private void initViewCourseInfo(View view, ViewHolderCourseInfo holder) {
		holder.imgIV = (ImageView) view.findViewById(R.id.img_imageview);
		holder.titleTV = (TextView) view.findViewById(R.id.title_textview);
		holder.dateTV = (TextView) view.findViewById(R.id.date_textview);
		holder.locationTV = (TextView) view.findViewById(R.id.location_textview);
		holder.favIV = (ImageView) view.findViewById(R.id.fav_imageview);
		holder.coursePriceTV = (TextView) view.findViewById(R.id.price_textview);
		holder.isOverLayout = (FrameLayout) view.findViewById(R.id.is_over_layout);
	}

	class ViewHolderCourseInfo {
		ImageView imgIV;
		TextView titleTV;
		TextView dateTV;
		TextView locationTV;
		TextView coursePriceTV;
		ImageView lineIV;
		ImageView favIV;
		FrameLayout isOverLayout;
	}

	/**
	 * Appends to the entries already held instead of replacing them, so calling it twice with the
	 * same result lists each course twice; the view is then refreshed.
	 */
	public void setResult(MyCollectionV2Result result) {
		this.result = result;
		list.addAll(result.collectList);
		list.addAll(result.collectIsoverList);
		AttentionActAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so changes made through it appear after the next
	 * notifyDataSetChanged.
	 */
	public List<CollectModel> getList() {
		return list;
	}

	/**
	 * Only shows a generic server error toast; the favourite icon is left as it was.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.showToast(context, "服务器异常，请稍后再试");
		}
	};
}
