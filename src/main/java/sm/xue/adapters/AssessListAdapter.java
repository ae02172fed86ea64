/*
 * Feeds a ListView with review rows, each showing the reviewer's nickname, time, avatar, star
 * rating and text from an AssessModel. getView reuses recycled rows through a ViewHolder stored as
 * the view tag and hands binding to setupView. setupView also wires avatar and name clicks to the
 * reviewer's profile. setList changes the held list in place and refreshes the view.
 */
package sm.xue.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.activities.OtherPersonActivity;
import com.teltetro.controls.graphy.CircleImageView;

import java.util.List;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.AssessModel;

public class AssessListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so setList and any caller holding the same list see each other's changes;
	 * a null list makes getCount report 0.
	 */
	private List<AssessModel> list;

	public AssessListAdapter(Context context, List<AssessModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are inflated and looked up only for new rows; recycled rows take their holder from
		// the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_assess_1, null);
			viewHolder.nameTV = (TextView) convertView.findViewById(R.id.name_textview);
			viewHolder.dateTV = (TextView) convertView.findViewById(R.id.date_textview);
			viewHolder.headIV = (CircleImageView) convertView.findViewById(R.id.head_imageview);
			viewHolder.starLayout = (RelativeLayout) convertView.findViewById(R.id.star_layout);
			viewHolder.starRB = (RatingBar) convertView.findViewById(R.id.star_ratingbar);
			viewHolder.contentTV = (TextView) convertView.findViewById(R.id.content_textview);
			viewHolder.assessTV = (TextView) convertView.findViewById(R.id.assess_title_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		setupView(viewHolder, position);

		return convertView;
	}

	/**
	 * Each visibility is set both ways because a recycled row may still show the previous review's
	 * state.
	 */
	private void setupView(ViewHolder holder, final int position) {
		holder.nameTV.setText(list.get(position).assessUserNickname);
		holder.dateTV.setText(list.get(position).assessTime);
		ImageLoader.getInstance().displayImage("http://img.coursehub.example/" + list.get(position).assessUserPhoto, holder.headIV, AnimateFirstDisplayListener.getHeadOptions(), AnimateFirstDisplayListener.getListener());
		// A new listener per bind captures this row's user id, so a recycled row opens the profile
		// of the review it now shows.
		holder.headIV.setOnClickListener(new UserOnClickListener(list.get(position).assessUserId));
		holder.nameTV.setOnClickListener(new UserOnClickListener(list.get(position).assessUserId));
		
		int starNum = list.get(position).assessLevel;
		// A level of 0 or below hides the whole star block, e.g. 0 hides it and 4 shows it with
		// progress 4 and the matching label.
		if (starNum > 0) {
			holder.starLayout.setVisibility(View.VISIBLE);
			holder.starRB.setProgress(starNum);
			AssessModel.setupAssessTV(holder.assessTV, starNum);
		} else {
			holder.starLayout.setVisibility(View.GONE);
		}
		// Empty or null content hides the text view, so no blank gap is left in the row.
		if (TextUtils.isEmpty(list.get(position).assessContent)) {
			holder.contentTV.setVisibility(View.GONE);
		} else {
			holder.contentTV.setVisibility(View.VISIBLE);
		}
		holder.contentTV.setText(list.get(position).assessContent);
	}

	class ViewHolder {
		TextView assessTV;
		TextView nameTV;
		TextView dateTV;
		CircleImageView headIV;
		RelativeLayout starLayout;
		RatingBar starRB;
		TextView contentTV;
	}
	
	/**
	 * Keeps the id fixed at bind time instead of reading the list on click, when the row may have
	 * moved.
	 */
	private class UserOnClickListener implements View.OnClickListener {
		private int userId;

		public UserOnClickListener(int userId) {
			this.userId = userId;
		} 
		@Override
		public void onClick(View v) {
			OtherPersonActivity.startActivity(context, userId);
		}
	}

	public List<AssessModel> getList() {
		return list;
	}
	
	/**
	 * isClean true replaces the contents and false appends after the current rows, e.g. 10 rows
	 * plus a page of 10 gives 20; the view is refreshed either way.
	 */
	public void setList(List<AssessModel> list, boolean isClean) {
		if (isClean) {
			this.list.clear();
		}
		this.list.addAll(list);
		AssessListAdapter.this.notifyDataSetChanged();
	}
}
