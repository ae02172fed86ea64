/*
 * Lists the user's collected entries in a pull-to-refresh list and lets each one be opened or
 * removed. onCreate and both pull gestures call sendRequestCollecting. onResponse merges the reply
 * into list and hands it to the adapter, or redirects to login when the server returns error_1.
 * Removal takes a second path: show opens a CancelFavPopWin whose button calls cancelFav, and
 * favFocusCallback reloads the list and closes the popup once the server reports success. Rows
 * open a profile, a course or the main screen depending on the item's colltype.
 */
package com.teltetro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.adapters.MyCollectingAdapter;
import com.teltetro.bean.MyCollectionItemBean;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.model.MyCollectionModel;
import com.teltetro.popupwindow.CancelFavPopWin;
import com.teltetro.popupwindow.PopWinCallback;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import sm.xue.R;

public class MyCollectionActivity extends BaseActivity implements PopWinCallback,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
        Response.Listener<JSONObject>, Response.ErrorListener {

    PullToRefreshListView listView;
    MyCollectingAdapter adapter;
    ArrayList<MyCollectionItemBean> list;
    TelteTroJSONRequest request;
    /**
     * Both pulls set this to 1 and nothing else changes it, so every successful list response
     * clears list before adding the new items.
     */
    int pageIndex = 1;

    private TextView infoTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collection_list);

        initView();
        sendRequestCollecting();
    }

    private void initView() {
        findViewById();
        setupListView();
    }

    private void findViewById() {
        listView = (PullToRefreshListView) findViewById(R.id.activity_user_collection_list);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        infoTV = (TextView) findViewById(R.id.info_textview);
    }

    private void setupListView() {
        list = new ArrayList<>();
        adapter = new MyCollectingAdapter(this, list, this);
        listView.setAdapter(adapter);
    }

    // interface PopWinCallback
    @Override
    public void show(final MyCollectionItemBean item) {
        // The listener captures the item, so the popup's click removes the row it was opened for.
        // The popup is kept in pop so that the success callback can dismiss it.
        pop = new CancelFavPopWin(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFav(item);
            }
        });
        // Anchored to body_layout at the bottom centre, with no offset.
        pop.showAtLocation((View) findViewById(R.id.body_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 获取收藏列表
    private void sendRequestCollecting() {
        // Cancelling an earlier pending request stops Volley from delivering its response, so only
        // the latest list reply reaches onResponse.
        if (null != request && !request.isCanceled()) {
            request.cancel();
        }
        request = new TelteTroJSONRequest(Request.Method.POST, "http://www.service.example/IUserServlet", this, this);

        HashMap<String, String> params = new HashMap<>();
        // Only the method name is sent; no page number or other filter goes with it.
        params.put("method", "havCollect");
        request.setParams(params);

        RequestQueue requestQueue = TelteTroRequestManager.getInstance().getRequestQueue();
        requestQueue.add(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The code treats row positions as one above list indexes, so position 1 reads item 0. A
        // colltype of 1 opens a profile by userid, 2 opens a course by courseid and 0 opens the
        // main screen; any other value does nothing.
        if (list.get(position - 1).colltype == 1) {
            Intent intent = new Intent(this, ProfileOtherActivity.class);
            intent.putExtra("userid", list.get(position - 1).tagid);
            startActivity(intent);
        } else if (list.get(position - 1).colltype == 2) {
            Intent intent = new Intent(this, CourseDetailActivity.class);
            intent.putExtra("courseid", list.get(position - 1).tagid);
            startActivity(intent);
        } else if (list.get(position - 1).colltype == 0) {
            Intent intent = new Intent(this, MainActivity2.class);
            // CLEAR_TOP closes any activities above an existing MainActivity2 instance in the task
            // instead of stacking a new one on top. The id travels as a String.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", 0);
            intent.putExtra("id", "" + list.get(position - 1).tagid);
            startActivity(intent);
        }
    }

    // interface OnRefreshListener2
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageIndex = 1;
        sendRequestCollecting();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling up reloads the whole list exactly as pulling down does.
        pageIndex = 1;
        sendRequestCollecting();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listView.onRefreshComplete();
        BToast.toast(R.string.error_network);
        BUtilities.dissmissDialog();
    }

    @Override
    public void onResponse(JSONObject response) {
        // Stops the refresh spinner first, so it ends whatever the response code is.
        listView.onRefreshComplete();
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                BUtilities.dateShortString(System.currentTimeMillis()));
        String responseCode = response.optString("code");
        if ("success".equals(responseCode)) {
            MyCollectionModel model = new MyCollectionModel();
            ArrayList<MyCollectionItemBean> listTmp = model.getList(response);
            if (pageIndex == 1) {
                list.clear();
            }
            for (int i = 0; i < listTmp.size(); i++) {
                list.add(listTmp.get(i));
            }
            adapter.setList(list);
        } else if ("error_1".equals(responseCode)) {
            BToast.toast("" + response.optString("description"));
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("to_nxet_code", LoginActivity.NEXT_COLLECTION_CODE);
            startActivity(intent);
            finish();
        } else {
            BToast.toast(R.string.error_network);
        }
        BUtilities.dissmissDialog();

        // The notice text is recomputed after every response, including error_1 and other
        // failures, from whatever list holds at that point.
        if (list.isEmpty()) {
            infoTV.setText("近期没有收藏过课程");
        } else {
            infoTV.setText("");
        }
    }

    // for popwin
    CancelFavPopWin pop;

    /**
     * Handles the favFocus reply: on success it reloads the collection list under a new progress
     * dialog and closes the popup. The server's description is toasted for every code.
     */
    Response.Listener<JSONObject> favFocusCallback = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            // 成功取消关注
            if ("success".equals(response.optString("code"))) {
                BUtilities.dissmissDialog();
                BUtilities.showProgressDialog(MyCollectionActivity.this, "1");
                sendRequestCollecting();
                pop.dismiss();
            }
            BToast.toast(response.optString("description"));
            BUtilities.dissmissDialog();
        }
    };

    /**
     * Failures only show a toast and close the dialog, and the popup stays open.
     */
    Response.ErrorListener favFocusErrorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            BToast.toast(error.toString());
            BUtilities.dissmissDialog();
        }
    };

    /**
     * Sends favFocus with the item's tagid as favid and its colltype as tagtype. The reply goes to
     * favFocusCallback rather than to this activity's onResponse, so the list handler never sees
     * it.
     */
    private void cancelFav(final MyCollectionItemBean item) {
        try {
            BUtilities.showProgressDialog(this, "2");
            TelteTroJSONRequest favFocusRequest =
                    new TelteTroJSONRequest(Request.Method.POST, "http://www.service.example/IUserServlet",
                            favFocusCallback, favFocusErrorCallback);

            HashMap<String, String> params = new HashMap<>();
            params.put("method", "favFocus");

            JSONObject json = new JSONObject();
            json.put("favid", item.tagid);
            json.put("tagtype", item.colltype);
            params.put("servicestr", json.toString());

            favFocusRequest.setParams(params);

            RequestQueue requestQueue = TelteTroRequestManager.getInstance().getRequestQueue();
            requestQueue.add(favFocusRequest);
        } catch (Exception e) {
        }
    }
}
