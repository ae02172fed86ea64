/*
 * Lets the user withdraw money to a payment account. When the view is created it fetches the
 * withdrawable amount and shows it, and the "all" label copies that amount into the amount field.
 * The withdraw button runs checks on the three inputs and then posts the amount, account and name;
 * on success it sends the amount and account in a Bundle, as message 4, to the WalletActivity
 * handler. The withdrawMoney field is shared between the fetch callback and the "all" click.
 */
package com.teltetro.activities.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.activities.WalletActivity;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

public class WithdrawFragment extends Fragment implements View.OnClickListener {

	private View view;
	private TextView withdrawMoneyTV, allWithdrawTV;
	private EditText withdrawMoneyET, alipayAccountET, alipayNameET;
	private Button withdrawBT;
	/**
	 * Stays 0 until the towithdraw request succeeds, so tapping "all" before that fills in "0",
	 * which isChecked then rejects.
	 */
	private int withdrawMoney = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_withdraw, container, false);
		initView();
		getWithdrawInfo();
		return view; 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.withdraw_button:
				// isChecked shows its own toast for the first failed check, so nothing more is
				// needed here when it returns false.
				if (isChecked()) {
					withdraw();
				}
				break;
			case R.id.all_withdraw_textview:
				setupWithdrawMoneyET(Integer.toString(withdrawMoney));
				break;
			default :
				break;
		}
	}
	
	private void getWithdrawInfo() {
		BUtilities.showProgressDialog(getActivity(), null);
		TelteTroJSONRequest toWithdrawRequest = new TelteTroJSONRequest(Request.Method.POST,
						"http://www.appserver.example/IUserCenterServlet", toWithdrawCallback, toWithdrawErrorCallback);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "towithdraw");
		toWithdrawRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(toWithdrawRequest);
	}
	
	Response.Listener<JSONObject> toWithdrawCallback = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// opt returns an Object, so only a String code equal to "success" passes; a missing
			// code leaves the amount at 0.
			if ("success".equals(response.opt("code"))) {
				withdrawMoney = response.optInt("money");
				setupWithdrawMoneyTV(withdrawMoney);
			} 
			// The description is toasted after both success and failure.
			BToast.toast(response.optString("description"));
			BUtilities.dissmissDialog();
		}
	};
	
	Response.ErrorListener toWithdrawErrorCallback = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BToast.toast(error.toString());
			BUtilities.dissmissDialog();
		}
	};
	
	private void withdraw() {
		try {
			BUtilities.showProgressDialog(getActivity(), null);
			TelteTroJSONRequest withdrawRequest = new TelteTroJSONRequest(Request.Method.POST,
							"https://www.appserver.example/IUserCenterServlet", withdrawCallback, withdrawErrorCallback);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "withdraw");
			JSONObject json = new JSONObject();
			// The amount is sent as the trimmed text from the field, not as the parsed integer.
			json.put("cash", getWithdrawMoney());
			json.put("alipayid", getAlipayAccount());
			json.put("alipayname", getAlipayName());
			params.put("servicestr", json.toString());
			withdrawRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(withdrawRequest);
		} catch (JSONException e) {
			
		}
	}
	
	
	Response.Listener<JSONObject> withdrawCallback = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.opt("code"))) {
				Message msg = new Message();
				// The Bundle travels in msg.obj rather than through setData, so the handler has to
				// read it from obj.
				msg.what = 4;
				Bundle b = new Bundle();
				// Values are read from the input fields when the response arrives, so edits made
				// while the request was pending change what is passed on.
				b.putString("withdrawMoney", getWithdrawMoney());
				b.putString("alipayAccount", getAlipayAccount());
				msg.obj = b;
				((WalletActivity)getActivity()).getHandler().sendMessage(msg);
			} else {
				BToast.toast(response.optString("description"));
			}
			BUtilities.dissmissDialog();
		}
	};
	
	Response.ErrorListener withdrawErrorCallback = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BToast.toast(error.toString());
			BUtilities.dissmissDialog();
		}
	};
	
	private boolean isChecked() {
		// Checks run in order (amount, account, name, then a positive amount) and stop at the
		// first failure, so only one toast is shown per tap.
		if (BUtilities.stringIsNull(getWithdrawMoney()) ) {
			BUtilities.showToast(getActivity(), "请输入提现金额");
		}
		else if(BUtilities.stringIsNull(getAlipayAccount()) ) {
			BUtilities.showToast(getActivity(), "请输入支付宝账号");
		}
		else if (BUtilities.stringIsNull(getAlipayName())) {
			BUtilities.showToast(getActivity(), "请输入支付宝户名");
		}
		else if(parseWithdrawMoney() <= 0) {
			BUtilities.showToast(getActivity(), "您输入的金额有误");
		}
		else {
			return true;
		}
		
		return false;
	}
	
	// Input that is not a whole number counts as an invalid amount
	private int parseWithdrawMoney() {
		try {
			// Example: "-3" parses to -3 and "0" to 0, and both fail the positive check in
			// isChecked.
			return Integer.parseInt(getWithdrawMoney());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	private void setupWithdrawMoneyTV(int money) {
		String str1 = getString(R.string.withdraw_num) + "\n";
		String str2 = money + "";
		String str3 = getString(R.string.yuan);
		
		// The span covers only the number after the label line; for money 50 it runs from
		// str1.length() to str1.length() + 2.
		String content = str1 + str2;
		int start = str1.length();
		int end = content.length();
		SpannableString sp1 = BUtilities.getSpanString(content, start, end, 5, false, getResources().getColor(R.color.red_text), 0);
		// Only the first character of the currency string is styled, with the text color and a
		// background color passed as the last two arguments.
		SpannableString sp2 = BUtilities.getSpanString(str3, 0, 1, 0, false, getResources().getColor(R.color.red_text), getResources().getColor(R.color.bg_gray_light_1));
		
		// append adds to the existing text, so each successful fetch adds to what the view already
		// shows.
		withdrawMoneyTV.append(sp1);
		withdrawMoneyTV.append(sp2);
	}
	
	
	
	public void setupWithdrawMoneyET(String withdrawMoney) {
		Log.e("", "withdrawMoney : " + withdrawMoney);
		withdrawMoneyET.setText(withdrawMoney);
	}
	
	public String getWithdrawMoney() {
		// Only the amount is trimmed; account and name are read and sent as typed.
		return withdrawMoneyET.getText().toString().trim();
	}
	
	private String getAlipayAccount() {
		return alipayAccountET.getText().toString();
	}
	
	private String getAlipayName() {
		return alipayNameET.getText().toString();
	}
	
	private void initView() {
		withdrawMoneyTV = (TextView) view.findViewById(R.id.withdraw_money_textview);
		allWithdrawTV =  (TextView) view.findViewById(R.id.all_withdraw_textview);
		withdrawMoneyET = (EditText) view.findViewById(R.id.input_money_edittext);
		alipayAccountET = (EditText) view.findViewById(R.id.alipay_account_edittext);
		alipayNameET = (EditText) view.findViewById(R.id.alipay_name_edittext);
		withdrawBT = (Button) view.findViewById(R.id.withdraw_button);
		
		allWithdrawTV.setEnabled(true);
		allWithdrawTV.setClickable(true);
		allWithdrawTV.setOnClickListener(this);
		withdrawBT.setOnClickListener(this);
	}
	
	
	
}
