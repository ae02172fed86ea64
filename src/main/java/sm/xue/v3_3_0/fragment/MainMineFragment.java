/*
 * Shows the user centre: a header with avatar, nickname, one-line profile and follow counts, plus
 * a menu list whose rows open other screens. The header is always drawn from LocalUserInfo.
 * onCreateView first draws whatever is stored there, then requests fresh user data. A successful
 * reply is saved into LocalUserInfo, used for the EMChatManager chat login with the stored
 * credentials, and then redrawn. Taps on the header and the two counters go to onClick, list rows
 * go to onItemClick, and findViewById registers both.
 */
package sm.xue.v3_3_0.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.activities.AttentionActActivity;
import com.teltetro.activities.AttentionUserActivity;
import com.teltetro.activities.CollectionV2Activity;
import com.teltetro.activities.RecommendActivity;
import com.teltetro.controls.graphy.CircleImageView;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.CouponsActivity;
import sm.xue.activities.IWillReleaseActivity;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.activities.MyOrderActivity;
import sm.xue.activities.SetupNewActivity;
import sm.xue.activities.UserEditActivity;
import sm.xue.activities.WalletActivity;
import sm.xue.adapters.PersonalAdapter;
import sm.xue.callback.EMLoginCallBack;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.ToUserCenterModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.ToUserCenterResult;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.activity.CollectActivity;
import sm.xue.v3_3_0.activity.PrivacyActivity;
import sm.xue.view.ContactServicePopupWindow;

/**
 * 个人中心
 */
