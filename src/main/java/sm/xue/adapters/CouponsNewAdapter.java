/*
 * Shows each voucher of a plain list as one card, reusing recycled views through a holder that
 * caches the six child views. getView inflates or reuses the row, and setupView fills it.
 * voucherIsover 0 selects a red price and the selected bottom-line image; any other value selects
 * light gray and the unselected image.
 */
package sm.xue.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltetro.uitls.BUtilities;

import java.util.List;

import sm.xue.R;
import sm.xue.model.VoucherModel;

public class CouponsNewAdapter extends BaseAdapter {

	private Context context;
	private List<VoucherModel> list;

	public CouponsNewAdapter(Context context, List<VoucherModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields an empty view rather than an exception.
		return list == null ? 0 : list.size();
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
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.item_coupons_new, null);
			holder = new ViewHolder();
			findViewById(holder, view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		setupView(holder, position);
		return view;
	}

	private void setupView(ViewHolder holder, int position) {
		// state is read once here to choose the bottom-line image, and setupPriceTV reads it again
		// for the price colour.
		int state = list.get(position).voucherIsover;

		holder.titleTV.setText(list.get(position).voucherName);
		holder.infoTV.setText(list.get(position).voucherSpecialName);
		holder.priceInfoTV.setText("满" + list.get(position).voucherConditionPrice + "元即可使用");
		setupPriceTV(holder.priceTV, position);

		String time = BUtilities.getDate(list.get(position).voucherEndtime);
		holder.timeTV.setText("有效期至" + time);
		holder.bottomLineIV
				.setImageResource(state == 0 ? R.drawable.bottom_coupons_line_selected
						: R.drawable.bottom_coupons_line_unselected);
	}

	private void setupPriceTV(TextView priceTV, int position) {
		// The span starts at index 1, which skips the leading currency sign. For example, price
		// "20" gives "￥20元" and range 1..4 with factor 1.5f.
		String priceStr = "￥" + list.get(position).voucherPrice + "元";
		int state = list.get(position).voucherIsover;
		int color;
		if (state == 0) {
			color = context.getResources().getColor(R.color.text_red);
		} else {
			color = context.getResources().getColor(R.color.text_gray_light);
		}
		SpannableString sp = BUtilities.getSpanString(priceStr, 1, priceStr.length(), 1.5f, false, color, 0);
		priceTV.setTextColor(color);
		priceTV.setText(sp);
	}

	private void findViewById(ViewHolder holder, View view) {
		holder.titleTV = (TextView) view.findViewById(R.id.title_tv);
		holder.infoTV = (TextView) view.findViewById(R.id.info_tv);
		holder.priceInfoTV = (TextView) view.findViewById(R.id.price_info_tv);
		holder.priceTV = (TextView) view.findViewById(R.id.price_tv);
		holder.timeTV = (TextView) view.findViewById(R.id.time_tv);
		holder.bottomLineIV = (ImageView) view.findViewById(R.id.bottom_line_iv);
	}

	class ViewHolder {
		TextView priceTV;
		TextView titleTV;
		TextView infoTV;
		TextView priceInfoTV;
		TextView timeTV;
		ImageView bottomLineIV;
	}

	/**
	 * Keeps the new list reference rather than copying it, so later changes to that list show
	 * after the next notifyDataSetChanged.
	 */
	public void setList(List<VoucherModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}
