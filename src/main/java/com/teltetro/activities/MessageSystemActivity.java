/*
 * Shows the user's messages in a pull-to-refresh list, loading them with POST requests that carry
 * a direction flag and a time cursor. onCreate sets up the list over an empty messageList and
 * sends a first load. The pulls and refreshInfo set isslide and then call sendGetMessageRequest.
 * onResponse reads that same isslide to decide whether the returned page replaces, follows or
 * comes before the current list, so the flag must be set before each request is sent. Tapping a
 * row opens a detail fragment for that message, and the no-message text follows whether the list
 * is empty.
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.fragments.MessageDetailFragment;
import com.teltetro.adapters.MessageAdapter;
import com.teltetro.bean.MessageItemBean;
import com.teltetro.controls.BCommonTitle;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.model.MessageModel;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import sm.xue.R;

public class MessageSystemActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, Response.Listener<JSONObject>, Response.ErrorListener {

    private TextView noMessageTV;
    BCommonTitle bCommonTitle;
    PullToRefreshListView pullToRefreshListView;
    ArrayList<MessageItemBean> messageList;
    MessageAdapter adapter;
    TelteTroJSONRequest getMessageRequest;
    /**
     * Direction of the pending load: -1 replaces the list, 1 appends and 0 prepends. The value is
     * sent to the server and read again in onResponse.
     */
    int isslide = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_system);

        initView();
        // The first load runs with isslide still at -1, so its result replaces the empty list.
        sendGetMessageRequest(1425356878552l);
    }

    private void initView() {
        findViewById();
        setupListView();
        // Runs while messageList is still empty, so the no-message text starts visible until a
        // response fills the list.
        setupNoMessageTV();
    }

    private void findViewById() {
        bCommonTitle = (BCommonTitle) findViewById(R.id.b_common_title);
        bCommonTitle.setTitle(getString(R.string.message));

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_message_system_list);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnItemClickListener(this);
        // BOTH enables pulling down and pulling up, which reach the two OnRefreshListener2 methods
        // below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        noMessageTV = (TextView) findViewById(R.id.no_message_textview);
    }

    private void setupListView() {
        messageList = new ArrayList<>();
        adapter = new MessageAdapter(this, messageList);
        pullToRefreshListView.setAdapter(adapter);
    }

    private void setupNoMessageTV() {
        if (null == messageList || messageList.isEmpty()) {
            noMessageTV.setVisibility(View.VISIBLE);
        } else {
            noMessageTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
        Bundle b = new Bundle();
        // The code treats row positions as one above adapter indexes, so position 1 maps to item
        // 0. The item is cast to Serializable so it can travel in the fragment's arguments.
        b.putSerializable("MessageInfo", (Serializable) adapter.getItem(position - 1));
        messageDetailFragment.setArguments(b);

        messageDetailFragment.show(getSupportFragmentManager());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        isslide = 1;
        // With no messages there is no item to take a time from, so the spinner is stopped without
        // sending a request.
        if (messageList.isEmpty()) {
            pullToRefreshListView.onRefreshComplete();
        } else {
            // Uses the last item's infordate as the cursor; onResponse then appends the results to
            // the end.
            sendGetMessageRequest(messageList.get(messageList.size() - 1).infordate);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        isslide = 0;
        if (messageList.isEmpty()) {
            pullToRefreshListView.onRefreshComplete();
        } else {
            // Uses the first item's infordate as the cursor; onResponse then puts the results
            // ahead of the current items.
            sendGetMessageRequest(messageList.get(0).infordate);
        }
    }

    private void sendGetMessageRequest(long time) {
        try {
            // Cancels an earlier request that is still pending, so Volley does not deliver its
            // response and it cannot be merged into the list under a newer isslide.
            if (null != getMessageRequest && !getMessageRequest.isCanceled()) {
                getMessageRequest.cancel();
            }
            getMessageRequest = new TelteTroJSONRequest(Method.POST, "http://www.service.example/IUserServlet", this, this);

            HashMap<String, String> params = new HashMap<>();
            JSONObject json = new JSONObject();
            // JSONObject.put can throw JSONException; the catch below then prints the trace and no
            // request is queued.
            json.put("isslide", isslide);
            json.put("nowinfotime", time);
            params.put("method", "getinfo");
            params.put("servicestr", json.toString());
            getMessageRequest.setParams(params);

            Log.e("", "url : " + getMessageRequest.getUrl());
            Log.e("", "params : " + params.toString());

            RequestQueue requestQueue = TelteTroRequestManager.getInstance().getRequestQueue();
            requestQueue.add(getMessageRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                BUtilities.dateShortString(System.currentTimeMillis()));
        pullToRefreshListView.onRefreshComplete();

        Log.e("", "response : " + response.toString());
        if ("success".equals(response.optString("code"))) {
            MessageModel messageModler = new MessageModel();
            ArrayList<MessageItemBean> listTemp = messageModler.getList(response);
            if (isslide == -1) {
                messageList.clear();
                // Replaces the field rather than copying into it, so adapter.setList below is what
                // hands the new list to the adapter.
                messageList = listTemp;
            } else if (isslide == 1) {
                for (int i = 0; i < listTemp.size(); i++) {
                    messageList.add(listTemp.get(i));
                }
            } else if (isslide == 0) {
                // Builds the returned items followed by the existing ones, e.g. current [A, B]
                // plus returned [X] gives [X, A, B].
                ArrayList<MessageItemBean> newList = new ArrayList<>();
                for (int i = 0; i < listTemp.size(); i++) {
                    newList.add(listTemp.get(i));
                }
                for (int i = 0; i < messageList.size(); i++) {
                    newList.add(messageList.get(i));
                }
                // newList is empty only when both lists are empty, so in every other case the old
                // list is replaced.
                if (!newList.isEmpty()) {
                    messageList.clear();
                    messageList = newList;
                }
            }
            adapter.setList(messageList);
            setupNoMessageTV();
        } else {
            BToast.toast(response.optString("description"));
        }
        // Closes the progress dialog that refreshInfo may have opened; onErrorResponse closes it
        // as well.
        BUtilities.dissmissDialog();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                BUtilities.dateShortString(System.currentTimeMillis()));
        pullToRefreshListView.onRefreshComplete();
        BToast.toast(error.toString());
        setupNoMessageTV();
        BUtilities.dissmissDialog();
    }

    /**
     * Reloads from scratch: isslide -1 makes onResponse replace the list, and the current time is
     * used as the cursor.
     */
    public void refreshInfo() {
        isslide = -1;
        BUtilities.showProgressDialog(this, "");
        sendGetMessageRequest(System.currentTimeMillis());
    }
}
