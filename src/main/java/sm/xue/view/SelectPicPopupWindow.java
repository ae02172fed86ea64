package sm.xue.view;

import android.app.Activity;
import android.view.View;

import sm.xue.R;

/**
 * Bottom sheet: 拍照 (btn_take_photo), 从相册选择 (btn_pick_photo) and, after setType(2),
 * 选择视频 (btn_video). Those clicks go to the caller's listener, which closes the sheet;
 * 取消 closes it.
 */
public class SelectPicPopupWindow extends BottomPopupWindow {

	public static final int TYPE_VIDEO = 2;

	private View videoBtn;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.popup_select_pic);
		View view = getContentView();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		videoBtn = view.findViewById(R.id.btn_video);
		videoBtn.setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(dismissListener());
	}

	/**
	 * TYPE_VIDEO (2) adds the video button.
	 */
	public void setType(int type) {
		videoBtn.setVisibility(type == TYPE_VIDEO ? View.VISIBLE : View.GONE);
	}
}
