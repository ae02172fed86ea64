/*
 * Full-screen dialog offering image upload, video upload or close, which reports the choice to the
 * MyListener passed to its constructor. Each upload button first dismisses the dialog and then
 * calls refreshActivity with a video flag, a MIME type pattern and a number, which the listener
 * interprets.
 */
package com.teltetro.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.teltetro.controls.dialogs.BaseDialogFragment;
import com.teltetro.uitls.MyListener;

import sm.xue.R;

public class UploadCenterFileFragment extends BaseDialogFragment implements View.OnClickListener {

    TextView closeIV, uploadImg, uploadVedio;
    MyListener myListener;

    public UploadCenterFileFragment(MyListener myListener) {
	this.myListener = myListener;
    }

    /**
     * Used by the system to re-create the dialog after a rotation or a restore. No listener comes
     * with it, so onCreate closes the dialog again.
     */
    public UploadCenterFileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setStyle(STYLE_NO_TITLE, 0);
	if (myListener == null) {
	    dismiss();
	}
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
	super.onActivityCreated(arg0);
	// The window is sized here, after the dialog exists, so it fills the screen with the R.color.t
	// background.
	Window window = getDialog().getWindow();
	window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	window.setBackgroundDrawableResource(R.color.t);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_center_upload, container, false);
	uploadImg = (TextView) view.findViewById(R.id.fragment_center_uploadImgBtn);
	uploadVedio = (TextView) view.findViewById(R.id.fragment_center_uploadVedioBtn);
	closeIV = (TextView) view.findViewById(R.id.fragment_center_uploadCloseBtn);
	uploadImg.setOnClickListener(this);
	uploadVedio.setOnClickListener(this);
	closeIV.setOnClickListener(this);
	return view;
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.fragment_center_uploadImgBtn:
		dismiss();
		// dismiss runs before the callback, so the dialog is already closing when the listener
		// acts; image passes false, and video below passes true.
		myListener.refreshActivity(false, "image/*", 965);
		break;
	    case R.id.fragment_center_uploadVedioBtn:
		dismiss();
		myListener.refreshActivity(true, "video/*", 964);
		break;
	    case R.id.fragment_center_uploadCloseBtn:
		dismiss();
		break;
	}
    }
}
