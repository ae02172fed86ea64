/*
 * Stores the title, message and two button string resources in the fragment arguments, which
 * survive re-creation, and rebuilds the AlertDialog from them in onCreateDialog. Both buttons
 * share one listener that forwards the dialog and pressed button to the callback. The callback is
 * a plain field, not part of the arguments, so a re-created fragment has none until setCallback is
 * called again, and until then clicks, cancel and dismiss reach nobody.
 */
package com.teltetro.controls.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Question with up to two buttons. The callback's onClick gets the button
 * (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE); cancel() is called when the dialog is
 * cancelled and dismiss() whenever it closes.
 */
public class AlertDialogFragment extends BaseDialogFragment {

	private static final String KEY_TITLE = "title";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_POSITIVE = "positive";
	private static final String KEY_NEGATIVE = "negative";

	private IFragmentDialogCallback callback;

	/**
	 * A null title or message is left out; a button resource of 0 leaves that button out.
	 */
	public static AlertDialogFragment getInstance(String title, String message, int positiveRes,
			int negativeRes) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_MESSAGE, message);
		args.putInt(KEY_POSITIVE, positiveRes);
		args.putInt(KEY_NEGATIVE, negativeRes);
		fragment.setArguments(args);
		return fragment;
	}

	public void setCallback(IFragmentDialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Empty arguments stand in when the fragment was made without getInstance, giving a bare
		// dialog instead of a null access.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String title = args.getString(KEY_TITLE);
		String message = args.getString(KEY_MESSAGE);
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		// The callback is read when a button is pressed, so setCallback may be called after the
		// dialog is shown.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.onClick(dialog, which);
				}
			}
		};
		// getInt also returns 0 for a missing key, which matches the getInstance rule that 0
		// leaves the button out.
		if (args.getInt(KEY_POSITIVE) != 0) {
			builder.setPositiveButton(args.getInt(KEY_POSITIVE), listener);
		}
		if (args.getInt(KEY_NEGATIVE) != 0) {
			builder.setNegativeButton(args.getInt(KEY_NEGATIVE), listener);
		}
		return builder.create();
	}

	/**
	 * A cancel, from the back key or an outside tap, reaches cancel() here, and the dialog then
	 * closes, so dismiss() follows in onDismiss.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (callback != null) {
			callback.cancel();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (callback != null) {
			callback.dismiss();
		}
	}
}
