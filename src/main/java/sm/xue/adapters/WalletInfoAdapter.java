/*
 * Lists wallet transactions. Each row shows a description, a formatted creation time and the
 * transaction amount, with a colored dot chosen by type. The list starts null and is supplied
 * through setList, which replaces it and refreshes the view. Until then getCount returns 0, so no
 * row or item is requested.
 */
package sm.xue.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltetro.bean.WalletInfoItemBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import sm.xue.R;

public class WalletInfoAdapter extends BaseAdapter {
	private ArrayList<WalletInfoItemBean> list;
	private Context context;

	public WalletInfoAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so the adapter can be attached before the data arrives.
		return list == null ? 0 : list.size();
	}

	public void setList(ArrayList<WalletInfoItemBean> list) {
		this.list = list;
		notifyDataSetChanged();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_wallet_info, null);
			holder = new ViewHolder();
			holder.nameTV = (TextView) convertView.findViewById(R.id.name_textview);
			holder.timeTV = (TextView) convertView.findViewById(R.id.time_textview);
			holder.priceTV = (TextView) convertView.findViewById(R.id.price_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setupNameTV(holder, position);
		setupTimeTV(holder, position);
		setupPriceTV(holder, position);
		return convertView;
	}

	private void setupNameTV(final ViewHolder holder, final int position) {
		holder.nameTV.setText(list.get(position).description);
	}

	private void setupTimeTV(final ViewHolder holder, final int position) {
		holder.timeTV.setText("" + getDate(list.get(position).createDate));
	}

	private void setupPriceTV(final ViewHolder holder, final int position) {
		int type = list.get(position).type;
		int img = 0;
		// Types 0 to 4 each map to one dot color; any other type leaves img at 0, which draws no
		// dot.
		if (type == 0) {
			img = R.drawable.img_circle_point_gray;
		} else if (type == 1) {
			img = R.drawable.img_circle_point_blue;
		} else if (type == 2) {
			img = R.drawable.img_circle_point_green;
		} else if (type == 3) {
			img = R.drawable.img_circle_point_red;
		} else if (type == 4) {
			img = R.drawable.img_circle_point_yellow;
		}
		holder.priceTV.setText("" + list.get(position).transaction);
		// The dot is placed to the right of the amount, at the drawable's own size.
		holder.priceTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, img, 0);
	}

	class ViewHolder {
		TextView nameTV;
		TextView timeTV;
		TextView priceTV;
	}

	/** 使用SimpleDateFormat格式化日期 */
	private String getDate(long timestamp) {
		// HH gives a 24-hour clock. A new formatter is built on each call, and Date reads the
		// timestamp as milliseconds since the epoch, shown in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date(timestamp);
		String timeString = formatter.format(date);
		return timeString;
	}
}
