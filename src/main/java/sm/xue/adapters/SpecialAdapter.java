/*
 * Row 0 is a header built from the FindDissertationResult itself, and every later row maps to the
 * cell one index lower, so every index into list is shifted by one. The constructor fixes the cell
 * list and a picture height once. getView picks getHeadView or getCellView by view type. Each one
 * inflates its layout only when no recycled view is given and keeps the child views in a holder
 * set as the view's tag. A cell with a tcr object also fills the course block, and its price text
 * comes from setupPriceTV.
 */
package sm.xue.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.MyApplication;

import java.util.ArrayList;
import java.util.List;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.DissertationCellModel;
import sm.xue.model.TcrModel;
import sm.xue.result.FindDissertationResult;

/**
 * A special (专题): row 0 is the header with the special's photo and text, and row n shows cell
 * n-1 of dissertationCellList. A cell is a picture with its text; a course cell (type 0 with a
 * course object) also shows the course's title, place and price. Taps are handled by the caller's
 * item click listener, which opens the cell's address.
 */
public class SpecialAdapter extends BaseAdapter {

	/**
	 * ListView uses these values as indexes into its recycle pools, so they must stay in 0 to
	 * getViewTypeCount() - 1.
	 */
	private static final int TYPE_HEAD = 0;
	private static final int TYPE_CELL = 1;

	private Context context;
	private FindDissertationResult result;
	private List<DissertationCellModel> list;
	/** Picture height: half the screen width, e.g. 540 px on a 1080 px wide screen. */
	private int imgHeight;

	public SpecialAdapter(Context context, FindDissertationResult result) {
		this.context = context;
		this.result = result;
		// A null result or a null cell list gives an empty list so size() stays usable. Otherwise
		// the result's own list object is kept, not a copy.
		this.list = result == null || result.dissertationCellList == null
				? new ArrayList<DissertationCellModel>() : result.dissertationCellList;
		// The cast truncates, so 1081 px gives 540. A width of 0 or less gives 0, and
		// setImageHeight then leaves the layout's height as it is.
		imgHeight = (int) (MyApplication.getScreenWidth() * 0.5);
	}

	@Override
	public int getCount() {
		// With no result there are no rows at all, not even the header; otherwise 3 cells give 4
		// rows.
		return result == null ? 0 : list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the whole result, not a cell, so callers must check the position
		// before casting.
		return position == 0 ? result : list.get(position - 1);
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
		return position == 0 ? TYPE_HEAD : TYPE_CELL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_HEAD) {
			return getHeadView(convertView);
		}
		// Row 1 shows cell 0.
		return getCellView(list.get(position - 1), convertView);
	}

	private View getHeadView(View convertView) {
		HeadHolder holder;
		if (convertView == null) {
			holder = new HeadHolder();
			convertView = View.inflate(context, R.layout.item_special_head, null);
			holder.imgIV = (ImageView) convertView.findViewById(R.id.img_imageview);
			holder.contentsTV = (TextView) convertView.findViewById(R.id.contents_textview);
			// The height is set only when the view is first inflated; a recycled view keeps it,
			// since imgHeight never changes.
			setImageHeight(holder.imgIV);
			convertView.setTag(holder);
		} else {
			holder = (HeadHolder) convertView.getTag();
		}
		String photo = TextUtils.isEmpty(result.dissertationLargePhoto)
				? result.dissertationMiddlePhoto : result.dissertationLargePhoto;
		ImageLoader.getInstance().displayImage("http://img.media.example/" + photo, holder.imgIV,
				AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
		holder.contentsTV.setText(result.dissertationContents);
		// Visibility is set on both branches on every call because a recycled view may still carry
		// the state from another row.
		holder.contentsTV.setVisibility(TextUtils.isEmpty(result.dissertationContents)
				? View.GONE : View.VISIBLE);
		return convertView;
	}

	private View getCellView(DissertationCellModel cell, View convertView) {
		CellHolder holder;
		if (convertView == null) {
			holder = new CellHolder();
			convertView = View.inflate(context, R.layout.item_special_cell, null);
			holder.imgIV = (ImageView) convertView.findViewById(R.id.img_imageview);
			holder.contentsTV = (TextView) convertView.findViewById(R.id.contents_textview);
			holder.courseLayout = convertView.findViewById(R.id.course_layout);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title_textview);
			holder.locationTV = (TextView) convertView.findViewById(R.id.location_textview);
			holder.priceTV = (TextView) convertView.findViewById(R.id.price_textview);
			setImageHeight(holder.imgIV);
			convertView.setTag(holder);
		} else {
			holder = (CellHolder) convertView.getTag();
		}
		String photo = TextUtils.isEmpty(cell.dissertationCellMiddlePhoto)
				? cell.dissertationCellSmallPhoto : cell.dissertationCellMiddlePhoto;
		ImageLoader.getInstance().displayImage("http://img.media.example/" + photo, holder.imgIV,
				AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
		holder.contentsTV.setText(cell.dissertationCellContents);
		holder.contentsTV.setVisibility(TextUtils.isEmpty(cell.dissertationCellContents)
				? View.GONE : View.VISIBLE);
		TcrModel tcr = cell.tcr;
		if (tcr != null) {
			holder.courseLayout.setVisibility(View.VISIBLE);
			holder.titleTV.setText(tcr.title);
			// A course time of "Sat 10:00" and a site of "Hall A" show as "Sat 10:00 Hall A"; with
			// no time only the site shows.
			holder.locationTV.setText(TextUtils.isEmpty(tcr.courseTime) ? tcr.coursesite
					: tcr.courseTime + " " + tcr.coursesite);
			setupPriceTV(holder.priceTV, tcr);
		} else {
			holder.courseLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** "-1" or empty hides the price, "0" shows 免费, anything else the suffix or price with 元. */
	private void setupPriceTV(TextView priceTV, TcrModel tcr) {
		// A null price is treated as empty, so it is hidden.
		String priceStr = tcr.courseprice == null ? "" : tcr.courseprice;
		if (TextUtils.isEmpty(priceStr) || priceStr.equals("-1")) {
			priceTV.setVisibility(View.GONE);
		} else if (priceStr.equals("0")) {
			priceTV.setVisibility(View.VISIBLE);
			priceTV.setText("免费");
		} else {
			priceTV.setVisibility(View.VISIBLE);
			// A suffix, when present, replaces the whole text; "50" with no suffix shows "50元".
			priceTV.setText(TextUtils.isEmpty(tcr.suffix) ? priceStr + "元" : tcr.suffix);
		}
	}

	private void setImageHeight(ImageView imageView) {
		if (imgHeight > 0) {
			imageView.getLayoutParams().height = imgHeight;
		}
	}

	class HeadHolder {
		ImageView imgIV;
		TextView contentsTV;
	}

	class CellHolder {
		ImageView imgIV;
		TextView contentsTV;
		View courseLayout;
		TextView titleTV;
		TextView locationTV;
		TextView priceTV;
	}
}
