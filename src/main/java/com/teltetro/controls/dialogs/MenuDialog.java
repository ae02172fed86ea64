/*
 * Inflates the given layout into a title-less dialog pinned to the bottom of the screen at full
 * width, and wires one shared click listener to each listed view id. The listener tells items
 * apart by View.getId().
 */
package com.teltetro.controls.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Bottom menu built from a layout: the views with the given ids report their clicks to the
 * listener, which dismisses the menu itself.
 */
public class MenuDialog extends Dialog {

	public MenuDialog(Context context, int layoutRes, View.OnClickListener listener, int[] clickableIds) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated without a parent, so the root's layout size attributes are not applied; the
		// window attributes below set the size instead.
		View view = LayoutInflater.from(context).inflate(layoutRes, null);
		if (clickableIds != null) {
			for (int id : clickableIds) {
				View item = view.findViewById(id);
				// Ids not found in the layout are skipped silently.
				if (item != null) {
					item.setOnClickListener(listener);
				}
			}
		}
		setContentView(view);
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		if (window != null) {
			// The transparent window lets the layout's own background show, and MATCH_PARENT width
			// stretches it across the screen.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
	}
}
