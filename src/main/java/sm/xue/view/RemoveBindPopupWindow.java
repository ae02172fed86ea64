package sm.xue.view;

import android.content.Context;
import android.view.View;

import sm.xue.R;
import sm.xue.callback.DialogCallback;

/**
 * Bottom sheet confirming the WeChat unbinding: 解除绑定 closes it and calls the callback's
 * success(); 取消 only closes it.
 */
public class RemoveBindPopupWindow extends BottomPopupWindow {

	private DialogCallback callback;

	public RemoveBindPopupWindow(Context context) {
		super(context, R.layout.popup_remove_bind);
		View view = getContentView();
		view.findViewById(R.id.remove_bind_confirm_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callback != null) {
					callback.success();
				}
			}
		});
		view.findViewById(R.id.remove_bind_cancel_textview).setOnClickListener(dismissListener());
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}
}