public class MainMineFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * One Intent is shared by the four rows that launch by class; each sets its target class just
     * before startActivity, and no extras are put on it in this class.
     */
    Intent intent = new Intent();
    private View view;
    private CircleImageView headIV;// 用户头像
    private TextView nameTV;// 用户姓名
    private TextView tagTV;// 用户标签
    private TextView faveTV;// 我的关注
    private TextView faveMeTV;// 关注我的
    private ListView listview;// 列表视图
    private PersonalAdapter adapter;// 适配器

    private Response.Listener<JSONObject> toUserCenterListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            L.e("toUserCenterListener : " + response);
            // A reply is used only when it is non-null and its "code" field equals "success".
            // optString yields an empty string for a missing key, so such a reply is dropped
            // without any message.
            if (response != null && "success".equals(response.optString("code"))) {
                ToUserCenterModel model = new ToUserCenterModel(response);
                ToUserCenterResult result = model.getResult();
                // 存储用户信息
                LocalUserInfo.getInstance().save(getActivity(), result);
                // 登录环信
                EMChatManager.getInstance().login(
                        LocalUserInfo.getInstance().getUserHuanxinUsername(),
                        LocalUserInfo.getInstance().getUserHuanxinPassword(),
                        new EMLoginCallBack());
                // Redraws the header from the values just saved, so the fresh name, photo and
                // counts appear without waiting for a resume.
                onRefresh();
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only a toast is shown; the header keeps the values already stored locally.
            Utils.showToaseNetError();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        view = inflater.inflate(R.layout.fragment_main_mine, container, false);
        // initView fills the widget fields that the reply's onRefresh writes to, so it has to run
        // before the request is sent.
        initView();// 初始化信息
        // 发起网络请求获取数据
        IUserCenterServlet.sendToUserCenter(toUserCenterListener, errorListener);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_layout:// 编辑
                // Tapping the header opens profile editing only for a logged-in user; otherwise it
                // opens the login or register screen.
                if (LocalUserInfo.getInstance().isLogin()) {
                    UserEditActivity.startActivity(getActivity(), 1);
                } else {
                    // 没有登录过
                    LoginOrRegistActivity.startActivityForResult(getActivity());
                }
                break;
            case R.id.i_attention_tv:// 我的关注
                // The two counters open the same screen with the same arguments (1 and 2) as the
                // matching list rows further down.
                AttentionUserActivity.startActivity(getActivity(), 1);
                break;
            case R.id.attention_i_tv:// 关注我的用户
                AttentionUserActivity.startActivity(getActivity(), 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0) {
            // 获得对应的标题
            int resId = adapter.getTitleResId(position);
            switch (resId) {
                case R.string.my_collect:
                    CollectActivity.startActivity(getActivity());
                    break;
                case R.string.wallet:
                    WalletActivity.startActivity(getActivity());
                    break;
                case R.string.info_coupons:
                    CouponsActivity.startActivity(getActivity(), false);
                    break;
                case R.string.joined_act:
                    MyOrderActivity.startActivity(getActivity());
                    break;
                case R.string.info_i_will_release:
                    intent.setClass(getActivity(), IWillReleaseActivity.class);
                    startActivity(intent);
                    break;
                case R.string.info_like:
                    intent.setClass(getActivity(), CollectionV2Activity.class);
                    startActivity(intent);
                    break;
                case R.string.info_recommend_friend:
                    intent.setClass(getActivity(), RecommendActivity.class);
                    startActivity(intent);
                    break;
                case R.string.attention_act:
                    intent.setClass(getActivity(), AttentionActActivity.class);
                    startActivity(intent);
                    break;
                case R.string.i_attention_user:// 我的关注
                    AttentionUserActivity.startActivity(getActivity(), 1);
                    break;
                case R.string.attention_me_user:
                    AttentionUserActivity.startActivity(getActivity(), 2);
                    break;
                case R.string.info_private:
                    PrivacyActivity.startActivity(getActivity());
                    break;
                case R.string.info_contact_service:
                    // The popup is anchored to the R.id.main view inside this fragment's layout,
                    // so that id must stay in fragment_main_mine.
                    ContactServicePopupWindow contactServiceWindow = new ContactServicePopupWindow(getActivity());
                    contactServiceWindow.show(this.view.findViewById(R.id.main));
                    break;
                case R.string.info_setup:
                    SetupNewActivity.startActivityForResult(getActivity());// 设置
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 加载用户信息
     */
    private void initView() {
        // Widgets are looked up first, because both onRefresh and setupListView use the fields it
        // fills.
        findViewById();
        onRefresh();// 获取SharedPreferrences中个人信息

        setupListView();// 初始化列表视图
    }

    /**
     * 刷新界面
     */
    private void onRefresh() {
        // The avatar address is the stored photo path appended to a fixed host prefix. It is
        // loaded with the shared display options and first-display listener.
        ImageLoader.getInstance().displayImage("http://img.photohost.example/"
                        + LocalUserInfo.getInstance().getUserPhoto(), headIV,
                AnimateFirstDisplayListener.getOptions(),
                AnimateFirstDisplayListener.getListener());
        nameTV.setText(LocalUserInfo.getInstance().getUserNickname());
        tagTV.setText(LocalUserInfo.getInstance().getUserOneabstract());
        // The counts are shown with a text label in front, as "关注 " plus the followed count and
        // "被关注 " plus the follower count.
        faveTV.setText("关注 " + LocalUserInfo.getInstance().getUserFaveCount());
        faveMeTV.setText("被关注 " + LocalUserInfo.getInstance().getUserFaveMeCount());
    }

    /**
     * 初始化列表视图
     */
    private void setupListView() {
        // The adapter decides which rows exist and their title resources, which onItemClick
        // switches on.
        adapter = new PersonalAdapter(getActivity());
        listview.setAdapter(adapter);
    }

    /**
     * 获得控件的实例
     */
    private void findViewById() {
        headIV = (CircleImageView) view.findViewById(R.id.head_iv);
        nameTV = (TextView) view.findViewById(R.id.name_tv);
        tagTV = (TextView) view.findViewById(R.id.tag_tv);
        listview = (ListView) view.findViewById(R.id.list_view);
        faveTV = (TextView) view.findViewById(R.id.i_attention_tv);
        faveMeTV = (TextView) view.findViewById(R.id.attention_i_tv);
        // This fragment handles both list row clicks and header clicks, so these registrations are
        // what connect the view to onClick and onItemClick.
        listview.setOnItemClickListener(this);
        view.findViewById(R.id.personal_layout).setOnClickListener(this);
        faveTV.setOnClickListener(this);
        faveMeTV.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is redrawn on every resume, so after a log out it shows the guest again.
        onRefresh();
    }
}
