/*
 * Shows a dialog with the customer-service number for refunds and cancellations, and opens the
 * dialer with it when the user taps the positive button.
 */
package sm.xue.v3_3_0.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import sm.xue.view.ContactServicePopupWindow;

/**
 * Order detail's phone row: refunds and cancellations go through customer service, whose number
 * this dialog shows and dials.
 */
public class BackPhoneDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("退订 / 退款")
				.setMessage("如需退订或退款，请拨打客服电话：" + ContactServicePopupWindow.SERVICE_PHONE)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// ACTION_DIAL only fills in the number in the dialer, and the user
							// still places the call. No call permission is needed.
							startActivity(new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:" + ContactServicePopupWindow.SERVICE_PHONE)));
						} catch (ActivityNotFoundException e) {
							// A device with no dialer app throws here, and the toast replaces the
							// crash.
							Toast.makeText(getActivity(), "无法拨打电话", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}
}
