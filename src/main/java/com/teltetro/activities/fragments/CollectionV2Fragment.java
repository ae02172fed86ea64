/*
 * Favourites list. It reads an optional teacherid argument, then on view creation either starts
 * the login screen for a result or requests the list at once. With teacherid -1 it calls
 * sendCollectOne; otherwise it calls sendCollectTwo with that id. In both cases the success
 * handler replaces the adapter's result. onActivityResult loads the list after login succeeds and
 * finishes the host activity otherwise. A row tap opens a teacher's finder list or an activity
 * detail, depending on the row's collect type.
 */
package com.teltetro.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.activities.FinderListV2Activity;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.adapters.CollectionV2Adater;
import sm.xue.model.CollectModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.MyCollectionV2Model;
import sm.xue.model.TeacherModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.MyCollectionV2Result;

/**
 * 我的收藏
 *
 */
public class CollectionV2Fragment extends Fragment implements AdapterView.OnItemClickListener {

    private View view;
    ListView listView;
    CollectionV2Adater adapter;
    MyCollectionV2Result result;

    Intent intent;
    IUserCenterServlet iUserCenterV2ServletRequest = new IUserCenterServlet();
    /**
     * -1 means no teacher id was passed; sendRequestCollecting branches on it.
     */
    int teacherid = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle.
        teacherid = getArguments().getInt("teacherid", -1);
        intent = new Intent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_collection, container, false);
        initView();
        // A logged-out user gets no request here; loading waits for onActivityResult.
        if (!LocalUserInfo.getInstance().isLogin()) {
            LoginOrRegistActivity.startActivityForResult(getActivity());
        } else {
            sendRequestCollecting();
        }
        return view;
    }

    private void initView() {
        findViewById();
        setupListView();
    }

    private void findViewById() {
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
    }

    private void setupListView() {
        // Starts with an empty result so the adapter has data before the response arrives.
        result = new MyCollectionV2Result();
        adapter = new CollectionV2Adater(getActivity(), result);
        listView.setAdapter(adapter);
    }

    private void sendRequestCollecting() {
        if (teacherid == -1) {
            iUserCenterV2ServletRequest.sendCollectOne(collectListener,
                    errorListener);
        } else {
            iUserCenterV2ServletRequest.sendCollectTwo(teacherid, collectListener,
                    errorListener);
        }
    }

    /**
     * 回调
     */
    private Response.Listener<JSONObject> collectListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject jsonObject) {
            BLog.e("", "collectListener ：" + jsonObject);
            String code = jsonObject.optString("code");
            // Non-success codes keep the current list and show the server's description.
            if ("success".equals(code)) {
                MyCollectionV2Model model = new MyCollectionV2Model(jsonObject);
                result = model.getResult();
                adapter.setResult(result);
            } else {
                BUtilities.showToast(getActivity(), jsonObject.optString("description"));
            }
        }
    };

    /**
     * 网络错误回调。 本接口返回并非都是一个json串。会有返回出错则进入此方法。
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
        int index = 0;
        int id = 0;
        // Rows are read from adapter.getList() by position. collectType picks the target and
        // collectTagid is the id passed on. Type 1 builds a TeacherModel from the stored nickname
        // with userid set to collectTagid, type 2 opens the activity detail, and other types do
        // nothing.
        index = ((CollectModel) adapter.getList().get(position)).collectType;
        id = ((CollectModel) adapter.getList().get(position)).collectTagid;
        if (index == 1) {
            intent.setClass(getActivity(), FinderListV2Activity.class);
            TeacherModel model = new TeacherModel();
            model.nickname = ((CollectModel) adapter.getList().get(position)).teacherNickname;
            model.userid = id;
            intent.putExtra("teacher", model);
            startActivity(intent);
        } else if (index == 2) {
            ActDetailActivity.startActivity(getActivity(), id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. Result code 2 loads the list; any other result finishes
        // the host activity, so leaving login also closes this screen.
        if (requestCode == 1) {
            if (resultCode == 2) {
                sendRequestCollecting();
            } else {
                getActivity().finish();
            }
        }
    }
}
