/*
 * Shows a full-screen, untitled dialog confirming a withdrawal, built from the amount and account
 * passed in its arguments. The arguments are read in onCreate, the text is built in onCreateView,
 * and the window is resized in onActivityCreated once the dialog exists. The close icon dismisses
 * the dialog. A host reference is kept only when the activity implements IFragmentHost and is
 * cleared on detach.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.dialogs.BaseDialogFragment;

import sm.xue.R;

public class WithdrawSuccessFragment extends BaseDialogFragment implements View.OnClickListener {

	TextView txtTitle, txtDescription;
	ImageView closeIV;
	String withdrawMoney, alipayAccount;
	IFragmentHost fragmentHost;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity); 
		// fragmentHost stays null when the activity does not implement IFragmentHost.
		if (activity instanceof IFragmentHost)
			fragmentHost = (IFragmentHost) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		fragmentHost = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// Requires arguments to be set before the fragment is created; without them getArguments()
		// returns null and this throws.
		withdrawMoney = getArguments().getString("withdrawMoney");
		alipayAccount = getArguments().getString("alipayAccount");
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// getDialog() has a window only after the dialog is created, which is why the layout is
		// set here and not in onCreate.
		Window window = getDialog().getWindow();
		window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		window.setBackgroundDrawableResource(R.color.t);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_withdraw_success, container, false);
		txtTitle = (TextView) v.findViewById(R.id.withdraw_success_title_txt);
		txtDescription = (TextView) v.findViewById(R.id.withdraw_success_description_txt);
		closeIV = (ImageView) v.findViewById(R.id.withdraw_success_close_imageview);
		
		// Builds three lines: the success text with amount and currency, the account line, and the
		// closing time-frame text.
		txtDescription.append(getString(R.string.you_withdraw_success));
		txtDescription.append(withdrawMoney);
		txtDescription.append(getString(R.string.yuan));
		txtDescription.append("\n");
		txtDescription.append(getString(R.string.to_alipay));
		txtDescription.append(alipayAccount);
		txtDescription.append("\n");
		txtDescription.append(getString(R.string.will_15_days));
		closeIV.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.withdraw_success_close_imageview:
				this.dismiss();
			break;
			default :
			break;
		}
	}

	
}
