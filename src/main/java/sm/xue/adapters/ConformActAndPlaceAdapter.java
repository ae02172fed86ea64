/*
 * Lays out search hits for one tag type as one header row followed by one row per TcrModel. The
 * constructor and setResult both pull the list for this tag type out of a HotSubjectResult into
 * the adapter's own list, while the header takes its total from the latest result. getView picks
 * between two holder types by getItemViewType, so a recycled title view is never handed to a
 * course row. A heart tap sends favFocus, and FavFocusListener writes the returned flag into the
 * matching rows and redraws.
 */
package sm.xue.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import sm.xue.model.FavFocusModel;
import sm.xue.model.TcrModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.result.HotSubjectResult;

/**
 * Courses matching a searched activity name (tagtype 2, courseTitleList) or place (tagtype 3,
 * coursePlaceList), under a fixed title image at position 0; row n shows course n-1. The sibling of
 * ConformPeopleAdapter. Taps on a row are handled by the caller's item click listener.
 */
public class ConformActAndPlaceAdapter extends BaseAdapter {
	/** 活动名称 */
	private static final int TAG_TYPE_ACT = 2;
	/** 活动地点 */
	private static final int TAG_TYPE_PLACE = 3;

	/**
	 * View-type ids must stay within 0 to getViewTypeCount()-1, because ListView uses them to
	 * index its recycling bins.
	 */
	private final int TYPE_TITLE = 0;
	private final int TYPE_INFO = 1;

	Context context;
	HotSubjectResult result;
	int tagtype;
	/**
	 * The adapter's own list of shown courses. Pages accumulate here, while result only ever holds
	 * the latest page.
	 */
	List<TcrModel> list = new ArrayList<TcrModel>();

	public ConformActAndPlaceAdapter(Context context, HotSubjectResult result, int tagtype) {
		this.context = context;
		this.tagtype = tagtype;
		this.result = result;
		List<TcrModel> courses = getCourses(result);
		if (courses != null) {
			list.addAll(courses);
		}
	}

	/** The list of the result that this adapter's tag type shows. */
	private List<TcrModel> getCourses(HotSubjectResult result) {
		// A null result yields null, which both callers treat as no rows.
		if (result == null) {
			return null;
		}
		// Any tagtype other than 3 reads the title list, not only 2.
		return tagtype == TAG_TYPE_PLACE ? result.coursePlaceList : result.courseTitleList;
	}

	@Override
	public int getCount() {
		// One extra row for the title, so an empty list still shows the title.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the header and gives null; any later position n gives course n-1, so
		// position 3 returns list index 2.
		return position == 0 ? null : list.get(position - 1);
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
		return position == 0 ? TYPE_TITLE : TYPE_INFO;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabling the header means item clicks and selection reach only course rows.
		return position != 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (getItemViewType(position) == TYPE_TITLE) {
			ViewHolderTitle holderTitle;
			if (view == null) {
				holderTitle = new ViewHolderTitle();
				view = View.inflate(context, R.layout.item_search_title, null);
				holderTitle.titleIV = (ImageView) view.findViewById(R.id.title_iv);
				holderTitle.numTV = (TextView) view.findViewById(R.id.num_textview);
				view.setTag(holderTitle);
			} else {
				holderTitle = (ViewHolderTitle) view.getTag();
			}
			setupTitle(holderTitle);
		} else {
			ViewHolderCourseInfo holder;
			if (view == null) {
				holder = new ViewHolderCourseInfo();
				view = View.inflate(context, R.layout.item_hot_course, null);
				holder.imgIV = (ImageView) view.findViewById(R.id.img_imageview);
				holder.titleTV = (TextView) view.findViewById(R.id.title_textview);
				holder.dateTV = (TextView) view.findViewById(R.id.date_textview);
				holder.locationTV = (TextView) view.findViewById(R.id.location_textview);
				holder.favIV = (ImageView) view.findViewById(R.id.fav_imageview);
				holder.coursePriceTV = (TextView) view.findViewById(R.id.price_textview);
				holder.topLineIV = (ImageView) view.findViewById(R.id.top_line_iv);
				holder.bottomLineIV = (ImageView) view.findViewById(R.id.bottom_line_iv);
				view.setTag(holder);
			} else {
				holder = (ViewHolderCourseInfo) view.getTag();
			}
			// the first row is the title, so shift to the list index
			setupCourse(holder, position - 1);
		}
		return view;
	}

