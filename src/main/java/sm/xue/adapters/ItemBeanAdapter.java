package sm.xue.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sm.xue.R;
import sm.xue.model.City;

/**
 * The A-Z city list. Cities come grouped by the initial of their pinyin (firstPY); the first city
 * of each group shows the initial as a section letter above it. getPositionForSection finds the
 * first city of a letter for the side letter bar.
 */
public class ItemBeanAdapter extends BaseAdapter {

	private Context context;
	private List<City> list;

	public ItemBeanAdapter(Context context, List<City> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<City>() : list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_city, null);
			holder.letterTV = (TextView) convertView.findViewById(R.id.letter_textview);
			holder.nameTV = (TextView) convertView.findViewById(R.id.name_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		City city = list.get(position);
		int section = getSectionForPosition(position);
		// The letter shows only above the first city of its section.
		if (section != 0 && getPositionForSection(section) == position) {
			holder.letterTV.setVisibility(View.VISIBLE);
			holder.letterTV.setText(String.valueOf((char) section));
		} else {
			holder.letterTV.setVisibility(View.GONE);
		}
		holder.nameTV.setText(city.getProvince());
		return convertView;
	}

	/**
	 * The upper-case initial of the city at position, as a char code; 0 when it has none.
	 */
	private int getSectionForPosition(int position) {
		String firstPY = list.get(position).getFirstPY();
		if (TextUtils.isEmpty(firstPY)) {
			return 0;
		}
		return firstPY.trim().toUpperCase(Locale.getDefault()).charAt(0);
	}

	/**
	 * The position of the first city whose initial is ch (case-insensitive), or -1 when no city
	 * has that initial.
	 */
	public int getPositionForSection(int ch) {
		int upper = Character.toUpperCase((char) ch);
		for (int i = 0; i < list.size(); i++) {
			if (getSectionForPosition(i) == upper) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView letterTV;
		TextView nameTV;
	}
}
