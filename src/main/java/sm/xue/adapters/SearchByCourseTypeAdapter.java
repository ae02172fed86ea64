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
import com.teltetro.uitls.BUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.FavFocusModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.bean.Course;

/**
 * Courses of one course type, one item_hot_course row each. Taps on a row are handled by the
 * caller's item click listener; the heart sends favFocus for the course and keeps its flag in the
 * Course.
 */
public class SearchByCourseTypeAdapter extends BaseAdapter {

	private Context context;
	private List<Course> list;

	public SearchByCourseTypeAdapter(Context context, List<Course> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<Course>() : list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_hot_course, null);
			holder.imgIV = (ImageView) convertView.findViewById(R.id.img_imageview);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title_textview);
			holder.dateTV = (TextView) convertView.findViewById(R.id.date_textview);
			holder.locationTV = (TextView) convertView.findViewById(R.id.location_textview);
			holder.priceTV = (TextView) convertView.findViewById(R.id.price_textview);
			holder.favIV = (ImageView) convertView.findViewById(R.id.fav_imageview);
			holder.topLineIV = (ImageView) convertView.findViewById(R.id.top_line_iv);
			holder.bottomLineIV = (ImageView) convertView.findViewById(R.id.bottom_line_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Course course = list.get(position);
		ImageLoader.getInstance().displayImage("http://img.example/" + course.photo, holder.imgIV,
				AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
		holder.titleTV.setText(course.title);
		holder.dateTV.setText(course.time);
		holder.locationTV.setText(TextUtils.isEmpty(course.distance) ? course.site
				: course.site + " " + course.distance);
		setupPriceTV(holder.priceTV, course);
		holder.favIV.setImageResource(course.isCollect == 1 ? R.drawable.img_heart_red
				: R.drawable.img_heart_black);
		holder.favIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LocalUserInfo.getInstance().isLogin()) {
					LoginOrRegistActivity.startActivityForResult(context);
				} else {
					IUserCenterServlet.sendFavFocus(course.id, 2, new FavListener(course),
							errorListener);
				}
			}
		});
		holder.topLineIV.setVisibility(View.GONE);
		holder.bottomLineIV.setVisibility(position == list.size() - 1 ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	/**
	 * -1 hides the price, 0 shows 免费; otherwise the suffix (e.g. "99元/人") with its leading price
	 * digits enlarged in red, or the bare price with 元 when there is no suffix.
	 */
	private void setupPriceTV(TextView priceTV, Course course) {
		if (course.price < 0) {
			priceTV.setVisibility(View.INVISIBLE);
		} else if (course.price == 0) {
			priceTV.setVisibility(View.VISIBLE);
			priceTV.setText("免费");
		} else {
			priceTV.setVisibility(View.VISIBLE);
			String priceStr = String.valueOf(course.price);
			String text = TextUtils.isEmpty(course.suffix) ? priceStr + "元" : course.suffix;
			if (text.startsWith(priceStr)) {
				SpannableString sp = BUtilities.getSpanString(text, 0, priceStr.length(), 1.5f,
						false, context.getResources().getColor(R.color.text_red), 0);
				priceTV.setText(sp);
			} else {
				priceTV.setText(text);
			}
		}
	}

	/**
	 * Shows the given list. The caller passes the list it fills itself (cleared on page 1, appended
	 * on later pages), so the adapter takes it as it is rather than copying it.
	 */
	public void setList(List<Course> list) {
		this.list = list == null ? new ArrayList<Course>() : list;
		notifyDataSetChanged();
	}

	public List<Course> getList() {
		return list;
	}

	/**
	 * Writes the server's flag into the Course and redraws, so a recycled row shows it too.
	 */
	private class FavListener implements Response.Listener<JSONObject> {
		private Course course;

		FavListener(Course course) {
			this.course = course;
		}

		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				FavFocusResult result = new FavFocusModel(response).getResult();
				if (course.isCollect != result.iscollect) {
					course.collectCount += result.iscollect == 1 ? 1 : -1;
				}
				course.isCollect = result.iscollect;
				notifyDataSetChanged();
			} else {
				Utils.showToast(response.optString("description"));
			}
		}
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.showToaseNetError();
		}
	};

	class ViewHolder {
		ImageView imgIV;
		TextView titleTV;
		TextView dateTV;
		TextView locationTV;
		TextView priceTV;
		ImageView favIV;
		ImageView topLineIV;
		ImageView bottomLineIV;
	}
}
