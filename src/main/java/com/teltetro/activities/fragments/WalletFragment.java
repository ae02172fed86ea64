/*
 * Shows the wallet balance and a paged list of wallet entries, loading pages from the server with
 * Volley. The list is reloaded from page one each time the fragment resumes and on pull-down, and
 * pull-up asks for the next page. The shared pageNum is changed before each request and stepped
 * back by either callback when a later page fails. The success callback clears the accumulated
 * rows only for page one and then appends, so pages build up in one list that is handed to the
 * adapter. The recharge and withdraw buttons only post message codes to the host WalletActivity's
 * handler.
 */
package com.teltetro.activities.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.WalletActivity;
import com.teltetro.adapters.WalletInfoAdapter;
import com.teltetro.bean.WalletInfoBean;
import com.teltetro.bean.WalletInfoItemBean;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

public class WalletFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	private PullToRefreshListView listview;
	private WalletInfoAdapter adapter;
	private TextView sumTV, infoTV;
	private Button rechargeBT, withdrawBT;
	private WalletInfoBean walletInfo;
	private ArrayList<WalletInfoItemBean> list;
	/**
	 * Page most recently requested, not most recently loaded: getWalletInfo sets or increments it
	 * before sending, and both callbacks decrement it when a page after the first fails.
	 */
	private int pageNum = 1;
	private ImageView reportIV;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_wallet, container,false);
		initView(v); 	
		return v;
	}
	
	/**
	 * Runs on every return to the foreground, so page one is fetched again and, on success,
	 * replaces any rows already shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		getReportInfo();
		getWalletInfo(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.recharge_button:
				((WalletActivity) getActivity()).getHandler().sendEmptyMessage(2);
				break;
			case R.id.withdraw_button:
				((WalletActivity) getActivity()).getHandler().sendEmptyMessage(3);
				break;
			default :
			break;
		}
		
	}
	
	private void initView(View v) {
		findViewById(v);
		setupListView();
	}
	
	private void setupListView() {
		adapter = new WalletInfoAdapter(getActivity());
		listview.setAdapter(adapter);
	}
	
	private void setupSumTV(int sum) {
		String sumStr = Integer.toString(sum);
		SpannableString sp = BUtilities.getSpanString(sumStr, 0, sumStr.length(), 2, false, Color.BLACK,0);
		// concat keeps the span on the number, so a sum of 120 shows a styled "120" with the
		// sum_info text on the next line.
		sumTV.setText(TextUtils.concat(sp, "\n", getString(R.string.sum_info)));
	}
	
	private void findViewById(View v) {
		listview = (PullToRefreshListView) v.findViewById(R.id.wallet_listview);
		// One listener handles both pull directions, through onPullDownToRefresh and
		// onPullUpToRefresh.
		listview.setOnRefreshListener(this);
		reportIV = (ImageView) v.findViewById(R.id.report_imageview);
		sumTV = (TextView) v.findViewById(R.id.sum_textview);
		rechargeBT = (Button) v.findViewById(R.id.recharge_button);
		withdrawBT = (Button) v.findViewById(R.id.withdraw_button);
		rechargeBT.setOnClickListener(this);
		withdrawBT.setOnClickListener(this);
		infoTV = (TextView) v.findViewById(R.id.info_textview);
	}
	
	private void getReportInfo() {
		TelteTroRequestManager.getInstance().getImageLoader().
						get("http://www.appserver.example/IUserCenterServlet?method=report", new ImageLoader.ImageListener() {
				
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// The listener can be called with an empty container before the image arrives,
					// so only a non-null bitmap is set; errors are ignored and the image view
					// keeps whatever it showed.
					if (response.getBitmap() != null) {
						reportIV.setImageBitmap(response.getBitmap());
					}
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			});
	}
	
	/**
	 * Holds only the last request built; each call replaces the reference, while earlier requests
	 * stay in the queue.
	 */
	TelteTroJSONRequest getWalletInfoRequest;
	private void getWalletInfo(boolean isClean) {
		try {
			// Example: a pull-up while on page 1 sends pageNum 2; if that fails, a callback brings
			// it back to 1 so the next pull-up asks for page 2 again.
			if (isClean) {
				pageNum = 1;
			} else {
				pageNum++;
			}
			getWalletInfoRequest = new TelteTroJSONRequest(Request.Method.POST,
					"http://www.appserver.example/IUserCenterServlet", getWalletInfoCallback, getWalletInfoErrorCallback);
			
			// The dialog is dismissed in both the success and the error callback.
			BUtilities.showProgressDialog(getActivity(), "");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "shoWallet");
			JSONObject json = new JSONObject();
			json.put("pageNum", pageNum);
			json.put("pageSize", 10);
			params.put("servicestr", json.toString());
			getWalletInfoRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(getWalletInfoRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	Response.Listener<JSONObject> getWalletInfoCallback = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			Log.e("", "getWalletInfoCallback : " + response);
			
			if ("success".equals(response.optString("code"))) {
				walletInfo = new WalletInfoBean().getWalletInfo(response);
				
				// Clearing only on page one is what makes pull-down replace rows while pull-ups
				// append; list stays null until the first successful response.
				if (pageNum == 1 && list != null) {
					list.clear();
				}
				
				// The total is redrawn from every page's response, and setList needs walletList to
				// be non-null.
				setupSumTV(walletInfo.sum);
				setList(walletInfo.walletList);
			} else {
				// Rolls back the page advance made in getWalletInfo; at page one there is nothing
				// to undo.
				if (pageNum > 1) {
					pageNum--;
				}
				BToast.toast(response.optString("description"));
			}
			
			
			BUtilities.dissmissDialog();
			listview.onRefreshComplete();
			
			// Runs after either outcome, so a failed first load with no earlier rows still shows
			// the fixed empty-history notice.
			if (list == null || list.isEmpty()) {
				infoTV.setText("近期没有交易记录");
			} else {
				infoTV.setText("");
			}
		}
	};
	
	Response.ErrorListener getWalletInfoErrorCallback =  new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (pageNum > 1) {
				pageNum--;
			}
			BToast.toast(error.toString());
			BUtilities.dissmissDialog();
			listview.onRefreshComplete();
		}
	};
	
	

	/**
	 * Creates the list on first use, so callers never get null.
	 */
	public ArrayList<WalletInfoItemBean> getList() {
		if (list == null) {
			list = new ArrayList<WalletInfoItemBean>();
		}
		return list;
	}

	/**
	 * Appends the given items to this fragment's own list and passes that same list to the adapter
	 * each time; the argument must not be null.
	 */
	public void setList(ArrayList<WalletInfoItemBean> list) {
		if (this.list == null) {
			this.list = new ArrayList<WalletInfoItemBean>();
		}
		
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i));
		}
		
		adapter.setList(this.list);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getWalletInfo(true);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getWalletInfo(false);
	}	
}
