package sm.xue.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.bean.TagBean;

import java.util.ArrayList;
import java.util.List;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;

/**
 * Grid of interest tags the user can pick. The selection lives in each TagBean's isSelected, which
 * setSelected toggles and getSelectedTagsId reads back.
 */
public class InterestAdapter extends BaseAdapter {

	private Context context;
	private List<TagBean> list;

	public InterestAdapter(Context context, List<TagBean> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<TagBean>() : list;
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
			convertView = View.inflate(context, R.layout.item_interest, null);
			holder.imgIV = (ImageView) convertView.findViewById(R.id.img_imageview);
			holder.selectedIV = (ImageView) convertView.findViewById(R.id.selected_imageview);
			holder.nameTV = (TextView) convertView.findViewById(R.id.name_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TagBean tag = list.get(position);
		ImageLoader.getInstance().displayImage("http://img.site.example/" + tag.tagPhoto,
				holder.imgIV, AnimateFirstDisplayListener.getOptions(),
				AnimateFirstDisplayListener.getListener());
		holder.nameTV.setText(tag.tagName);
		holder.nameTV.setTextColor(context.getResources().getColor(
				tag.isSelected ? R.color.text_green : R.color.text_black));
		holder.selectedIV.setVisibility(tag.isSelected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	/**
	 * Toggles the tag at position and redraws. Positions outside the list are ignored.
	 */
	public void setSelected(int position) {
		if (position < 0 || position >= list.size()) {
			return;
		}
		TagBean tag = list.get(position);
		tag.isSelected = !tag.isSelected;
		notifyDataSetChanged();
	}

	/**
	 * The ids of the selected tags, in list order. A tag whose id is not a number is left out.
	 */
	public int[] getSelectedTagsId() {
		List<Integer> ids = new ArrayList<Integer>();
		for (TagBean tag : list) {
			if (tag.isSelected) {
				try {
					ids.add(Integer.parseInt(tag.tagId.trim()));
				} catch (Exception e) {
					// not a numeric id
				}
			}
		}
		int[] tagIds = new int[ids.size()];
		for (int i = 0; i < tagIds.length; i++) {
			tagIds[i] = ids.get(i);
		}
		return tagIds;
	}

	public List getList() {
		return list;
	}

	public void setList(List<TagBean> list) {
		this.list = list == null ? new ArrayList<TagBean>() : list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imgIV;
		ImageView selectedIV;
		TextView nameTV;
	}
}
