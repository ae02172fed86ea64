package sm.xue.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import sm.xue.R;

/**
 * Rows of the mine tab. Each row is a title string; MainMineFragment routes a tap by the title's
 * resource id (getTitleResId), so the order here is only the order on screen. A gap is drawn above
 * the first row of each group.
 */
public class PersonalAdapter extends BaseAdapter {

	private final int[] titles = {
			// 我的
			R.string.my_collect, R.string.wallet, R.string.info_coupons, R.string.joined_act,
			// 发布与分享
			R.string.info_i_will_release, R.string.info_like, R.string.info_recommend_friend,
			// 关注
			R.string.attention_act, R.string.i_attention_user, R.string.attention_me_user,
			// 其他
			R.string.info_private, R.string.info_contact_service, R.string.info_setup };

	/** Positions that start a group. */
	private final int[] groupStarts = { 0, 4, 7, 10 };

	private Context context;

	public PersonalAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row's title string id, for example R.string.wallet. Positions outside the rows give 0,
	 * which matches no route.
	 */
	public int getTitleResId(int position) {
		if (position < 0 || position >= titles.length) {
			return 0;
		}
		return titles[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_personal, null);
			holder.gapView = convertView.findViewById(R.id.gap_view);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title_textview);
			holder.lineView = convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTV.setText(titles[position]);
		holder.gapView.setVisibility(isGroupStart(position) ? View.VISIBLE : View.GONE);
		// No divider under the last row of a group; the next group's gap separates them.
		holder.lineView.setVisibility(isGroupStart(position + 1) || position == titles.length - 1
				? View.GONE : View.VISIBLE);
		return convertView;
	}

	private boolean isGroupStart(int position) {
		for (int start : groupStarts) {
			if (start == position) {
				return true;
			}
		}
		return false;
	}

	class ViewHolder {
		View gapView;
		TextView titleTV;
		View lineView;
	}
}
