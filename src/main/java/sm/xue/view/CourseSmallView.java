package sm.xue.view;

import android.content.Context;
import android.view.View;

import sm.xue.model.CourseModel;
import sm.xue.v3_3_0.view.HotCourseView;

/**
 * Small course card: the HotCourseView row bound into an existing layout (the one passed to
 * refresh), which holds the ids of item_hot_course. Tapping the card opens the course.
 */
public class CourseSmallView {

	private Context context;
	private CourseModel courseModel;
	private HotCourseView hotCourseView;
	private int favVisible = View.VISIBLE;

	public CourseSmallView(Context context) {
		this.context = context;
	}

	public void setCourseModel(CourseModel courseModel) {
		this.courseModel = courseModel;
	}

	public void refresh(View courseLayout) {
		if (courseLayout == null || courseModel == null) {
			return;
		}
		hotCourseView = new HotCourseView(context, courseLayout);
		hotCourseView.setDate(courseModel);
		hotCourseView.setFavVisible(favVisible);
	}

	public void setFavVisible(int visible) {
		this.favVisible = visible;
		if (hotCourseView != null) {
			hotCourseView.setFavVisible(visible);
		}
	}
}
