/*
 * Profile screen for another user. The id comes from the questUserId argument (-1 if absent), and
 * onCreateView sends one detail request whose success fills the avatar, nickname and one-line
 * intro. Until that response arrives, result stays null and the like label ignores taps. Once
 * loaded, the label opens CollectionV2Activity for that user, adding the nickname only when the
 * viewed user is not the logged-in one.
 */
package com.teltetro.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.activities.CollectionV2Activity;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.QuestUserDetailModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.QuestUserDetailResult;

/**
 * 普通用户个人中心
 *
 */
public class CommonUserFragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * Null until the detail request succeeds; onRefresh and onClick both read it.
     */
    QuestUserDetailResult result;
    IUserCenterServlet iUserCenterV2ServletRequest;

    int questUserId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle; a missing key gives -1.
        questUserId = getArguments().getInt("questUserId", -1);
        iUserCenterV2ServletRequest = new IUserCenterServlet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_common_user, container, false);
        initView();
        getUserDetail();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like_textview:
                if (result == null) {
                    break;
                }
                Intent intent = new Intent(getActivity(), CollectionV2Activity.class);
                intent.putExtra("teacherid", result.questUserid);
                // Compares the logged-in user's id string with the decimal text of questUserid;
                // the nickname extra is added only when the two differ.
                if (!LocalUserInfo.getInstance().getUserId().equals(String.valueOf(result.questUserid))) {
                    intent.putExtra("teacherName", result.questUserNickname);
                }
                startActivity(intent);
                break;
        }
    }

    private void initView() {
        findViewById();
    }

    private void findViewById() {
        ((TextView) view.findViewById(R.id.like_textview)).setOnClickListener(this);
    }

    /**
     * Must run only after result is set, because each setup method reads its fields.
     */
    private void onRefresh() {
        setupHeadIV();
        setupNameTV();
        setupInfoTV();
    }

    private void setupHeadIV() {
        // The stored photo path is appended to a fixed base address; the display options and
        // first-display listener come from AnimateFirstDisplayListener.
        ImageLoader.getInstance().displayImage("http://img.photos.example/" + result.questUserPhoto, (ImageView) view.findViewById(R.id.head_imageview),
                AnimateFirstDisplayListener.getHeadOptions(), AnimateFirstDisplayListener
                        .getListener());
    }

    private void setupNameTV() {
        ((TextView) view.findViewById(R.id.name_textview)).setText(result.questUserNickname);
    }

    private void setupInfoTV() {
        ((TextView) view.findViewById(R.id.info_textview)).setText(result.questUserOneabstract);
    }

    /**
     * 获取用户详情
     */
    private void getUserDetail() {
        iUserCenterV2ServletRequest.sendQuestUserDetail(questUserId,
                questUserDetailListener, errorListener);
    }

    /**
     * 从网络获取用户信息 回调。
     */
    private Response.Listener<JSONObject> questUserDetailListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject jsonObject) {
            // Non-success codes toast the server's description and leave the views as they were.
            String code = jsonObject.optString("code");
            if ("success".equals(code)) {
                QuestUserDetailModel model = new QuestUserDetailModel(jsonObject);
                result = model.getResult();
                onRefresh();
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
            // Every request here shares this handler; each failure shows a generic toast and is
            // not retried.
            BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the class's simple name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
