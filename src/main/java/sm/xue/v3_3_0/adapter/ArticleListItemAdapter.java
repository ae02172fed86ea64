/*
 * Binds ArticleInfo entries into article rows built by ArticleListItemView, showing image, title,
 * type-dependent icons and counts, and a favorite heart. Tapping a row opens the article; tapping
 * the heart either sends a favorite toggle for a signed-in user or opens the login screen. The
 * toggle's reply goes to a FavFocusListener made for that click, which holds the tapped TextView
 * and the article so it can update both. setDate appends or replaces entries and refreshes the
 * whole list.
 */
package sm.xue.v3_3_0.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IUserCenterServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.bean.ArticleInfo;
import sm.xue.v3_3_0.callback.RecyclerClickCallback;
import sm.xue.v3_3_0.view.ArticleListItemView;

public class ArticleListItemAdapter extends
		RecyclerView.Adapter {

	/**
	 * With the two-argument constructor this is the caller's own list object, so setDate's clear
	 * and addAll change that list too.
	 */
	List<ArticleInfo> list = new ArrayList<ArticleInfo>();

	private Context context;

	private RecyclerClickCallback itemClickCallback;

	public ArticleListItemAdapter(Context context) {
		this.context = context;
	}

	public ArticleListItemAdapter(Context context, List<ArticleInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getItemViewType(int position) {
		// Position is returned as the view type, so rows are not recycled across positions.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		return new ArticleListItemView(parent.getContext()).getViewHolder();
	}

	private final static int HIDDEN = View.INVISIBLE;
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.showToaseNetError();
		}
	};

	/**
	 * One instance per heart tap; the info field is set after construction, and onResponse skips
	 * the model update when it is null but still updates the icon.
	 */
	class FavFocusListener implements Response.Listener<JSONObject> {

		private TextView collectTV;

		private ArticleInfo info;

		public FavFocusListener(TextView collectTV) {
			this.collectTV = collectTV;
		}

		@Override
		public void onResponse(JSONObject response) {
			if (response.optString("code").equals("success")) {
				// The server's iscollect, not a local toggle, decides the new state: 1 shows the
				// red heart, anything else (missing defaults to 0) the black one.
				int isCollect = response.optInt("iscollect", 0);
				if (info != null) {
					info.isCollect = isCollect;
				}
				collectTV.setCompoundDrawablesWithIntrinsicBounds(isCollect == 1? R.drawable.img_heart_red : R.drawable.img_heart_black, 0, 0, 0);
			} else {
				Utils.showToast(response.optString("description"));
			}
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		final ArticleInfo info = list.get(position);
		// A null entry leaves the row's views as they were, with no image, text or click handlers
		// bound.
		if (info != null) {
			ArticleListItemView.ArticleListItemViewHolder viewHolder = (ArticleListItemView.ArticleListItemViewHolder) holder;
			ImageLoader.getInstance().displayImage(
					"http://img.appsite.example/" + info.photo,
					viewHolder.imgIV, AnimateFirstDisplayListener.getOptions(),
					AnimateFirstDisplayListener.getListener());
			// Type 1 entries show the play icon, the duration and a play count; any other type
			// hides both and shows a read count, e.g. playNum 12 gives "· 12次播放".
			viewHolder.playIV.setVisibility(info.type == 1 ? View.VISIBLE
					: View.INVISIBLE);
			viewHolder.titleTV.setText(info.title);
			viewHolder.timeTV.setVisibility(info.type == 1 ? View.VISIBLE
					: HIDDEN);
			viewHolder.timeTV.setText(info.videoTime);
			viewHolder.numTV
					.setText(info.type == 1 ? ("· " + info.playNum + "次播放")
							: ("· " + info.readNum + "次阅读"));
			viewHolder.collectTV.setText(String.valueOf(info.collectCount));
			viewHolder.collectTV.setCompoundDrawablesWithIntrinsicBounds(
					info.isCollect == 1 ? R.drawable.img_heart_red
							: R.drawable.img_heart_black, 0, 0, 0);
			viewHolder.collectTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Login is checked at tap time, not bind time, so a user who signs in later
					// can favorite without a rebind.
					if (LocalUserInfo.getInstance().isLogin()) {
						FavFocusListener favListener = new FavFocusListener((TextView) v);
						favListener.info = info;
						IUserCenterServlet.sendFavFocus(info.id,
								3,
								favListener,
								errorListener);
					} else {
						LoginOrRegistActivity.startActivityForResult(context);
					}
				}
			});
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArticleInfoActivity
							.startActivity(context, info.id);
				}
			});
		}
	}

	/**
	 * isClean true replaces the rows, false appends them; the whole list is redrawn either way.
	 */
	public void setDate(List<ArticleInfo> list, boolean isClean) {
		L.e("list size : " + list.size());
		if (isClean) {
			this.list.clear();
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	public void setOnItemClickListener(RecyclerClickCallback itemClickCallback) {
		this.itemClickCallback = itemClickCallback;
	}
}
