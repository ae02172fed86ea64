/*
 * Lists message entries as rows of time and text, coloring both green for the user's own entries
 * (isowninfo 1) and gray for all others. Every getView call sets color and text unconditionally,
 * so a recycled row never keeps a previous item's styling. setList replaces the data and refreshes
 * the list.
 */
package com.teltetro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltetro.bean.MessageItemBean;
import com.teltetro.uitls.BUtilities;

import java.util.ArrayList;

import sm.xue.R;

public class MessageDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MessageItemBean> list;

	public MessageDetailAdapter(Context context, ArrayList<MessageItemBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.item_message_detail, null);
			holder = new ViewHolder();
			holder.timeTV = (TextView) convertView
					.findViewById(R.id.time_textview);
			holder.infoTV = (TextView) convertView
					.findViewById(R.id.info_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setupTimeTV(holder, position);
		setupInfoTV(holder, position);
		return convertView;
	}

	/**
	 * Both branches set a color, so no value of isowninfo leaves an old color behind: 1 gives
	 * green, while 0 or 2 give gray.
	 */
	private void setupTimeTV(ViewHolder holder, final int position) {
		if (list.get(position).isowninfo == 1) {
			holder.timeTV.setTextColor(context.getResources().getColor(
					R.color.green_text));
		} else {
			holder.timeTV.setTextColor(context.getResources().getColor(
					R.color.gray_text));
		}
		holder.timeTV.setText(BUtilities.getDate(list.get(position).infordate));
	}

	/**
	 * Uses the same rule as the time text, so both texts in a row always share one color.
	 */
	private void setupInfoTV(ViewHolder holder, final int position) {
		if (list.get(position).isowninfo == 1) {
			holder.infoTV.setTextColor(context.getResources().getColor(
					R.color.green_text));
		} else {
			holder.infoTV.setTextColor(context.getResources().getColor(
					R.color.gray_text));
		}
		holder.infoTV.setText(list.get(position).inforcontex);
	}

	public void setList(ArrayList<MessageItemBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView timeTV;
		TextView infoTV;
	}

}
