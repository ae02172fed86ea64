/*
 * Lets the user rate a course from one of their orders and send a written review. The static
 * startActivity helper passes the course as a Serializable extra. onCreate takes the order id from
 * it and fills the header with its photo, title, time and place. Submit first checks that a star
 * is set, then shows the progress dialog and sends order id, star count and text through
 * IQueryCourseReleaseServlet.addAssess. Both listeners dismiss the dialog, and the screen closes
 * only on a "success" reply.
 */
package com.teltetro.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.uitls.BUtilities;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.BaseActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.CourseModel;
import sm.xue.request.IQueryCourseReleaseServlet;
import sm.xue.util.Utils;

/**
 * 评论界面
 * 
 */
public class AssessActivity extends BaseActivity implements View.OnClickListener{
	private RatingBar startRB;
	private EditText contentET;
	private ImageView imgIV;
	private CourseModel course;
	private ProgressDialog pglog;
	
	private int orderid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess);
		// The intent must carry a "course" extra, as startActivity puts it, because the next line
		// reads orderid from it at once.
		course=(CourseModel) getIntent().getExtras().getSerializable("course");
		orderid=course.orderid;
		// One dialog is created here and shared by the submit path and both response listeners.
		pglog=new ProgressDialog(this);
		// Must run after course is set, since setupCourseInfo reads it.
		initView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview:
			finish();
			break;
		case R.id.submit_textview:
			// The rating is the only thing checked; an empty review text still gets sent.
			if(check()){
				Utils.showProgressDialog(pglog);
				IQueryCourseReleaseServlet.addAssess(orderid, getStartNum(), getContent(), addAssessListener, errorListener);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns false and shows a toast when the bar's progress is 0, so at least one step must be
	 * chosen before anything is sent.
	 */
	private boolean check(){
		boolean flag = true;

		if (getStartNum()==0) {
			flag = false;
			BUtilities.showToast(this, "请选择星星");
		}
		return flag;
	}
	
	/**
	 * 获取星星
	 */
	private int getStartNum(){
		// Sends the bar's integer progress, not getRating(), so 0 means nothing was picked.
		return startRB.getProgress();
	}
	
	/**
	 * 获取评论内容
	 */
	private String getContent(){
		return contentET.getText().toString();
	}
	
	private Response.Listener<JSONObject> addAssessListener=new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Dismissed before the code is checked, so the dialog also closes on failure replies;
			// the server's description is shown in either case.
			Utils.dissmissProgressDialog(pglog);
			BUtilities.showToast(AssessActivity.this,response.optString("description"));
			String code=response.optString("code");
			// Only an exact "success" code closes the screen; any other reply keeps the form
			// filled so the user can send again.
			if("success".equals(code)){
				finish();
			}
		}
	};
	
	private Response.ErrorListener errorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.dissmissProgressDialog(pglog);
			BUtilities.showToast(AssessActivity.this,"服务器异常，请稍后再试");
		}
	};
	
	private void initView() {
		findViewById();
		setupCourseInfo();
	}
	
	private void setupCourseInfo() {
		if(course!=null){
			// The stored photo value is appended to a fixed base URL.
			ImageLoader.getInstance().displayImage("http://img.example/" + course.coursePhoto, imgIV,
					AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
			((TextView) findViewById(R.id.title_textview)).setText(course.courseTitle);
			((TextView) findViewById(R.id.date_textview)).setText(course.courseDatetime);
			((TextView) findViewById(R.id.location_textview)).setText(course.courseSite + " " + course.courseDistance);
		}
	}

	/**
	 * A private no-argument overload, separate from Activity.findViewById(int); it keeps the three
	 * input views in fields and sends submit taps to onClick.
	 */
	private void findViewById() {
		startRB=((RatingBar) findViewById(R.id.start_ratingbar));
		contentET=((EditText) findViewById(R.id.content_edittext));
		imgIV=((ImageView) findViewById(R.id.img_imageview));
		((TextView) findViewById(R.id.topbar_mid_textview)).setText(R.string.assess);
		((TextView) findViewById(R.id.submit_textview)).setOnClickListener(this);
	}
	
	public static void startActivity(Context context,CourseModel course){
		Intent intent=new Intent();
		intent.setClass(context, AssessActivity.class);
		intent.putExtra("course", course);
		context.startActivity(intent);
	}
}
