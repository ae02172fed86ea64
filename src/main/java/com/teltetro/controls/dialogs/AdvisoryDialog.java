/*
 * Builds an AlertDialog listing each adviser as description, a full-width colon and the mobile, or
 * only the mobile when the description is empty; an empty list shows a message instead. setInfo
 * copies the given list into this fragment's own, and a row tap looks up that copy by index and
 * opens the dialer with its number.
 */
package com.teltetro.controls.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import sm.xue.model.AdvisoryModel;

/**
 * Lists the course's advisers (description and mobile); tapping one opens the dialer with the
 * number.
 */
public class AdvisoryDialog extends BaseDialogFragment {

	/**
	 * Final and refilled in place by setInfo, so the click listener indexes the same list the rows
	 * were built from.
	 */
	private final List<AdvisoryModel> info = new ArrayList<AdvisoryModel>();

	public void setInfo(List<AdvisoryModel> info) {
		this.info.clear();
		if (info != null) {
			this.info.addAll(info);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("咨询电话");
		if (info.isEmpty()) {
			builder.setMessage("暂无咨询电话");
		} else {
			String[] items = new String[info.size()];
			for (int i = 0; i < info.size(); i++) {
				AdvisoryModel model = info.get(i);
				String mobile = model.mobile == null ? "" : model.mobile;
				// A null mobile becomes "", so an adviser with only a description shows the
				// description followed by the colon and nothing else.
				items[i] = TextUtils.isEmpty(model.desc) ? mobile : model.desc + "：" + mobile;
			}
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dial(info.get(which).mobile);
				}
			});
		}
		builder.setNegativeButton("取消", null);
		return builder.create();
	}

	private void dial(String mobile) {
		// Empty numbers are ignored, and a detached fragment has no activity to start the dialer
		// from.
		if (TextUtils.isEmpty(mobile) || getActivity() == null) {
			return;
		}
		try {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "无法拨打电话：" + mobile, Toast.LENGTH_SHORT).show();
		}
	}
}
