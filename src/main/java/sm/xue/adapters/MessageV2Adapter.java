/*
 * Binds a list of MessageV2Model entries to rows of item_message_v2. getView inflates a row only
 * once and keeps its four child views in a ViewHolder stored as the view tag. Each setup method
 * then reads the model at the same position and fills one child. Avatars load asynchronously
 * through the Universal Image Loader singleton, using the options and listener from
 * AnimateFirstDisplayListener. The adapter keeps the caller's list reference, so clean() empties
 * that same list object before the refresh.
 */
package sm.xue.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.controls.graphy.RoundedImageView;

import java.util.List;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.MessageV2Model;

public class MessageV2Adapter extends BaseAdapter {
	
	private Context context;
	private List<MessageV2Model> list;
	
	public MessageV2Adapter(Context context, List<MessageV2Model> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list renders as zero rows instead of failing when the list view asks for its
		// size.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the model at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row pays for inflation and the findViewById lookups. A recycled row reuses
		// the holder from its tag, so every setup call below must overwrite any value the previous
		// row left.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_message_v2, null);
			initView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setupHeadIV(holder, position);
		setupTitleTV(holder, position);
		setupContentTV(holder, position);
		setupNumTV(holder, position);
		return convertView;
	}
	
	private void setupHeadIV(ViewHolder holder, int position) {
		String headurl = list.get(position).photo;
		// An entry with no photo of its own falls back by type: 0 uses the photo held by
		// LocalUserInfo, and 1 uses a fixed circle drawable. Any other type sets no image here.
		if (TextUtils.isEmpty(headurl)) {
			if(list.get(position).type == 0) {
				headurl = LocalUserInfo.getInstance().getUserPhoto();
				ImageLoader.getInstance().displayImage("http://img.example/" + headurl, holder.headIV, AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
				
			} else if(list.get(position).type == 1) {
				holder.headIV.setImageResource(R.drawable.img_circle_icon);
			}
			
		} else {
			ImageLoader.getInstance().displayImage("http://img.example/" + list.get(position).photo, holder.headIV, AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
		}
	}
	
	private void setupTitleTV(ViewHolder holder, int position) {
		holder.titleTV.setText(list.get(position).title);
	}
	
	private void setupContentTV(ViewHolder holder, int position) {
		holder.contentTV.setText(list.get(position).content);
	}
	
	private void setupNumTV(ViewHolder holder, int position) {
		// A positive count shows as a badge, e.g. 3 becomes "+3". Zero or a negative count hides
		// the badge, which also clears one left by a recycled row.
		if (list.get(position).notlookCount > 0) {
			holder.numTV.setVisibility(View.VISIBLE);
			holder.numTV.setText("+" + list.get(position).notlookCount);
		} else {
			holder.numTV.setVisibility(View.GONE);
		}
		
	}

	private void initView(View view, ViewHolder holder) {
		holder.headIV = (RoundedImageView) view.findViewById(R.id.head_imageview);
		holder.titleTV = (TextView) view.findViewById(R.id.title_textview);
		holder.contentTV = (TextView) view.findViewById(R.id.content_textview);
		holder.numTV = (TextView) view.findViewById(R.id.num_textview);	
	}

	/**
	 * Exposes the raw type of the entry, so position must be a valid index into the list.
	 */
	public int getType(int position) {
		return list.get(position).type;
	}
	
	class ViewHolder {
		RoundedImageView headIV;
		TextView titleTV;
		TextView contentTV;
		TextView numTV;
	}

	/**
	 * Clears the list in place, so the caller's reference sees it empty too. With a null list the
	 * call only triggers the refresh.
	 */
	public void clean() {
		if(list != null) {
			list.clear();
		}
		notifyDataSetChanged();
	}
	
}
