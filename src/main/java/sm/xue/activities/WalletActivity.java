/*
 * Shows the wallet balance, income and rebate above a paged, pull-to-refresh list of transactions.
 * Each load calls shoWallet with pageNum. On success the listener parses a WalletInfoBean,
 * refreshes the totals, clears the list on page 1 and appends the page's items, then shows an
 * empty-state message if nothing is listed. Pull-down and onResume restart at page 1, pull-up
 * advances pageNum, and the error listener steps it back.
 */
package sm.xue.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.bean.WalletInfoBean;
import com.teltetro.bean.WalletInfoItemBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.adapters.WalletInfoAdapter;
import sm.xue.request.IUserCenterServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;

public class WalletActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{

	private WalletInfoBean walletInfo;
	private PullToRefreshListView listview;
	/**
	 * Holds items from all loaded pages; created on first use and handed to the adapter after each
	 * append.
	 */
	private ArrayList<WalletInfoItemBean> list;
	private WalletInfoAdapter adapter;
	/**
	 * Page to request next; page 1 means the list is replaced rather than extended.
	 */
	private int pageNum = 1;
	private ProgressDialog pglog;
	private TextView infoTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_new);
		this.pglog = new ProgressDialog(this);
		// Shown before the first load, which onResume starts; either listener dismisses it.
		Utils.showProgressDialog(pglog);
		initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview:
			finish();
			break;
		case R.id.withdraw_textview:
			WithdrawActivity.startActivity(this);
			break;
		default:
			break;
		}
	}
	
	private void initView(){
		// Zero-argument helper, separate from Activity.findViewById(int).
		findViewById();
		setupListView();
	}
	
	private void setupListView(){
		adapter = new WalletInfoAdapter(this);
		listview.setAdapter(adapter);
	}
	
	/**
	 * Needs walletInfo, so it is only called after a successful response.
	 */
	private void setupView(){
		((TextView)findViewById(R.id.balance_price_textview)).setText("￥" + walletInfo.sum);
		((TextView)findViewById(R.id.income_textview)).setText("收入    " + walletInfo.income);
		((TextView)findViewById(R.id.rebate_textview)).setText("返款    " + walletInfo.rebate);
	}
	
	private void findViewById() {
		this.listview = (PullToRefreshListView) findViewById(R.id.wallet_listview);
		this.listview.setOnRefreshListener(this);
		this.infoTV = (TextView)findViewById(R.id.info_textview);
		
		((TextView)findViewById(R.id.topbar_mid_textview)).setText("钱包");
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNum = 1;
		IUserCenterServlet.shoWallet(pageNum,showWalletListener,errorListener);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: after page 1 a pull-up asks for page 2; if that fails, the error listener sets
		// pageNum back to 1.
		pageNum += 1;
		IUserCenterServlet.shoWallet(pageNum,showWalletListener,errorListener);
	}
	
	public ArrayList<WalletInfoItemBean> getList() {
		if (list == null) {
			list = new ArrayList<WalletInfoItemBean>();
		}
		return list;
	}

	/**
	 * Appends rather than replaces; clearing for page 1 happens in the response listener before
	 * this call.
	 */
	public void setList(ArrayList<WalletInfoItemBean> list) {
		if (this.list == null) {
			this.list = new ArrayList<WalletInfoItemBean>();
		}
		for(int i = 0;i<list.size();i++){
			this.list.add(list.get(i));
		}
		adapter.setList(this.list);
	}
	    
	Response.Listener<JSONObject> showWalletListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			L.e("getWalletInfoCallback : " + response);
			if ("success".equals(response.optString("code"))) {
				walletInfo = new WalletInfoBean().getWalletInfo(response);
				// Clearing only on page 1 lets pull-ups keep earlier pages.
				if(pageNum == 1 && list != null)list.clear();
				setupView();
				setList(walletInfo.walletList);
			} else {
				Utils.showToast(response.optString("description"));
			}
			// Ends the pull animation whether the server reported success or not.
			listview.onRefreshComplete();
			// The empty-state text depends on the whole accumulated list, not just this page.
			if(list == null || list.isEmpty()){
				infoTV.setText("近期没有交易记录");
			}else{
				infoTV.setText("");
			}
			Utils.dissmissProgressDialog(pglog);
		}
		
	}; 

	Response.ErrorListener errorListener = new Response.ErrorListener(){

		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.showToaseNetError();
			// A failed pull-up page is asked for again on the next pull-up.
			if(pageNum > 1)pageNum -= 1;
			Utils.dissmissProgressDialog(pglog);
			listview.onRefreshComplete();
		}
		
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, including returning from WithdrawActivity.
		pageNum = 1;
		IUserCenterServlet.shoWallet(pageNum,showWalletListener,errorListener);
		// Page tracking is paired with onPageEnd in onPause under the same class name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	public static void startActivity(Context context){
		Intent intent = new Intent(context, WalletActivity.class);
		context.startActivity(intent);
	}
	
}
