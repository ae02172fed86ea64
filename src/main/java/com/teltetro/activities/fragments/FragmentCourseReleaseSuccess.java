/*
 * Full-screen translucent dialog shown after a course is released, offering two share actions, a
 * verification screen and the course detail screen. Its four values come from the arguments or the
 * saved state, and onSaveInstanceState writes them back under the same keys. Every click,
 * including one on the third share button, ends by dismissing the dialog.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltetro.activities.AddAuthenticationActivity;
import com.teltetro.activities.CourseDetailActivity;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.dialogs.BaseDialogFragment;
import com.teltetro.share.FriendZoneShare;

import sm.xue.R;

public class FragmentCourseReleaseSuccess extends BaseDialogFragment
		implements View.OnClickListener {
	IFragmentHost fragmentHost;
	FriendZoneShare friendZoneShare;
	int courseid;
	String coursedesc;
	String title;
	/**
	 * A value of 1 hides the verify button and replaces the description text; any other value
	 * keeps the layout's defaults.
	 */
	int isverify;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof IFragmentHost){
			fragmentHost=(IFragmentHost) activity;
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
		// Called before the dialog is created, so the translucent, title-less theme applies to it.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		Bundle bundle=savedInstanceState==null? getArguments(): savedInstanceState;
		if(bundle!=null){
			isverify = bundle.getInt("isverify");
			courseid=bundle.getInt("courseid");
			title = bundle.getString("title");
			coursedesc=bundle.getString("coursedesc");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("isverify", isverify);
		outState.putInt("courseid", courseid);
		outState.putString("title", title);
		outState.putString("coursedesc", coursedesc);
	}
	
	//ui
	View btnShareToWeixin;
	View btnShareToFriendCircle;
	View btnShareToWeibo;
	TextView txtTitle;
	TextView txtDescription;
	View btnGotoVerify;
	View btnClose;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_course_release_success, container, false);
		
		btnShareToWeixin = view.findViewById(R.id.fragment_course_release_success_share_to_weixin_btn);
		btnShareToFriendCircle=view.findViewById(R.id.fragment_course_release_success_share_to_fritnd_circle_btn);
		btnShareToWeibo=view.findViewById(R.id.fragment_course_release_success_share_to_weibo_btn);
		txtTitle=(TextView) view.findViewById(R.id.fragment_course_release_success_title_txt);
		txtDescription=(TextView) view.findViewById(R.id.fragment_course_release_success_description_txt);
		btnGotoVerify=view.findViewById(R.id.fragment_course_release_success_goto_verify_btn);
		btnClose=view.findViewById(R.id.fragment_course_release_success_close_btn);
		if(isverify==1){
			btnGotoVerify.setVisibility(View.GONE);
			txtDescription.setText("您的课程已经发布成功\n快去课程聊天室跟即将到来的学生们聊几句吧");
		}
		
		
		btnShareToWeixin.setOnClickListener(this);
		btnShareToFriendCircle.setOnClickListener(this);
		btnShareToWeibo.setOnClickListener(this);
		btnGotoVerify.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.fragment_course_release_success_share_to_weixin_btn){
			friendZoneShare = new FriendZoneShare(getActivity(), getActivity().getIntent(), null);
			String desc = coursedesc;
			// The description is cut to its first 33 characters; for example, a 50-character text
			// sends only characters 0 to 32.
			if(desc.length()>33)desc = desc.substring(0, 33);
			friendZoneShare.setInformation(title,desc,"http://teachapp.example/menu/courseDetail.html?lesson=0&courseid="+courseid);
			friendZoneShare.sendUrlLinkReq(1);
		}else if(id==R.id.fragment_course_release_success_share_to_fritnd_circle_btn){
			friendZoneShare = new FriendZoneShare(getActivity(), getActivity().getIntent(), null);
			// Unlike the button above, this one sends a fixed greeting with the title in quotes
			// (or with nothing in its place when title is null), an empty description, and 0
			// instead of 1 to sendUrlLinkReq.
			friendZoneShare.setInformation("HI,同学们,我发布了"+(title!=null?"'"+title+"'":"")+"课程,快来参加吧","","http://teachapp.example/menu/courseDetail.html?lesson=0&courseid="+courseid);
			friendZoneShare.sendUrlLinkReq(0);
		}else if(id==R.id.fragment_course_release_success_share_to_weibo_btn){
			// only closes the dialog
		}else if(id==R.id.fragment_course_release_success_goto_verify_btn){
			Intent addValintent=new Intent(getActivity(), AddAuthenticationActivity.class);
    		startActivity(addValintent);
		}else if(id==R.id.fragment_course_release_success_close_btn){
			Intent addValintent=new Intent(getActivity(), CourseDetailActivity.class);
			// The detail screen gets courseid and a "lession" extra of 0.
			addValintent.putExtra("courseid", courseid);
			addValintent.putExtra("lession", 0);
    		startActivity(addValintent);
		}
		// Reached after every branch, so each click closes the dialog, even when it also starts
		// another activity.
		dismiss();
	}
}
