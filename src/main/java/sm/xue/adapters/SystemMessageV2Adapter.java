/*
 * Shows system messages. Each row has a formatted date, a sender image loaded by ImageLoader and a
 * content text in which a date found by the pattern is highlighted. Rows reuse convertView through
 * a ViewHolder tag. setList either appends to or replaces the contents of the list held since
 * construction.
 */
package sm.xue.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.controls.graphy.CircleImageView;
import com.teltetro.uitls.BUtilities;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.InforModel;

public class SystemMessageV2Adapter extends BaseAdapter {
	// 匹配规则日期(2000-01-02 或 2000.01.02 ...)
	Pattern p = Pattern
			.compile("(\\d{4}\\s*[\\-|\\.|\\/|年]\\s*\\d{1,2}\\s*[\\-|\\.|\\/|月](\\s*)(\\d{1,2}\\s*[日|号]?)(\\s*))");
	private Context context;
	private List<InforModel> list;

	public SystemMessageV2Adapter(Context context, List<InforModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_system_message_v2, null);
			initView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setupDateTV(holder, position);
		setupHeadIV(holder, position);
		setupContentTV(holder, position);
		return convertView;
	}

	private void setupDateTV(final ViewHolder holder, final int position) {
		// The timestamp is formatted with a day-only pattern, so the time of day is not shown.
		holder.dateTV.setText(BUtilities.getDate(list.get(position).inforDatetime, "yyyy-MM-dd"));
	}

	private void setupHeadIV(final ViewHolder holder, final int position) {
		// The image name from the model is appended to a fixed base address and displayed with the
		// head-image options.
		ImageLoader.getInstance().displayImage("http://img.site.example/" + list.get(position).inforSysPhoto,
				holder.headIV, AnimateFirstDisplayListener.getHeadOptions(),
				AnimateFirstDisplayListener.getListener());
	}

	private void setupContentTV(final ViewHolder holder, final int position) {
		String con = list.get(position).inforSysCotent.toString();
		String str;
		// 获取匹配结果
		Matcher matcher = p.matcher(con);
		// -1 marks that nothing matched, which selects the plain-text branch below.
		int start = -1;
		int end = -1;
		// The loop keeps only the last match. start is the first index in con of that match's
		// text, and end adds the text's length.
		while (matcher.find()) {
			start = con.indexOf(matcher.group(1));
			end = start + matcher.group(1).length();
		}
		if (start != -1) {
			str = con;
			// Only the range from start to end is styled with the blue color resource; the row
			// still shows the whole message.
			SpannableString sp = BUtilities.getSpanString(str, start, end, 1.0f, false, true,
					context.getResources().getColor(R.color.blue_00c8c8), 0);
			holder.contentTV.setText(sp);
			holder.contentTV.setClickable(true);
			holder.contentTV.setEnabled(true);
		} else {
			// Rows without a date are disabled so that a recycled view does not stay clickable
			// from an earlier row.
			holder.contentTV.setClickable(false);
			holder.contentTV.setEnabled(false);
			holder.contentTV.setText(con);
		}
		holder.contentTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}
		});
	}

	class ViewHolder {
		TextView dateTV;
		CircleImageView headIV;
		TextView contentTV;
	}

	private void initView(View convertView, ViewHolder holder) {
		holder.dateTV = (TextView) convertView.findViewById(R.id.date_textview);
		holder.headIV = (CircleImageView) convertView.findViewById(R.id.head_imageview);
		holder.contentTV = (TextView) convertView.findViewById(R.id.content_textview);
	}

	/**
	 * With isClean true the held list is emptied before the new items are added: 10 held items
	 * plus 5 new ones leave 5, while with false they leave 15. When isClean is true, the argument
	 * must not be the held list itself, since clearing it would also empty the source.
	 */
	public void setList(List<InforModel> list, boolean isClean) {
		if (isClean)
			this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
