package sm.xue.adapters;

import android.content.Context;
import android.graphics.Paint;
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
import com.teltetro.MyApplication;
import com.teltetro.uitls.BUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.FavFocusModel;
import sm.xue.model.GuanggaoModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.result.MainsResult;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.bean.Course;

/**
 * The activity list of one tag, with adverts mixed in: an advert from guanggaoList comes first
 * and then one after every AD_INTERVAL activities of tcrList; adverts left over when the
 * activities run out follow at the end.
 * <p>
 * Row types: 0 is an advert (a picture with its text), 1 an activity card. getIndex maps a row to
 * its index in guanggaoList or tcrList of getResult(). Taps are handled by the caller's item click
 * listener; only the activity's 收藏 label acts by itself (favFocus).
 * <p>
 * The adapter keeps its own MainsResult: setData copies the pages into it, page 1 replacing and
 * later pages appending.
 */
public class ActListNewAdapter extends BaseAdapter {

	private static final int TYPE_ADVERT = 0;
	private static final int TYPE_ACTIVITY = 1;
	/** Activities between two adverts. */
	private static final int AD_INTERVAL = 4;

	private Context context;
	private MainsResult result = new MainsResult();
	/** The tag whose activities these are. */
	private int tagId;
	/** For each row, its type and its index in that type's list. */
	private List<int[]> rows = new ArrayList<int[]>();
	/** Picture height: 0.66 of the screen width, as on the recommend cards. */
	private int imgHeight;

	public ActListNewAdapter(Context context, MainsResult result, int tagId) {
		this.context = context;
		this.tagId = tagId;
		imgHeight = (int) (MyApplication.getScreenWidth() * 0.66);
		copy(result, true);
		buildRows();
	}

	/**
	 * clean true replaces the rows with the given page (page 1); false appends it.
	 */
	public void setData(MainsResult result, boolean clean) {
		copy(result, clean);
		buildRows();
		notifyDataSetChanged();
	}

	private void copy(MainsResult page, boolean clean) {
		// Copies first, so that a page that is the adapter's own result is not lost by the clear.
		List<GuanggaoModel> adverts = new ArrayList<GuanggaoModel>();
		List<Course> courses = new ArrayList<Course>();
		if (page != null) {
			if (page.guanggaoList != null) {
				adverts.addAll(page.guanggaoList);
			}
			if (page.tcrList != null) {
				courses.addAll(page.tcrList);
			}
		}
		if (clean) {
			result.guanggaoList.clear();
			result.tcrList.clear();
		}
		result.guanggaoList.addAll(adverts);
		result.tcrList.addAll(courses);
	}

	private void buildRows() {
		rows.clear();
		int adCount = result.guanggaoList.size();
		int courseCount = result.tcrList.size();
		int ad = 0;
		for (int i = 0; i < courseCount; i++) {
			if (i % AD_INTERVAL == 0 && ad < adCount) {
				rows.add(new int[] { TYPE_ADVERT, ad++ });
			}
			rows.add(new int[] { TYPE_ACTIVITY, i });
		}
		while (ad < adCount) {
			rows.add(new int[] { TYPE_ADVERT, ad++ });
		}
	}

	public MainsResult getResult() {
		return result;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		int index = getIndex(position);
		if (index < 0) {
			return null;
		}
		return getItemViewType(position) == TYPE_ADVERT ? result.guanggaoList.get(index)
				: result.tcrList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 0 for an advert row, 1 for an activity row (also for positions outside the rows).
	 */
	@Override
	public int getItemViewType(int position) {
		if (position < 0 || position >= rows.size()) {
			return TYPE_ACTIVITY;
		}
		return rows.get(position)[0];
	}

	/**
	 * The row's index in guanggaoList (adverts) or tcrList (activities), or -1 for a position
	 * outside the rows, such as a footer.
	 */
	public int getIndex(int position) {
		if (position < 0 || position >= rows.size()) {
			return -1;
		}
		return rows.get(position)[1];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_ADVERT) {
			return getAdvertView(result.guanggaoList.get(getIndex(position)), convertView);
		}
		return getActivityView(result.tcrList.get(getIndex(position)), convertView);
	}

