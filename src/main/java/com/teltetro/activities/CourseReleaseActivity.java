/*
 * Runs a course-release wizard of four step fragments sharing one container, with a row of
 * indicator views that highlights the current step. Its state is currentStep, courseid, isUpdate
 * and isEditEmptyOnly, taken from saved state if present, otherwise from intent extras, and saved
 * again in onSaveInstanceState. The step fragments, the title's back image and the system back key
 * send GOTO_NEXT, GOTO_PRE or GOTO_FINISH to onFragmentMessage. That method moves currentStep and
 * then calls updateStepIndicator and updateFrament. Each fragment is created on its first visit
 * and afterwards detached and reattached, getting onUpdate on reattach.
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.teltetro.activities.fragments.FragmentCourseReleaseStep1;
import com.teltetro.activities.fragments.FragmentCourseReleaseStep2;
import com.teltetro.activities.fragments.FragmentCourseReleaseStep3;
import com.teltetro.activities.fragments.FragmentCourseReleaseStep4;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.BCommonTitle;

import sm.xue.R;

public class CourseReleaseActivity extends BaseActivity implements
		View.OnClickListener, IFragmentHost {
	
	/**
	 * Message codes that onFragmentMessage accepts as its what argument.
	 */
	public static final int GOTO_PRE = 1;
	public static final int GOTO_NEXT = 2;
	public static final int GOTO_FINISH = 3;
	
	/**
	 * Each step fragment is created at most once per activity instance and then toggled by detach
	 * and attach instead of being replaced.
	 */
	FragmentCourseReleaseStep1 fragment1;
	FragmentCourseReleaseStep2 fragment2;
	FragmentCourseReleaseStep3 fragment3;
	FragmentCourseReleaseStep4 fragment4;
	
	/**
	 * The wizard uses steps 1 to 4; updateFrament also maps 0 to the first fragment and 5 to the
	 * last.
	 */
	int currentStep = 1;
	int courseid;
	boolean isUpdate;
	/**
	 * When true, leaving step 2 in either direction finishes the activity instead of moving to
	 * step 1 or 3.
	 */
	boolean isEditEmptyOnly;
	
	ViewGroup indicatorContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_release);
		BCommonTitle commonTitle = (BCommonTitle) findViewById(R.id.activity_course_release_title);
		commonTitle.setLeftImgCallback(this);
		indicatorContainer = (ViewGroup) findViewById(R.id.activity_course_release_step_indicator_container);
		Bundle arguments;
		// Saved state takes priority over intent extras; missing keys read as false or 0.
		if (savedInstanceState == null)
			arguments = getIntent().getExtras();
		else
			arguments = savedInstanceState;
		if (arguments != null) {
			isUpdate = arguments.getBoolean("isUpdate");
			// A missing currentStep reads as 0. updateFrament shows step 1 for 0, but
			// updateStepIndicator then computes index -1 and highlights no child.
			currentStep = arguments.getInt("currentStep");
			courseid = arguments.getInt("courseid");
			isEditEmptyOnly = arguments.getBoolean("isEditEmptyOnly");
		}
		// The first fragment gets a fresh bundle holding only isUpdate, courseid and
		// isEditEmptyOnly, without currentStep.
		arguments = new Bundle();
		arguments.putBoolean("isUpdate", isUpdate);
		arguments.putInt("courseid", courseid);
		arguments.putBoolean("isEditEmptyOnly", isEditEmptyOnly);
		updateStepIndicator(currentStep);
		updateFrament(currentStep, arguments);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isUpdate", isUpdate);
		outState.putInt("currentStep", currentStep);
		outState.putInt("courseid", courseid);
		outState.putBoolean("isEditEmptyOnly", isEditEmptyOnly);
	}
	
	@Override
	public void onClick(View v) {
		System.out.print("onClick出现了");
		// The title's left image behaves like the back key: both send GOTO_PRE carrying isUpdate
		// and courseid.
		if (v.getId() == R.id.common_title_left_img) {
			Bundle message = new Bundle();
			message.putBoolean("isUpdate", isUpdate);
			message.putInt("courseid", courseid);
			onFragmentMessage(GOTO_PRE, message);
		}

	}

	@Override
	public void onBackPressed() {
		System.out.print("onBackPressed出现了");
		Bundle message = new Bundle();
		message.putBoolean("isUpdate", isUpdate);
		message.putInt("courseid", courseid);
		onFragmentMessage(GOTO_PRE, message);
	}

	/**
	 * Maps a step to a child index and clamps it to the last child. With 4 children, step 2
	 * highlights index 1, and steps 4 and 5 both highlight index 3.
	 */
	private void updateStepIndicator(final int step) {
		int childSize = indicatorContainer.getChildCount();
		int fixedStep;
		if(childSize <=step){
			fixedStep = childSize-1;
		}else{
			fixedStep = step-1;
		}
		for (int index = 0; index < childSize; index++) {
			if (index == fixedStep) {
				indicatorContainer.getChildAt(index).setBackgroundResource(
						R.color.b_green);
			} else {
				// Resource 0 clears the background of every child except the highlighted one.
				indicatorContainer.getChildAt(index).setBackgroundResource(0);
			}

		}
	}

	@Override
	public void onFragmentMessage(int what, Object data) {
		Bundle message = null;
		// Any data that is not a Bundle is treated as no message, so courseid stays unchanged and
		// the fragment gets null arguments.
		if (data instanceof Bundle)
			message = (Bundle) data;
		if (what == GOTO_NEXT) {
			// Only the move from step 1 to step 2 takes courseid from the message, for example the
			// id the first step produced.
			if (currentStep <= 1) {
				currentStep = 2;
				if (message != null)
					courseid = message.getInt("courseid");
			} else if (currentStep == 2) {
				if(isEditEmptyOnly){
					finish();
					return;
				}
				currentStep = 3;
			} else if (currentStep == 3) {
				// At step 4 or later, GOTO_NEXT leaves currentStep unchanged. updateFrament then
				// finds fragment4 already attached and changes nothing.
				currentStep = 4;
			} 
			updateStepIndicator(currentStep);
			updateFrament(currentStep, message);
		} else if (what == GOTO_PRE) {
			// Going back from step 1 or lower finishes the activity, so no fragment swap happens.
			if (currentStep <= 1) {
				this.finish();
			} else {
				if (currentStep == 2) {
					if(isEditEmptyOnly){
						finish();
						return;
					}
					currentStep = 1;
				} else if (currentStep == 3) {
					currentStep = 2;
				} else if (currentStep == 4) {
					currentStep = 3;
				}else if (currentStep == 5) {
					// Step 5 goes back to step 3, the same as step 4 does.
					currentStep = 3;
				}
				// A fragment revisited by going back receives isUpdate set to true; with no Bundle
				// message, onUpdate gets null.
				if (message != null) 
					message.putBoolean("isUpdate", true);
				updateStepIndicator(currentStep);
				updateFrament(currentStep, message);

			}
		}else if(what==GOTO_FINISH){
			this.finish();
		}
	}

	/**
	 * Each case detaches every other fragment that is still attached. It then adds the target on
	 * its first use, with the arguments set through setArguments, or reattaches it and calls
	 * onUpdate if it was detached. A target that is already attached gets no onUpdate. onUpdate
	 * runs before the transaction is committed.
	 */
	private void updateFrament(int step, Bundle arguments) {
		switch (step) {
		// Step 0 falls through to the first step's fragment.
		case 0:
		case 1:
			FragmentManager fragmentManager1 = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
			if (fragment2 != null && !fragment2.isDetached())
				fragmentTransaction1.detach(fragment2);
			if (fragment3 != null && !fragment3.isDetached())
				fragmentTransaction1.detach(fragment3);
			if (fragment4 != null && (!fragment4.isDetached()))
				fragmentTransaction1.detach(fragment4);
			if (fragment1 == null) {
				fragment1 = new FragmentCourseReleaseStep1();
				fragment1.setArguments(arguments);
				fragmentTransaction1.add(
						R.id.activity_course_release_container, fragment1);

			} else {
				if (fragment1.isDetached()) {
					fragmentTransaction1.attach(fragment1);
					fragment1.onUpdate(arguments);
				}
			}
			fragmentTransaction1.commit();
			break;
		case 2:
			FragmentManager fragmentManager2 = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
			if (fragment1 != null && !fragment1.isDetached())
				fragmentTransaction2.detach(fragment1);
			if (fragment3 != null && !fragment3.isDetached())
				fragmentTransaction2.detach(fragment3);
			if (fragment4 != null && !fragment4.isDetached())
				fragmentTransaction2.detach(fragment4);

			if (fragment2 == null) {
				fragment2 = new FragmentCourseReleaseStep2();
				fragment2.setArguments(arguments);
				fragmentTransaction2.add(
						R.id.activity_course_release_container, fragment2);
			} else {
				if (fragment2.isDetached()){
					fragmentTransaction2.attach(fragment2);
					fragment2.onUpdate(arguments);
				}
			}
			fragmentTransaction2.commit();
			break;
		case 3:
			FragmentManager fragmentManager3 = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
			if (fragment1 != null && !fragment1.isDetached())
				fragmentTransaction3.detach(fragment1);
			if (fragment2 != null && !fragment2.isDetached())
				fragmentTransaction3.detach(fragment2);
			if (fragment4 != null && !(fragment4.isDetached()))
				fragmentTransaction3.detach(fragment4);
			if (fragment3 == null) {
				fragment3 = new FragmentCourseReleaseStep3();
				fragment3.setArguments(arguments);
				fragmentTransaction3.add(
						R.id.activity_course_release_container, fragment3);

			} else {
				if (fragment3.isDetached()) {
					fragmentTransaction3.attach(fragment3);
					fragment3.onUpdate(arguments);
				}

			}
			fragmentTransaction3.commit();
			break;
		case 4:
		// Step 5 shows the same fragment as step 4.
		case 5:
			FragmentManager fragmentManager4 = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
			if (fragment1 != null && !fragment1.isDetached())
				fragmentTransaction4.detach(fragment1);
			if (fragment2 != null && !fragment2.isDetached())
				fragmentTransaction4.detach(fragment2);
			if (fragment3 != null && !(fragment3.isDetached()))
				fragmentTransaction4.detach(fragment3);
			if (fragment4 == null) {
				fragment4 = new FragmentCourseReleaseStep4();
				fragment4.setArguments(arguments);
				fragmentTransaction4.add(
						R.id.activity_course_release_container, fragment4);

			} else {
				if (fragment4.isDetached()) {
					fragmentTransaction4.attach(fragment4);
					fragment4.onUpdate(arguments);
				}
			}
			fragmentTransaction4.commit();
			break;
		}
	}
}
