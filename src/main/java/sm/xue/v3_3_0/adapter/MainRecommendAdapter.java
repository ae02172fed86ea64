/*
 * Builds the recommendation feed, where each Recommend row's type picks a view class that creates
 * its own holder. The view type also encodes the position, so onCreateViewHolder can look up the
 * row and pass row data, such as the advert size, to its view. onBindViewHolder fills the view
 * stored in the holder's tag. For the week-and-map row it fills the holder itself and wires that
 * row's two buttons. setDate and cleanDate replace or empty the list and redraw.
 */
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

public class MainRecommendAdapter extends RecyclerView.Adapter {
	/**
	 * Taken from the parent in onCreateViewHolder, so it is set only once a holder has been
	 * created; the week and map clicks rely on it.
	 */
	private Context context;
	private List<Recommend> list;
	private RecyclerClickCallback itemClickCallback;

	@Override
	public int getItemViewType(int position) {
		// The position and the row's type together: every row gets its own holder, which a
		// reload hands back to the same position only while that row keeps its type.
		return (position << 8) | (getItemType(position) & 0xff);
	}

	private int getItemType(int position) {
		// -1 stands for having no list; it falls to the default branch in both create and bind.
		return list != null ? list.get(position).type : -1;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		context = parent.getContext();
		RecyclerView.ViewHolder viewHolder;
		// Reverses the packing done in getItemViewType. For row 3 of type 2 the view type is (3 <<
		// 8) | 2 = 770, and 770 >> 8 gives 3 back.
		int position = viewType >> 8;
		// Types 1 to 4 keep their row view in the holder's tag; onBindViewHolder fills it.
		switch (getItemType(position)) {
		case 1:
			// The advert view needs the row's size when it is built, which is why the row has to
			// be known here.
			MainRecommendVPAdvertView vpAdvertView = new MainRecommendVPAdvertView(context, list.get(position).size);
			viewHolder = vpAdvertView.getViewHolder();
			viewHolder.itemView.setTag(vpAdvertView);
			break;

		case 2:
			MainRecommendArticleView articleView = new MainRecommendArticleView(context);
			viewHolder = articleView.getViewHolder();
			viewHolder.itemView.setTag(articleView);
			break;

		case 3:
			MainRecommendRowActivityView rowView = new MainRecommendRowActivityView(context);
			viewHolder = rowView.getViewHolder();
			viewHolder.itemView.setTag(rowView);
			break;

		case 4:
			MainRecommendColumnActivityView columnView = new MainRecommendColumnActivityView(context);
			viewHolder = columnView.getViewHolder();
			viewHolder.itemView.setTag(columnView);
			break;

		case 5:
			// Types 5 and 6 put no tag on the item view. Type 5 is bound through its holder class,
			// and type 6 has no case in onBindViewHolder.
			MainRecommendWeekAndMapView weekAndMapView = new MainRecommendWeekAndMapView(context);
			viewHolder = weekAndMapView.getViewHolder();
			break;

		case 6:
			MainRecommendAdvertSmallView smallView = new MainRecommendAdvertSmallView(context);
			viewHolder = smallView.getViewHolder();
			break;

		default:
			// Unknown types, including -1, get an item_null row. It only forwards clicks to the
			// item callback that was set when the holder was created.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_null, parent, false);
			viewHolder = new MainRecommendViewHolder(view, itemClickCallback);
			break;
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		switch (getItemType(position)) {
		case 1:
			((MainRecommendVPAdvertView) viewHolder.itemView.getTag()).setDate(list.get(position).advertList);
			break;

		case 2:
			((MainRecommendArticleView) viewHolder.itemView.getTag()).setDate(list.get(position));
			break;

		case 3:
			((MainRecommendRowActivityView) viewHolder.itemView.getTag()).setDate(list.get(position));
			break;

		case 4:
			((MainRecommendColumnActivityView) viewHolder.itemView.getTag()).setDate(list.get(position));
			break;

		case 5:
			// This cast holds only because case 5 in onCreateViewHolder returned the week-and-map
			// view's own holder.
			MainRecommendWeekAndMapView.WeekAndMapViewHolder holder = (MainRecommendWeekAndMapView.WeekAndMapViewHolder) viewHolder;
			holder.weekTV.setText(list.get(position).weekCount);
			holder.mapTV.setText(list.get(position).mapCount);
			holder.setClickCallback(new WeekAndMapClickCallback() {

				@Override
				public void weekClick(View v) {
					// The weekend entry opens SearchByTagActivity with coursetype -1 and a fixed
					// title.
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
					// getLayoutPosition is the position as currently laid out, which can lag
					// behind the data right after a change.
					callback.onItemClick(v, getLayoutPosition());
				}
			}
		};
	}

	public void setDate(List<Recommend> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void cleanDate() {
		if (list != null) {
			// The list is cleared in place, and setDate kept the caller's List object, so the
			// caller sees it emptied too.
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
