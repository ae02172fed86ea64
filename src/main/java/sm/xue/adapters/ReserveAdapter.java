/*
 * Builds one row per SyllabusModel in which the user picks how many seats to reserve, through a
 * number field and plus and minus buttons. Every edit writes syllabusReserveCount straight into
 * the shared list and calls the callback's setReserveInfo so the owner can recompute totals. Most
 * edits then call notifyDataSetChanged, which rebuilds all rows with fresh button states.
 * limitCount caps the sum over all rows, with 0 meaning no cap, and limitType with limitDay picks
 * the message shown at the cap. setCallback must be called before the user edits a row, since the
 * handlers call getCallback() without a null check.
 */
package sm.xue.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;

import java.util.List;

import sm.xue.R;
import sm.xue.callback.ReserveCallback;
import sm.xue.model.SyllabusModel;
import sm.xue.util.Utils;

public class ReserveAdapter extends BaseAdapter {
	private Context context;
	private List<SyllabusModel> list;
	private ReserveCallback callback;
	private int limitCount = 0;
	private int limitType = 0;
	private String limitDay;

	/**
	 * Hides the soft keyboard whenever a button press or a clamp changes the count.
	 */
	InputMethodManager imm;

	public ReserveAdapter(Context context, List<SyllabusModel> list, int limitCount, int limitType, String limitDay) {
		this.context = context;
		this.list = list;
		this.limitCount = limitCount;
		this.limitType = limitType;
		this.limitDay = limitDay;
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView, so each EditText
		// carries only the one TextWatcher added by setupNumET; a reused field would keep the
		// watchers of earlier rows.
		final ViewHolder holder = new ViewHolder();
		convertView = View.inflate(context, R.layout.item_reserve, null);
		initView(convertView, holder);
		setupInfoTV(holder, position);
		setupNumET(holder, position);
		setupPlusIV(holder, position);
		setupMinusIV(holder, position);
		return convertView;
	}

	private void setupInfoTV(final ViewHolder holder, final int position) {
		// Shows the session time followed by the number of seats still left, in parentheses.
		holder.infoTV.setText(list.get(position).syllabusDatetimeStr + "(剩余" + list.get(position).syllabusHavcount
				+ ")");
	}

