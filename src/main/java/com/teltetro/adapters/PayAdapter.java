package com.teltetro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import sm.xue.R;

/**
 * The pay-way spinner's items. Each item is the string id of a pay way, so the caller can switch on
 * getItem. Alipay is first, matching the caller's default pay type and its setSelection(0).
 */
public class PayAdapter extends BaseAdapter {

	private final int[] payWays = { R.string.zhifubao, R.string.weixin_pay };
	private Context context;

	public PayAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return payWays.length;
	}

	/**
	 * An Integer holding the pay way's string id (R.string.zhifubao or R.string.weixin_pay).
	 */
	@Override
	public Object getItem(int position) {
		return Integer.valueOf(payWays[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getPayWayView(position, convertView);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getPayWayView(position, convertView);
	}

	private View getPayWayView(int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_pay_way, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.name_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameTV.setText(payWays[position]);
		return convertView;
	}

	class ViewHolder {
		TextView nameTV;
	}
}
