/*
 * Feeds a RecyclerView with ColAct entries, each shown by a CourseInfoView whose layout depends on
 * the entry's cellType. The view type is the item's position, which lets onCreateViewHolder read
 * that item's cellType. setDate appends a batch or, with isClean, replaces the list, then
 * refreshes the whole view.
 */
package sm.xue.v3_3_0.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import sm.xue.util.L;
import sm.xue.v3_3_0.bean.ColAct;
import sm.xue.v3_3_0.view.CourseInfoView;

public class ActListAdapter extends RecyclerView.Adapter {

	private List<ColAct> list = new ArrayList<ColAct>();

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		// The view type is the position (getItemViewType), and that entry's cellType picks the
		// CourseInfoView layout.
		CourseInfoView courseView = new CourseInfoView(parent.getContext(), list.get(position).cellType);
		return new ViewHolder(courseView, courseView.getView());
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so holders are reused only for the same position and
		// onCreateViewHolder can index the list with it.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.courseView.setDate(list.get(position));
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		CourseInfoView courseView;

		public ViewHolder(CourseInfoView courseView, View itemView) {
			super(itemView);
			this.courseView = courseView;
		}
	}

	/**
	 * isClean true replaces the content (first page or refresh); false appends, e.g. 10 existing
	 * plus 10 new gives 20 rows.
	 */
	public void setDate(List<ColAct> list, boolean isClean) {
		if (isClean) {
			this.list.clear();
		}
		this.list.addAll(list);
		L.e("----->lise size = " + list.size());
		notifyDataSetChanged();
	}
}
