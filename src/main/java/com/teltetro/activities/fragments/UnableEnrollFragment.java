/*
 * Full-screen dialog shown when a course can't be enrolled in the usual way, with its text chosen
 * from the arguments. onCreateView tests the "isShow" flag first, then "showRaisePrice", and
 * otherwise picks a message from the "isapplydes" string. Only the first case shows the continue
 * link. That link runs doSign, which opens payment confirmation for the "syllabusid" argument when
 * a user is logged in, or the login screen otherwise. The close image dismisses the dialog.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltetro.activities.LoginActivity;
import com.teltetro.activities.PayConfirmationFirstActivity;
import com.teltetro.common.BUser;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.dialogs.BaseDialogFragment;
import com.umeng.analytics.MobclickAgent;

import sm.xue.R;

public class UnableEnrollFragment extends BaseDialogFragment implements View.OnClickListener {

    ImageView closeIV;
    TextView goOnBtn;
    IFragmentHost fragmentHost;

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	if (activity instanceof IFragmentHost) {
	    fragmentHost = (IFragmentHost) activity;
	}
    }

    @Override
    public void onDetach() {
	super.onDetach();
	fragmentHost = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Drops the dialog title; theme 0 keeps the style's default theme.
	setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
	super.onActivityCreated(arg0);
	// The dialog already exists here, so its window can be sized to fill the screen and given the
	// R.color.t background.
	Window window = getDialog().getWindow();
	window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	window.setBackgroundDrawableResource(R.color.t);
    }

    /**
     * The body is empty and super is not called, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_unable_enroll, container, false);
	txtTitle = (TextView) view.findViewById(R.id.unable_enroll_title_txt);
	txtDescription = (TextView) view.findViewById(R.id.unable_enroll_description_txt);
	closeIV = (ImageView) view.findViewById(R.id.unable_enroll_close_imageview);
	goOnBtn = (TextView) view.findViewById(R.id.unable_enroll_goOnSign);
	Bundle args = getArguments();
	// getInt returns 0 for a missing key, so an absent flag falls through to the next test; isShow
	// wins when both flags are 1.
	if ((args != null) && (args.getInt("isShow") == 1)) {//报名不足3小时,可继续报名
	    goOnBtn.setVisibility(View.VISIBLE);
	    txtTitle.setText("报名确认");
	    txtDescription.append("当前时间距开课时间不足3小时，建议与老师联系后\n确认是否继续报名");
	    // setFlags replaces the paint's flags rather than adding to them, so only underline stays
	    // set.
	    goOnBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	    goOnBtn.setOnClickListener(this);
	} else if ((args != null) && (args.getInt("showRaisePrice") == 1)) {
	    txtTitle.setVisibility(View.GONE);
	    txtDescription.append("什么是众筹价格体系?\n" +
		    "答:这是一种全新的学费体系，当达到最低开课人数以后，每新增一人报名，" +
		    "将向每一位报名学生返还相同金额的返现到钱包。报名学生越多，返现越多，" +
		    "每位学生的学费就越低。\n\n我报名以后，如没有达到最低开课人数怎么办？\n" +
		    "答:如在开课前12小时未达到最低开课人数，我们将关闭课程，并自动退还学费到用户钱包。" +
		    " \n\n每位学生获得的返现金额是否相同？最终付出的学费是否相同？ \n" +
		    "答:是的，每位学生获得的返现金额是相同的，最终付出的学费也是相同的。\n\n" +
		    "返现和退还的学费可否提现？\n" +
		    "答:可以在钱包内通过支付宝提现（红包和优惠券不能提现）");
	    goOnBtn.setVisibility(View.GONE);
	} else {
	    // A missing bundle or key gives null; the literal is the receiver of equals, so null
	    // reaches the last message.
	    String des = (args != null) ? args.getString("isapplydes") : null;
	    if ("时间未定".equals(des)) {
		txtDescription.append(getString(R.string.unable_enroll_info));
	    } else if ("课程结束".equals(des)) {
		txtDescription.append("已结束的课程无法报名！");
	    } else {
		txtDescription.append("该课程报名人数已达上限\n无法继续报名");
	    }
	    goOnBtn.setVisibility(View.GONE);
	}
	closeIV.setOnClickListener(this);
	return view;
    }

    /**
     * Declared below onCreateView but assigned in it, so both are set before any click arrives.
     */
    TextView txtDescription, txtTitle;

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.unable_enroll_goOnSign:
		doSign();
		break;
	    case R.id.unable_enroll_close_imageview:
		dismiss();
		break;
	    default:
		break;
	}
    }

    public void doSign() {
	// Both branches log the same analytics event; only the activity started differs.
	if (BUser.isLogined()) {
	    Intent intent = new Intent(getActivity(), PayConfirmationFirstActivity.class);
	    // getInt returns 0 when syllabusid is missing.
	    intent.putExtra("syllabusid", getArguments().getInt("syllabusid"));
	    MobclickAgent.onEvent(getActivity(), "131425");
	    startActivity(intent);
	} else {
	    Intent intent = new Intent(getActivity(), LoginActivity.class);
	    startActivity(intent);
	    MobclickAgent.onEvent(getActivity(), "131425");
	}
    }
}
