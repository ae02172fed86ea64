/*
 * Shows the payment result for the order id held in Common.TYPE_ORDERID and offers share actions.
 * onCreateView binds the buttons, shows a progress dialog and requests the order status. On
 * success the GetStatusResult is stored, and if issetpw is 1 a SetupPasswordDialog opens with the
 * user's mobile. The share buttons build links from the course id, user id and order id, and they
 * refuse to act until a result with a course id exists. onDestroy resets the shared order id and
 * the friend-zone flag in Common.
 */
package com.teltetro.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.activities.JoinedV2Activity;
import com.teltetro.common.Common;
import com.teltetro.controls.dialogs.SetupPasswordDialog;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.model.GetStatusModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IOrderV2Servlet;
import sm.xue.result.GetStatusResult;
import sm.xue.share.FriendAndZoneShare;
import sm.xue.share.SinaShare;

public class PaySuccessV2Fragment extends Fragment implements View.OnClickListener {

    /**
     * 查询订单
     */
    private TextView checkOrderTV;

    /**
     * Created only when the status response reports that no password is set.
     */
    SetupPasswordDialog dialog;

    /**
     * 微博分享
     */
    IWeiboShareAPI  mWeiboShareAPI;

    IOrderV2Servlet iOrderV2ServletRequest;

    /**
     * Null until a successful status response; the share cases check it before building a share.
     */
    GetStatusResult result;

    private String title;

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iOrderV2ServletRequest = new IOrderV2Servlet();
        // Falls back to the in-progress text when no "title" argument is given; the status
        // response later overwrites it with its description.
        title = getArguments().getString("title", "支付结果查询中...");

        //分享App到微博
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_WEIBO_APP_KEY");
        // Registers the app with the Weibo client before any SinaShare sends through this API.
        mWeiboShareAPI.registerApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pay_success_v2, container, false);
        initView();
        // The progress dialog stays open until one of the response listeners dismisses it.
        BUtilities.showProgressDialog1(getActivity(), "");
        getOrderState();
        return view;
    }

    @Override
    public void onClick(View v) {
        // 分享按钮各自检查订单状态，其余按钮始终可用
        final int courseid = result != null ? result.courseId : -1;
        // Used by the Weibo and chat shares; the friend-zone case builds its own link from
        // result.courseId.
        final String url = "http://www.app-server.example/share/share.html?id=" + courseid +
                "&userid=" + LocalUserInfo.getInstance().getUserId() + "&orderid=" + Common.TYPE_ORDERID;
        switch (v.getId()) {
            case R.id.check_order_textview:
                Intent intent = new Intent();
                intent.setClass(getActivity(), JoinedV2Activity.class);
                startActivity(intent);
                // Finishes the host activity, so going back from the order list does not return to
                // this payment screen.
                getActivity().finish();
                break;

            // 微博
            case R.id.sing_blog_textview:
                if(result == null || result.courseId == -1){
                    BUtilities.showToast(getActivity(), "支付中，暂时不能分享");
                    return;
                }
                final String content = "点我领红包，让我们一起发现周末！";
                final String title = "点我领红包，让我们一起发现周末！";
                final String shareImg = "点我领红包，让我们一起发现周末！";
                SinaShare sinaShare = new SinaShare(getActivity(), mWeiboShareAPI);
                sinaShare.setInformation(title, content, shareImg, url);
                sinaShare.sendMultiMessage();
                break;

            // 朋友圈
            case R.id.friend_zone_textview:
                if(result == null || result.courseId == -1){
                    BUtilities.showToast(getActivity(), "支付中，暂时不能分享");
                    return;
                }else{
                    FriendAndZoneShare friendZoneShare = new FriendAndZoneShare(getActivity(), true);
                    friendZoneShare.setInformation(
                            "点我领红包，让我们一起发现周末！",
                            "",
                            "http://www.app-server.example/share/share.html?id=" + result.courseId + "&userid=" + LocalUserInfo.getInstance().getUserId() + "&orderid=" + Common.TYPE_ORDERID);
                    // The constructor flag and the request argument are true and 0 here, and false
                    // and 1 in the wx case; those values are how the two cases differ.
                    friendZoneShare.sendUrlLinkReq(0);
                }
                break;

            // wx
            case R.id.wx_textview:
                if(result == null || result.courseId == -1){
                    BUtilities.showToast(getActivity(), "支付中，暂时不能分享");
                    return;
                }else{
                    FriendAndZoneShare friendZoneShare = new FriendAndZoneShare(getActivity(), false);
                    friendZoneShare.setInformation(
                            "我在发现周末App给你发红包啦，快来领取吧！",
                            "周末漫漫磕磕磕磕绊绊红包分你一半",
                            url);
                    friendZoneShare.sendUrlLinkReq(1);
                }
                break;

            case R.id.back_index_textview:
                getActivity().finish();
                break;

            default:
                break;
        }
    }
    /**
     * 初始化控件
     * */
    private void initView() {
        findViewById();
    }

    /**
     * 获取控件
     */
    private void findViewById() {
        checkOrderTV = (TextView) view.findViewById(R.id.check_order_textview);
        checkOrderTV.setOnClickListener(this);

        TextView wxTV= (TextView) view.findViewById(R.id.wx_textview);
        wxTV.setOnClickListener(this);

        TextView friendZoneTV= (TextView) view.findViewById(R.id.friend_zone_textview);
        friendZoneTV.setOnClickListener(this);

        TextView singTV= (TextView) view.findViewById(R.id.sing_blog_textview);
        singTV.setOnClickListener(this);

        TextView backIndexTV= (TextView) view.findViewById(R.id.back_index_textview);
        backIndexTV.setOnClickListener(this);
    }

    private void getOrderState(){
        // The status is queried for the static order id, so Common.TYPE_ORDERID must be set before
        // this fragment is created.
        iOrderV2ServletRequest.sendGetStatus(Common.TYPE_ORDERID, getStatusListener, errorListener);
    }

    private Response.Listener<JSONObject> getStatusListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            BLog.e("", "getStatusListener : " + response);
            // The response can arrive after the fragment is detached; in that case only the
            // progress dialog is closed.
            if (getActivity() == null) {
                BUtilities.dissmissDialog();
                return;
            }
            if("success".equals(response.optString("code"))){
                GetStatusModel model = new GetStatusModel(response);
                result = model.getResult();
                // The mobile number from the response is passed in before show, so the dialog can
                // prefill it.
                if(result.issetpw == 1) { // 1=没设置
                    dialog = new SetupPasswordDialog();
                    dialog.setMobile(result.userMobile);
                    dialog.show(getFragmentManager(), "");
                }
            }


            // These lines run for success and failure codes alike, so the description is always
            // shown as a toast and stored as the title.
            BUtilities.dissmissDialog();
            BUtilities.showToast(getActivity(), response.optString("description"));
            title = response.optString("description");
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            BUtilities.dissmissDialog();
            BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
        }
    };

    /**
     * Only closes the progress dialog and shows the server's description; it does not parse the
     * response.
     */
    private Response.Listener<JSONObject> getVoucherByShareListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            BLog.e("", "getVoucherByShareListener : " + response);
            BUtilities.dissmissDialog();
            BUtilities.showToast(getActivity(), response.optString("description"));
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared order id and friend-zone flag so that later screens do not reuse this
        // payment's values.
        Common.TYPE_ORDERID = -1;
        Common.isPayFriendZone = false;
    }

}
