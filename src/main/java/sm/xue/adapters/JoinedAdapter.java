package sm.xue.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.CourseModel;

/**
 * The user's joined courses (orders). Each row shows the course and its order state; a course
 * waiting for an assessment (courseStatus 1) has its state in green. Taps are handled by the
 * caller's item click listener.
 */
public class JoinedAdapter extends BaseAdapter {

	/** The state that the caller sends to the assessment screen. */
	private static final int STATUS_TO_ASSESS = 1;

	private Context context;
	private List<CourseModel> list;

	public JoinedAdapter(Context context, List<CourseModel> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<CourseModel>() : new ArrayList<CourseModel>(list);
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_joined, null);
			holder.imgIV = (ImageView) convertView.findViewById(R.id.img_imageview);
			holder.titleTV = (TextView) convertView.findViewById(R.id.title_textview);
			holder.dateTV = (TextView) convertView.findViewById(R.id.date_textview);
			holder.locationTV = (TextView) convertView.findViewById(R.id.location_textview);
			holder.statusTV = (TextView) convertView.findViewById(R.id.status_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseModel course = list.get(position);
		ImageLoader.getInstance().displayImage("http://img.example/" + course.coursePhoto,
				holder.imgIV, AnimateFirstDisplayListener.getOptions(),
				AnimateFirstDisplayListener.getListener());
		holder.titleTV.setText(course.courseTitle);
		// The readable date is preferred; the raw one is the fallback.
		holder.dateTV.setText(TextUtils.isEmpty(course.courseDatetimeStr) ? course.courseDatetime
				: course.courseDatetimeStr);
		holder.locationTV.setText(course.courseSite);
		holder.statusTV.setText(course.courseStatusDesc);
		holder.statusTV.setTextColor(context.getResources().getColor(
				course.courseStatus == STATUS_TO_ASSESS ? R.color.text_green : R.color.text_gray));
		return convertView;
	}

	/**
	 * clear true replaces the rows (page 1); false appends them (later pages). The adapter keeps
	 * its own list object, so getList always gives the rows shown.
	 */
	public void setList(List<CourseModel> list, boolean clear) {
		if (clear) {
			this.list.clear();
		}
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	public List<CourseModel> getList() {
		return list;
	}

	class ViewHolder {
		ImageView imgIV;
		TextView titleTV;
		TextView dateTV;
		TextView locationTV;
		TextView statusTV;
	}
}
