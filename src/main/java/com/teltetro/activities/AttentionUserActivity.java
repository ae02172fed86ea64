/*
 * Shows one of two user lists, chosen by the "type" extra: the users the current user follows
 * (TYPE_I_ATTENTION) or the users who follow them (TYPE_ATTENTION_ME). Both the title and the
 * IUserCenterServlet call depend on the type, and one pair of listeners serves both calls. On
 * success the parsed collectList goes to the adapter and is also kept in list. Taps index that
 * list to open OtherPersonActivity with the chosen user's id.
 */
package com.teltetro.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.bean.CollectUserBean;
import com.teltetro.uitls.BUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.BaseActivity;
import sm.xue.adapters.AttentionUserAdapter;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.AttentionUserResult;

/**
 * 关注我的用户，我关注的用户
 *
 */
@SuppressWarnings("deprecation")
public class AttentionUserActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * The callers pass these values through startActivity, and both initView and
	 * getAttentionUserInfo compare against them.
	 */
	public static final int TYPE_ATTENTION_ME=2;
	public static final int TYPE_I_ATTENTION=1;
	
	private ListView listview;
	private ProgressDialog pDialog;
	
	private AttentionUserAdapter adapter;
	private int type;
	private List<CollectUserBean> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_user);
		type=getIntent().getExtras().getInt("type");
		pDialog=new ProgressDialog(this);
		initView();
		getAttentionUserInfo();
	}
	
	private void initView(){
		listview=(ListView) findViewById(R.id.listview);
		((TextView) findViewById(R.id.top_title_tv)).setText(getResources().getString(type==TYPE_I_ATTENTION?R.string.i_attention_user:R.string.attention_me_user));
		setupListView();
	}
	
	private void setupListView(){
		list=new ArrayList<CollectUserBean>();
		adapter=new AttentionUserAdapter(this,list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	
	private void getAttentionUserInfo() {

		BUtilities.showProgressDialog(pDialog, "");

		// A type that matches neither constant sends no request.
		if(type==TYPE_ATTENTION_ME){
			IUserCenterServlet.findFaveMeUser( attentionListener, errorListener);
		}else if(type==TYPE_I_ATTENTION){
			IUserCenterServlet.findMyFaveUser(attentionListener, errorListener);
		}

	}
	
	Response.Listener<JSONObject> attentionListener=new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			
			String code=response.optString("code");
			if("success".equals(code)){
				AttentionUserResult result=new AttentionUserResult();
				result.parse(response);
				// The adapter and list are given the same parsed list, so a tapped position lines
				// up with the row shown.
				adapter.setList(result.collectList);
				list=result.collectList;
			}else{
				BUtilities.showToast(AttentionUserActivity.this, "");
			}
			// Runs after both branches so the dialog closes on any reply.
			BUtilities.dissmissProgressDialog(pDialog);
		}
	};
	
	Response.ErrorListener errorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.showToast(AttentionUserActivity.this, "服务器异常，请稍候再试");
			BUtilities.dissmissProgressDialog(pDialog);
		}
	};
	
	public static void startActivity(Context context,int type){
		Intent intent=new Intent(context,AttentionUserActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Until the first successful reply, list is the empty list given to the adapter. After
		// that it is the parsed list, whose entries supply the user id.
		OtherPersonActivity.startActivity(this, list.get(position).id);
	}
}
