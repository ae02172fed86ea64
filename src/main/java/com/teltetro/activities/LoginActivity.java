/*
 * Hosts a login flow whose step fragments send GOTO_NEXT and GOTO_PRE to onFragmentMessage, while
 * currentStep follows the current position. At step 1 the data Integer picks between fetching user
 * info and pushing the step-3 fragment; at step 2, GOTO_NEXT always fetches. A successful
 * getUserInfo response copies the user fields into BUser, saves them, opens the screen chosen by
 * the to_nxet_code extra and finishes. A failed request shows a network error and steps
 * currentStep back.
 */
package com.teltetro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.activities.fragments.FragmentLoginStep1;
import com.teltetro.activities.fragments.FragmentLoginStep3;
import com.teltetro.common.BUser;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONObject;

import sm.xue.R;

public class LoginActivity extends BaseActivity implements IFragmentHost, Response.Listener<JSONObject>, Response.ErrorListener {
    /**
     * Destination codes read from the "to_nxet_code" extra; toNext uses them to pick the screen to
     * open after login.
     */
    public static final int NEXT_TAG_SEARCH_ACTIVITY = 100;
    public static final int NEXT_DETAIL_CHAT_CODE = 101;
    public static final int NEXT_COLLECTION_CODE = 102;
    public static final int NEXT_LEARN_LIST_CODE = 103;
    public static final int NEXT_TEACHER_LIST_CODE = 104;
    
    /** 上一页 **/
    public static final int GOTO_PRE = 1;
    /** 下一页 **/
    public static final int GOTO_NEXT = 2;
    
    LoadingDialogFragment progressDialog;
    /**
     * Raised after every GOTO_NEXT, lowered on every GOTO_PRE and on request errors.
     */
    int currentStep = 1;
    TelteTroJSONRequest request;
    
    /**
     * Stays 0 without extras, which sends toNext to its default branch.
     */
    int to_nxet_code = 0;
    /**
     * Passed on as courseid for the message board, and as a String "id" extra for the tag-search
     * destination.
     */
    int id = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progressDialog = LoadingDialogFragment.getInstance();
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	to_nxet_code = bundle.getInt("to_nxet_code");
        	id  = bundle.getInt("id");
    	}
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.activity_login_container, new FragmentLoginStep1());
        // The first fragment is put on the back stack too, so the entry count is at least 1 once
        // this transaction runs; GOTO_PRE at step 2 relies on this when it checks for 1 or fewer.
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();
    }
    
    @Override
    public void onBackPressed() {
        // The system back key goes through the same step logic as the fragments instead of popping
        // the stack directly.
        onFragmentMessage(GOTO_PRE, null);
    }
    
    @Override
    public void onFragmentMessage(int what, Object data) {
        if (what == GOTO_NEXT) {
            if (currentStep == 1) {
                // At step 1 the data must be an Integer. For example, 1 sends the request and
                // currentStep becomes 2; an error then lowers it back to 1.
                if (((Integer) data).intValue() == 1) {
                    sendRequest();
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    FragmentLoginStep3 fragment = new FragmentLoginStep3();
                    fragmentTransaction.add(R.id.activity_login_container, fragment);
                    fragmentTransaction.addToBackStack("");
                    fragmentTransaction.commit();
                }
            } else if (currentStep == 2) {
                sendRequest();
            }
            // Raised in every branch, including while a request is still in flight.
            currentStep++;
        } else if (what == GOTO_PRE) {
            // Back at step 1, or at step 2 with only the step-1 fragment stacked, closes the
            // activity; otherwise steps 2 and 3 pop one fragment. The counter is decremented in every case.
            if (currentStep == 1) {
                finish();
            } else if (currentStep == 2) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() <= 1) {
                    finish();
                } else {
                    fragmentManager.popBackStack();
                }
            }else if (currentStep == 3) {
            	FragmentManager fragmentManager = getSupportFragmentManager();
            	fragmentManager.popBackStack();
            }
            currentStep--;
        }
    }
    
    private void sendRequest() {
        progressDialog.show(getSupportFragmentManager());
        // Any previous unfinished request is cancelled first, so only the newest one delivers
        // callbacks.
        if (request != null && !request.isCanceled()) request.cancel();
        request = new TelteTroJSONRequest(Request.Method.POST, "http://www.courses.example/IUserCenterServlet", this, this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "getUserInfo");
        request.setParams(params);
        TelteTroRequestManager.getInstance().getRequestQueue().add(request);
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
        // Undoes the GOTO_NEXT increment so a retry repeats the same step.
        currentStep--;
        BToast.toast(R.string.error_network);
    }
    
    @Override
    public void onResponse(JSONObject response) {
        progressDialog.dismiss();
        if ("success".equals(response.optString("code"))) {
            BUser user = BUser.getUser();
            user.setField("userid", response.optString("userid"));
            // The server's nickname is stored under the "username" field.
            user.setField("username", response.optString("nickname"));
            user.setField("recommendnum", response.optString("recommendnum"));
            user.setField("userphoto", response.optString("userphoto"));
            user.save();
            // The next screen is started before this activity finishes.
            toNext();
            finish();
        } else {
            BToast.toast(R.string.error_network);
        }
    }

    @Override
    protected void onDestroy() {
        // A pending request is cancelled so its callbacks do not run after the activity is
        // destroyed.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Chooses the screen to open from to_nxet_code; any other value, including the default 0,
     * opens MainActivity2 with CLEAR_TOP.
     */
    public void toNext() {
        switch (to_nxet_code) {
		case NEXT_DETAIL_CHAT_CODE:
			Intent intent4 = new Intent(this, MessageBoardActivity.class);
			intent4.putExtra("courseid", id);
			startActivity(intent4);
			break;
		case NEXT_COLLECTION_CODE:
			Intent intent5 = new Intent(this, MyCollectionActivity.class);
			startActivity(intent5);
			break;
		case NEXT_LEARN_LIST_CODE:
			Intent intent6 = new Intent(this, CourseListActivity.class);
			intent6.putExtra("type", 0);
			startActivity(intent6);
			break;
		case NEXT_TAG_SEARCH_ACTIVITY:
			Intent intent0 = new Intent(this, MainActivity2.class);
			// setFlags replaces all intent flags, while the default branch uses addFlags.
			intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent0.putExtra("type", 0);
			intent0.putExtra("id", "" + id);
			startActivity(intent0);
			break;
		case NEXT_TEACHER_LIST_CODE:
			Intent intent8 = new Intent(this, CourseListActivity.class);
			intent8.putExtra("type", 1);
			startActivity(intent8);
			break;
		default:
			Intent intent9 = new Intent(this, MainActivity2.class);
			intent9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent9);
			break;
		}
	}
}
