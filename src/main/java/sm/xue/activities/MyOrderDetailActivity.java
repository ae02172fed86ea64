/*
 * Shows the details of one booked course order: it reads the order's CourseModel from the
 * launching Intent, requests the order from the server and, when the reply reports success, fills
 * the course card, dates, counts, per-ticket numbers, prices, remark label and a map of the venue.
 * Views are bound in initView before the request goes out, because onRefresh writes into them once
 * the Volley listener stores the parsed result. Clicks open sharing, advisory, remark,
 * course-detail, phone and navigation actions, and the MapView is driven by the activity's resume,
 * pause and destroy callbacks.
 */
package sm.xue.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.teltetro.controls.dialogs.AdvisoryDialog;
import com.teltetro.controls.dialogs.RemarkDialog;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.callback.RemarkCallback;
import sm.xue.model.CourseModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.LookHavOrderModel;
import sm.xue.request.IQueryCourseReleaseServlet;
import sm.xue.result.LookHavOrderResult;
import sm.xue.result.WenanResult;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.view.BackPhoneDialog;
import sm.xue.v3_3_0.view.HotCourseView;
import sm.xue.view.SharePopupWindow;

public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private CourseModel courseModel;
    MapView mapView;
    BaiduMap mBaiduMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);
        // The key "course" must match the one used by startActivity below; orderid and courseid
        // are read from this model later.
        courseModel = (CourseModel) getIntent().getSerializableExtra("course");
        // The progress dialog must exist before getOrderInfo, which shows it while the request is
        // in flight.
        pglog = new ProgressDialog(this);
        initView();
        getOrderInfo();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back_iv:
                finish();
                break;
            case R.id.activity_map_navigation_layout:
                openNavigation();
                break;
            case R.id.send_redbag_layout:


                SharePopupWindow shareDialog = new SharePopupWindow(MyOrderDetailActivity.this);
                shareDialog.setShareUrl("http://www.share-host.example/share/shareToRecommend.html?userid="
                        + LocalUserInfo.getInstance().getUserId());
                shareDialog.setShareWxFriendTitle(WenanResult.wxFriendTitle);
                shareDialog.setShareWxFriendContent(WenanResult.wxFriendContent);
                shareDialog.setShareWxFriendZoneTitle(WenanResult.wxFriendZoneTitle);
                shareDialog.setShareSinaBlogTitle(WenanResult.weiboTitle);
                shareDialog.setShareSinaBlogContent(WenanResult.weiboTitle);

                shareDialog.show(findViewById(R.id.main));
                break;
            case R.id.advisory_iv:
                // result is assigned only by a successful order response.
                if (result == null) {
                    break;
                }
                AdvisoryDialog dialog = new AdvisoryDialog();
                dialog.setInfo(result.advisoryList);
                dialog.show(getSupportFragmentManager(),"");

                break;
            case R.id.remark_layout:
                if (result == null) {
                    break;
                }
                RemarkDialog remarkDialog = new RemarkDialog();
                remarkDialog.setIsRemark(result.ishaveremark);
                remarkDialog.setRemark(result.remark);
                remarkDialog.setOrderId(courseModel.orderid);
                // After the dialog saves a remark, the cached result is updated in place so the
                // label switches to the view-remark state without another request.
                remarkDialog.setCallback(new RemarkCallback() {
                    @Override
                    public void success(String remark) {
                        result.ishaveremark = 1;
                        result.remark = remark;
                        setRemarkTV();
                    }
                });
                remarkDialog.show(getSupportFragmentManager(),"");
                break;
            case R.id.course_layout:
                ActDetailActivity.startActivity(this,courseModel.courseid);
                break;
            case R.id.phone_layout:
                BackPhoneDialog backPhoneDialog = new BackPhoneDialog();
                backPhoneDialog.show(getSupportFragmentManager(), "");
                break;
            default:
                break;
        }
    }

    private void initView() {
        findViewById();



    }

    /**
     * Null until a reply with code "success" is parsed; every setup method below reads from it.
     */
    LookHavOrderResult result;

    private void onRefresh() {
        // The parsed course model is given the courseid from the Intent so the course card refers
        // to the same course the order was opened for.
        result.courseModel.courseid = courseModel.courseid;
        HotCourseView hotCourseView = new HotCourseView(this,findViewById(R.id.course_small_layout));
        hotCourseView.setDate(result.courseModel);
        hotCourseView.setFavVisible(View.INVISIBLE);

        ((TextView)findViewById(R.id.reserve_mobile_textview)).setText(result.reserveMobile);
        ((TextView)findViewById(R.id.act_buy_date_textview)).setText(result.buyTime);


        // Each setup call reads from result and writes into views bound in findViewById; the map
        // is set up last and may return early without affecting the others.
        setRemarkTV();
        setupActDateTV();
        setupNumTV();
        setupOrderNummberLayout();
        setupPriceLayout();
        setupMapView();
    }

    private void setRemarkTV() {
        // ishaveremark 0 selects the write-remark label and icon, any other value selects the
        // view-remark pair.
        remarkTV.setText(result.ishaveremark == 0 ? "写备注" : "查看备注");
        remarkTV.setCompoundDrawablesWithIntrinsicBounds(result.ishaveremark == 0 ? R.drawable.img_write_remark : R.drawable.img_check_remark, 0, 0, 0);
    }

    private void setupActDateTV() {
        String msg = ""
                ;
        int size = result.orderOthersDetailList.size();
        // Joins each entry's date string with newlines and no trailing one, e.g. three entries
        // give "a\nb\nc"; an empty list leaves the text empty.
        for (int i = 0; i < size; i++) {
            msg += result.orderOthersDetailList.get(i).courseAllDatetimeStr;

            if (i != size - 1) {
                msg += "\n";
            }
        }
        ((TextView)findViewById(R.id.act_date_textview)).setText(msg);
    }

    private void setupNumTV() {
        int count = 0;

        // Sums orderGoodcount over all entries, e.g. counts 2 and 3 show "5份"; an empty list shows
        // "0份".
        for (int i = 0; i < result.orderOthersDetailList.size(); i++) {
            count += result.orderOthersDetailList.get(i).orderGoodcount;

        }
        ((TextView)findViewById(R.id.num_textview)).setText(count + "份");
    }

    /**
     * Container that receives one inflated row per order entry.
     */
    private LinearLayout orderNummberLayout;
    private void setupOrderNummberLayout() {
        int size = result.orderOthersDetailList.size();

        // Clearing first keeps a repeated refresh from appending duplicate rows.
        orderNummberLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            View view = View.inflate(this, R.layout.item_order_nummber, null);
            TextView numberTV = (TextView)view.findViewById(R.id.order_nummber_textview);
            TextView dateTV = (TextView)view.findViewById(R.id.date_textview);
            TextView stateTV = (TextView)view.findViewById(R.id.state_textview);
            numberTV.setText(result.orderOthersDetailList.get(i).orderNumber);
            // Shows the entry's course time formatted by BUtilities.getDate plus its item count in
            // brackets.
            dateTV.setText("(" + BUtilities.getDate(result.orderOthersDetailList.get(i).courseAllDatetime,"yyyy - MM - dd  HH:mm") + " 含" + result.orderOthersDetailList.get(i).orderGoodcount + "份)");
            String stateStr = "";

            // Status 0, 1 and 2 each map to their own label; any other value leaves the state text
            // empty.
            if (result.orderOthersDetailList.get(i).orderNumberStatus == 0) {
                stateStr = "未使用";
            } else if (result.orderOthersDetailList.get(i).orderNumberStatus == 1) {
                stateStr = "已使用";
            } else if (result.orderOthersDetailList.get(i).orderNumberStatus == 2) {
                stateStr = "已过期";
            }

            stateTV.setText(stateStr);
            orderNummberLayout.addView(view);
        }
    }

    private void setupPriceLayout() {

        findViewById(R.id.price_layout).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.price_all_tv)).setText("￥" + result.courseModel.coursePrice);
        // The coupon title and amount are made visible only for a positive voucher; otherwise they
        // keep their layout visibility.
        if (result.voucherMoney > 0) {
            TextView couponTitleTV = (TextView)findViewById(R.id.coupon_price_title_tv);
            TextView couponPriceTV = (TextView)findViewById(R.id.coupon_price_tv);
            couponTitleTV.setVisibility(View.VISIBLE);
            couponPriceTV.setVisibility(View.VISIBLE);
            couponPriceTV.setText("-￥" + result.voucherMoney);
        }
        ((TextView)findViewById(R.id.price_actual_tv)).setText("￥" + result.orderArtualPrice);

    }

    private void setupMapView() {
        // Without both coordinates the map section is never made visible and no map calls are
        // made.
        if (TextUtils.isEmpty(result.coursePlaceX) || TextUtils.isEmpty(result.coursePlaceY)) {
            return;
        }
        findViewById(R.id.map_layout).setVisibility(View.VISIBLE);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mBaiduMap = mapView.getMap();




        String lat = result.coursePlaceX;
        String lng = result.coursePlaceY;
        // coursePlaceX is read as latitude and coursePlaceY as longitude; Double.parseDouble
        // throws NumberFormatException on non-numeric text.
        double latD = Double.parseDouble(lat);
        double lngD = Double.parseDouble(lng);


        LatLng point = new LatLng(latD, lngD);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        // One marker is placed at the venue using the icon_gcoding drawable.
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);

        // Centres the map on the venue at zoom level 15.
        MapStatus mapStatus = new MapStatus.Builder()
                .target(point).zoom(15F).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);


        mBaiduMap.setMyLocationEnabled(true);
    }



    /**
     * Remark label updated both on refresh and from the remark dialog's callback.
     */
    private TextView remarkTV;

    private void findViewById() {
        remarkTV = (TextView)findViewById(R.id.remark_textview);
        orderNummberLayout = (LinearLayout)findViewById(R.id.order_nummber_layout);
        ((TextView)findViewById(R.id.top_title_tv)).setText("订单详情");
        mapView = (MapView)findViewById(R.id.map_view);
    }

    /**
     * Starts Baidu Maps navigation from the location held by the BaiduMapPlug plugin to the venue
     * coordinates, parsed the same way as in setupMapView.
     */
    private void openNavigation() {
        BaiduMapPlug plug = (BaiduMapPlug) PluginManager
                .getPlugin(BaiduMapPlug.class.getSimpleName());
        BDLocation loc = plug.getLocation();

        LatLng startPoint = new LatLng(loc.getLatitude(), loc.getLongitude());
        LatLng endPoint = new LatLng(Double.parseDouble(result.coursePlaceX), Double.parseDouble(result.coursePlaceY));
        NaviParaOption para = new NaviParaOption().startPoint(startPoint)
                .endPoint(endPoint).startName("从这里开始").endName("到这里结束");
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            showDialog();
        }
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming dismisses the prompt and hands off to the SDK helper that fetches the
                // latest Baidu Maps app; cancelling only dismisses.
                OpenClientUtil.getLatestBaiduMapApp(MyOrderDetailActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shared by getOrderInfo and both Volley listeners, which dismiss it on every outcome.
     */
    private ProgressDialog pglog;
    private Response.Listener<JSONObject> lookHavOrderListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {

            L.e("lookHavOrderListener : " + response);
            // Only a "success" code is parsed and rendered; any other reply shows the server's
            // description as a toast and leaves result unchanged.
            if ("success".equals(response.optString("code"))) {
                LookHavOrderModel lookHavOrder = new LookHavOrderModel(response);
                result = lookHavOrder.getResult();

                onRefresh();
            } else {
                Utils.showToast(response.optString("description"));
            }
            // Dismissed on both branches so the spinner never stays up after a reply.
            Utils.dissmissProgressDialog(pglog);
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network or server failure: a generic error toast, and the progress dialog is closed.
            Utils.showToaseNetError();
            Utils.dissmissProgressDialog(pglog);
        }
    };

    private void getOrderInfo() {
        // The dialog is shown before sending so it covers the whole request until one of the
        // listeners dismisses it.
        Utils.showProgressDialog(pglog);
        IQueryCourseReleaseServlet.sendLookHavOrder(courseModel.orderid,lookHavOrderListener,errorListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView follows the activity lifecycle; these forwarded calls keep its rendering in
        // step with the screen.
        mapView.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        // The map is released before the activity's own teardown runs.
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Launches the detail screen for the given order, passing the course model as a Serializable
     * extra under "course".
     */
    public static void startActivity(Context context, CourseModel course) {
        Intent intent = new Intent(context, MyOrderDetailActivity.class);
        intent.putExtra("course", course);

        context.startActivity(intent);
    }
}
