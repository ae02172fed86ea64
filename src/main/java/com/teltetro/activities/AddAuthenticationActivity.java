/*
 * Lets a user submit identity, degree, Weibo and certificate verification for the account. On
 * creation it fetches the user's existing verification records, which feed the spinner adapter and
 * an AuthModel that sets the submit button's text, background and enabled state. Picking a spinner
 * item posts the item's type through a handler, which swaps in the matching fragment and refreshes
 * the button. Images are picked from the gallery, cropped into a local file and uploaded, and the
 * returned image info goes to the fragment for the current type. Pressing the button checks that
 * fragment's name and images, posts them as attestation JSON, then fetches the records again.
 */
package com.teltetro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.activities.fragments.AuthDegreeFragment;
import com.teltetro.activities.fragments.AuthIDFragment;
import com.teltetro.activities.fragments.AuthWeiboFragment;
import com.teltetro.adapters.AuthTypeAdapter;
import com.teltetro.bean.AuthTypeBean;
import com.teltetro.bean.AuthTypeItemBean;
import com.teltetro.bean.ImageInfoBean;
import com.teltetro.controls.BCommonTitle;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.model.AuthModel;
import com.teltetro.model.UploadImageModel;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroMultipartRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

public class AddAuthenticationActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	BCommonTitle bCommonTitle;
	FrameLayout  contentLayout;
	Spinner spinner;
	
	/**
	 * One fragment instance per type is created up front and reused, so switching back shows the
	 * same object with whatever it already holds; degree and certificate use two separate
	 * instances of the same class.
	 */
	AuthIDFragment authIDFragment = new AuthIDFragment();
	AuthWeiboFragment authWeiboFragment = new AuthWeiboFragment();
	AuthDegreeFragment authDegreeFragment = new AuthDegreeFragment();
	AuthDegreeFragment authAwardFragment = new AuthDegreeFragment();
	private AuthTypeAdapter adapter;
	private AuthModel authModel;
	
	/**
	 * The fragment currently committed to the content layout; it stays null until the first
	 * spinner selection is handled.
	 */
	Fragment  fragment;
	
	/**
	 * Type codes returned by the adapter and carried as the handler message's what; the same codes
	 * are sent as each attestation's type.
	 */
	public static final int TYPE_AUTH_ID = 1; 
	private static final int TYPE_AUTH_DEGREE = 2; 
	private static final int TYPE_AUTH_WEIBO  = 3; 
	private static final int TYPE_AUTH_AWARD  = 4; 
	
	/**
	 * Changed only when replaceFragment commits, and read by the button click and the upload
	 * callback to pick the target fragment.
	 */
	private int type = TYPE_AUTH_ID; // 1:认证身份 2:认证学历 3:微博绑定 4:证书及奖状 默认认证身份
	private Button authRelationBT;
	
	/**
	 * Replaced as a whole by each successful info response rather than modified in place; it
	 * starts empty.
	 */
	public  ArrayList<AuthTypeItemBean> authList = new ArrayList<AuthTypeItemBean>();
	/**
	 * Index 0 is blank so that indexes 1 to 4 line up with the type codes.
	 */
	public  String[] name = new String[]{"","身份证","学历","微博","证书及奖状"};

	TelteTroJSONRequest getUserAuthInfoRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_authentication);

		// initView must run first because the info callback writes into the adapter it creates and
		// the button it finds.
		initView();

		getUserInfoAuth();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_img:// 返回键
			finish();
			break;
		case R.id.auth_relation_button: //认证关联
			Log.e("", "button true : type = " + type);
			if(type == TYPE_AUTH_ID){
				// Identity verification needs exactly two images; any other count, fewer or more,
				// only shows the prompt.
				if(authIDFragment.getImgArray().size() == 2) {
					setUserAttestation(type,authIDFragment.getImgArray());
				}else{
					BUtilities.showToast(AddAuthenticationActivity.this, "请上传身份证正反面照片");
				}
				
			}else if (type == TYPE_AUTH_DEGREE){
				// Degree and certificate need a non-blank name and exactly one image; the name is
				// checked first, so a blank name is reported even when the image is present.
				if (authDegreeFragment.getName().toString().trim().length() == 0) {
					BUtilities.showToast(AddAuthenticationActivity.this, "请输入学历名称");
				}else if (authDegreeFragment.getImgArray().size() == 1) {
					setUserAttestation(type,authDegreeFragment.getImgArray());
				} else {
					BUtilities.showToast(AddAuthenticationActivity.this, "请上传证件照片");
				}
				
			}else if (type == TYPE_AUTH_WEIBO){
				
			}else if (type == TYPE_AUTH_AWARD){
				if (authAwardFragment.getName().toString().trim().length() == 0) {
					BUtilities.showToast(AddAuthenticationActivity.this, "请输入学历名称");
				}else if (authAwardFragment.getImgArray().size() == 1) {
					setUserAttestation(type,authAwardFragment.getImgArray());
				} else {
					BUtilities.showToast(AddAuthenticationActivity.this, "请上传证件照片");
				}
			}
			break;

		default:
			break;
		}

	}

	// 用户认证之后，提交认证信息到服务器
	private void setUserAttestation(int type,SparseArray<ImageInfoBean> list) {
		try {
			BUtilities.showProgressDialog(this, "");

			TelteTroJSONRequest setUserAttestationRequest = new TelteTroJSONRequest(
					Request.Method.POST,
					"http://www.lessons.example/IUserCenterServlet",
					setUserAttestationCallback, setUserAttestationErrorCallback);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "setUserAttestation");
			JSONArray attestationArr = new JSONArray();
			// Reads entries by key i, so it expects the fragment to store its images under keys 0
			// to size-1. Each image becomes one object with the same type and three photo URLs,
			// built by prefixing the image host to the stored paths.
			for (int i = 0; i < list.size(); i++) {
				JSONObject json = new JSONObject();
				ImageInfoBean info = list.get(i);
				json.put("type", type);
				json.put("name", info.name);
				json.put("smallphoto", "http://img.lessons.example/" + info.minPath);
				json.put("middlephoto", "http://img.lessons.example/" + info.midPath);
				json.put("bigphoto", "http://img.lessons.example/" + info.maxPath);
				attestationArr.put(json);
				Log.e("", "servicestr"
						+ "-----> json : " + json.toString());
			}
			// The server receives {"attestation":[...]} in the servicestr form field, next to
			// method=setUserAttestation.
			JSONObject json = new JSONObject();
			json.put("attestation", attestationArr);
			params.put("servicestr", json.toString());
			Log.e("", "servicestr" + "-----> : " + json.toString());
			setUserAttestationRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue()
					.add(setUserAttestationRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Response.Listener<JSONObject> setUserAttestationCallback = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.e("", "setUserAttestationCallback response : " + response
					);
			BUtilities.dissmissDialog();
			BToast.toast(response.optString("description"));
			// Fetching again after a submission rebuilds authList, the model and the button, so
			// the button reflects whatever status the server now reports.
			getUserInfoAuth();
		}
	};

	Response.ErrorListener setUserAttestationErrorCallback = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BToast.toast(error.toString());
			BUtilities.dissmissDialog();
		}
	};

	// 获取用户认证信息
	private void getUserInfoAuth() {
		// Both callbacks dismiss this dialog, whatever the response code.
		BUtilities.showProgressDialog(this, "");
		TelteTroJSONRequest getUserAuthInfoRequest = new TelteTroJSONRequest(
				Request.Method.POST, "http://www.lessons.example/IUserCenterServlet",
				getUserAuthInfoCallback, getUserAuthInfoErrorCallback);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "toUserAttestation");
		getUserAuthInfoRequest.setParams(params);
		Log.e("", "url : http://www.lessons.example/IUserCenterServlet");
		Log.e("", "params : " + params);
		TelteTroRequestManager.getInstance().getRequestQueue()
				.add(getUserAuthInfoRequest);
	}

	Response.Listener<JSONObject> getUserAuthInfoCallback = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Only a success code replaces the list and model; on any other code the old state is
			// kept, and authModel stays null if it was never loaded.
			if ("success".equals(response.optString("code"))) {
				Log.e("", "getUserAuthInfoCallback :" + response);
				authList = new AuthTypeBean().getAuthList(response);
				adapter.setList(authList);
				authModel = new AuthModel(authList);
				// Uses the type already shown, so the button matches the current fragment.
				setupAuthRelationBT(type);
			}
			BUtilities.dissmissDialog();
		}
	};

	Response.ErrorListener getUserAuthInfoErrorCallback = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BToast.toast(error.toString());
			BUtilities.dissmissDialog();
		}
	};
	
	private void initView() {
		findViewById();
		setupSpinner();
	}

	private void findViewById() {
		bCommonTitle = (BCommonTitle) findViewById(R.id.b_common_title);
		bCommonTitle.setTitle(getString(R.string.authentication));
		bCommonTitle.setLeftImgCallback(this);
		contentLayout = (FrameLayout) findViewById(R.id.content_layout);
		spinner       = (Spinner)      findViewById(R.id.auth_spinner);
		authRelationBT= (Button)       findViewById(R.id.auth_relation_button);
		authRelationBT.setOnClickListener(this);
	}
	
	/**
	 * 初始化spinner
	 */
	private void setupSpinner() {
		adapter = new AuthTypeAdapter(this, authList);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
	}

	/**
	 * Created during construction on the main thread, so its messages are handled on the main
	 * looper after the spinner callback returns.
	 */
	private final AuthHandler authHandler = new AuthHandler(this);
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// The adapter maps the position to a type code; sending it through the handler runs the
		// fragment swap as a later message instead of inside the selection callback.
		authHandler.sendEmptyMessage(adapter.getItemType(pos));
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	private void replaceFragment(int authType) {
		
		// A branch matches only when the requested fragment is not already current; when it
		// already is, fragment is left unchanged and committed again.
		if(authType == TYPE_AUTH_ID && fragment != authIDFragment){ //如果为身份认证
			fragment = authIDFragment;
		}else if(authType == TYPE_AUTH_WEIBO && fragment != authWeiboFragment){ //如果为微博认证
			fragment = authWeiboFragment;
		}else if(authType == TYPE_AUTH_DEGREE && fragment != authDegreeFragment){ //如果为学历认证
			fragment = authDegreeFragment;
			// Degree and certificate fragments get the server record for their type as the info
			// argument, which needs authModel to be loaded; setArguments runs before the commit
			// that attaches the fragment.
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", authModel.getItem(authType));
			fragment.setArguments(bundle);
		}else if(authType == TYPE_AUTH_AWARD && fragment != authAwardFragment){ //如果为证书及奖状
			fragment = authAwardFragment;
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", authModel.getItem(authType));
			fragment.setArguments(bundle);
		}
		// Null only when no fragment has ever been chosen; type changes after the commit, so later
		// clicks and uploads target the committed fragment.
		if(fragment != null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(contentLayout.getId(),fragment);
			ft.commit();
			type = authType;
		}
	}
	
	private static class AuthHandler extends Handler{
		/**
		 * Held weakly so a queued message does not keep a finished activity alive; messages that
		 * arrive after it has been collected are dropped.
		 */
		WeakReference<AddAuthenticationActivity>  mActivity;
		public AuthHandler(AddAuthenticationActivity activity){
			mActivity = new WeakReference<AddAuthenticationActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final AddAuthenticationActivity authActivity = mActivity.get();
			if(authActivity != null){
				// Any what outside the four type codes is ignored.
				switch (msg.what) {
				case TYPE_AUTH_ID:
					authActivity.replaceFragment(TYPE_AUTH_ID);
					authActivity.setupAuthRelationBT(TYPE_AUTH_ID);
					break;
				case TYPE_AUTH_DEGREE:
					authActivity.replaceFragment(TYPE_AUTH_DEGREE);
					authActivity.setupAuthRelationBT(TYPE_AUTH_DEGREE);
					break;
				case TYPE_AUTH_WEIBO:
					authActivity.replaceFragment(TYPE_AUTH_WEIBO);
					authActivity.setupAuthRelationBT(TYPE_AUTH_WEIBO);
					break;
				case TYPE_AUTH_AWARD:
					authActivity.replaceFragment(TYPE_AUTH_AWARD);
					authActivity.setupAuthRelationBT(TYPE_AUTH_AWARD);
					break;
				}
			}
		}
		
	}
	
	public final static int  TYPE_PHOTO_ID_LEFT     = 5;
	public final static int  TYPE_PHOTO_ID_RIGHT    = 6;

	
	/**
	 * Opens a chooser for any image type; the result comes back in onActivityResult under request
	 * code 100.
	 */
	public void getPhoto(){
		 /*调用图库*/
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent intent2 = Intent.createChooser(intent, "请选择图片");
		startActivityForResult(intent2, 100);
    }
	
	/**
	 * Destination of the crop. The crop step, the upload and sendFragmentPhoto all share it, and
	 * sendFragmentPhoto hands it to the fragment along with the server's image info.
	 */
	Uri output;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored at both steps. Code 100 is the gallery pick, which starts
		// a crop into a new local file under code 101; code 101 uploads that file.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				try {
					Uri tmpOutput = data.getData();
					if(tmpOutput != null) {
						output = Uri.fromFile(new File(BUtilities.getPhotoFileName(AddAuthenticationActivity.this,true)));
						Intent intent = BUtilities.getCropIntent(tmpOutput,output,0, 0, 0, 0);
						startActivityForResult(intent, 101);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
				}
			}else if (requestCode == 101) {
				if(output != null) {
					sendRequestUpdloadImage(output);
				}
			}
		}
	}
	
	
	/**
	 * 上传认证图片
	 * @param uri
	 */
	synchronized private void sendRequestUpdloadImage(Uri uri) {
		try {
			BUtilities.showProgressDialog(AddAuthenticationActivity.this, "");
			RequestQueue queue = TelteTroRequestManager.getInstance().getRequestQueue();
			HashMap<String, File> filePart  = new HashMap<String, File>();
			// The Uri was built with Uri.fromFile in onActivityResult, so converting it through
			// java.net.URI gives back that file.
			File file = new File(URI.create(uri.toString()));
			filePart.put("file",file);
			
			JSONObject  json = new JSONObject();
			json.put("imgType", "attestation");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "uploadPic");
			params.put("servicestr", json.toString());
			// Method and servicestr travel in the URL query; the multipart request carries only
			// the file part, under the name file.
			String  url = "http://www.lessons.example/UploadVideoServlet?method=uploadPic&servicestr="+json.toString();
			TelteTroMultipartRequest uploadRequest = new TelteTroMultipartRequest(url, uploadListener, uploadErrorListener, filePart, null);
			queue.add(uploadRequest);
		} catch (Exception e) {
		}
	}
	
	Response.Listener<String> uploadListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Log.e("", "response 1 : " + response);
			try {
				JSONObject json = new JSONObject(response);
				if ("success".equals(json.optString("code"))) {
					UploadImageModel uploadImageModel = new UploadImageModel(json);
					ImageInfoBean  info = uploadImageModel.getInfo();
					// Uses the current type, so the image goes to whichever fragment is shown when
					// the response arrives.
					sendFragmentPhoto(type, info);
					Log.e("", "response 2 : " + info.maxPath);
				}
				// The raw response is shown in a toast and the dialog is dismissed whatever the
				// code; a body that is not JSON goes to the catch, which also dismisses it.
				BToast.toast("response:" + response);
				BUtilities.dissmissDialog();
			} catch (JSONException e) {
				e.printStackTrace();
				BUtilities.dissmissDialog();
			}
		}
	};

	Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BToast.toast("上传失败");
			BUtilities.dissmissDialog();
		}
	};
	
	/**
	 * 发送图片到fragment
	 * @param type
	 * @param info
	 */
	private void sendFragmentPhoto(int type, ImageInfoBean info) {
		// The type parameter hides the field, and callers pass the field. The Weibo fragment gets
		// only the local Uri; the other fragments also get the uploaded image info.
		if(type == TYPE_AUTH_ID){
			authIDFragment.addPhoto(output,info);
		}else if(type == TYPE_AUTH_DEGREE){
			authDegreeFragment.addPhoto(output,info);
		}else if(type == TYPE_AUTH_WEIBO){
			authWeiboFragment.addPhoto(output);
		}else if(type == TYPE_AUTH_AWARD){
			authAwardFragment.addPhoto(output,info);
		}
	}
	
	private void setupAuthRelationBT(int type) {
			// authModel is assigned only by a successful info response, so one must have arrived.
			// The per-type model supplies a string resource for the text, a background resource
			// and the enabled flag.
			AuthModel  model = authModel.getAuthModel(type);
			authRelationBT.setText(getString(model.titleId));
			authRelationBT.setBackgroundResource(model.color);
			authRelationBT.setEnabled(model.enable);
	}
	
	
	/**
	 * 获取特定认证状态
	 */
	public int getIsverify(int type) {
		// Delegates to the loaded AuthModel, so the same precondition applies.
		return authModel.getIsverify(type);
	}

}
