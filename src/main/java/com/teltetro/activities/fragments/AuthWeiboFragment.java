/*
 * Holds the Weibo-screenshot page of the authentication flow. The host AddAuthenticationActivity
 * owns photo picking and verification state. This fragment forwards taps to the host, stores the
 * Uri the host returns through addPhoto, and paints that image as the frame's background. The Uri
 * lives in a field that outlives the view, so onCreateView repaints it whenever the view is
 * rebuilt. getPhotoUri hands it back to the host.
 */
package com.teltetro.activities.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltetro.activities.AddAuthenticationActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import sm.xue.R;

/**
 * 认证微博（类型 3）：说明文字和一张微博主页截图。点图片框由 AddAuthenticationActivity 选图、裁剪并上传，
 * 上传成功后它调用 addPhoto 把图显示出来。认证中（0）或已认证（1）时不能换图，与身份证、学历两页相同。
 */
public class AuthWeiboFragment extends Fragment implements View.OnClickListener {

	/**
	 * The type number sent to the host when asking for this item's verification state.
	 */
	private static final int TYPE_AUTH_WEIBO = 3;

	/**
	 * Null until onCreateView runs; addPhoto checks this before drawing.
	 */
	FrameLayout photoLayout;
	TextView photoTV;

	/** 最近一次上传成功的截图；还没有时为 null */
	Uri photo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auth_weibo, container, false);
		photoLayout = (FrameLayout) view.findViewById(R.id.auth_weibo_photo_layout);
		photoTV = (TextView) view.findViewById(R.id.auth_weibo_photo_textview);
		photoLayout.setOnClickListener(this);
		// 换到别的类型再回来时视图重建，已选的图重新显示
		if (photo != null) {
			showPhoto(photo);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_weibo_photo_layout:
			int isverify = getIsverify();
			// verify states 0 and 1 don't allow picking a new photo
			if (isverify == 0 || isverify == 1) {
				break;
			}
			((AddAuthenticationActivity) getActivity()).getPhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * 认证状态还没取到（或没有微博这一项）时按“未提交”（-1）算。
	 */
	private int getIsverify() {
		try {
			return ((AddAuthenticationActivity) getActivity()).getIsverify(TYPE_AUTH_WEIBO);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public void addPhoto(Uri photo) {
		this.photo = photo;
		// Before the view exists the Uri is only stored, and onCreateView shows it later.
		if (photoLayout != null) {
			showPhoto(photo);
		}
	}

	@SuppressLint("NewApi")
	private void showPhoto(Uri uri) {
		try {
			// Opening through the ContentResolver handles both content: and file: Uris.
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			try {
				Drawable d = Drawable.createFromStream(in, null);
				// The decoded image replaces the frame background, and the prompt text is cleared
				// so it does not sit over the picture.
				photoLayout.setBackground(d);
				photoTV.setText("");
			} finally {
				// The stream is closed in finally, so a failed decode does not leave it open.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public Uri getPhotoUri() {
		return photo;
	}
}