	private void setupNumET(final ViewHolder holder, final int position) {
		// The text is set before the watcher is attached, so filling the field here does not run
		// the clamping logic or the callback.
		holder.numET.setText("" + list.get(position).syllabusReserveCount);
		// A row with no seats left gets a disabled field; both branches set the same background,
		// so only the enabled and clickable flags differ.
		if (list.get(position).syllabusHavcount <= 0) {
			holder.numET.setBackgroundResource(R.drawable.bg_corner_gray_light);
			holder.numET.setClickable(false);
			holder.numET.setEnabled(false);
		} else {
			holder.numET.setBackgroundResource(R.drawable.bg_corner_gray_light);
			holder.numET.setClickable(true);
			holder.numET.setEnabled(true);
		}
		holder.numET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Input is clamped in order: first to the seats left, then, when limitCount is
				// positive, to what the limit leaves after the other rows, then to at least 0. For
				// example, with 5 left, a limit of 3, no other rows reserved and input 7, the count
				// becomes 5 and then 3.
				if (BUtilities.stringIsNotNull(s.toString())) {
					list.get(position).syllabusReserveCount = Integer.parseInt(s.toString());
					if (list.get(position).syllabusReserveCount > list.get(position).syllabusHavcount) {
						list.get(position).syllabusReserveCount = list.get(position).syllabusHavcount;
						// 收起键盘
						imm.hideSoftInputFromWindow(holder.numET.getWindowToken(), 0);
						notifyDataSetChanged();
					}
					// others sums the positive counts of all other rows, so the cap check compares
					// this row with what the limit still leaves.
					int others = 0;
					for (int i = 0; i < list.size(); i++) {
						if (i != position && list.get(i).syllabusReserveCount > 0) {
							others += list.get(i).syllabusReserveCount;
						}
					}
					// limitCount 0 skips this check. Math.max keeps the result at 0 when other
					// rows already use up the limit; for example, a limit of 3 with others at 4
					// gives 0.
					if (list.get(position).syllabusReserveCount > limitCount - others && limitCount > 0) {
						list.get(position).syllabusReserveCount = Math.max(limitCount - others, 0);
						// 收起键盘
						imm.hideSoftInputFromWindow(holder.numET.getWindowToken(), 0);
						notifyDataSetChanged();
					}
					if (list.get(position).syllabusReserveCount < 0) {
						list.get(position).syllabusReserveCount = 0;
						// 收起键盘
						imm.hideSoftInputFromWindow(holder.numET.getWindowToken(), 0);
						notifyDataSetChanged();
					}
					getCallback().setReserveInfo();
				} else {
					// An empty field counts as 0. Writing "0" back fires this watcher again, which
					// parses it and calls the callback a second time.
					list.get(position).syllabusReserveCount = 0;
					holder.numET.setText("" + list.get(position).syllabusReserveCount);
					getCallback().setReserveInfo();
				}
			}
		});
	}

	private void setupPlusIV(final ViewHolder holder, final int position) {
		int localCount = list.get(position).syllabusReserveCount;
		int syllabusCount = list.get(position).syllabusHavcount;

		// Plus is enabled exactly when 0 <= count < seats left. The first branch covers a count of
		// 0 and the second the positive counts, so a full row or a row with no seats shows the
		// disabled image.
		if (localCount == 0 && syllabusCount > 0) {
			holder.plusIV.setImageResource(R.drawable.img_plus_true);
			holder.plusIV.setEnabled(true);
		} else if (localCount > 0 && localCount < syllabusCount) {
			holder.plusIV.setImageResource(R.drawable.img_plus_true);
			holder.plusIV.setEnabled(true);
		} else {
			holder.plusIV.setImageResource(R.drawable.img_plus_false);
			holder.plusIV.setEnabled(false);
		}
		holder.plusIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 收起键盘
				imm.hideSoftInputFromWindow(holder.numET.getWindowToken(), 0);
				// count sums the positive counts of every row, this one included. With limitCount
				// 3 and a count of 2, the press raises the total to 3, while a count of 3 shows
				// the limit message.
				int count = 0;
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).syllabusReserveCount > 0) {
						count += list.get(i).syllabusReserveCount;
					}
				}
				// With limitCount 0 there is no overall cap; the row stops at its seats left only
				// because plus is disabled once the count reaches that number.
				if (limitCount == 0) {
					list.get(position).syllabusReserveCount++;
					getCallback().setReserveInfo();
					notifyDataSetChanged();
				} else if (limitCount > 0 && (count) <= limitCount - 1) {
					list.get(position).syllabusReserveCount++;
					getCallback().setReserveInfo();
					notifyDataSetChanged();
				} else if (limitCount > 0 && (count) >= limitCount) {
					// limitType picks the wording: a limit per activity, per activity time, or
					// within limitDay days. Any other type shows no message.
					if (limitType == 1) {
						Utils.showToast("此活动每用户限购" + limitCount + "份");
					} else if (limitType == 2) {
						Utils.showToast("此活动时间每用户限购" + limitCount + "份");
					} else if (limitType == 3) {
						Utils.showToast("此活动每用户在" + limitDay + "天内限购" + limitCount + "份");
					}
				}
				BLog.e("", "afterTextChanged start : " + position + " | "
						+ list.get(position).syllabusReserveCount);
			}
		});
	}

	private void setupMinusIV(final ViewHolder holder, final int position) {
		// Minus is disabled at 0, so a row showing 0 cannot be pressed below it.
		int localCount = list.get(position).syllabusReserveCount;

		if (localCount == 0) {
			holder.minusIV.setImageResource(R.drawable.img_minus_false);
			holder.minusIV.setEnabled(false);
		} else {
			holder.minusIV.setImageResource(R.drawable.img_minus_true);
			holder.minusIV.setEnabled(true);
		}
		holder.minusIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 收起键盘
				imm.hideSoftInputFromWindow(holder.numET.getWindowToken(), 0);
				list.get(position).syllabusReserveCount--;
				getCallback().setReserveInfo();
				notifyDataSetChanged();
			}
		});
	}

	class ViewHolder {
		TextView infoTV;
		EditText numET;
		ImageView plusIV, minusIV;
	}

	private void initView(View convertView, ViewHolder holder) {
		holder.infoTV = (TextView) convertView.findViewById(R.id.info_textview);
		holder.numET = (EditText) convertView.findViewById(R.id.num_edittext);
		holder.plusIV = (ImageView) convertView.findViewById(R.id.plus_imageview);
		holder.minusIV = (ImageView) convertView.findViewById(R.id.minus_imageview);
	}

	public ReserveCallback getCallback() {
		return callback;
	}

	public void setCallback(ReserveCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns the same list the adapter edits, so the caller sees the counts the user chose.
	 */
	public List<SyllabusModel> getList() {
		return list;
	}

}
