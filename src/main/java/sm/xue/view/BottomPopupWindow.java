package sm.xue.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import sm.xue.R;

/**
 * Base of the app's bottom sheets: a full-width PopupWindow holding one layout, closed by a tap
 * outside or the back key.
 * <p>
 * It holds the PopupWindow instead of extending it: callers pass findViewById(...) straight to
 * showAtLocation, and with the generic findViewById of current SDKs that call would be ambiguous
 * between PopupWindow's View and IBinder overloads.
 */
public abstract class BottomPopupWindow {

	private final PopupWindow popupWindow;
	private final View contentView;

	protected BottomPopupWindow(Context context, int layoutRes) {
		contentView = LayoutInflater.from(context).inflate(layoutRes, null);
		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setAnimationStyle(R.style.AnimBottom);
	}

	protected View getContentView() {
		return contentView;
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Shows the sheet at the bottom of the anchor's window.
	 */
	public void show(View anchor) {
		showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * A click listener that only closes the sheet (for 取消 rows).
	 */
	protected View.OnClickListener dismissListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}
}
