/*
 * Gives empty cancel, dismiss and click methods, so subclasses override only the callbacks they
 * need.
 */
package com.teltetro.controls.dialogs;

import android.content.DialogInterface;

public abstract class SimpleFragmentDialogCallback implements IFragmentDialogCallback {
	@Override
	public void cancel() {
		
	}

	@Override
	public void dismiss() {
		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
