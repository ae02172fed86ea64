/*
 * Joins DialogInterface's cancel and dismiss with its click listener in one type.
 */
package com.teltetro.controls.dialogs;

import android.content.DialogInterface;

public interface IFragmentDialogCallback extends DialogInterface, DialogInterface.OnClickListener {
}
