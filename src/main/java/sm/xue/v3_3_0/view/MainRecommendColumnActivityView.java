/*
 * Stacks one CourseInfoView row per entry of recommend.colActList in a vertical LinearLayout. The
 * first row also carries the section title, and the last row passes GONE to setWhiteVisible. The
 * holder wraps the same layout for use as a RecyclerView item.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import sm.xue.v3_3_0.bean.Recommend;

public class MainRecommendColumnActivityView {

	private Context context;

	private View view;
	private ActivityColumnViewHolder activityColumnViewHolder;

	public MainRecommendColumnActivityView(Context context) {
		this.context = context;
		initView();
	}

	private void initView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		view = layout;
		activityColumnViewHolder = new ActivityColumnViewHolder(view);
	}

	/**
	 * Replaces the rows shown before. Rows whose getView() is null are skipped.
	 */
	public void setDate(Recommend recommend) {
		((LinearLayout) view).removeAllViews();
		for (int i = 0; i < recommend.colActList.size(); i++) {
			// Each row's CourseInfoView is built for that entry's cellType.
			CourseInfoView courseInfoView = new CourseInfoView(context, recommend.colActList.get(i).cellType);
			courseInfoView.setDate(recommend.colActList.get(i));
			if(i == 0){
				courseInfoView.setRecommendTitle(recommend.activityTitle);
			}
			// With a single entry, that row gets both the title and the GONE setting.
			if(i == recommend.colActList.size() -1){
				courseInfoView.setWhiteVisible(View.GONE);
			}
			if(courseInfoView.getView() != null){
				((LinearLayout) view).addView(courseInfoView.getView());
			}
		}
	}

	public View getView() {
		return view;
	}

	public ActivityColumnViewHolder getViewHolder() {
		return activityColumnViewHolder;
	}

	public class ActivityColumnViewHolder extends RecyclerView.ViewHolder {
		public ActivityColumnViewHolder(View itemView) {
			super(itemView);
		}
	}
}
