/*
 * Collects two identity photos, a left and a right slot, through the host
 * AddAuthenticationActivity. A tap on either slot checks the verify state for type 1. Unless that
 * state is 0 or 1, the fragment records the tapped side in type (5 for left, 6 for right) and
 * requests a photo. addPhoto uses the recorded side to show the image and store its ImageInfoBean
 * under key 0 or 1, and getImgArray returns these entries as they are.
 */
package com.teltetro.activities.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltetro.activities.AddAuthenticationActivity;
import com.teltetro.bean.ImageInfoBean;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import sm.xue.R;

/**
 * 认证身份
 */
public class AuthIDFragment extends Fragment implements View.OnClickListener{

	FrameLayout leftLayout;
	FrameLayout rightLayout;
	TextView leftTV;
	TextView rightTV;
	SparseArray<ImageInfoBean> imgArray;
	
	/**
	 * Set only by onClick. It stays 0 until a slot is tapped, and until then addPhoto does nothing
	 * because 0 matches neither 5 nor 6.
	 */
	int type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgArray = new SparseArray<ImageInfoBean>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auth_id, container, false);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		findViewById(view);
	}
	
	private void findViewById(View view){
		leftLayout = (FrameLayout) view.findViewById(R.id.auth_photo_left_layout);
		rightLayout = (FrameLayout) view.findViewById(R.id.auth_photo_right_layout);
		leftTV = (TextView) view.findViewById(R.id.auth_photo_left_textview);
		rightTV = (TextView) view.findViewById(R.id.auth_photo_right_textview);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// The verify state is read for the fixed type 1, whichever slot was tapped.
		int isverify = ((AddAuthenticationActivity) getActivity()).getIsverify(1);
		switch(v.getId()){
		case R.id.auth_photo_left_layout:
			// verify states 0 and 1 don't allow picking a new photo
			if (isverify == 0
					|| isverify == 1) {
				break;
			}else{
				type = 5;
				getPhoto();
			}
			break;
		case R.id.auth_photo_right_layout:
			if (isverify == 0
					|| isverify == 1) {
				break;
			}else{
				type = 6;
				getPhoto();
			}
			break;
		}
	}
	
	public void getPhoto(){
		((AddAuthenticationActivity) getActivity()).getPhoto();
	}
	
	/**
	 * setBackground needs API 16, so the lint check is suppressed. A URI that can't be opened only
	 * prints the exception and leaves the views and imgArray unchanged.
	 */
	@SuppressLint("NewApi") public void addPhoto(Uri photo, ImageInfoBean info){
		try {
			if(type==5){
				Drawable d = loadDrawable(photo);
				leftLayout.setBackground(d);
				imgArray.append(0, info);
				leftTV.setText("");
				leftTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else if(type==6){
				Drawable d = loadDrawable(photo);
				rightLayout.setBackground(d);
				// Only the right photo gets a fixed name; the left entry keeps whatever name info
				// already has.
				info.name = "身份证";
				// Each side has a fixed key, so picking right, then left, then right again leaves
				// keys 0 and 1, and the second right pick overwrites key 1.
				imgArray.append(1, info);
				rightTV.setText("");
				rightTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The stream is closed in finally even when decoding throws; a failed close is printed and the
	 * drawable is still returned.
	 */
	private Drawable loadDrawable(Uri photo) throws FileNotFoundException {
		InputStream in = getActivity().getContentResolver().openInputStream(photo);
		try {
			return Drawable.createFromStream(in, null);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isChecked(){
		// Returns false without looking at imgArray.
		return false;
	}
	
	public SparseArray<ImageInfoBean> getImgArray(){
		return imgArray; 
	}
}
