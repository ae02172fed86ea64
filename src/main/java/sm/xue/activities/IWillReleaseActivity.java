/*
 * Collects a name, phone and introduction and submits them to the server. Clicking submit runs
 * check, which stops at the first empty field, then shows a progress dialog and sends the three
 * texts; whichever listener answers dismisses the dialog and shows a toast.
 */
package sm.xue.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.request.IUserCenterServlet;
import sm.xue.util.Utils;

/**
 * 
 * 我要发布
 * 
 */
public class IWillReleaseActivity extends BaseActivity implements View.OnClickListener {
	private EditText nameET;
	private EditText phoneET;
	private EditText introductionET;
	/**
	 * Created in onCreate after initView and shown only while a submit is in flight.
	 */
	ProgressDialog pglog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_i_will_release);
		initView();
		pglog = new ProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview:
			finish();
			break;
		case R.id.submit_textview:
			if (check()) {
				Utils.showProgressDialog(pglog);
				// A fresh servlet instance per submit; sendSaveReleaseMessage is called on an
				// instance, not statically.
				IUserCenterServlet userCenterServlet=new IUserCenterServlet();
				userCenterServlet.sendSaveReleaseMessage(getName(), getPhone(), getIntroduction(), saveReleaseMessageListener, errorListener);	
			}
			break;
		default:
			break;
		}
	}
	
	//保存提交
	private Response.Listener<JSONObject> saveReleaseMessageListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (response!=null && "success".equals(response.optString("code"))) {
				
			}
			// Dismiss and toast run for every response, so the server's description is shown
			// whether the code was success or not.
			Utils.dissmissProgressDialog(pglog);
			Utils.showToast(response.optString("description"));
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.dissmissProgressDialog(pglog);
			// Network and server errors both end the spinner with one fixed message.
			Utils.showToast("服务器异常，请稍后再试");			
		}
	};
	
	private boolean check() {
		// Fields are checked in the order name, phone, introduction, and only the first empty one
		// is reported; msg stays empty when all are filled, which leaves flag true.
		String msg = "";
		if (BUtilities.stringIsNull(getName())) {
			msg = getString(R.string.input_name_or_designation);
		} else if (BUtilities.stringIsNull(getPhone())) {
			msg = getString(R.string.input_phone);
		} else if (BUtilities.stringIsNull(getIntroduction())) {
			msg = getString(R.string.input_people_or_designation_introduction);
		}
		boolean flag = true;
		if (BUtilities.stringIsNotNull(msg)) {
			Utils.showToast(msg);
			flag = false;
		}
		
		return flag;
	}

	private void initView() {
		findViewById();
	}

	/**
	 * Takes no arguments, so it overloads Activity.findViewById; the calls inside resolve to the
	 * framework method.
	 */
	private void findViewById() {
		nameET = (EditText) findViewById(R.id.name_edittext);
		phoneET = (EditText) findViewById(R.id.phone_edittext);
		introductionET = (EditText) findViewById(R.id.introduction_edittext);
		TextView submitTV = (TextView) findViewById(R.id.submit_textview);
		submitTV.setOnClickListener(this);
		TextView titleTV = (TextView) findViewById(R.id.topbar_mid_textview);
		titleTV.setText(R.string.info_i_will_release);
	}

	private String getName() {
		return nameET.getText().toString();
	}

	private String getPhone() {
		return phoneET.getText().toString();
	}

	private String getIntroduction() {
		return introductionET.getText().toString();
	}
	@Override
	public void onResume(){
	    super.onResume();
	    // Page tracking uses the class simple name and is closed by onPageEnd in onPause.
	    MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}


	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
}
