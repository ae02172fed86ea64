/*
 * Builds the loading dialog entirely in code: a title-less Dialog whose content is a rounded,
 * translucent dark panel holding a spinner above a white label. Showing and dismissing come from
 * BaseDialogFragment; this class only supplies the dialog itself.
 */
package com.teltetro.controls.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner shown while a request runs: show(getSupportFragmentManager()) before the request,
 * dismiss() in its listeners.
 */
public class LoadingDialogFragment extends BaseDialogFragment {

	public static LoadingDialogFragment getInstance() {
		return new LoadingDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Sizes are written in dp and multiplied by density; at density 2 the 20dp padding becomes
		// 40px and the 8dp corners 16px.
		float density = getResources().getDisplayMetrics().density;
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (20 * density);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xcc000000);
		bg.setCornerRadius(8 * density);
		// The rounded shape sits on the panel, while the window background is made transparent
		// below so only the panel shows.
		layout.setBackgroundDrawable(bg);

		layout.addView(new ProgressBar(getActivity()));
		TextView textTV = new TextView(getActivity());
		textTV.setText("加载中…");
		textTV.setTextColor(Color.WHITE);
		textTV.setPadding(0, (int) (10 * density), 0, 0);
		layout.addView(textTV);

		dialog.setContentView(layout);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// Outside taps do not close it, but cancelable is left as is, so the back key can still
		// cancel the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
