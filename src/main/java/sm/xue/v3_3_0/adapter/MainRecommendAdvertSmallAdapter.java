/*
 * Displays a fixed ten rows from one layout, with no data and nothing to bind; each row only
 * forwards its taps to an optional item callback. Each holder receives the callback when it is
 * created, so the callback must be set before the list first lays out.
 */
package sm.xue.v3_3_0.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sm.xue.R;
import sm.xue.v3_3_0.callback.RecyclerClickCallback;

public class MainRecommendAdvertSmallAdapter extends RecyclerView.Adapter {
	private RecyclerClickCallback itemClickCallback;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_recommend_advert_small_item, parent, false);
		MainRecommendAdvertSmallViewHolder viewHolder = new MainRecommendAdvertSmallViewHolder(view, itemClickCallback);
		return viewHolder;
	}

	/**
	 * Rows carry no data, so the inflated layout is shown as it is.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	public class MainRecommendAdvertSmallViewHolder extends RecyclerView.ViewHolder {
		private RecyclerClickCallback callback;

		public MainRecommendAdvertSmallViewHolder(View itemView, RecyclerClickCallback callback) {
			super(itemView);
			this.callback = callback;
			itemView.setOnClickListener(itemClickListener);
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					// Passes getLayoutPosition, the row's index in the current layout, from 0 to
					// 9.
					callback.onItemClick(v, getLayoutPosition());
				}
			}
		};
	}

	@Override
	public int getItemCount() {
		// Always ten rows, whatever data exists elsewhere.
		return 10;
	}

	public void setOnItemClickListener(RecyclerClickCallback callback) {
		this.itemClickCallback = callback;
	}
}
