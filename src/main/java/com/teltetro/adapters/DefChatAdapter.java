/*
 * Serves a fixed set of five preset chat phrases from string resources, each row showing a single
 * text view. getItem and getView resolve the same resource id by position, so the item returned
 * always matches the text shown.
 */
package com.teltetro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import sm.xue.R;

public class DefChatAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The array order is the row order, and getCount comes from the array's length.
	 */
	private final int[] DEF_CHAT = { R.string.def_chat_1, R.string.def_chat_2,
			R.string.def_chat_3, R.string.def_chat_4, R.string.def_chat_5 };

	public DefChatAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return DEF_CHAT.length;
	}

	@Override
	public Object getItem(int position) {
		return context.getResources().getString(DEF_CHAT[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = View
					.inflate(context, R.layout.item_def_chat, null);
			holder = new ViewHolder();
			holder.defChatTV = (TextView) convertView
					.findViewById(R.id.chat_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.defChatTV
				.setText(context.getResources().getString(DEF_CHAT[position]));
		return convertView;
	}

	class ViewHolder {
		TextView defChatTV;
	}
}
