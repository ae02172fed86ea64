/*
 * Edits the nickname, one-line abstract and remark that the caller passes in as extras, and saves
 * them with a setUserRemark POST. onClick trims the fields, sendRequest shows a loading dialog and
 * queues the request, and onResponse hands the saved values back as result extras before
 * finishing. Only one save request is kept at a time, and it is cancelled when the screen is
 * destroyed.
 */
package com.teltetro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.LoadingDialogFragment;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONObject;

import sm.xue.R;

public class ProfileDetailEditActivity extends BaseActivity implements View.OnClickListener, Response.Listener<JSONObject>,
        Response.ErrorListener {

    LoadingDialogFragment progressDialog;

    EditText editName;
    EditText editTitle;
    EditText editDescription;
    /**
     * Kept so a repeated save cancels the earlier request, and so onDestroy can cancel one that is
     * still pending.
     */
    TelteTroJSONRequest currentRequest;
    String nickname;
    String oneabstract;
    String remark;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail_edit);

        editName = (EditText) findViewById(R.id.activity_profile_detail_edit_name_txt);
        editTitle = (EditText) findViewById(R.id.activity_profile_detail_edit_title_edit);
        editDescription = (EditText) findViewById(R.id.activity_profile_detail_edit_description_edit);
        
        findViewById(R.id.activity_profile_detail_edit_save_btn).setOnClickListener(this);

        progressDialog = LoadingDialogFragment.getInstance();
        // Without extras the fields start empty, and the three strings stay null until the save
        // click reads the inputs.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            nickname = bundle.getString("nickname");
            remark = bundle.getString("remark");
            oneabstract = bundle.getString("oneabstract");
            editName.setText(nickname);
            editDescription.setText(remark);
            editTitle.setText(oneabstract);
        }
    } 
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_profile_detail_edit_save_btn) {
            // Values are trimmed before sending, and these same trimmed strings are what
            // onResponse returns to the caller.
            nickname = editName.getText().toString().trim();
            oneabstract = editTitle.getText().toString().trim();
            remark = editDescription.getText().toString().trim();
            sendRequest();
        }
    }

    private void sendRequest() {
        progressDialog.show(getSupportFragmentManager());
        if (currentRequest != null && !currentRequest.isCanceled()) {
            currentRequest.cancel();
        }
        currentRequest = new TelteTroJSONRequest(Request.Method.POST, "https://www.media.example/IUserCenterServlet", this,
                this);
        HashMap<String, String> params = new HashMap<String, String>();
        // The three fields travel as one JSON string in the servicestr parameter; nickname is left
        // out only when it is null.
        JSONObject json = new JSONObject();
        try { 
            if (nickname != null) {
                json.put("nickname", nickname);
            }
            json.put("oneabstract", oneabstract);
            json.put("remark", remark);
        } catch (Exception ex) {
        }
        params.put("method", "setUserRemark");
        params.put("servicestr", json.toString());

        currentRequest.setParams(params);
        // Caching is turned off, so every save reaches the server.
        currentRequest.setShouldCache(false);

        RequestQueue queue = TelteTroRequestManager.getInstance().getRequestQueue();
        queue.add(currentRequest);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here means Volley does not deliver the response to listeners of a screen that
        // is already gone.
        if (currentRequest != null && !currentRequest.isCanceled()) {
            currentRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Both callbacks dismiss the loading dialog that sendRequest showed.
        progressDialog.dismiss();
        BToast.toast(R.string.error_network);
    }

    @Override
    public void onResponse(JSONObject response) {
        progressDialog.dismiss();
        if ("success".equals(response.optString("code"))) {
            // The extra keys match the ones ProfileDetailActivity reads for ACTIVITY_CODE_EDIT; on
            // failure no result is set, and the screen stays open with the server's description
            // shown.
            Intent intent = new Intent();
            intent.putExtra("remark", remark);
            intent.putExtra("oneabstract", oneabstract);
            intent.putExtra("nickname", nickname); 
            setResult(RESULT_OK, intent);
            finish();
            BToast.toast(""+response.optString("description"));
        }else {
            BToast.toast(""+response.optString("description"));
        }

    }

}
