/*
 * Shows a full-width bottom popup with a cancel-favourite item and a close item. The constructor
 * inflates the layout, wires both items, and sets size, focus, animation and a translucent
 * background. The caller's listener handles only the cancel-favourite item, while the close item
 * and taps above the panel dismiss the popup.
 */
package com.teltetro.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltetro.MyApplication;

import sm.xue.R;

/**
 * 弹出取消收藏对话框
 */
public class CancelFavPopWin extends PopupWindow {
	private TextView cancelFavTV;
	private TextView closeTV;
	private View mMenuView;

	public CancelFavPopWin(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_cancel_fav, null);
		cancelFavTV = (TextView) mMenuView.findViewById(R.id.cancel_fav_textview);
		closeTV = (TextView) mMenuView.findViewById(R.id.close_textview);
		closeTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Only the caller's listener runs here, so the popup stays open after this tap unless that
		// listener calls dismiss.
		cancelFavTV.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(MyApplication.getScreenWidth());
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// 点击弹出框以外的区域时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout, measured relative to the inflated root, is the dismiss
				// line. For example, with a top of 600, lifting a finger at y 400 dismisses the
				// popup, while lifting at y 700 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {  
                    if (y < height) {  
                        dismiss();  
                    } 
				}
				// Returning true consumes every touch on the root view.
				return true;
			}
		});
	}
}
