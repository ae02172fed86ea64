/*
 * Shows a paged list of courses for the activity id passed in the launch intent. The first load
 * shows a progress dialog, pull-to-refresh resets to page 1 and load-more moves to the next page,
 * and all three go through getActListInfo. Both response listeners share pageIndex: the success
 * listener tells the adapter whether the data is page 1, and the error listener steps a failed
 * load-more back. Both listeners end the refresh indicator and hide the dialog.
 */
package sm.xue.v3_3_0.activity;

import sm.xue.activities.BaseActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.callback.RefreshCallback;
import sm.xue.request.IArticleServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.adapter.ActListAdapter;
import sm.xue.v3_3_0.result.ColRowActResult;
import sm.xue.v3_3_0.view.RefreshRecyclerView;

public class ActListActivity extends BaseActivity {
	/**
	 * startActivity writes the extra under this key and onCreate reads it.
	 */
	private static final String ACTIVITY_ID = "activity_id";

	private ActListAdapter adapter;

	private RefreshRecyclerView recyclerView;
	private CircleRefreshLayout refreshLayout;
	private SmoothProgressBar loadMorePB;

	/**
	 * The page number is 1-based. The success listener reads it when the response arrives, not
	 * when the request was sent.
	 */
	private int pageIndex = 1;
	private int activityId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_list);
		initView();
		// Intents built by startActivity always carry this extra. getInt gives 0 if the key is
		// missing.
		activityId = getIntent().getExtras().getInt(ACTIVITY_ID);
		showProgressDialog();
		getActListInfo();
	}

	private void initView() {
		recyclerView = (RefreshRecyclerView) findViewById(R.id.recycler_view);
		refreshLayout = (CircleRefreshLayout) findViewById(R.id.refresh_layout);
		loadMorePB = (SmoothProgressBar) findViewById(R.id.load_more_progressbar);
		
		LinearLayoutManager layout = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layout);
		adapter = new ActListAdapter();
		recyclerView.setAdapter(adapter);
		// Links the list to the pull-to-refresh layout and the load-more bar so it can start and
		// stop them.
		recyclerView.setRefreshLayout(refreshLayout, loadMorePB);
		recyclerView.setRefreshCallback(new RefreshCallback() {
			@Override
			public void refresh() {
				// Refresh always restarts from the first page.
				pageIndex = 1;
				getActListInfo();
			}

			@Override
			public void loadMore() {
				// On a network error the error listener steps the index back, so the next
				// load-more asks for the same page again.
				pageIndex++;
				getActListInfo();
			}
		}, true, true);
	}

	private void getActListInfo() {
		// Sends the request for the current page. Exactly one of the two listeners below handles
		// the outcome.
		IArticleServlet.findTeacherCourseReleaseForColRowByTagId(activityId, pageIndex, actListInfoListener, errorListener);
	}

	Response.Listener<JSONObject> actListInfoListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("actListInfoListener : " + response);
			ColRowActResult activityResult = new ColRowActResult(response);
			if (activityResult.success) {
				L.e("actListInfoListener 1 : " + activityResult.list.size());
				// The flag is true only for page 1, e.g. after a refresh or the first load.
				adapter.setDate(activityResult.list, pageIndex==1);
			} else {
				Utils.showToast(activityResult.description);
			}
			// Runs after both success and server-side failure. The error listener calls it too.
			recyclerView.completeRefresh();
			dismissProgressDialog();
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A network failure hides the dialog, completes the refresh or load-more indicator
			// and steps back a load-more page index.
			if (pageIndex > 1) {
				pageIndex--;
			}
			Utils.showToaseNetError();
			recyclerView.completeRefresh();
			dismissProgressDialog();
		}
	};

	/**
	 * Use this to open the screen so the activity id extra is set.
	 */
	public static void startActivity(Context context, int activityId) {
		Intent intent = new Intent(context, ActListActivity.class);
		intent.putExtra(ACTIVITY_ID, activityId);
		context.startActivity(intent);
	}
}
