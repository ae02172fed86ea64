/*
 * Binds a list of CollectUserBean records to item_attention_user rows with the view-holder
 * pattern: getView inflates a row and caches its views once, then refills them for each position
 * it is given. The list object is kept by reference. setList swaps in another list and redraws. A
 * null list becomes an empty one both in the constructor and in setList, so getCount and getView
 * never meet null.
 */
package sm.xue.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.bean.CollectUserBean;
import com.teltetro.controls.graphy.CircleImageView;
import com.teltetro.uitls.BUtilities;

import java.util.ArrayList;
import java.util.List;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;

/**
 * Users I follow, or users who follow me. Each row shows the head photo, the nickname with a sex
 * mark, the user type label, the age and the short introduction. Taps are handled by the caller's
 * item click listener.
 */
public class AttentionUserAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's own list object. Changes made to it elsewhere appear only after the next
	 * notifyDataSetChanged, for example through setList.
	 */
	private List<CollectUserBean> list;

	public AttentionUserAdapter(Context context, List<CollectUserBean> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<CollectUserBean>() : list;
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
			convertView = View.inflate(context, R.layout.item_attention_user, null);
			holder.headIV = (CircleImageView) convertView.findViewById(R.id.head_imageview);
			holder.nameTV = (TextView) convertView.findViewById(R.id.name_textview);
			holder.typeTV = (TextView) convertView.findViewById(R.id.type_textview);
			holder.ageTV = (TextView) convertView.findViewById(R.id.age_textview);
			holder.infoTV = (TextView) convertView.findViewById(R.id.info_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The photo path is appended to a fixed image host prefix and loaded through the shared
		// ImageLoader with the head-photo options into this recycled view.
		CollectUserBean user = list.get(position);
		ImageLoader.getInstance().displayImage("http://img.photohost.example/" + user.photo,
				holder.headIV, AnimateFirstDisplayListener.getHeadOptions(),
				AnimateFirstDisplayListener.getListener());
		// Any sex value other than 1 gets the female mark, not only 0.
		holder.nameTV.setText(user.nickname);
		// sex 1 is male, 0 female.
		holder.nameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				user.sex == 1 ? R.drawable.img_male_blue : R.drawable.img_female_red, 0);
		// Blank type and age fields hide their views outright, so a recycled row never keeps the
		// previous user's label; setTextViewBg is given the type text together with the view.
		if (BUtilities.stringIsNotNull(user.type)) {
			holder.typeTV.setVisibility(View.VISIBLE);
			BUtilities.setTextViewBg(holder.typeTV, user.type);
			holder.typeTV.setText(user.type);
		} else {
			holder.typeTV.setVisibility(View.GONE);
		}
		if (BUtilities.stringIsNotNull(user.age)) {
			holder.ageTV.setVisibility(View.VISIBLE);
			holder.ageTV.setText(user.age);
		} else {
			holder.ageTV.setVisibility(View.GONE);
		}
		holder.infoTV.setText(user.oneabstract);
		return convertView;
	}

	/**
	 * Replaces the rows with the given list.
	 */
	public void setList(List<CollectUserBean> list) {
		this.list = list == null ? new ArrayList<CollectUserBean>() : list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		CircleImageView headIV;
		TextView nameTV;
		TextView typeTV;
		TextView ageTV;
		TextView infoTV;
	}
}
