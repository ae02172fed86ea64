/*
 * Binds a list of auth-type items to rows that each show a name and a verification state. getView
 * inflates a row only when none is recycled, caches its two text views in a ViewHolder stored as
 * the row's tag, and then rebinds the name and the state on every call, so a reused row is fully
 * overwritten. setList swaps the backing list and asks the list view to redraw.
 */
package com.teltetro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltetro.bean.AuthTypeItemBean;

import java.util.ArrayList;

import sm.xue.R;

public class AuthTypeAdapter extends BaseAdapter {

	/**
	 * Backing rows. getCount reads its size directly, so it must be non-null before the adapter is
	 * attached.
	 */
	private ArrayList<AuthTypeItemBean> list;
	private Context context;

	public AuthTypeAdapter(Context context, ArrayList<AuthTypeItemBean> list) {
		this.context = context;
		this.list = list;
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

	/**
	 * Returns the item's own type field, which is separate from the adapter's view-type mechanism.
	 */
	public int getItemType(int position) {
		return list.get(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(
					context, R.layout.item_auth_type, null);
			holder.nameTV = (TextView) convertView.findViewById(R.id.name_textview);
			holder.stateTV = (TextView) convertView.findViewById(R.id.state_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setupNameTV(holder, position);
		setupStateTV(holder, position);
		return convertView;
	}

	private void setupNameTV(ViewHolder holder, int position) {
		holder.nameTV.setText(list.get(position).name);
	}

	/**
	 * An isverify of 0 shows the in-progress string on a gray background, and 1 shows the success
	 * string on a red one. Any other value clears both, so for example 2 gives an empty label on a
	 * transparent background.
	 */
	private void setupStateTV(ViewHolder holder, int position) {
		int isverify = list.get(position).isverify;
		String state = "";
		if (isverify == 0) {
			state = context.getString(R.string.auth_ing);
			holder.stateTV.setBackgroundResource(R.drawable.corner_bg_gray);
		} else if (isverify == 1) {
			state = context.getString(R.string.auth_success);
			holder.stateTV.setBackgroundResource(R.drawable.corner_bg_red);
		} else {
			// This branch matters for recycled rows: without it, a row reused from an item with
			// isverify 0 or 1 would keep its old background.
			holder.stateTV.setBackgroundColor(Color.TRANSPARENT);
		}
		holder.stateTV.setText(state);
	}

	/**
	 * Stores the given reference, so later edits to that list appear after the next notify.
	 */
	public void setList(ArrayList<AuthTypeItemBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView nameTV;
		TextView stateTV;
	}

}
