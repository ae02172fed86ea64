/*
 * Shows a course's header and teacher photo for one order and lets the user rate it and submit a
 * written assessment. On creation it reads the course and order ids from the intent and posts a
 * detail request. One shared Volley listener handles both that request and the submission, telling
 * them apart by the type stored in mType. A successful submission sets a flag that makes finish
 * return RESULT_OK to the caller; any other exit returns RESULT_CANCELED.
 */
package com.teltetro.activities;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.controls.graphy.CircleImageView;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

/**
 * 评论界面
 */
public class CommentActivity extends BaseActivity implements
		View.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener, RatingBar.OnRatingBarChangeListener {
	
	private NetworkImageView iv_title_bg = null;
	private TextView tv_title = null;
	private CircleImageView iv_head = null;
	private RatingBar ratingBar = null;
	private EditText et_input = null;
	private Button btn_submit = null;
	private TextView tv_comment = null;
	
	private String str_input = null;
	private final Paint paint = new Paint();

	private int courseid;
	private int orderBillid;
	private LoadingDialogFragment progressDialog;
	/**
	 * The one request in flight; starting another cancels it, so only the latest request's
	 * callbacks run.
	 */
	TelteTroJSONRequest currentRequest;
	HashMap<String, String> params;
	JSONObject json;
	RequestQueue queue;
	/**
	 * The last response body, kept so bindDate can read the detail fields from it.
	 */
	JSONObject response;
	private int lession;
	/**
	 * Star rating cut to an int by onRatingChanged and sent as level on submission; it stays 0
	 * until the bar is moved.
	 */
	private int level;
	
	public static final int COMMENT_TYPE_INIT    = 0;
	public static final int COMMENT_TYPE_SUBIT   = 1;
	private boolean submitFlag = false;
	
	@Override
	public void finish() {
		// submitFlag becomes true only after a successful submission response, so the back button
		// and other exits report a cancelled result.
		if(submitFlag){
			setResult(Activity.RESULT_OK);
		}else{
			setResult(Activity.RESULT_CANCELED);
		}
		super.finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt gives 0 for a missing key, and both ids stay 0 when there are no extras at
			// all.
			courseid = bundle.getInt("courseid");
			orderBillid = bundle.getInt("orderBillid");
		}
		// The views and the progress dialog must exist before sendRequest shows the dialog.
		InitView();
		sendRequest(COMMENT_TYPE_INIT);
	}
	
	private int mType;
	private void sendRequest(int type) {
		// Recorded before sending so onResponse knows which request the shared listener is
		// answering.
		mType = type;
		progressDialog.show(getSupportFragmentManager());
		if (currentRequest != null && !currentRequest.isCanceled()) {
			currentRequest.cancel();
		}
		switch (type) {
		case COMMENT_TYPE_INIT: // 获取详细课程介绍信息
			queue = TelteTroRequestManager.getInstance().getRequestQueue();
			currentRequest = new TelteTroJSONRequest(Request.Method.POST,
					"http://www.lessons.example/IQueryCourseReleaseServlet", this, this);
			params = new HashMap<String, String>();
			json = new JSONObject();
			try {
				BaiduMapPlug plug = (BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
				// Coordinates are added only when the location plugin has a fix; latitude goes to
				// nowx and longitude to nowy, both as strings.
				BDLocation loc = plug.getLocation();
				if(loc != null){
					json.put("nowx",String.valueOf(loc.getLatitude()));
					json.put("nowy",String.valueOf(loc.getLongitude()));
				}
				json.put("courseid", courseid);
				json.put("lession", lession);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			params.put("method", "toDetail");
			params.put("servicestr", json.toString());
			currentRequest.setParams(params);
			queue.add(currentRequest);
			break;
		case COMMENT_TYPE_SUBIT: //提交评论
			str_input = et_input.getText().toString();
			currentRequest = new TelteTroJSONRequest(Request.Method.POST,
					"http://www.lessons.example/IQueryCourseReleaseServlet",
					this, this);
			params = new HashMap<String, String>();
			json = new JSONObject();
			try {
				json.put("orderBillid",orderBillid);
				json.put("level",level);
				// 评论内容可以为空
				if(str_input != null || str_input.equals("")){
					json.put("assessmentContext", str_input);
				}
			} catch (Exception e) {

			}
			params.put("method", "addAssessment");
			params.put("servicestr", json.toString());
			currentRequest.setParams(params);
			Log.e("", "----->"
					+"http://www.lessons.example/IQueryCourseReleaseServlet"
					+" | "+params.toString());
			// Caching is turned off for the submission so its response always comes from the
			// server.
			currentRequest.setShouldCache(false);
			queue = TelteTroRequestManager.getInstance().getRequestQueue();
			queue.add(currentRequest);
			break;

		default:
			break;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		progressDialog.dismiss();
		BToast.toast(R.string.error_network);
	}

	@Override
	public void onResponse(JSONObject response) {
		progressDialog.dismiss();
		this.response = response;
		if ("success".equals(response.optString("code"))) {
			switch (mType) {
			case COMMENT_TYPE_INIT:
				bindDate();
				break;
			case COMMENT_TYPE_SUBIT:
				// The flag must be set before finish, which reads it to choose the result code.
				submitFlag = true;
				finish();
				BToast.toast(""+ response.optString("description"));
				break;

			default:
				break;
			}

		} else {
			// A failure from either request only shows the server's description, and the screen
			// stays open.
			BToast.toast(""+ response.optString("description"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			sendRequest(COMMENT_TYPE_SUBIT);
			break;
		case R.id.tv_comment:
			// Tapping the underlined prompt swaps it for the input field.
			et_input.setVisibility(View.VISIBLE);
			tv_comment.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void InitView() {
		progressDialog = LoadingDialogFragment.getInstance();
		iv_title_bg = (NetworkImageView) findViewById(R.id.iv_title_bg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_head = (CircleImageView) findViewById(R.id.iv_head);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(this);
		et_input = (EditText) findViewById(R.id.et_input);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_comment.setOnClickListener(this);
		// Only the paint's flags are copied to the prompt, which underlines it; the colour set
		// here is not applied.
		paint.setARGB(125, 125, 125, 125);
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_comment.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_comment.setPaintFlags(paint.getFlags());
	}

	private void bindDate() {
		ImageLoader imageLoader = TelteTroRequestManager.getInstance()
				.getImageLoader();
		// 课程标题背景
		String url = response.optString("coursephoto");
		// The bundled background shows while the image loads, on a load error, and when the course
		// has no photo path.
		iv_title_bg
				.setDefaultImageResId(R.drawable.bg);
		iv_title_bg
				.setErrorImageResId(R.drawable.bg);
		if (!TextUtils.isEmpty(url)) {
			iv_title_bg.setImageUrl("http://img.lessons.example/" + url,
					imageLoader);
		}
		// 课程标题
		tv_title.setText(""
				+ response.optString("coursetitle"));

		// 讲师头像
		String teacherPortraitUrl = response
				.optString("teacherphoto");
		// Without a teacher photo path the app icon is shown; an error while loading the remote
		// photo leaves the head image as it was.
		if (TextUtils.isEmpty(teacherPortraitUrl)) {
			iv_head.setImageResource(R.drawable.icon);
		} else {
			imageLoader.get("http://img.lessons.example/" + teacherPortraitUrl,
					new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							if (response.getBitmap() != null) {
								iv_head.setImageBitmap(response
										.getBitmap());
							}
						}
					});
		}
		
	}
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The cast truncates, so half stars are dropped: 4.5 becomes 4.
		level = (int)rating;
		
	}
}
