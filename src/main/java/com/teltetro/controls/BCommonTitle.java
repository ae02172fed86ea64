package com.teltetro.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sm.xue.R;

/**
 * Title bar used in layouts: a back arrow on the left (clicks arrive with id
 * R.id.common_title_left_img), a centred title, an optional right button and a divider along the
 * bottom. The title may also come from android:text in the layout. Until a screen sets its own
 * callback, the back arrow closes the activity holding the title.
 */
public class BCommonTitle extends RelativeLayout {

	private TextView leftImg;
	private TextView titleTV;
	private ImageView rightImg;
	private View divider;

	public BCommonTitle(Context context) {
		this(context, null);
	}

	public BCommonTitle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BCommonTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.view_common_title, this, true);
		leftImg = (TextView) findViewById(R.id.common_title_left_img);
		titleTV = (TextView) findViewById(R.id.common_title_text);
		rightImg = (ImageView) findViewById(R.id.common_title_right_img);
		divider = findViewById(R.id.common_title_divider);
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context c = getContext();
				while (c instanceof android.content.ContextWrapper && !(c instanceof android.app.Activity)) {
					c = ((android.content.ContextWrapper) c).getBaseContext();
				}
				if (c instanceof android.app.Activity) {
					((android.app.Activity) c).finish();
				}
			}
		});
		if (getBackground() == null) {
			setBackgroundColor(0xffffffff);
		}
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
			CharSequence text = a.getText(0);
			a.recycle();
			if (text != null) {
				titleTV.setText(text);
			}
		}
	}

	public void setTitle(CharSequence title) {
		titleTV.setText(title);
	}

	/**
	 * The listener receives the back arrow, whose id is R.id.common_title_left_img.
	 */
	public void setLeftImgCallback(View.OnClickListener listener) {
		leftImg.setOnClickListener(listener);
	}

	public void setRightImgCallback(View.OnClickListener listener) {
		rightImg.setOnClickListener(listener);
	}

	/**
	 * Shows the right button with the given drawable; the string is its content description.
	 * A drawable of 0 hides the button.
	 */
	public void setRightImg(int drawableRes, int stringRes) {
		if (drawableRes == 0) {
			rightImg.setVisibility(View.GONE);
			return;
		}
		rightImg.setImageResource(drawableRes);
		rightImg.setContentDescription(stringRes == 0 ? null : getResources().getString(stringRes));
		rightImg.setVisibility(View.VISIBLE);
	}

	public View getRightButton() {
		return rightImg;
	}

	public View getDivider() {
		return divider;
	}
}
