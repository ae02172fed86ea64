package sm.xue.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.CourseModel;

/**
 * Small course card bound into an existing layout (the one passed to refresh), which holds the
 * ids of item_hot_course: img_imageview, title_textview, date_textview, location_textview,
 * price_textview and fav_imageview. Missing views are skipped. Tapping the card opens the course.
 */
public class CourseSmallView {

	private Context context;
	private CourseModel courseModel;
	private ImageView favIV;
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
		ImageView imgIV = (ImageView) courseLayout.findViewById(R.id.img_imageview);
		if (imgIV != null) {
			ImageLoader.getInstance().displayImage("http://img.media.example/" + courseModel.coursePhoto, imgIV,
					AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
		}
		setText(courseLayout, R.id.title_textview, courseModel.courseTitle);
		setText(courseLayout, R.id.date_textview, courseModel.courseDatetimeStr);
		setText(courseLayout, R.id.location_textview, courseModel.courseSite);
		// Like HotCourseView for a CourseModel: no price on the card.
		View priceTV = courseLayout.findViewById(R.id.price_textview);
		if (priceTV != null) {
			priceTV.setVisibility(View.INVISIBLE);
		}
		favIV = (ImageView) courseLayout.findViewById(R.id.fav_imageview);
		if (favIV != null) {
			favIV.setImageResource(courseModel.courseIscollect == 1 ? R.drawable.img_heart_red : R.drawable.img_heart_black);
			favIV.setVisibility(favVisible);
		}
		final int courseid = courseModel.courseid;
		courseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActDetailActivity.startActivity(context, courseid);
			}
		});
	}

	public void setFavVisible(int visible) {
		this.favVisible = visible;
		if (favIV != null) {
			favIV.setVisibility(visible);
		}
	}

	private void setText(View parent, int id, String text) {
		View view = parent.findViewById(id);
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}
}
