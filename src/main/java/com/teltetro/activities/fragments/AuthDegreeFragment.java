/*
 * A form for one authentication item that shows the item's info text, takes a typed name and lets
 * the user pick one photo through the host AddAuthenticationActivity. onAttach reads the
 * AuthTypeItemBean before onCreateView uses it. A tap on the photo area asks the activity for this
 * item's verify state, and requests a photo only when that state is neither 0 nor 1. addPhoto
 * shows the picked image and stores its ImageInfoBean under key 0, and getImgArray stamps the
 * current name onto that entry.
 */
package com.teltetro.activities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltetro.activities.AddAuthenticationActivity;
import com.teltetro.bean.AuthTypeItemBean;
import com.teltetro.bean.ImageInfoBean;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import sm.xue.R;

public class AuthDegreeFragment extends Fragment implements View.OnClickListener{

	AuthTypeItemBean itemInfo;
	View view;

	TextView infoTV;

	FrameLayout addPhotoLayout;
	TextView addPhotoTV;
	
	EditText nameET;
	
	/**
	 * Photo info keyed by slot; only key 0 is used, so there is at most one entry.
	 */
	SparseArray<ImageInfoBean> imgArray;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgArray = new SparseArray<ImageInfoBean>();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so itemInfo is set before setupInfoTV reads
		// itemInfo.info; the host must put an AuthTypeItemBean under "info".
		itemInfo = (AuthTypeItemBean) this.getArguments().get("info");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_auth_degree, container, false);
		initView();
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// The state is looked up on every tap, so a change made in the activity applies to the
		// next tap.
		int isverify = ((AddAuthenticationActivity) getActivity()).getIsverify(itemInfo.type);
		switch(v.getId()){
		case R.id.add_photo_layout:
			// verify states 0 and 1 don't allow picking a new photo
			if (isverify == 0
					|| isverify == 1) {
				break;
			}else{
				getPhoto();
			}
			break;
		default:
			break;
		}
	}
	
	public void getPhoto(){
		((AddAuthenticationActivity) getActivity()).getPhoto();
	}
	
	private void initView(){
		findViewById();
		setupInfoTV();
	}
	
	private void setupInfoTV(){
		infoTV.append(itemInfo.info);
		
	}
	
	private void findViewById(){
		infoTV = (TextView) view.findViewById(R.id.auth_degree_info_textview);
		addPhotoLayout = (FrameLayout) view.findViewById(R.id.add_photo_layout);
		addPhotoLayout.setOnClickListener(this);
		addPhotoTV = (TextView) view.findViewById(R.id.add_photo_info_textview);
		nameET = (EditText) view.findViewById(R.id.degree_input_edittext);
	}
	
	/**
	 * setBackground needs API 16, so the lint check is suppressed. If the URI can't be opened, the
	 * exception is printed and neither the view nor imgArray changes.
	 */
	@SuppressLint("NewApi") public void addPhoto(Uri photo, ImageInfoBean info){
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(photo);
			Drawable d;
			try {
				d = Drawable.createFromStream(in, null);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			addPhotoLayout.setBackground(d);
			// Once key 0 exists, SparseArray.append acts like put, so a second pick replaces the
			// first photo instead of adding one.
			imgArray.append(0, info);
			addPhotoTV.setText("");
			addPhotoTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public String getName(){
		return nameET.getText().toString();
	}
	
	public SparseArray<ImageInfoBean> getImgArray(){
		// The name is the one typed when submitting, not when the photo was picked.
		if (imgArray.size() > 0) {
			// valueAt(0) is the key-0 photo; with no photo picked, the empty array is returned
			// unchanged.
			imgArray.valueAt(0).name = getName();
		}
		return imgArray; 
	}

}
