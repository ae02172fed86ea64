/*
 * Shows a list of wallet transactions. setList stores the list and triggers a redraw. getView then
 * inflates a new row or reuses an old one, and fills it with the description, the formatted
 * creation time and the amount of the item at that position. Each row keeps its three text views
 * in a ViewHolder stored as the view's tag, so recycled rows skip the view lookups.
 */
package com.teltetro.adapters;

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

	private Context context;
	private ArrayList<WalletInfoItemBean> list;

	public WalletInfoAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reports zero rows until setList has supplied a list, so the adapter can be attached
		// before any data arrives.
		return list == null ? 0 : list.size();
	}

	public void setList(ArrayList<WalletInfoItemBean> list) {
		this.list = list;
		// Makes the attached list re-read the count and rows, so the new list shows at once.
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
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// is stored as the tag; a recycled row gets back the holder that was stored here.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_wallet_info,
					null);
			holder = new ViewHolder();
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.name_textview);
			holder.timeTV = (TextView) convertView
					.findViewById(R.id.time_textview);
			holder.priceTV = (TextView) convertView
					.findViewById(R.id.price_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setupNameTV(holder, position);

		setupTimeTV(holder, position);

		setupPriceTV(holder, position);

		return convertView;
	}

	private void setupNameTV(ViewHolder holder, int position) {
		holder.nameTV.setText(list.get(position).description);
	}

	private void setupTimeTV(ViewHolder holder, int position) {
		holder.timeTV.setText(""+getDate(list.get(position).createDate));
	}

	private void setupPriceTV(ViewHolder holder, int position) {
		int type = list.get(position).type;
		// Zero means no drawable. Types 0 to 4 each pick a colored dot, for example type 2 picks
		// the green one. Any other type keeps 0, so the amount shows with no dot.
		int drawable = 0;
		if (type == 0) {
			drawable = R.drawable.img_circle_point_gray;
		} else if (type == 1) {
			drawable = R.drawable.img_circle_point_blue;
		} else if (type == 2) {
			drawable = R.drawable.img_circle_point_green;
		} else if (type == 3) {
			drawable = R.drawable.img_circle_point_red;
		} else if (type == 4) {
			drawable = R.drawable.img_circle_point_yellow;
		}
		holder.priceTV.setText(""+list.get(position).transaction);
		// The arguments are the left, top, right and bottom resources, so the dot sits to the
		// right of the amount; passing 0 also clears a dot left over from a recycled row.
		holder.priceTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
	}

	class ViewHolder {
		TextView nameTV;
		TextView timeTV;
		TextView priceTV;
		
	}

	private String getDate(long time) {
		// Formats epoch milliseconds in the device's default locale and time zone; for example,
		// 1000 gives 1970-01-01 00:00:01 when the zone is UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date data = new Date(time);
		return sdf.format(data);
	}
}
