/*
 * Shows one image per TagBean, loaded by ImageLoader and sized to the dimensions of a default
 * drawable. Titles are kept apart from the tag data and looked up by position through getTitle.
 * The one-argument constructor leaves tagList null, so setList must be called before the adapter
 * is attached, or getCount would throw.
 */
package sm.xue.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.bean.TagBean;
import com.teltetro.controls.graphy.CircleImageView;

import java.util.List;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;

public class TagAdapter extends BaseAdapter {
	/**
	 * Six title resources are indexed by position; getTitle with position 6 or more throws
	 * ArrayIndexOutOfBoundsException, whatever the size of tagList.
	 */
	private final int[] titles = { R.string.info_all_act, R.string.info_xue_sm, R.string.info_eat_gather,
			R.string.info_water_full, R.string.info_play_good, R.string.info_enjoy_life };

	List<TagBean> tagList;
	private Context context;
	private Bitmap defBit;
	private RelativeLayout.LayoutParams params;

	public TagAdapter(Context context) {
		this.context = context;
	}

	public TagAdapter(Context context, List<TagBean> tagList) {
		this.context = context;
		this.tagList = tagList;
		// defBit is always null in a new object, so this constructor decodes the default bitmap
		// once here.
		if (defBit == null)
			defBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_icon_class);
	}

	@Override
	public int getCount() {
		return tagList.size();
	}

	@Override
	public Object getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_search_tag, null);
			holder.img = (CircleImageView) convertView.findViewById(R.id.img_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// params is built once, from the first row's layout params with width and height set to
		// the bitmap's size. The same object is then set on every row, so all images share that
		// size. defBit is decoded here when the one-argument constructor skipped it.
		if (params == null) {
			if (defBit == null)
				defBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_icon_class);
			params = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
			params.width = defBit.getWidth();
			params.height = defBit.getHeight();
		}
		holder.img.setLayoutParams(params);

		ImageLoader.getInstance().displayImage(
				"http://img.site.example/" + tagList.get(position).tagPhoto, holder.img,
				AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
		return convertView;
	}

	public int getTitle(int position) {
		return titles[position];
	}

	class ViewHolder {
		CircleImageView img;
	}

	public void setList(List<TagBean> list) {
		this.tagList = list;
		notifyDataSetChanged();
	}

}
