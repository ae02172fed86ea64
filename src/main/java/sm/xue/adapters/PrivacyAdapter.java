/*
 * Shows a fixed list of privacy switches and keeps each switch's on/off state as 1 or 0 in fields
 * that the owner reads back through getCollect, getOrder and getChat. The server result seeds
 * collect and order. chat is read through SPUtil under a key made of the current user id plus
 * "_chat", and is written back there when its switch changes.
 */
package sm.xue.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import sm.xue.R;
import sm.xue.model.LocalUserInfo;
import sm.xue.result.GetUserPrivacyResult;
import sm.xue.util.SPUtil;

public class PrivacyAdapter extends BaseAdapter {
	GetUserPrivacyResult result;

	/**
	 * Row order and count come from this array: position 0 is the attention switch and position 1
	 * the joined switch. getCount returns its length, so there are two rows.
	 */
	private int[] titlesId = { R.string.privacy_attention, R.string.privacy_joined };
	/**
	 * Each switch state is 1 for on and 0 for off; 1 is only the initial value until the
	 * constructor assigns it.
	 */
	private int collect = 1;
	private int order = 1;
	private int chat = 1;

	private Context context;

	public PrivacyAdapter(Context context, GetUserPrivacyResult result) {
		this.context = context;
		collect = result.privacyCollect;
		order = result.privacyOrder;
		// The saved chat value defaults to 1 when nothing is stored under this user's key; for
		// example, user id 42 reads the key "42_chat".
		chat = SPUtil.getInt(LocalUserInfo.getInstance().getUserId() + "_chat", 1);
	}

	@Override
	public int getCount() {
		return titlesId.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// A row is inflated only when no recycled view is offered; the holder kept as the
			// view's tag spares repeated findViewById calls on reuse.
			convertView = View.inflate(context, R.layout.item_privacy, null);
			holder.tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.sb = (SwitchButton) convertView.findViewById(R.id.switch_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setupView(holder, position);

		return convertView;
	}

	class ViewHolder {
		TextView tv;
		SwitchButton sb;
	}

	private void setupView(ViewHolder holder, int position) {
		// The title resource id picks which state field the row shows and which one its listener
		// writes; it is final so the listener keeps this row's choice.
		final int titleId = getTitleId(position);
		holder.tv.setText(titlesId[position]);
		if (titleId == R.string.privacy_attention) {
			holder.sb.setChecked(collect == 1 ? true : false);
		} else if (titleId == R.string.privacy_joined) {
			holder.sb.setChecked(order == 1 ? true : false);
		} else if (titleId == R.string.privacy_chat_detail_info) {
			holder.sb.setChecked(chat == 1 ? true : false);
		}
		// A new listener is set on every bind so a recycled switch writes to the row it now shows;
		// toggling only updates the fields, so callers learn the new states through the getters.
		holder.sb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (titleId == R.string.privacy_attention) {
					collect = isChecked ? 1 : 0;
				} else if (titleId == R.string.privacy_joined) {
					order = isChecked ? 1 : 0;
				} else if (titleId == R.string.privacy_chat_detail_info) {
					chat = isChecked ? 1 : 0;
					SPUtil.putInt(LocalUserInfo.getInstance().getUserId() + "_chat", chat);
				}
			}
		});
	}

	public int getCollect() {
		return collect;
	}

	public int getOrder() {
		return order;
	}

	public int getChat() {
		return chat;
	}

	private int getTitleId(int position) {
		return titlesId[position];
	}
}