	/* ------------------------------ advert ------------------------------ */

	private View getAdvertView(GuanggaoModel advert, View convertView) {
		AdvertHolder holder;
		if (convertView == null) {
			holder = new AdvertHolder();
			convertView = View.inflate(context, R.layout.item_act_list_advert, null);
			holder.imgIV = (ImageView) convertView.findViewById(R.id.img_imageview);
			holder.infoTV = (TextView) convertView.findViewById(R.id.info_textview);
			setImageHeight(holder.imgIV);
			convertView.setTag(holder);
		} else {
			holder = (AdvertHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage("http://img.media.example/" + advert.photo,
				holder.imgIV, AnimateFirstDisplayListener.getOptions(),
				AnimateFirstDisplayListener.getListener());
		String info = TextUtils.isEmpty(advert.des) ? advert.title : advert.des;
		holder.infoTV.setText(info);
		holder.infoTV.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	/* ----------------------------- activity ----------------------------- */

	private View getActivityView(final Course course, View convertView) {
		ActivityHolder holder;
		if (convertView == null) {
			holder = new ActivityHolder();
			convertView = View.inflate(context, R.layout.item_act_list_course, null);
			holder.imgIV = (ImageView) convertView.findViewById(R.id.img_iv);
			holder.tagTV = (TextView) convertView.findViewById(R.id.tag_tv);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
			holder.siteTV = (TextView) convertView.findViewById(R.id.site_tv);
			holder.dateTV = (TextView) convertView.findViewById(R.id.date_tv);
			holder.priceTV = (TextView) convertView.findViewById(R.id.price_tv);
			holder.oldPriceTV = (TextView) convertView.findViewById(R.id.old_price_tv);
			holder.countTV = (TextView) convertView.findViewById(R.id.count_tv);
			holder.collectTV = (TextView) convertView.findViewById(R.id.collect_tv);
			holder.fullIV = (ImageView) convertView.findViewById(R.id.full_iv);
			holder.oldPriceTV.getPaint().setFlags(
					holder.oldPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			setImageHeight(holder.imgIV);
			convertView.setTag(holder);
		} else {
			holder = (ActivityHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage("http://img.media.example/" + course.photo,
				holder.imgIV, AnimateFirstDisplayListener.getOptions(),
				AnimateFirstDisplayListener.getListener());
		setupTagTV(holder.tagTV, course.subjectType, course.subjectName);
		holder.titleTV.setText(course.title);
		holder.siteTV.setText(TextUtils.isEmpty(course.distance) ? course.site
				: course.site + " " + course.distance);
		holder.dateTV.setText(course.time);
		setupPriceTV(holder.priceTV, course.price, course.suffix);
		// Only a positive old price is shown, followed by 元.
		holder.oldPriceTV.setText(course.oldPrice > 0 ? course.oldPrice + "元" : "");
		setupCountTV(holder.countTV, course.count);
		// The sold-out mark shows only when no place is left.
		holder.fullIV.setVisibility(course.count == 0 ? View.VISIBLE : View.GONE);
		setupCollectTV(holder.collectTV, course);
		holder.collectTV.setOnClickListener(new View.OnClickListener() {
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
		return convertView;
	}

	/**
	 * A negative type hides the tag; type 0 shows the subject name on img_tag_0, types 1 to 10
	 * their own tag picture.
	 */
	private void setupTagTV(TextView tagTV, int type, String name) {
		tagTV.setText("");
		if (type < 0) {
			tagTV.setVisibility(View.GONE);
			return;
		}
		int backgroundId;
		switch (type) {
		case 1:
			backgroundId = R.drawable.img_tag_1;
			break;
		case 2:
			backgroundId = R.drawable.img_tag_2;
			break;
		case 3:
			backgroundId = R.drawable.img_tag_3;
			break;
		case 4:
			backgroundId = R.drawable.img_tag_4;
			break;
		case 5:
			backgroundId = R.drawable.img_tag_5;
			break;
		case 6:
			backgroundId = R.drawable.img_tag_6;
			break;
		case 7:
			backgroundId = R.drawable.img_tag_7;
			break;
		case 8:
			backgroundId = R.drawable.img_tag_8;
			break;
		case 9:
			backgroundId = R.drawable.img_tag_9;
			break;
		case 10:
			backgroundId = R.drawable.img_tag_10;
			break;
		case 0:
		default:
			backgroundId = R.drawable.img_tag_0;
			if (type == 0) {
				tagTV.setText(name);
			}
			break;
		}
		tagTV.setVisibility(View.VISIBLE);
		tagTV.setBackgroundResource(backgroundId);
	}

	/**
	 * -1 (or any negative) hides the price and 0 shows 免费. Otherwise the suffix is shown (e.g.
	 * "88元/人"), with its leading price digits enlarged in the price colour; no suffix gives the
	 * price with 元.
	 */
	private void setupPriceTV(TextView priceTV, int price, String suffix) {
		if (price < 0) {
			priceTV.setVisibility(View.GONE);
		} else if (price == 0) {
			priceTV.setVisibility(View.VISIBLE);
			priceTV.setText("免费");
		} else {
			priceTV.setVisibility(View.VISIBLE);
			String priceStr = String.valueOf(price);
			String text = TextUtils.isEmpty(suffix) ? priceStr + "元" : suffix;
			if (text.startsWith(priceStr)) {
				SpannableString sp = BUtilities.getSpanString(text, 0, priceStr.length(), 1.3f,
						false, context.getResources().getColor(R.color.text_price), 0);
				priceTV.setText(sp);
			} else {
				priceTV.setText(text);
			}
		}
	}

	/**
	 * "·剩余N份", with N in the price colour when 5 or fewer are left. A negative count hides it.
	 */
	private void setupCountTV(TextView countTV, int count) {
		if (count < 0) {
			countTV.setVisibility(View.INVISIBLE);
			return;
		}
		countTV.setVisibility(View.VISIBLE);
		countTV.setText("·剩余");
		String countStr = String.valueOf(count);
		if (count <= 5) {
			countTV.append(BUtilities.getSpanString(countStr, 0, countStr.length(), 1f, false,
					context.getResources().getColor(R.color.text_price), 0));
		} else {
			countTV.append(countStr);
		}
		countTV.append("份");
	}

	private void setupCollectTV(TextView collectTV, Course course) {
		collectTV.setText(course.collectCount + "人收藏");
		collectTV.setCompoundDrawablesWithIntrinsicBounds(
				course.isCollect == 1 ? R.drawable.img_heart_red : R.drawable.img_heart_black, 0, 0,
				0);
	}

	private void setImageHeight(ImageView imageView) {
		if (imgHeight > 0) {
			imageView.getLayoutParams().height = imgHeight;
		}
	}

	/**
	 * Writes the server's flag into the Course (count +1 on collect, -1 on uncollect) and redraws,
	 * so the row shows it however it was recycled.
	 */
	private class FavListener implements Response.Listener<JSONObject> {
		private Course course;

		FavListener(Course course) {
			this.course = course;
		}

		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				FavFocusResult favResult = new FavFocusModel(response).getResult();
				if (favResult.iscollect != course.isCollect) {
					if (favResult.iscollect == 1) {
						course.collectCount += 1;
					} else if (favResult.iscollect == 0 && course.collectCount > 0) {
						course.collectCount -= 1;
					}
				}
				course.isCollect = favResult.iscollect;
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

	class AdvertHolder {
		ImageView imgIV;
		TextView infoTV;
	}

	class ActivityHolder {
		ImageView imgIV;
		TextView tagTV;
		TextView titleTV;
		TextView siteTV;
		TextView dateTV;
		TextView priceTV;
		TextView oldPriceTV;
		TextView countTV;
		TextView collectTV;
		ImageView fullIV;
	}
}
