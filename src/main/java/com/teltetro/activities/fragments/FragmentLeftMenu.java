/*
 * Side menu with a user header and two item groups, learn and teach; only the group matching mode
 * stays attached to itemsContainer. Item clicks go to the host as numbered messages through
 * onFragmentMessage. Switching mode re-attaches both groups and slides one in while the other
 * slides out, and onAnimationEnd then detaches the hidden one. While the switch runs, the cold
 * flag, which the slide-in animation's listener sets and clears, makes further switch clicks do
 * nothing. onResume refreshes the header from the logged-in user.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teltetro.common.BUser;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.BTabFragment;
import com.teltetro.uitls.BLog;
import com.teltetro.volley.TelteTroRequestManager;

import sm.xue.R;

public class FragmentLeftMenu extends BTabFragment implements View.OnClickListener,
		Animation.AnimationListener {
	final static String TAG="FragmentLeftMenu";
	IFragmentHost fragmentHost;
	
	int mode;//0: learn items shown  1: teach items shown
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is preferred over the arguments, so a recreated menu keeps the mode the user
		// last switched to.
		Bundle bundle = savedInstanceState!=null?savedInstanceState:getArguments();
		if(bundle!=null){
			mode = bundle.getInt("mode");
		}
		
		slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
		slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_top);
		// Fill-after keeps each view at its final animated position instead of snapping back when
		// the animation ends.
		slideIn.setFillEnabled(true);
		slideIn.setFillAfter(true);
		slideOut.setFillEnabled(true);
		slideOut.setFillAfter(true);
		// Only slideIn reports to this listener; both slides start together, so its start and end
		// mark the whole switch.
		slideIn.setAnimationListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("mode", mode);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof IFragmentHost){
			fragmentHost = (IFragmentHost) activity;
		}else{
			BLog.e(TAG, "fragment host is not IFragmentHost");
		}
	}
	//ui
	ImageView imgPortrait;
	TextView txtUsername;
	ViewGroup iconContainer;
	ViewGroup itemsContainer;
	ViewGroup teachSomethingContainer;
	ViewGroup learnSomethingContainer;
	TextView txtChangeMode;
	View menu_title;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_menu_left, container, false);
		imgPortrait = (ImageView) view.findViewById(R.id.fragment_menu_left_user_portrait);
		txtUsername = (TextView) view.findViewById(R.id.fragment_menu_left_user_name);
		iconContainer = (ViewGroup) view.findViewById(R.id.fragment_menu_left_user_icons);
		itemsContainer = (ViewGroup) view.findViewById(R.id.fragment_menu_left_items_container);
		teachSomethingContainer = (ViewGroup) view.findViewById(R.id.fragment_menu_left_teach_something_container);
		learnSomethingContainer = (ViewGroup) view.findViewById(R.id.fragment_menu_left_learn_something_container);
		
		txtChangeMode = (TextView) view.findViewById(R.id.fragment_menu_left_change_mode);
		txtChangeMode.setOnClickListener(this);
		
		teachSomethingContainer.setOnClickListener(this);
		learnSomethingContainer.setOnClickListener(this);
		
		imgPortrait.setOnClickListener(this);
		txtUsername.setOnClickListener(this);
		menu_title=view.findViewById(R.id.fragment_menu_left_title);
		menu_title.setOnClickListener(this);

		view.findViewById(R.id.fragment_menu_left_teach_something_course_add).setOnClickListener(this);
		view.findViewById(R.id.fragment_menu_left_teach_something_course_teaching).setOnClickListener(this);
		view.findViewById(R.id.fragment_menu_left_teach_something_course_help).setOnClickListener(this);
		
		view.findViewById(R.id.fragment_menu_left_learn_something_search).setOnClickListener(this);
		view.findViewById(R.id.fragment_menu_left_learn_something_course_hot).setOnClickListener(this);
		view.findViewById(R.id.fragment_menu_left_learn_something_course_learning).setOnClickListener(this);
		view.findViewById(R.id.fragment_menu_left_learn_something_course_favorite).setOnClickListener(this);
		view.findViewById(R.id.fragment_menu_left_learn_something_help).setOnClickListener(this);
		view.findViewById(R.id.fragment_menu_left_user_icon3).setOnClickListener(this);
		
		// The group that does not match mode is detached, and the switch label names the other
		// mode.
		if(mode==0){
			itemsContainer.removeView(teachSomethingContainer);
			txtChangeMode.setText(R.string.teach_something);
		}else{
			itemsContainer.removeView(learnSomethingContainer);
			txtChangeMode.setText(R.string.learn_something);
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(BUser.isLogined()){
			// An empty photo path shows the bundled default portrait; otherwise the image is
			// loaded asynchronously and set when it arrives.
			String portraitUrl=BUser.getUser().getString("userphoto");
			if(TextUtils.isEmpty(portraitUrl)){
				imgPortrait.setImageResource(R.drawable.portrait);
			}else{
				TelteTroRequestManager.getInstance().getImage("http://img.teachapp.example/" +portraitUrl,
						new ImageLoader.ImageListener() {
							@Override
							public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
								// Volley's ImageLoader can call back first with no bitmap while
								// the download is pending, so only a real bitmap replaces the
								// current image; errors leave it unchanged.
								if(response.getBitmap()!=null){
									imgPortrait.setImageBitmap(response.getBitmap());
								}
							}
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
			}
			txtUsername.setText(BUser.getUser().getUsername());
			iconContainer.setVisibility(View.VISIBLE);
		}else{
			// When logged out, the name field shows a fixed label and the icon row is hidden;
			// clicking the label still sends message 1.
			txtUsername.setText("登录 | 注册");
			iconContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		fragmentHost = null;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every action, including the mode switch, is skipped while no host is attached.
		if(fragmentHost!=null){
			if(id==R.id.fragment_menu_left_user_portrait||id==R.id.fragment_menu_left_user_name||id==R.id.fragment_menu_left_title){
				fragmentHost.onFragmentMessage(1, null);
			}else if(id==R.id.fragment_menu_left_teach_something_course_add){//老师模式
				fragmentHost.onFragmentMessage(11, null);
			}else if(id==R.id.fragment_menu_left_teach_something_course_teaching){//老师模式
				fragmentHost.onFragmentMessage(12, null);
			}else if(id==R.id.fragment_menu_left_teach_something_course_help){//老师模式
				fragmentHost.onFragmentMessage(13, null);
			}else if(id==R.id.fragment_menu_left_change_mode){
				// A switch requested while slideIn is running is ignored, which keeps the mode
				// from flipping again before onAnimationEnd has detached a group.
				if(cold){
					return;
				}
				// The hidden group was detached, and a null parent identifies it; it is
				// re-attached here because both groups must be attached for both to animate.
				if(learnSomethingContainer.getParent()==null){
					itemsContainer.addView(learnSomethingContainer);
				}
				if(teachSomethingContainer.getParent()==null){
					itemsContainer.addView(teachSomethingContainer);
				}
				// Example: mode 0 becomes 1, teach slides in and learn slides out; onAnimationEnd
				// then sees mode 1, detaches learn and brings teach to the front.
				if(mode==0){
					mode = 1;
					txtChangeMode.setText(R.string.learn_something);
					teachSomethingContainer.startAnimation(slideIn);
					learnSomethingContainer.startAnimation(slideOut);
				}else{
					mode = 0;
					txtChangeMode.setText(R.string.teach_something);
					teachSomethingContainer.startAnimation(slideOut);
					learnSomethingContainer.startAnimation(slideIn);
				}
			}else if(id==R.id.fragment_menu_left_learn_something_search){//学生模式
				fragmentHost.onFragmentMessage(21, null);
			}else if(id==R.id.fragment_menu_left_learn_something_course_hot){//学生模式
				fragmentHost.onFragmentMessage(22, null);
			}else if(id==R.id.fragment_menu_left_learn_something_course_learning){//学生模式
				fragmentHost.onFragmentMessage(23, null);
			}else if(id==R.id.fragment_menu_left_learn_something_course_favorite){//学生模式
				fragmentHost.onFragmentMessage(24, null);
			}else if(id==R.id.fragment_menu_left_learn_something_help){//学生模式
				fragmentHost.onFragmentMessage(25, null);
			}else if(id==R.id.fragment_menu_left_user_icon3){
				fragmentHost.onFragmentMessage(33, null);
			}
		}
	}
	
	//用于判断动画是否开始
	boolean cold;
	Animation slideIn;
	Animation slideOut;
	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs only for slideIn and reads the mode already flipped in onClick, so the group
		// removed is the one that slid out.
		if(mode==0){
			itemsContainer.removeView(teachSomethingContainer);
			learnSomethingContainer.bringToFront();
		}else{
			itemsContainer.removeView(learnSomethingContainer);
			teachSomethingContainer.bringToFront();
		}
		
		// Clearing the flag lets the next switch click through.
		cold = false;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		cold = true;
	}

}