	private void setupTitle(ViewHolderTitle holder) {
		holder.titleIV.setImageResource(tagtype == TAG_TYPE_PLACE
				? R.drawable.img_title_course_place : R.drawable.img_title_course_activity);
		// The total comes from the server's count in the current result, not from list.size().
		// After page 2 is appended it shows the count reported with page 2. A zero count or a null
		// result blanks the text.
		int count = result == null ? 0
				: tagtype == TAG_TYPE_PLACE ? result.coursePlaceCount : result.courseTitleCount;
		holder.numTV.setText(count > 0 ? "共" + count + "个" : "");
	}

	private void setupCourse(ViewHolderCourseInfo holder, final int index) {
		// index has already been shifted, so the row at position 1 binds list item 0.
		final TcrModel tcr = list.get(index);
		ImageLoader.getInstance().displayImage("http://img.example/" + tcr.headphoto, holder.imgIV,
				AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
		holder.titleTV.setText(tcr.title);
		holder.dateTV.setText(tcr.courseTime);
		holder.locationTV.setText(TextUtils.isEmpty(tcr.coursedistance) ? tcr.coursesite
				: tcr.coursesite + " " + tcr.coursedistance);
		setupCoursePriceTV(holder, tcr);
		holder.favIV.setImageResource(tcr.iscollect == 1 ? R.drawable.img_heart_red
				: R.drawable.img_heart_black);
		// A new listener is set on each binding, capturing this row's course id, so a recycled
		// heart acts on the course it now shows.
		holder.favIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 2 marks a course.
				IUserCenterServlet.sendFavFocus(tcr.courseid, 2,
						new FavFocusListener(tcr.courseid), favFocusErrorListener);
			}
		});
		holder.topLineIV.setVisibility(View.GONE);
		// Only the last course row hides its bottom divider. With 4 courses, index 3 gets
		// INVISIBLE, which keeps the row's height.
		holder.bottomLineIV.setVisibility(index == list.size() - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * "-1" hides the price, "0" shows 免费, anything else the suffix (or the price with 元).
	 */
	private void setupCoursePriceTV(ViewHolderCourseInfo holder, TcrModel tcr) {
		// courseprice is a string here. null becomes empty and is hidden like "-1", with INVISIBLE
		// keeping the space. "45" with no suffix shows "45元".
		String priceStr = tcr.courseprice == null ? "" : tcr.courseprice;
		if (TextUtils.isEmpty(priceStr) || priceStr.equals("-1")) {
			holder.coursePriceTV.setVisibility(View.INVISIBLE);
		} else if (priceStr.equals("0")) {
			holder.coursePriceTV.setVisibility(View.VISIBLE);
			holder.coursePriceTV.setText("免费");
		} else {
			holder.coursePriceTV.setVisibility(View.VISIBLE);
			holder.coursePriceTV.setText(TextUtils.isEmpty(tcr.suffix) ? priceStr + "元" : tcr.suffix);
		}
	}

	/**
	 * clean true replaces the rows (page 1); false appends the page after the existing ones.
	 */
	public void setResult(HotSubjectResult result, boolean clean) {
		// result is replaced even when appending, so the header count follows the newest page
		// while the rows keep the earlier ones.
		this.result = result;
		if (clean) {
			list.clear();
		}
		List<TcrModel> courses = getCourses(result);
		if (courses != null) {
			list.addAll(courses);
		}
		notifyDataSetChanged();
	}

	public List getList() {
		return list;
	}

	class ViewHolderTitle {
		ImageView titleIV;
		TextView numTV;
	}

	class ViewHolderCourseInfo {
		ImageView imgIV;
		TextView titleTV;
		TextView dateTV;
		TextView locationTV;
		TextView coursePriceTV;
		ImageView favIV;
		ImageView topLineIV;
		ImageView bottomLineIV;
	}

	/**
	 * A failed request only shows a toast; the heart keeps its previous picture.
	 */
	private Response.ErrorListener favFocusErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.showToast(context, "服务器异常，请稍后再试");
		}
	};

	/**
	 * Writes the server's flag into every row of that course and redraws.
	 */
	private class FavFocusListener implements Response.Listener<JSONObject> {
		private int courseid;

		public FavFocusListener(int courseid) {
			this.courseid = courseid;
		}

		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				FavFocusResult favResult = new FavFocusModel(response).getResult();
				// Every row with that id is updated, so copies of one course that arrived in
				// different pages stay in step.
				for (TcrModel tcr : list) {
					if (tcr.courseid == courseid) {
						tcr.iscollect = favResult.iscollect;
					}
				}
				notifyDataSetChanged();
			}
			// The server's description is toasted whether or not the code is success.
			BUtilities.showToast(context, response.optString("description"));
		}
	}
}
