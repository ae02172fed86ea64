/*
 * Loads and shows the details of one order for the course passed in the fragment arguments.
 * onCreate reads the CourseModel and creates the request object. onCreateView inflates the layout,
 * binds the views and sends the lookup by course.orderid. When the response code is "success", the
 * parsed LookHavOrderResult is stored in result, and onRefresh fills every section from it,
 * including a map marker at the course coordinates. Clicks open the course detail, an advisory
 * dialog, or navigation in the Baidu map app from the current location. The MapView gets its
 * resume, pause and destroy calls from the fragment's own lifecycle methods.
 */
package com.teltetro.activities.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.MyApplication;
import com.teltetro.controls.dialogs.AdvisoryDialog;
import com.teltetro.controls.graphy.RoundedImageView;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.CourseModel;
import sm.xue.model.LookHavOrderModel;
import sm.xue.request.IQueryCourseReleaseServlet;
import sm.xue.result.LookHavOrderResult;
import sm.xue.result.ToDetailResult;
import sm.xue.view.MyTV1;

public class OrderDetailFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Set from the "course" argument; its courseid is used by the course_layout click and its
	 * orderid by the order lookup.
	 */
	private CourseModel course;
	
    IQueryCourseReleaseServlet iQueryCourseReleaseV2ServletRequest;
    
    private RoundedImageView courseImgIV;
    private LinearLayout orderNummberLayout;
    
    private RelativeLayout appointmentLayout;
    
    /**
     * Stays null until a successful lookup response arrives; every setup method called by
     * onRefresh reads it without a null check of its own.
     */
    LookHavOrderResult result;
	
	MapView mapView;
	BaiduMap mBaiduMap;
	
	Button mNavigationButton;
	
	private View view;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a serializable CourseModel under "course", because getOrderInfo
        // and onClick dereference it later.
        course = (CourseModel) getArguments().getSerializable("course");
        iQueryCourseReleaseV2ServletRequest = new IQueryCourseReleaseServlet();
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Kept in a field because the setup methods look up child views through it after the
		// asynchronous response arrives.
		view = inflater.inflate(R.layout.fragment_order_detail, container, false);
		initView();
		// The request is asynchronous, so the returned view shows the layout's defaults until
		// lookHavOrderListener refreshes it.
		getOrderInfo();
		return view;
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_layout:
                // Uses the id from the arguments rather than the response, so this works before
                // the lookup completes.
                ActDetailActivity.startActivity(getActivity(), course.courseid);
                break;

            case R.id.appointment_layout:
                AdvisoryDialog dialog = new AdvisoryDialog();
                // Passes the advisory list from the response; setupAppointmentLayout shows this
                // row only when that list is non-empty.
                dialog.setInfo(result.advisoryList);
                dialog.show(getFragmentManager(), "");
                break;

            default:
                break;
        }
    }

    /**
     * Copies seven CourseModel fields into a new ToDetailResult; the model's courseSite goes into
     * courseCoursesite.
     */
    private ToDetailResult getResult(CourseModel model){
        ToDetailResult result = new ToDetailResult();
        result.courseid = model.courseid;
        result.coursePhoto = model.coursePhoto;
        result.courseTitle = model.courseTitle;
        result.courseCoursesite = model.courseSite;
        result.courseIscollect = model.courseIscollect;
        result.coursePrice = model.coursePrice;
        result.courseOldPrice = model.courseOldPrice;
        return result;
    }

    private void initView(){
        findViewById();

    }

    /**
     * Each step reads result, so this runs only from the success branch of lookHavOrderListener,
     * after findViewById has bound the fields it needs.
     */
    private void onRefresh(){
        setupCourseImgIV();
        setupCourseTitleTV();
        setupCourseDateTV();
        setupCourseLocationTV();
        setupCoursePriceTV();
        setupReserveMobileTV();
        setupActDateTV();
        setupNumTV();
        setupOrderNummberLayout();
        setupAppointmentLayout();
        setupMapView();
    }

    private void setupCourseImgIV(){
        // The photo path from the response is appended to a fixed image host, and the loader
        // fetches it asynchronously using the shared display options and first-display listener.
        ImageLoader.getInstance().displayImage("http://img.app-server.example/" + result.coursePhoto, courseImgIV,
                AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
    }

    private void setupCourseTitleTV(){
        TextView titleTV = (TextView) view.findViewById(R.id.title_textview);
        titleTV.setText(result.courseTitle);
    }

    private void setupCourseDateTV(){
        TextView dateTV = (TextView) view.findViewById(R.id.date_textview);
        dateTV.setText(result.courseDatetimeStr);
    }

    private void setupCourseLocationTV(){
        TextView locationTV = (TextView) view.findViewById(R.id.location_textview);
        // Site and distance are joined by one space, so a site "A" with a distance "2km" shows "A
        // 2km".
        locationTV.setText(result.courseSite + " " + result.courseDistance);
    }

    private void setupCoursePriceTV(){
        TextView coursePriceTV = (TextView) view.findViewById(R.id.course_price_textview);
        coursePriceTV.setText(result.coursePrice + "元");
    }

    private void setupReserveMobileTV(){
        TextView reserveMobileTV = (TextView) view.findViewById(R.id.reserve_mobile_textview);
        reserveMobileTV.setText(result.reserveMobile);
    }

    /**
     * Joins each detail's courseAllDatetimeStr with newlines and no trailing one: entries "a",
     * "b", "c" give "a\nb\nc", and an empty list gives an empty text.
     */
    private void setupActDateTV(){
        String actDateStr = "";
        int size = result.orderOthersDetailList.size();
        for(int i = 0; i < size; i ++){
            actDateStr += result.orderOthersDetailList.get(i).courseAllDatetimeStr;
            if(i != size - 1){
                actDateStr += "\n";
            }
        }
        TextView actDateStrTV = (TextView) view.findViewById(R.id.act_date_textview);
        actDateStrTV.setText(actDateStr);
    }

    /**
     * Sums orderGoodcount over all details, so counts 2 and 3 show 5 followed by the unit suffix.
     */
    private void setupNumTV(){
        int num = 0;
        for(int i = 0; i < result.orderOthersDetailList.size(); i ++){
            num += result.orderOthersDetailList.get(i).orderGoodcount;
        }
        TextView numTV = (TextView) view.findViewById(R.id.num_textview);
        numTV.setText(num + "份");
    }


    /**
     * Builds one row per order detail; removeAllViews runs first so that a repeated refresh does
     * not stack duplicate rows. If the fragment is detached, no rows are inflated and the layout
     * stays empty.
     */
    private void setupOrderNummberLayout(){
        int size = result.orderOthersDetailList.size();
        orderNummberLayout.removeAllViews();
        if(getActivity() != null) {
            for(int i = 0; i < size; i ++){
                // This local view shadows the fragment's view field, so the lookups below search
                // inside the new row only.
                View view = View.inflate(getActivity(), R.layout.item_order_nummber, null);
                TextView nummberTV = (TextView) view.findViewById(R.id.order_nummber_textview);
                MyTV1 dateTV = (MyTV1) view.findViewById(R.id.date_textview);
                TextView stateTV = (TextView) view.findViewById(R.id.state_textview);
                nummberTV.setText(result.orderOthersDetailList.get(i).orderNumber);
                dateTV.setTypeface(MyApplication.getTF());
                // Formats courseAllDatetime with the spaced date pattern and adds the count of
                // portions that the order number covers, all inside parentheses.
                dateTV.setText("(" +
				        BUtilities.getDate(result.orderOthersDetailList.get(i).courseAllDatetime, "yyyy - MM - dd  HH:mm") +
                        " 含" + result.orderOthersDetailList.get(i).orderGoodcount + "份)");
                String stateStr = "";
                // Status 0, 1 and 2 map to the unused, used and expired labels; any other value
                // leaves the state text empty.
                if(result.orderOthersDetailList.get(i).orderNumberStatus == 0){
                    stateStr = "未使用";
                }else if(result.orderOthersDetailList.get(i).orderNumberStatus == 1){
                    stateStr =  "已使用";
                }else if(result.orderOthersDetailList.get(i).orderNumberStatus == 2){
                    stateStr =  "已过期";
                }
                stateTV.setText(stateStr);
                orderNummberLayout.addView(view);
            }
        }
    }

    private void setupAppointmentLayout(){
        // The row is hidden when result or its advisory list is null or empty, and shown
        // otherwise.
        if(result == null || result.advisoryList == null || result.advisoryList.isEmpty()){
            appointmentLayout.setVisibility(View.GONE);
        }else{
            appointmentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupMapView(){
        // coursePlaceX is treated as latitude and coursePlaceY as longitude; if either is empty,
        // the map is hidden. Non-numeric text makes parseDouble throw NumberFormatException.
        if(TextUtils.isEmpty(result.coursePlaceX) || TextUtils.isEmpty(result.coursePlaceY)){
            mapView.setVisibility(View.GONE);
        }else{
            mapView.setVisibility(View.VISIBLE);
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("permission check error");
            iFilter.addAction("network error");
            mBaiduMap = mapView.getMap();
            String lat = result.coursePlaceX;
            String lng = result.coursePlaceY;
            double latD = Double.parseDouble(lat);
            double lngD = Double.parseDouble(lng);
            LatLng point = new LatLng(latD, lngD);
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_gcoding);
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap);
            // Adds a marker on each call, then centres the map on that point at zoom level 15.
            mBaiduMap.addOverlay(option);
            MapStatus mapStatus = new MapStatus.Builder().target(point).zoom(15).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
            mBaiduMap.setMyLocationEnabled(true);
        }
    }

	/**
	 * Called once from initView, before the request is sent, so the fields are bound by the time
	 * the response arrives; the like label is hidden here.
	 */
	private void findViewById(){
        courseImgIV = (RoundedImageView) view.findViewById(R.id.img_imageview);
        orderNummberLayout = (LinearLayout) view.findViewById(R.id.order_nummber_layout);
        TextView likeTV = (TextView) view.findViewById(R.id.like_texview);
        likeTV.setVisibility(View.INVISIBLE);
        RelativeLayout courseLayout = (RelativeLayout) view.findViewById(R.id.course_layout);
        courseLayout.setOnClickListener(this);
        appointmentLayout = (RelativeLayout) view.findViewById(R.id.appointment_layout);
        appointmentLayout.setOnClickListener(this);

		mapView = (MapView) view.findViewById(R.id.map_view);
        mNavigationButton = (Button) view.findViewById(R.id.activity_map_navigation_button);
        mNavigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNavigation();
            }
        });
	}

    /**
     * Returns without action until a result with both coordinates exists. The start point is the
     * location held by the BaiduMapPlug that PluginManager returns for its simple class name. The
     * end point uses the same latitude and longitude order as setupMapView.
     */
    private void openNavigation(){
        if(result == null || TextUtils.isEmpty(result.coursePlaceX) || TextUtils.isEmpty(result.coursePlaceY)){
            return;
        }
        BaiduMapPlug plug = (BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
        BDLocation loc = plug.getLocation();
        LatLng startPoint = new LatLng(loc.getLatitude(), loc.getLongitude());
        LatLng endPoint = new LatLng(Double.parseDouble(result.coursePlaceX), Double.parseDouble(result.coursePlaceY));

        NaviParaOption para = new NaviParaOption().startPoint(startPoint).endPoint(endPoint).startName("从这里开始").endName("到这里结束");
        try {
            // When the map app is missing or cannot navigate, the SDK throws, and showDialog
            // offers to install it.
            BaiduMapNavigation.openBaiduMapNavi(para, getActivity());
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            showDialog();
        }
    }

    /**
     * Confirm dismisses the dialog and opens the SDK's download of the latest map app; cancel only
     * dismisses it.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(getActivity());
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

    private void getOrderInfo(){
        iQueryCourseReleaseV2ServletRequest.sendLookHavOrder(course.orderid, lookHavOrderListener, errorListener);
    }

    private Response.Listener<JSONObject> lookHavOrderListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            BLog.e("", "lookHavOrderListener : " + response);
            // Any code other than "success" shows the server's description and skips the refresh;
            // the progress dialog is dismissed in both cases.
            if("success".equals(response.optString("code"))){
                LookHavOrderModel model = new LookHavOrderModel(response);
                result = model.getResult();
                onRefresh();
            }else{
                BUtilities.showToast(getActivity(), response.optString("description"));
            }
            BUtilities.dissmissDialog();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network or server failure shows a generic message, and result and the views stay
            // as they were.
            BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking in Umeng analytics is started here and ended in onPause, so the two calls
        // stay paired.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        if(mapView != null){
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        if(mapView != null){
            mapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed and the field is nulled before super, so the null checks in
        // onResume and onPause skip a destroyed map.
        if(mapView != null){
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }
}
