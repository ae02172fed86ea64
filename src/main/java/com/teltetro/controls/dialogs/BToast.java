/*
 * Shows short toasts in three ways: with the application context, positioned near a given view, or
 * with an inflated layout. The view variant reads the view's window location and the top of the
 * visible frame. For align types 6 and 8 it pins the toast at the view's left edge; any other type
 * keeps the default placement.
 */
package com.teltetro.controls.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.teltetro.MyApplication;

import sm.xue.R;

public final class BToast {
	public final static void toast(String msg) {
		Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	public final static void toast(int msg) {
		Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Defaults to align type 6, which lifts the toast by the view's height plus 48 dp.
	 */
	public final static void toast(View view, String msg) {
		toast(view, msg, 6);
	}
	
	public final static void toast(View view, String msg, int alignType) {
		final Rect r1 = new Rect();
		view.getWindowVisibleDisplayFrame(r1);
		int screenTop = r1.top;//状态栏高度
		
		int[] clickLocation = new int[2];// 记录控件顶点（在窗口中）位置
		view.getLocationInWindow(clickLocation);
		
		Rect rt = new Rect();
		view.getWindowVisibleDisplayFrame(rt);
		
		//新建一个toasst
		Toast toast = Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT);
		
		if(alignType == 6) {//左上
			DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
			int offsetX = clickLocation[0];
			// Example: a view at window y 500, with frame top 60, height 100 and density 2, gives
			// 500 + 60 - 100 - 96 = 364.
			int offsetY = clickLocation[1] +screenTop-view.getHeight()-(int)(48*dm.density);
			toast.setGravity(Gravity.LEFT|Gravity.TOP, offsetX, offsetY);
		} else if(alignType == 8) {
			DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
			int offsetX = clickLocation[0];
			// Type 8 lifts the toast by only 10 dp from the view's top.
			int offsetY = clickLocation[1] +screenTop-(int)(10*dm.density);
			toast.setGravity(Gravity.LEFT|Gravity.TOP, offsetX, offsetY);
		}
		
		toast.show();
	}
	
	public final static void toastCustomerView(Context ctx) {
		Toast toast = new Toast(ctx);
        toast.setDuration(Toast.LENGTH_SHORT);
        LayoutInflater mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, and the result becomes the toast's whole view.
		View mLayout = mInflater.inflate(R.layout.dialog_layout, null);
        toast.setView(mLayout);
        toast.show();
	}
}
