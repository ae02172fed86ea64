package com.teltetro.uitls;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltetro.volley.TelteTroRequestManager;

/**
 * Offers a newer version: on 立即更新 the APK at the given address is downloaded by the system
 * DownloadManager (shown in the notifications), or, where that cannot take it, opened in the
 * browser.
 */
public class CheckUpdate {

	private Context context;
	private String address;

	public CheckUpdate(Context context, String address) {
		this.context = context;
		this.address = address;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(context)
				.setTitle("软件版本更新")
				.setMessage("发现新版本，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download();
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void download() {
		if (TextUtils.isEmpty(address)) {
			Toast.makeText(context, "下载地址无效", Toast.LENGTH_SHORT).show();
			return;
		}
		Uri uri = Uri.parse(TelteTroRequestManager.rewrite(address));
		try {
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle("新版本");
			request.setDescription("正在下载新版本");
			request.setMimeType("application/vnd.android.package-archive");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			manager.enqueue(request);
			Toast.makeText(context, "正在后台下载新版本", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// No DownloadManager, or an address it refuses (not http/https).
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e2) {
				Toast.makeText(context, "无法下载新版本", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
