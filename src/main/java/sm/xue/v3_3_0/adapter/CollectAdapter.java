/*
 * Lists the user's collected articles in a RecyclerView and lets each row toggle its collected
 * state through a network call. setDate supplies the list. onBindViewHolder draws a row, stores
 * its Collect on the toggle TextView as a tag, and wires a click that sends the request. The
 * response listener reads that tag and updates both the shared uncollected set and the clicked
 * TextView, so later rebinds show the same label. Tapping elsewhere on a row opens the article by
 * its id.
 */
package sm.xue.v3_3_0.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.FavFocusModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.bean.Collect;

public class CollectAdapter extends RecyclerView.Adapter {
	private Context context;
	/**
	 * Supplied by setDate; while null the adapter shows no rows, since getItemCount returns 0.
	 */
	List<Collect> list;
	/**
	 * Holds the rows the server reported as not collected while this adapter lives. Membership
	 * picks the toggle label on bind, so a recycled row keeps the state set by an earlier
	 * response.
	 */
	private Set<Collect> uncollected = new HashSet<Collect>();

	public CollectAdapter(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_article_collect, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ViewHolder holder = (ViewHolder) viewHolder;

		final Collect collect = list.get(position);
		ImageLoader.getInstance().displayImage("http://img.example/" + collect.photo, holder.imgIV, AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
		holder.titleTV.setText(collect.title);
		holder.typeTV.setText(collect.desc);
		// FavRecommendListener reads this tag when the click happens, so the tag must match the
		// row being bound.
		holder.collectTV.setTag(collect);
		holder.collectTV.setText(uncollected.contains(collect) ? "收藏" : "已收藏");
		holder.collectTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value 3 is passed to sendFavFocus unchanged. The clicked view becomes the
				// listener's target, so the reply updates whichever TextView was tapped.
				IUserCenterServlet.sendFavFocus(collect.id, 3, new FavRecommendListener((TextView) v), errorListener);
			}
		});
	}

	@Override
	public int getItemCount() {
		return (list == null) ? 0 : list.size();
	}

	public void setDate(List<Collect> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * One listener is shared by every toggle request. Any Volley failure only shows a network
	 * error toast and leaves the label and the uncollected set unchanged.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.showToaseNetError();
		}
	};

	/**
	 * 网络请求加载
	 */
	private class FavRecommendListener implements Response.Listener<JSONObject> {
		TextView collectTV;
		Collect item;

		public FavRecommendListener(TextView textView) {
			super();
			this.collectTV = textView;
			// Reading the tag here ties the reply to the row bound at click time, even if the
			// holder is rebound before the response arrives.
			this.item = (Collect) textView.getTag();
		}

		@Override
		public void onResponse(JSONObject response) {
			L.e("FavRecommendListener : " + response);
			// Only a code of success changes state; any other reply shows its description text as
			// a toast.
			if ("success".equals(response.optString("code"))) {
				FavFocusModel model = new FavFocusModel(response);
				FavFocusResult favResult = model.getResult();
				// An iscollect of 1 takes the item out of uncollected and sets the label to 已收藏.
				// Any other value adds the item and sets the label to 收藏.
				String type = (favResult.iscollect == 1) ? "已关注" : "已取消";
				if (favResult.iscollect == 1) {
					uncollected.remove(item);
				} else {
					uncollected.add(item);
				}
				Utils.showToast(type);
				collectTV.setText((favResult.iscollect == 1) ? "已收藏" : "收藏");
			} else {
				Utils.showToast(response.optString("description"));
			}
		}
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView imgIV;
		public TextView titleTV;
		public TextView typeTV;
		public TextView collectTV;

		public ViewHolder(View itemView) {
			super(itemView);
			imgIV = (ImageView) itemView.findViewById(R.id.img_iv);
			titleTV = (TextView) itemView.findViewById(R.id.title_tv);
			typeTV = (TextView) itemView.findViewById(R.id.type_tv);
			collectTV = (TextView) itemView.findViewById(R.id.collect_tv);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getAdapterPosition gives the row's current index in list at click time, so
					// the id matches the data even after items shift.
					ArticleInfoActivity.startActivity(context, list.get(getAdapterPosition()).id);
				}
			});
		}
	}
}
