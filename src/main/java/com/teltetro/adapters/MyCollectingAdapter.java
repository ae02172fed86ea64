/*
 * Lists a user's saved entries of three kinds, chosen by colltype: 0 is a tag with a course count,
 * 1 is a person with a round portrait and a summary, and 2 is a course with its own picture and
 * title. Each row holds two image views and shows at most one. The image view in use stores the
 * pending Volley ImageContainer as its tag, so the row's next binding can cancel that request.
 * Tapping the menu text passes the row's bean to the PopWinCallback given at construction.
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
import com.teltetro.bean.MyCollectionItemBean;
import com.teltetro.controls.graphy.CircleImageView;
import com.teltetro.popupwindow.PopWinCallback;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.ArrayList;

import sm.xue.R;

public class MyCollectingAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<MyCollectionItemBean> list;
	/**
	 * Receives the bean of the row whose menu text was tapped.
	 */
	private PopWinCallback callback;

	public MyCollectingAdapter(Context context,
			ArrayList<MyCollectionItemBean> list, PopWinCallback callback) {
		this.context = context;
		this.list = list;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = View
					.inflate(context, R.layout.item_collection_course, null);
			holder = new ViewHolder();
			holder.courseTV = (ImageView) convertView
					.findViewById(R.id.logo_imageview_course);
			holder.logoIV = (CircleImageView) convertView
					.findViewById(R.id.logo_imageview);
			holder.tagTV = (TextView) convertView
					.findViewById(R.id.tag_textview);
			holder.titleTV = (TextView) convertView
					.findViewById(R.id.title_textview);
			holder.infoTV = (TextView) convertView
					.findViewById(R.id.info_textview);
			holder.menuTV = (TextView) convertView
					.findViewById(R.id.menu_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setupLogoIV(holder, position);
		setupTagIV(holder, position);
		setupTitleTV(holder, position);
		setupIofoIV(holder, position);
		setupMenuIV(holder, position);

		return convertView;
	}

	private void setupLogoIV(final ViewHolder holder, final int position) {

		// The branch picks whose earlier request to cancel: the course image view for type 2, and
		// the portrait view for every other type.
		int colltype = list.get(position).colltype;
		ImageLoader.ImageContainer container;
		if (colltype == 2) {
			// 取消上一次的请求
			holder.courseTV.setImageBitmap(null);
			container = (ImageLoader.ImageContainer) holder.courseTV.getTag();
			if (container != null) {
				// 如果上一次的请求还没有结束，取消上一次的请求
				container.cancelRequest();
			}
			holder.courseTV.setImageBitmap(null);
		} else {
			// 取消上一次的请求
			holder.logoIV.setImageBitmap(null);
			container = (ImageLoader.ImageContainer) holder.logoIV.getTag();
			if (container != null) {
				// 如果上一次的请求还没有结束，取消上一次的请求
				container.cancelRequest();
			}
			holder.logoIV.setImageBitmap(null);
		}

		// For any colltype other than 1 or 2, container still holds the earlier, already cancelled
		// request, and it is stored back unchanged below.
		if (colltype == 1) {
			holder.logoIV.setVisibility(View.VISIBLE);
			// INVISIBLE, not GONE, keeps the hidden view's space, so the row layout does not shift
			// between entry kinds.
			holder.courseTV.setVisibility(View.INVISIBLE);
			ImageLoader imageLoader = TelteTroRequestManager.getInstance()
					.getImageLoader();
			container = imageLoader.get("http://img.media-host.example/"
					+ list.get(position).userphoto, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					holder.logoIV.setImageBitmap(response.getBitmap());
				}

			});
		} else if (colltype == 2) {
			holder.logoIV.setVisibility(View.INVISIBLE);
			holder.courseTV.setVisibility(View.VISIBLE);
			ImageLoader imageLoader = TelteTroRequestManager.getInstance()
					.getImageLoader();
			container = imageLoader.get("http://img.media-host.example/"
					+ list.get(position).coursephoto, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					holder.courseTV.setImageBitmap(response.getBitmap());
				}

			});
		} else {
			holder.logoIV.setVisibility(View.INVISIBLE);
			holder.courseTV.setVisibility(View.INVISIBLE);
		}

		// The container is stored on the view that made the request, so the next binding of this
		// row can cancel it. The course view's tag is only touched for type 2.
		if (colltype == 2) {
			holder.courseTV.setTag(container);
		} else {
			holder.logoIV.setTag(container);
		}
	}

	/**
	 * Only tag entries (colltype 0) show this label, prefixed with "#". Other kinds hide it and
	 * clear its text, so a recycled row does not keep the old tag.
	 */
	private void setupTagIV(final ViewHolder holder, final int position) {
		int colltype = list.get(position).colltype;
		if (colltype == 0) {
			holder.tagTV.setVisibility(View.VISIBLE);
			holder.tagTV.setText("#" + list.get(position).subname);
		} else {
			holder.tagTV.setVisibility(View.INVISIBLE);
			holder.tagTV.setText("");
		}
	}

	/**
	 * Type 0 shows "#" plus subname, 1 shows nickname, 2 shows coursetitle, and any other value
	 * shows empty text.
	 */
	private void setupTitleTV(final ViewHolder holder, final int position) {
		int colltype = list.get(position).colltype;
		if (colltype == 0) {
			holder.titleTV.setText("#" + list.get(position).subname);
		} else if (colltype == 1) {
			holder.titleTV.setText(list.get(position).nickname);
		} else if (colltype == 2) {
			holder.titleTV.setText(list.get(position).coursetitle);
		} else {
			holder.titleTV.setText("");
		}
	}

	/**
	 * For a tag entry, coursecount is placed between two fixed text pieces, so a count of 3
	 * inserts 3 into the sentence. Persons show userabstract, and every other kind gets empty
	 * text.
	 */
	private void setupIofoIV(final ViewHolder holder, final int position) {
		int colltype = list.get(position).colltype;
		if (colltype == 0) {
			holder.infoTV.setText("目前该标签下有" + list.get(position).coursecount
					+ "个课程");
		} else if (colltype == 1) {
			holder.infoTV.setText(list.get(position).userabstract);
		} else {
			holder.infoTV.setText("");
		}
	}

	/**
	 * A new listener is set on each binding, replacing the one from the row's previous position.
	 * The list is read at tap time, so the tap reports whatever list the adapter holds then.
	 */
	private void setupMenuIV(final ViewHolder holder, final int position) {
		holder.menuTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.show(list.get(position));
			}
		});
	}

	public void setList(ArrayList<MyCollectionItemBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
	}

	class ViewHolder {
		ImageView courseTV;
		CircleImageView logoIV;
		TextView tagTV;
		TextView titleTV;
		TextView infoTV;
		TextView menuTV;
	}

}
