/*
 * Shows the current user's favourite articles. On creation it sets the title and builds a vertical
 * list with spaced dividers, then sends one request with a progress dialog. On success the list
 * goes to the adapter. On failure the server's description or a network toast is shown, and the
 * dialog is hidden on every path.
 */
package sm.xue.v3_3_0.activity;

import sm.xue.activities.BaseActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.MyApplication;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.request.IUserCenterServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.adapter.CollectAdapter;
import sm.xue.v3_3_0.result.FindMyFaveArticleResult;
import sm.xue.v3_3_0.view.RefreshRecyclerView;
import sm.xue.v3_3_0.widget.MyLayoutManager;
import sm.xue.v3_3_0.widget.RecycleViewDivider;

/** 我的收藏 */
public class CollectActivity extends BaseActivity {
	private CollectAdapter adapter;
	private RefreshRecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initView();
		getCollectInfo();
	}

	/**
	 * Shows the dialog before the request so the response listeners can hide it.
	 */
	private void getCollectInfo() {
		showProgressDialog();
		IUserCenterServlet.findMyFaveArticle(collectListener, errorListener);
	}

	private void initView() {
		((TextView) findViewById(R.id.top_title_tv)).setText(R.string.my_collect);
		recyclerView = (RefreshRecyclerView) findViewById(R.id.recycler_view);
		
		// A vertical list with no reversed order.
		MyLayoutManager layout = new  MyLayoutManager(this,LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layout);
		// The divider thickness is 1.5% of the screen height, cut to an int. For example, 1920 px
		// gives 28.8, which becomes 28 px.
		recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, (int)(MyApplication.getScreenHeight() * 0.015), CollectActivity.this.getResources().getColor(R.color.normal_bg)));
		adapter = new CollectAdapter(this);
		recyclerView.setAdapter(adapter);
	}

	Response.Listener<JSONObject> collectListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("collectListener : " + response);
			FindMyFaveArticleResult collectResult = new FindMyFaveArticleResult(response);
			if (collectResult.success) {
				// The adapter receives the whole parsed list in one call.
				adapter.setDate(collectResult.list);
			} else {
				Utils.showToast(collectResult.description);
			}
			dismissProgressDialog();
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The dialog is hidden before the network error toast is shown.
			dismissProgressDialog();
			Utils.showToaseNetError();
		}
	};

	/**
	 * No extras are needed, since the request takes no id.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, CollectActivity.class);
		context.startActivity(intent);
	}
}
