package sm.xue.view;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import sm.xue.R;

/**
 * Bottom sheet to choose 男 (1) or 女 (0), starting at the current sex. 确定
 * (sex_confirm_textview) goes to the caller's listener, which reads getSex() and closes the
 * sheet; 取消 closes it.
 */
public class SexPopupWindow extends BottomPopupWindow {

	private RadioGroup sexGroup;

	public SexPopupWindow(Activity context, View.OnClickListener itemsOnClick, int sex) {
		super(context, R.layout.popup_sex);
		View view = getContentView();
		sexGroup = (RadioGroup) view.findViewById(R.id.sex_radiogroup);
		sexGroup.check(sex == 1 ? R.id.sex_male_rb : R.id.sex_female_rb);
		view.findViewById(R.id.sex_confirm_textview).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.sex_cancel_textview).setOnClickListener(dismissListener());
	}

	/**
	 * @return 1 for 男, 0 for 女.
	 */
	public int getSex() {
		return sexGroup.getCheckedRadioButtonId() == R.id.sex_male_rb ? 1 : 0;
	}
}
