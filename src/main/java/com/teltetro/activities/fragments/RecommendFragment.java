/*
 * Shows the user's referral number and shares an invitation link through the WeChat SDK.
 * onCreateView inflates the layout, and setupInfoTV builds the info text from styled spans and the
 * number held by LocalUserInfo. onClick builds a FriendZoneShare for either share target and
 * passes the fragment itself as the IWXAPIEventHandler, so the SDK's onReq and onResp callbacks
 * only log what they receive.
 */
package com.teltetro.activities.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltetro.controls.BTabFragment;
import com.teltetro.share.FriendZoneShare;
import com.teltetro.uitls.BUtilities;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import sm.xue.R;
import sm.xue.model.LocalUserInfo;

public class RecommendFragment extends BTabFragment implements View.OnClickListener, IWXAPIEventHandler {

    View view;
    private TextView infoTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recommend, container, false);
        initView();
        return view;
    }

    private void initView() {
        findViewById();
        setupInfoTV();
    }

    private void setupInfoTV() {
        // Styles characters 0 to 2 of the share heading with 3.0F and the green text color; the
        // text after them stays plain.
        SpannableString str1 = BUtilities.getSpanString(getString(R.string.share), 0, 2, 3.0F, false, getResources().getColor(R.color.green_text), 0);
        // append adds to whatever text the layout already holds, so the pieces appear in call
        // order.
        infoTV.append(str1);
        infoTV.append("\n");
        infoTV.append(getString(R.string.share_to_friend));
        infoTV.append("\n");
        infoTV.append("\n");
        infoTV.append("\n");
        // The spaces widen the styled span past the digits; for example 12 becomes " 12 ", and the
        // span then covers all four characters.
        String recommendnum = " " + LocalUserInfo.getInstance().getUserRecommendnum() + " ";
        // Unlike the heading, this span runs over the whole string and is given both green and
        // white colors.
        SpannableString str2 = BUtilities.getSpanString(recommendnum, 0, recommendnum.length(), 2.0F, false, getResources().getColor(R.color.green_text), getResources().getColor(R.color.white));
        infoTV.append(str2);
        infoTV.append("\n");
        infoTV.append("\n");
        infoTV.append(getString(R.string.share_to_friend_info));
    }

    private void findViewById() {
        infoTV = (TextView) view.findViewById(R.id.info_textview);
        // Only the two share targets get listeners; infoTV is display only.
        view.findViewById(R.id.weixin_textview).setOnClickListener(this);
        view.findViewById(R.id.friend_zone_textview).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.weixin_textview:
                FriendZoneShare friendZoneShare = new FriendZoneShare(getActivity(), getActivity().getIntent(), this);
                // This target fills the description with the referral number and leaves the title
                // empty; the other target does the reverse. They also pass 1 and 0 to
                // sendUrlLinkReq.
                friendZoneShare.setInformation("", "在学点什么使用我的优惠码" + LocalUserInfo.getInstance().getUserRecommendnum() + "进行充值，你和我都将获得20元充值奖励，可以用来抵扣任意课程学费", "http://www.app.example");
                friendZoneShare.sendUrlLinkReq(1);
                break;
            case R.id.friend_zone_textview:
                FriendZoneShare friendZoneShare11 = new FriendZoneShare(getActivity(), getActivity().getIntent(), this);
                friendZoneShare11.setInformation("您在学点什么报名课程将享受优惠", "", "http://www.app.example");
                friendZoneShare11.sendUrlLinkReq(0);
                break;
        }
    }

    @Override
    public void onReq(BaseReq arg0) {
        Log.e("", "BaseReq 2 : " + arg0);
    }

    @Override
    public void onResp(BaseResp arg0) {
        Log.e("", "BaseResp 2 : " + arg0);
    }
}
