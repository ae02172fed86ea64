/*
 * Lets the user redeem a coupon code as a recharge. onCreateView inflates the layout, and
 * findViewById wires the coupon selector and the pay button to onClick. The shared type field
 * records which payment method is active. Pressing pay with the coupon method active checks the
 * input through isCheck, and toPay then posts the code in a Volley request. Its two listeners show
 * the server's description or the error text and close the progress dialog that toPay opened.
 */
package com.teltetro.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

public class RechargeFragment extends Fragment implements View.OnClickListener {

    View view;
    /**
     * Starts at TYPE_COUPON (3), so the pay button accepts a code even before the coupon selector
     * is tapped.
     */
    private int type = 3;
    private ImageView WXSelectIV;
    private ImageView alipaySelectIV;
    private ImageView couponSelectIV;
    private final int TYPE_WX = 1;
    private final int TYPE_ALIPAY = 2;
    private final int TYPE_COUPON = 3;
    private TextView aboutTV;
    private EditText inputET;
    private ImageButton toPayBT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recharge, container, false);
        initView();
        return view;
    }

    private void initView() {
        findViewById();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_coupon_select:
                setSelectDrawableAndType(v.getId());
                break;
            case R.id.pay_button:
                // Methods 1 and 2 only get a toast; no request is sent for them.
                if (type == TYPE_WX || type == TYPE_ALIPAY) {
                    BUtilities.showToast(getActivity(), "暂时不支持微信支付与支付宝，请选择优惠代码");
                } else if (type == TYPE_COUPON) {
                    // isCheck shows its own prompt when the field is empty, so nothing more is
                    // needed here on false.
                    if (isCheck()) {
                        toPay();
                    }
                } else {
                    BUtilities.showToast(getActivity(), "请选择支付方式");
                }
                break;
        }

    }

    private void toPay() {
        try {
            // This dialog is closed only by toPayCallback or toPayErrorCallback, one of which
            // Volley calls once the request finishes.
            BUtilities.showProgressDialog(getActivity(), null);
            TelteTroJSONRequest toPayRequest = new TelteTroJSONRequest(Request.Method.POST,
                    "http://www.app.example/IUserCenterServlet", toPayCallback, toPayErrorCallback);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "useCoupon");
            JSONObject json = new JSONObject();
            // The code is wrapped in a JSON object, which is sent as the servicestr form parameter
            // next to method=useCoupon.
            json.put("couponCode", getInputStr());
            params.put("servicestr", json.toString());
            toPayRequest.setParams(params);
            TelteTroRequestManager.getInstance().getRequestQueue().add(toPayRequest);
        } catch (JSONException e) {

        }

    }

    Response.Listener<JSONObject> toPayCallback = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // optString returns an empty string when the response has no description, so the toast
            // never shows null.
            BToast.toast(response.optString("description"));
            BUtilities.dissmissDialog();
        }
    };

    Response.ErrorListener toPayErrorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            BToast.toast(error.toString());
            BUtilities.dissmissDialog();
        }
    };

    private boolean isCheck() {
        // An empty field toasts a prompt, and the return below is then false, so toPay is skipped.
        if (BUtilities.stringIsNull(getInputStr())) {
            BUtilities.showToast(getActivity(), "请输入优惠代码");
        }
        return !BUtilities.stringIsNull(getInputStr());
    }

    private String getInputStr() {
        return inputET.getText().toString();
    }

    private void findViewById() {
        couponSelectIV = (ImageView) view.findViewById(R.id.pay_coupon_select);
        aboutTV = (TextView) view.findViewById(R.id.about_info_textview);
        inputET = (EditText) view.findViewById(R.id.input_edittext);
        toPayBT = (ImageButton) view.findViewById(R.id.pay_button);
        // Clears the field each time the view is built, so a code typed earlier is not shown again
        // after the view is re-created.
        inputET.setText("");
        couponSelectIV.setOnClickListener(this);
        toPayBT.setOnClickListener(this);
    }

    private void setSelectDrawableAndType(int id) {
        switch (id) {
            case R.id.pay_coupon_select:
                type = TYPE_COUPON;
                // Marks the selector as chosen and swaps the hint text; the image is never reset,
                // since no other selector is wired up.
                couponSelectIV.setImageResource(R.drawable.img_circle_selected);
                aboutTV.setText(getString(R.string.coupon_code));
                break;
        }

    }

}
