package com.teltetro.controls.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the app's dialog fragments. show(FragmentManager) shows the dialog once (a second call
 * while it shows does nothing) and also works after the host saved its state; dismiss() is safe
 * whether or not the dialog is showing.
 */
public class BaseDialogFragment extends DialogFragment {

	private boolean showing = false;
	private FragmentManager shownIn;

	public void show(FragmentManager manager) {
		if (showing || isAdded() || manager == null) {
			return;
		}
		showing = true;
		shownIn = manager;
		manager.beginTransaction().add(this, getClass().getSimpleName()).commitAllowingStateLoss();
	}

	public boolean isShowing() {
		return showing;
	}

	@Override
	public void dismiss() {
		if (!showing && !isAdded()) {
			return;
		}
		showing = false;
		if (isAdded()) {
			dismissAllowingStateLoss();
		} else if (shownIn != null) {
			// The add is still pending: queue the removal behind it.
			shownIn.beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		showing = false;
		super.onDismiss(dialog);
	}
}
