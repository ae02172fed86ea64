/*
 * Binds message items to rows showing a portrait, the sender name, the body and the time. getView
 * reuses a cached ViewHolder, and four setup steps then overwrite each view for the current
 * position. The portrait is fetched through the shared Volley image loader, and the image view's
 * tag records which address the row is waiting for, so late responses from an earlier binding are
 * dropped. Text colors mark the user's own messages and read or unread ones.
 */
package com.teltetro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teltetro.bean.MessageItemBean;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.ArrayList;

import sm.xue.R;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MessageItemBean> list;

	public MessageAdapter(Context context, ArrayList<MessageItemBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be created before any data arrives.
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_message_system,
					null);
			holder = new ViewHolder();
			holder.imgPortrait = (ImageView) convertView
					.findViewById(R.id.item_message_system_portrait_img);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.item_message_system_name_txt);
			holder.txtBody = (TextView) convertView
					.findViewById(R.id.item_message_system_body_txt);
			holder.txtTime = (TextView) convertView
					.findViewById(R.id.item_message_system_time_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setupImg(holder, position);
		setupTexName(holder, position);
		setupTxtBody(holder, position);
		setupTxtTime(holder, position);
		return convertView;
	}

	private void setupImg(final ViewHolder holder, final int position) {
		// The placeholder is set first so a recycled row never shows the previous item's photo
		// while the new one loads.
		holder.imgPortrait.setImageResource(R.drawable.portrait);
		final String url = "http://img.media-host.example/" + list.get(position).infouserphoto;
		// The tag is set before the request so that even an immediate, cached response passes the
		// address check in onResponse.
		holder.imgPortrait.setTag(url);
		ImageLoader imageLoader = TelteTroRequestManager.getInstance()
				.getImageLoader();
		imageLoader.get(url,
				new ImageLoader.ImageListener() {
					// A failed load leaves the placeholder in place.
					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						// Volley answers at once with a null bitmap when the image is not cached.
						// Skipping null keeps the placeholder until the real bitmap arrives.
						// A bitmap meant for an earlier binding of this recycled row is ignored.
						if (response.getBitmap() != null && url.equals(holder.imgPortrait.getTag())) {
							holder.imgPortrait.setImageBitmap(response
									.getBitmap());
						}
					}

				});
	}

	private void setupTexName(final ViewHolder holder, final int position) {
		// Own messages are always green. Otherwise inforislook 1 gives gray and 0 gives green, and
		// any other value keeps the color from the row's previous binding.
		if (list.get(position).isowninfo == 1) {
			holder.txtName.setTextColor(context.getResources().getColor(
					R.color.green_text));
		} else if (list.get(position).inforislook == 1) {
			holder.txtName.setTextColor(context.getResources().getColor(
					R.color.gray_normal_text));
		} else if (list.get(position).inforislook == 0) {
			holder.txtName.setTextColor(context.getResources().getColor(
					R.color.green_text));
		}
		holder.txtName.setText(list.get(position).infousername);
	}

	private void setupTxtBody(final ViewHolder holder, final int position) {
		// Unread (0) bodies are black and read (1) bodies are gray. Other values keep the recycled
		// row's color.
		if (list.get(position).inforislook == 0) {
			holder.txtBody.setTextColor(context.getResources().getColor(
					R.color.black));
		} else if (list.get(position).inforislook == 1) {
			holder.txtBody.setTextColor(context.getResources().getColor(
					R.color.gray_normal_text));
		}
		holder.txtBody.setText(list.get(position).inforcontex);
	}

	private void setupTxtTime(final ViewHolder holder, final int position) {
		// Turning infordate into display text is left entirely to BUtilities.getDate.
		holder.txtTime.setText(BUtilities.getDate(list.get(position).infordate));
	}

	/**
	 * A null list is accepted here because getCount treats it as empty.
	 */
	public void setList(ArrayList<MessageItemBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		public ImageView imgPortrait;
		public TextView txtName;
		public TextView txtBody;
		public TextView txtTime;
	}
}
