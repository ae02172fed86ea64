/*
 * Shows the home recommendation list in a MainRecommendView and reloads it by pull-to-refresh, a
 * retry tap, a city pick or a flag set elsewhere. onCreateView builds the view, wires
 * pull-to-refresh to the homePage request, and opens a city dialog when no city is stored.
 * onViewCreated then starts the first load. Both Volley callbacks end the refresh animation and
 * hide the loading bar. After a city is chosen, the dialog's handler reloads and, three seconds
 * later, may show a registration reward dialog.
 */
package sm.xue.v3_3_0.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.common.Common;
import com.teltetro.controls.dialogs.CityNewDialog;
import com.teltetro.controls.dialogs.RegistMoneyDialog;
import com.teltetro.uitls.SharedPreferencesUtil;

import org.json.JSONObject;

import sm.xue.activities.MainActivity;
import sm.xue.callback.RefreshCallback;
import sm.xue.request.IRecommendServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.result.HomePageResult;
import sm.xue.v3_3_0.view.MainRecommendView;

/**
 * fileName MainRecommendFragment.java
 * <p/>
 * 首页主界面
 */
public class MainRecommendFragment extends Fragment {

    HomePageResult homePageResult;

    MainRecommendView mainRecommendView;

    /**
     * 刷新
     */
    private RefreshCallback refreshCallback = new RefreshCallback() {
        @Override
        public void refresh() {
            // Pull-to-refresh sends the request without clearing the adapter, so the old rows stay
            // until the reply arrives; loadMore does nothing.
            IRecommendServlet.homePage(homePageListener, errorListener);
        }

        @Override
        public void loadMore() {

        }
    };

    /**
     * 获取首页数据
     */
    Response.Listener<JSONObject> homePageListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            L.e("homePageListener : " + response);
            // Every reply replaces the stored result, even a failed one. The error listener checks
            // this field to decide whether to offer a retry.
            homePageResult = new HomePageResult(response);
            if (homePageResult.success) {
                mainRecommendView.getAdapter().setDate(homePageResult.recommendList);
            } else {
                Utils.showToast(homePageResult.description);
            }
            mainRecommendView.recyclerView.completeRefresh();
            mainRecommendView.loadingPB.setVisibility(View.INVISIBLE);
            // This reads recommendList even when success is false, so a failed reply must still
            // parse to a non-null list. An empty list shows the no-events message; otherwise the
            // text is cleared.
            mainRecommendView.infoTV.setText(homePageResult.recommendList.isEmpty() ? "该地区暂无活动" : "");
            mainRecommendView.infoTV.setClickable(false);
        }
    };


    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.showToaseNetError();
            mainRecommendView.recyclerView.completeRefresh();
            mainRecommendView.loadingPB.setVisibility(View.INVISIBLE);
            // A retry is offered only when there is nothing to fall back on: no earlier reply, or
            // an earlier reply with an empty list. Otherwise only the toast appears.
            if (homePageResult == null || homePageResult.recommendList == null || homePageResult.recommendList.isEmpty()) {
                mainRecommendView.infoTV.setText("服务器异常，请点击重试");
                mainRecommendView.infoTV.setClickable(true);
                mainRecommendView.infoTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainRecommendView = new MainRecommendView(getActivity());
        mainRecommendView.recyclerView.setRefreshCallback(refreshCallback, true, false);
        // The dialog opens only when the stored "city" preference is empty, which is the first
        // launch before any choice.
        showCityDialog();
        return mainRecommendView.getView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainRecommendView.loadingPB.setVisibility(View.VISIBLE);
        IRecommendServlet.homePage(homePageListener, errorListener);
    }

    /**
     * Receives the message the city dialog sends once a city is picked. The cast assumes the host
     * activity is MainActivity, whose onResume is called directly so it redraws with
     * Common.isRefresh set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 选好了城市：刷新顶部的城市和首页，稍后提示注册奖励
            Common.isRefresh = true;
            ((MainActivity) getActivity()).onResume();
            onRefresh();
            // What = 0, delayed 3000 ms, so the reward dialog comes after the city dialog has
            // closed and the reload has started.
            registerMoneyHandler.sendEmptyMessageDelayed(0, 3000);
        }
    };

    /**
     * 选择城市
     */
    private void showCityDialog() {
        String city = SharedPreferencesUtil.getStringSharedPreference(getActivity(), "city", "");
        if (TextUtils.isEmpty(city)) {
            CityNewDialog cityDialog = new CityNewDialog();
            // Beijing is preselected as the dialog's default city.
            cityDialog.setCity("北京");
            cityDialog.setHandler(handler);
            cityDialog.show(getFragmentManager(), "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set when the city changes.
        if (Common.isRefreshRecommend) {
            // The flag is cleared before reloading, so one request from elsewhere causes exactly
            // one reload.
            Common.isRefreshRecommend = false;
            onRefresh();
        }
    }

    private void onRefresh() {
        // Unlike pull-to-refresh, this path empties the list first, so only the loading bar shows
        // until the reply comes.
        mainRecommendView.getAdapter().cleanDate();
        mainRecommendView.loadingPB.setVisibility(View.VISIBLE);
        IRecommendServlet.homePage(homePageListener, errorListener);
    }

    private Handler registerMoneyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 首次登录
            showRegisterMoney();
        }
    };

    /**
     * 显示注册时奖励逼格值
     */
    private void showRegisterMoney() {
        // isResumed stops the dialog from opening if the user left this screen during the
        // three-second delay; Utils.isFirst limits it to the first-time case.
        if (Utils.isFirst() && isResumed()) {
            RegistMoneyDialog registMoneyDialog = new RegistMoneyDialog();
            registMoneyDialog.show(getFragmentManager(), "");
        }
    }
}
