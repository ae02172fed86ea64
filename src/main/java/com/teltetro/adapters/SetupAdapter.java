/*
 * Builds a settings menu from a fixed array of five string ids. The first-location row uses a
 * layout with an extra location text, and the other rows use a plain layout. getItemViewType and
 * getView apply the same id test, so recycled views always come from the matching layout. The push
 * toggle rows show an on or off icon based on values read through BUtilities, the two link rows
 * show an arrow, and the location text comes from setLocation, which also refreshes the list.
 */
package com.teltetro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltetro.uitls.BUtilities;

import sm.xue.R;

public class SetupAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stays null until setLocation is called, and is shown as-is in the location row.
	 */
	private String location;
	/**
	 * The array order sets the row order. getTitle returns these ids, letting callers identify a
	 * row by its string id rather than its position.
	 */
	private final int[] title = { R.string.class_chat_room_push,
			R.string.my_favor_updata_remind, R.string.first_location,
			R.string.app_recommend, R.string.about_our, };

	public SetupAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public Object getItem(int position) {
		return context.getResources().getString(title[position]);
	}

	public int getTitle(int position) {
		return title[position];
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
		// Must agree with the id test in getView: 1 for the location row and 0 for the rest, both
		// below the count of two.
		return R.string.first_location == title[position] ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			if (R.string.first_location == title[position]) {
				convertView = View
						.inflate(context, R.layout.item_setup_1, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.setup_textview);
				holder.locationTV = (TextView) convertView
						.findViewById(R.id.location_textview);
			} else {
				convertView = View.inflate(context, R.layout.item_setup, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.setup_textview);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setupTV(holder, position);
		if (R.string.first_location == title[position]) {
			setupLocationTV(holder, position);
		}
		return convertView;
	}

	private void setupTV(ViewHolder holder, final int position) {
		// Drawables are cleared first because plain rows are recycled between toggle rows and
		// arrow rows. The location row falls to the default case and keeps no icon.
		holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);

		switch (title[position]) {
		case R.string.class_chat_room_push:// 班级聊天室推送设置
			if (BUtilities.isClassChatPush(context)) {
				holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						context.getResources().getDrawable(R.drawable.img_on),
						null);
			} else {
				holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						context.getResources().getDrawable(R.drawable.img_off),
						null);
			}
			break;
		case R.string.my_favor_updata_remind:// 我的关注更新提醒
			if (BUtilities.isMyFarovUpdateReming(context)) {
				holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						context.getResources().getDrawable(R.drawable.img_on),
						null);
			} else {
				holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						context.getResources().getDrawable(R.drawable.img_off),
						null);
			}
			break;
		case R.string.about_our:// 关于我们
			holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					context.getResources().getDrawable(R.drawable.rightarrow),
					null);
			break;
		case R.string.app_recommend:// APP产品推荐
			holder.tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
					context.getResources().getDrawable(R.drawable.rightarrow),
					null);
			break;

		default:
			break;
		}

		holder.tv.setText(context.getResources().getString(title[position]));
	}

	private void setupLocationTV(ViewHolder holder, int position) {
		// locationTV is null in holders built from the plain layout, so this check stops a null
		// dereference.
		if (holder.locationTV != null) {
			holder.locationTV.setText(getLocation());
		}
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Redrawing rebinds every row, so the location row picks up the new text.
	 */
	public void setLocation(String location) {
		this.location = location;
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv;
		TextView locationTV;
	}
}
