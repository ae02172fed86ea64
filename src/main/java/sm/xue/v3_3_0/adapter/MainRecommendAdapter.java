package sm.xue.v3_3_0.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltetro.activities.SearchByTagActivity;

import java.util.List;

import sm.xue.R;
import sm.xue.activities.ActMapActivity;
import sm.xue.v3_3_0.bean.Recommend;
import sm.xue.v3_3_0.callback.RecyclerClickCallback;
import sm.xue.v3_3_0.callback.WeekAndMapClickCallback;
import sm.xue.v3_3_0.view.MainRecommendAdvertSmallView;
import sm.xue.v3_3_0.view.MainRecommendArticleView;
import sm.xue.v3_3_0.view.MainRecommendColumnActivityView;
import sm.xue.v3_3_0.view.MainRecommendRowActivityView;
import sm.xue.v3_3_0.view.MainRecommendVPAdvertView;
import sm.xue.v3_3_0.view.MainRecommendWeekAndMapView;

/**
 * Home feed rows whose layout is chosen by each Recommend's type field.
 */
public class MainRecommendAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<Recommend> list;
	private RecyclerClickCallback itemClickCallback;

	@Override
	public int getItemViewType(int position) {
		// Using the position as view type gives every row its own type. onCreateViewHolder
		// therefore receives the position, and holders are never recycled across rows.
		return position;
	}

	private int getItemType(int position) {
		// Returns -1 when there is no list, which falls through to the placeholder layout.
		return list != null ? list.get(position).type : -1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Kept from the parent so that the click handlers set in onBindViewHolder can start
		// activities.
		context = parent.getContext();
		RecyclerView.ViewHolder viewHolder;
		// viewType is a position here. Types 1 to 4 fill their data at creation, so their
		// contents reflect the list as it was when the holder was first created.
		switch (getItemType(viewType)) {
		case 1:
			MainRecommendVPAdvertView vpAdvertView = new MainRecommendVPAdvertView(context, list.get(viewType).size);
			vpAdvertView.setDate(list.get(viewType).advertList);
			viewHolder = vpAdvertView.getViewHolder();
			break;

		case 2:
			MainRecommendArticleView articleView = new MainRecommendArticleView(context);
			articleView.setDate(list.get(viewType));
			viewHolder = articleView.getViewHolder();
			break;

		case 3:
			MainRecommendRowActivityView rowView = new MainRecommendRowActivityView(context);
			rowView.setDate(list.get(viewType));
			viewHolder = rowView.getViewHolder();
			break;

		case 4:
			MainRecommendColumnActivityView columnView = new MainRecommendColumnActivityView(context);
			columnView.setDate(list.get(viewType));
			viewHolder = columnView.getViewHolder();
			break;

		case 5:
			MainRecommendWeekAndMapView weekAndMapView = new MainRecommendWeekAndMapView(context);
			viewHolder = weekAndMapView.getViewHolder();
			break;

		case 6:
			MainRecommendAdvertSmallView smallView = new MainRecommendAdvertSmallView(context);
			viewHolder = smallView.getViewHolder();
			break;

		default:
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_null, parent, false);
			viewHolder = new MainRecommendViewHolder(view, itemClickCallback);
			break;
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		// Only type 5 rows bind per position. Every other type is fully set up in
		// onCreateViewHolder.
		switch (getItemType(position)) {
		case 5:
			MainRecommendWeekAndMapView.WeekAndMapViewHolder holder = (MainRecommendWeekAndMapView.WeekAndMapViewHolder) viewHolder;
			holder.weekTV.setText(list.get(position).weekCount);
			holder.mapTV.setText(list.get(position).mapCount);
			holder.setClickCallback(new WeekAndMapClickCallback() {

				@Override
				public void weekClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, SearchByTagActivity.class);
					intent.putExtra("coursetype", -1);
					intent.putExtra("title", "本周末");
					context.startActivity(intent);
				}

				@Override
				public void mapClick(View v) {
					ActMapActivity.startActivity(context);
				}
			});
			break;

		}
	}

	public class MainRecommendViewHolder extends RecyclerView.ViewHolder {
		private RecyclerClickCallback callback;

		public MainRecommendViewHolder(View itemView, RecyclerClickCallback callback) {
			super(itemView);
			this.callback = callback;
			itemView.setOnClickListener(itemClickListener);
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					// Reports the position as currently laid out.
					callback.onItemClick(v, getLayoutPosition());
				}
			}
		};
	}

	public void setDate(List<Recommend> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list in place. Since setDate stores the caller's reference, the caller's list is
	 * cleared too.
	 */
	public void cleanDate() {
		if (list != null) {
			list.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return (list == null) ? 0 : list.size();
	}

	public void setOnItemClickListener(RecyclerClickCallback callback) {
		this.itemClickCallback = callback;
	}
}
