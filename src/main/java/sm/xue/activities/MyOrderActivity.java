/*
 * Lists the courses the logged-in user has taken part in, loaded page by page from the server with
 * takepartCourseV3. A user who is not logged in is sent to the login screen first, and
 * onActivityResult either starts the first load or closes the activity. Pull-down reloads page 1
 * and pull-up asks for the next page; the shared pageindex decides whether the adapter replaces or
 * extends its rows. The success and error listeners both end the refresh animation and hide the
 * progress dialog, and the error listener steps pageindex back.
 */
package sm.xue.activities;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.AssessActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.adapters.JoinedAdapter;
import sm.xue.model.CourseModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.TakepartCourseModel;
import sm.xue.request.IQueryCourseReleaseServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView listview;
    private JoinedAdapter adapter;
    private ProgressDialog pglog;
    /**
     * Reassigned to the adapter's list after each successful load, so onItemClick indexes the rows
     * the adapter actually shows.
     */
    private List<CourseModel> list;
    /**
     * One-based page number, shared by the refresh callbacks and the response listeners.
     */
    private int pageindex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_my_order);

	pglog = new ProgressDialog(this);

	initView();
	if (!LocalUserInfo.getInstance().isLogin()) {
	    LoginOrRegistActivity.startActivityForResult(this);
	} else {
	    Utils.showProgressDialog(pglog);
	    IQueryCourseReleaseServlet.takepartCourseV3(pageindex,
		    takepartCourseListener, errorListener);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.topbar_left_textview:
	    finish();
	    break;

	default:
	    break;
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	// Position 0 of the pull-to-refresh list is not a course row, so position 1 maps to list index
	// 0.
	int realposition = position - 1;
	if (realposition >= 0) {
	    // A course with status 1 opens the assessment screen; any other status opens the order
	    // details.
	    if (list.get(realposition).courseStatus == 1) {
		AssessActivity.startActivity(this, list.get(realposition));
	    } else {
		MyOrderDetailActivity.startActivity(this, list.get(realposition));
	    }
	}
    }

    private void initView() {
	TextView tv = (TextView)findViewById(R.id.topbar_mid_textview);
	tv.setText(R.string.my_order);
	setupListView();
    }
    
    private void setupListView() {
	listview = (PullToRefreshListView) findViewById(R.id.listview);
	list = new ArrayList<CourseModel>();
	adapter = new JoinedAdapter(this, list);
	listview.setAdapter(adapter);
	listview.setOnItemClickListener(this);
	// BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and onPullUpToRefresh.
	listview.setMode(PullToRefreshBase.Mode.BOTH);
	listview.setOnRefreshListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (requestCode) {
	// Request code 1 with result 2 is taken as a completed login; any other result closes the
	// activity, because the list needs a logged-in user.
	case 1:
	    if (resultCode == 2) {
		Utils.showProgressDialog(pglog);
		IQueryCourseReleaseServlet.takepartCourseV3(pageindex,
			takepartCourseListener, errorListener);
	    } else {
		finish();
	    }
	    break;

	default:
	    break;
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	// Resetting to 1 makes the response listener replace the rows instead of appending.
	pageindex = 1;
	IQueryCourseReleaseServlet.takepartCourseV3(pageindex,
		takepartCourseListener, errorListener);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	// The page is advanced before the request; for example, pulling up on page 2 requests page 3.
	pageindex++;
	IQueryCourseReleaseServlet.takepartCourseV3(pageindex,
		takepartCourseListener, errorListener);
    }

    private Response.Listener<JSONObject> takepartCourseListener = new Response.Listener<JSONObject>() {

	@Override
	public void onResponse(JSONObject response) {
	    L.e("takepartCourseListener : " + response);
	    if ("success".equals(response.optString("code"))) {
		TakepartCourseModel takepartCourseModel = new TakepartCourseModel(
			response);
		// An empty page leaves the current rows as they are, while pageindex keeps the value it
		// was requested with.
		if (!takepartCourseModel.getResult().courseList.isEmpty()) {
		    // The second argument is true only for page 1, telling the adapter whether this load
		    // is the first page.
		    adapter.setList(takepartCourseModel.getResult().courseList,
			    pageindex == 1);
		    list = adapter.getList();
		}
	    } else {
		Utils.showToast(response.optString("description"));
	    }

	    // Runs for both success and failure codes so the pull gesture never stays in its loading
	    // state.
	    listview.onRefreshComplete();

	    Utils.dissmissProgressDialog(pglog);
	}
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

	@Override
	public void onErrorResponse(VolleyError error) {
	    // A failed next page request gives back its page number, so pulling up again asks for it.
	    if (pageindex > 1) {
		pageindex--;
	    }
	    listview.onRefreshComplete();

	    Utils.showToaseNetError();

	    Utils.dissmissProgressDialog(pglog);
	}
    };
    

    public static void startActivity(Context context) {
	Intent intent = new Intent(context, MyOrderActivity.class);
	context.startActivity(intent);
    }
    
}
