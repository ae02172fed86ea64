package sm.xue.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import sm.xue.R;
import sm.xue.util.Utils;

/**
 * Bottom sheet "联系客服": tapping the number opens the dialer with it.
 */
public class ContactServicePopupWindow extends BottomPopupWindow {

	/** Customer service number (a placeholder: the real one is not in the app's sources). */
	public static final String SERVICE_PHONE = "400-000-0000";

	private Activity context;

	public ContactServicePopupWindow(Activity context) {
		super(context, R.layout.popup_contact_service);
		this.context = context;
		View view = getContentView();
		TextView phoneTV = (TextView) view.findViewById(R.id.service_phone_textview);
		phoneTV.setText("客服电话：" + SERVICE_PHONE);
		phoneTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				dial();
			}
		});
		view.findViewById(R.id.service_cancel_textview).setOnClickListener(dismissListener());
	}

	private void dial() {
		try {
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE)));
		} catch (ActivityNotFoundException e) {
			Utils.showToast("无法拨打电话");
		}
	}
}
