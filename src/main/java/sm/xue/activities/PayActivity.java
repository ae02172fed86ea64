/*
 * Runs the sign-up and payment screen for one course price. onCreate requests the pay details, and
 * toPayDetailListener fills the schedule list, mobile field, price, voucher and payment-method
 * views from the result. The shared fields allPrice, couponsPrice, needPrice and actCount are
 * recomputed whenever the schedule adapter's callback fires or a voucher comes back, and check
 * uses them to decide whether payment may start. The pay button runs check, may collect a code
 * through PayCodeV2Dialog, then toPay sends the order. toPayV2Listener stores toPayResult, fetches
 * the user profile first if nobody is logged in, and goToPay then starts the chosen payment or the
 * status screen.
 */
package sm.xue.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.teltetro.MyApplication;
import com.teltetro.common.Common;
import com.teltetro.controls.dialogs.PayCodeV2Dialog;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.adapters.ReserveAdapter;
import sm.xue.callback.EMLoginCallBack;
import sm.xue.callback.PayCodeCallback;
import sm.xue.callback.ReserveCallback;
import sm.xue.model.ALiPayModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.SyllabusModel;
import sm.xue.model.ToPayDetailModel;
import sm.xue.model.ToPayModel;
import sm.xue.model.ToUserCenterModel;
import sm.xue.model.VoucherModel;
import sm.xue.model.WXPayModel;
import sm.xue.request.IOrderV2Servlet;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.ToPayDetailResult;
import sm.xue.result.ToPayResult;
import sm.xue.result.ToUserCenterResult;
import sm.xue.util.L;
import sm.xue.util.SPUtil;
import sm.xue.util.Utils;
import sm.xue.view.CourseSmallView;
import sm.xue.view.ListViewForScrollView;

/**
 * 确认签约页面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	private int courseid;
	private int priceid;
	/**
	 * -1 means no method is selected; onCreate replaces it with the stored preference, which
	 * defaults to 2.
	 */
	private int payType = -1;//支付方式 1：支付宝支付 2：微信支付
	double allPrice = 0;//总价
	double couponsPrice = 0;//抵扣卷钱数
	/**
	 * setupReserveNeedPayDetailTV clamps this at zero; when it is zero, check, toPay and goToPay
	 * use pay type 0 whatever payType holds.
	 */
	double needPrice = 0;//需支付金额=总价-抵扣卷钱数
	/**
	 * Counts the schedule rows with a reserve count above zero and is recomputed in
	 * setupReserveDetailTV; while it is zero, coupon picking and payment are refused.
	 */
	int actCount = 0;//活动上课次数
	
	private TextView payTV;
	private ListViewForScrollView reserveLV;//选择课表
	private EditText reserveMobileET;//预约的手机号
	private TextView reserveDetailTV;//可多选
	private TextView reserveCouponsDetailTV;//优惠卷
	private ReserveAdapter reserveAdapter;
	private ToPayResult toPayResult;
	/**
	 * Set from a successful detail response; onActivityResult overwrites its voucher id and money
	 * when the coupon screen returns.
	 */
	private ToPayDetailResult result;
	private CourseSmallView courseSmallView;
	private View courseView;
	private List<SyllabusModel> list;
	private ProgressDialog pglog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// The free-order branch of goToPay calls MyApplication.exitPayActivity before finishing
		// this screen.
		MyApplication.addPayActivity(this);
		courseid = getIntent().getIntExtra("courseid", -1);
		priceid = getIntent().getIntExtra("priceid", -1);
		// goToPay writes the method last used back under this key, so the previous choice is
		// preselected.
		payType = SPUtil.getInt("pay_type", 2);
		// Reset to -1 on entry; it holds the created order's id once toPayV2Listener succeeds.
		Common.TYPE_ORDERID = -1;
		pglog = new ProgressDialog(this);
		// Views must be bound before the detail response arrives, because its listener fills them.
		initView();
		Utils.showProgressDialog(pglog);
		// The progress dialog shown just before this request is dismissed by toPayDetailListener
		// or errorListener.
		IOrderV2Servlet.sendToPayDetail(courseid, priceid, toPayDetailListener, errorListener); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview://返回
			PayActivity.this.finish();
			break;
		case R.id.reserve_coupons_detail_textview://优惠卷
			if (actCount != 0 ) {
				CouponsActivity.startActivityForResult(PayActivity.this, true, allPrice, courseid, result.voucherid);
			}else {
				Utils.showToast("请选择课程");
			}
			break;
		case R.id.reserve_detail_textview://时间选择
			// The arrow is chosen from the visibility before the toggle on the next line, so a
			// visible list gets the right arrow as it is hidden.
			reserveDetailTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, reserveLV.getVisibility() == View.VISIBLE ? R.drawable.img_arrow_right_gray : R.drawable.img_arrow_down_gray , 0);
			reserveLV.setVisibility(reserveLV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.reserve_alipay_textview: //支付宝支付
			// Tapping the selected method clears it to -1, otherwise it becomes selected; since
			// payType holds one value, selecting one method deselects the other.
			if (payType == 1) {
				payType = -1;
			}else {
				payType = 1;
			}
			setupPayTV();
			break;
		case R.id.reserve_wx_textview: //微信支付
			if (payType == 2) {
				payType = -1;
			}else {
				payType = 2;
			}
			setupPayTV();
			break;
		case R.id.pay_textview: //立即支付
			if (check()) {
				// When the field's mobile differs from the account mobile, the dialog collects a
				// code and passes it to toPay; otherwise toPay gets an empty code.
				if (!result.userMobile.equals(getReserveMobile())) {
					PayCodeV2Dialog payCodeDialog = new PayCodeV2Dialog();
					payCodeDialog.setReserveMobile(getReserveMobile());
					payCodeDialog.setPayCodeCallback(new PayCodeCallback() {
						@Override
						public void payCodeSuccess(String code) {
							toPay(code);
						}
					});
					payCodeDialog.show(getSupportFragmentManager(), "");
				}else {
					toPay("");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 检查
	 * @return 如果有错，会提示出来
	 */
	private boolean check()
	{
		String msg = "";
		// A local copy, so a free order (needPrice 0) passes without a method while payType itself
		// stays unchanged.
		int tPayType = payType;
		
		if (needPrice ==0) {
			tPayType = 0;
		}
		
		// Checks run in order and only the first failing message is kept; the result gates payment
		// in onClick.
		if (actCount == 0) {
			msg = this.getString(R.string.null_act);
		}else if (TextUtils.isEmpty(getReserveMobile())) {
			msg = this.getString(R.string.input_reserve_mobile);
		}else if (!Utils.isMobile(getReserveMobile())) {
			msg = this.getString(R.string.wrong_reserve_mobile);
		}else if(tPayType == -1){
			msg = this.getString(R.string.null_pay_type);
		}
		return Utils.showToastIsNotNull(msg);
	}
	
	/**
	 * 支付
	 */
	private void toPay(String authCode){
		// The button is disabled to block repeat submits; the failure branches, errorListener and
		// onResume enable it again.
		Utils.showNoDismissProgressDialog(pglog);
		payTV.setEnabled(false);
		payTV.setClickable(false);
		String payCode = "";
		if (!TextUtils.isEmpty(authCode)) {
			payCode = authCode;
		}
		int tPayType = payType;
		if (needPrice ==0) {
			tPayType = 0;
		}
		// Sends the adapter's current rows, the chosen voucher id and the effective pay type.
		IOrderV2Servlet.sendToPayV2(PayActivity.this, getReserveMobile(), payCode, courseid, priceid, reserveAdapter.getList(), result.voucherid, tPayType, toPayV2Listener, errorListener);
	}
	
	/**
	 * 开启支付
	 */
	private void goToPay(){
		int tPayType = payType;
		if (needPrice ==0) {
			tPayType = 0;
		}
		// Type 0 means nothing is owed, so it goes straight to the status screen without a payment
		// call.
		if (tPayType == 2) {
			startWXPAY(toPayResult.prepayId);
		}else if (tPayType == 1) {
			aliPay(toPayResult.orderid, toPayResult.price);
		}else if (tPayType == 0) {
			PayStateActivity.startActivity(PayActivity.this);
			MyApplication.exitPayActivity();
			PayActivity.this.finish();
		}
		
		// A free order stores 2 rather than 0, so the next visit preselects a real method.
		if (tPayType == 0) {
			tPayType = 2;
		}
		SPUtil.putInt("pay_type", tPayType);
		Common.TYPE_ORDERID = toPayResult.orderid;
	}
	
	/**
	 * 开始微信支付
	 * @param prepayId
	 */
	private void startWXPAY(String prepayId) {
		WXPayModel wxpayModel = new WXPayModel(PayActivity.this, prepayId);
		wxpayModel.pay();
	}
	
	/**
	 * 开启支付宝
	 * @param orderid 
	 * @param price
	 */
	public void aliPay(int orderid, String price){
		// The title shown in the payment comes from the detail result's course model.
		ALiPayModel aliPayModel = new ALiPayModel(PayActivity.this, orderid, price, result.courseModel.courseTitle);
		aliPayModel.pay();
	}
	
	/*************************************************  数据监听方法   *************************************************/
	
	private Response.Listener<JSONObject> toPayDetailListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("toPayDetailListener : " + response);
			// Needs an exact "success", while toPayV2Listener ignores case.
			if("success".equals(response.optString("code"))){
				ToPayDetailModel toPayDetailModel = new ToPayDetailModel(response);
				result = toPayDetailModel.getResult();
				// A lone schedule with a count of 0 is preset to 1, so it is selected without a
				// tap; for example, allPrice then equals coursePrice × 1.
				if(result.courseSyllabusList.size() == 1 && result.courseSyllabusList.get(0).syllabusReserveCount == 0){
					result.courseSyllabusList.get(0).syllabusReserveCount = 1;
				}
				list = result.courseSyllabusList;
				onRefresh();
			}else{
				Utils.showToast(response.optString("description"));
			}
			// The dialog is dismissed in both branches.
			Utils.dissmissProgressDialog(pglog);
		}
	};
	
	private Response.Listener<JSONObject> toPayV2Listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("toPayV2Listener : " + response);
			if("success".equalsIgnoreCase(response.optString("code"))){
				ToPayModel toPayModel = new ToPayModel(response);
				toPayResult = toPayModel.getResult();
				Common.TYPE_ORDERID = toPayResult.orderid;
				// With no logged-in user, goToPay waits for the profile response, and the dialog
				// stays up until then.
				if(!LocalUserInfo.getInstance().isLogin()){
					IUserCenterServlet.sendToUserCenter(toUserCenterListener, errorListener);
				}else{
					goToPay();
					Utils.dissmissProgressDialog(pglog);
				}
			}else{
				payTV.setEnabled(true);
				payTV.setClickable(true);
				Utils.showToast(response.optString("description"));
				Utils.dissmissProgressDialog(pglog);
			}
		}
	};
	
	private Response.Listener<JSONObject> toUserCenterListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("toUserCenterListener : " + response);
			if(response != null && "success".equals(response.optString("code"))){
				ToUserCenterModel toUserCenterModel = new ToUserCenterModel(response);
				ToUserCenterResult toUserCenterResult = toUserCenterModel.getResult();
				// Saves the profile with the reserve mobile, then logs into chat with the saved
				// credentials before payment starts.
				LocalUserInfo.getInstance().save(PayActivity.this, toUserCenterResult, "", getReserveMobile());
				EMChatManager.getInstance().login(LocalUserInfo.getInstance().getUserHuanxinUsername(), LocalUserInfo.getInstance().getUserHuanxinPassword(), new EMLoginCallBack());
				goToPay();
			}else{
				payTV.setEnabled(true);
				payTV.setClickable(true);
				Utils.showToast(response.optString("description"));
			}
			Utils.dissmissProgressDialog(pglog);
		}
	};
	
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// All three requests share this listener, so any network failure makes the pay button
			// usable again.
			payTV.setEnabled(true);
			payTV.setClickable(true);
			Utils.dissmissProgressDialog(pglog);
			Utils.showToaseNetError();
		}
	};
	
	/*************************************************  END   *************************************************/
	
	/**
	 * 预约列表的接口
	 */
	private ReserveCallback reserveCallback = new ReserveCallback() {
		
		@Override
		public void setReserveInfo() {
			// The order matters: the price step sets allPrice, the detail step sets actCount, the
			// coupon step reads allPrice and sets couponsPrice, and the need-pay step subtracts
			// the two.
			setupReservePriceTV();
			setupReserveDetailTV();
			setupReserveCouponsDetailTV();
			setupReserveNeedPayDetailTV();
		}
	};
	
	/**
	 * 刷新界面
	 */
	private void onRefresh(){
		// The course view is built once and reused on later refreshes.
		if(courseSmallView == null){
			courseSmallView = new CourseSmallView(this);
		}
		courseSmallView.setCourseModel(result.courseModel);
		courseSmallView.refresh(courseView);
		courseSmallView.setFavVisible(View.INVISIBLE);
		
		// setupReserveLV comes first because it creates the adapter and the totals below read
		// list.
		setupReserveLV();
		setupReserveMobileET();
		setupReservePriceTV();
		setupReserveDetailTV();
		setupPayTV();
		setupReserveCouponsDetailTV();
		setupReserveNeedPayDetailTV();
	}
	
	private void setupReserveLV(){
		// A new adapter is built on each refresh with the course's buy-limit settings.
		reserveAdapter = new ReserveAdapter(PayActivity.this, list, result.courseLimitbuycount, result.limitBuyType, result.limitBuyTypeDay);
		reserveAdapter.setCallback(reserveCallback);
		reserveLV.setAdapter(reserveAdapter);
		reserveLV.setParentScrollView((ScrollView)findViewById(R.id.scrollview));
		
		if(list!=null && list.size()>0){
			// Posted so it runs after layout. One row is measured with unspecified specs and the
			// list is sized to at most three rows; for example, 5 rows of 60px give 180px. A
			// single row is shown open.
			reserveLV.post(new Runnable() {
				@Override
				public void run() {
					View view = View.inflate(PayActivity.this, R.layout.item_reserve, null);
					if(view != null){
						view.measure(0, 0);
						int height = view.getMeasuredHeight() * (list.size() <= 3 ? list.size() : 3);
						ViewGroup.LayoutParams params = reserveLV.getLayoutParams();
						params.height = height;
						reserveLV.setLayoutParams(params);
						if(list.size() == 1){
							reserveLV.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 预约的手机号
	 */
	private void setupReserveMobileET(){
		// The mobile from the server wins over the one stored locally.
		if(!TextUtils.isEmpty(result.userMobile)){
			reserveMobileET.setText(result.userMobile);
		}else if(!TextUtils.isEmpty(LocalUserInfo.getInstance().getMobile())){
			reserveMobileET.setText(LocalUserInfo.getInstance().getMobile());
		}
	}
	
	/**
	 * 可多选
	 */
	private void setupReserveDetailTV(){
		actCount = 0;//活动上课次数
		int count = 0;//上课次数
		for (int i = 0; i < list.size(); i++) {
			// For example, counts [2,0,1] give actCount 2 and count 3, shown as 已选择2次活动共3次.
			if (list.get(i).syllabusReserveCount > 0) {
				actCount++;
				count = count + list.get(i).syllabusReserveCount;
			}
		}
		String content = "";
		if ( actCount  == 0 && count == 0) {
			content = "时间选择(可多选)";
		}else {
			content = "已选择" + actCount + "次活动共" + count + "次";
		}
		reserveDetailTV.setText(content);
	}
	
	/**
	 * 课程价格
	 */
	private void setupReservePriceTV(){
		int count = 0;//上课次数
		for (int i = 0; i < list.size(); i++) {
			count = count + list.get(i).syllabusReserveCount;
		}
		// For example, coursePrice "99.5" with counts summing to 3 gives 298.5, shown as 298.50.
		allPrice = Double.parseDouble(result.courseModel.coursePrice) * count; //总的课程价格 = 价格*课程次数
		TextView reservePriceTV = (TextView) findViewById(R.id.reserve_price_detail_textview);
		reservePriceTV.setText(df.format(allPrice));
	}
	
	/**
	 * 优惠卷显示的钱数
	 */
	private void setupReserveCouponsDetailTV(){
		String content = "";
		// An empty voucherMoney counts as 0.
		couponsPrice = TextUtils.isEmpty(result.voucherMoney) ? 0 : Double.parseDouble(result.voucherMoney); //优惠卷金额
		// Voucher id 0 means none is chosen. When the voucher exceeds the price, the label shows
		// the price instead; for example, allPrice 50 with a voucher of 80 shows 抵扣50.0元, while
		// couponsPrice stays 80.
		if (result.voucherid == 0) { //未选择优惠卷
			content = "未选择优惠券 >";
		}else if (allPrice > 0 && allPrice >= couponsPrice) { //总价大于0 大于等于优惠卷的钱数
			content = "抵扣" + couponsPrice + "元 >";
		}else if (allPrice == 0) { //总价等于0
			content = "可抵扣" + couponsPrice + "元 >";
		}else if (allPrice > 0 && allPrice < couponsPrice) { //总价大于0小于优惠卷的钱
			content = "抵扣" + allPrice + "元 >";
		}
		reserveCouponsDetailTV.setText(content);
	}
	
	/**
	 * 需支付金额
	 */
	private void setupReserveNeedPayDetailTV(){
		// For example, 50 − 80 = −30, which is clamped to 0, so the order is treated as free.
		needPrice = allPrice - couponsPrice;
		if (needPrice < 0) {
			needPrice = 0;
		}
		TextView reserveNeedPayDetailTV = (TextView) findViewById(R.id.reserve_need_pay_detail_textview);
		reserveNeedPayDetailTV.setText(df.format(needPrice));
	}
	
	/**
	 * 支付方式
	 */
	private void setupPayTV(){
		TextView reserveAlipayTV = (TextView) findViewById(R.id.reserve_alipay_textview);
		// With payType -1, both icons show as unselected.
		reserveAlipayTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, payType == 1 ? R.drawable.img_j_select : R.drawable.img_j_unselect, 0);
		
		TextView reserveWxTV = (TextView) findViewById(R.id.reserve_wx_textview);
		reserveWxTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, payType == 2 ? R.drawable.img_j_select : R.drawable.img_j_unselect, 0);
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		((TextView) findViewById(R.id.topbar_mid_textview)).setText(R.string.info_now_sign_up);
		reserveLV = (ListViewForScrollView) findViewById(R.id.reserve_listview);
		reserveMobileET = (EditText) findViewById(R.id.reserve_mobile_edittext);
		reserveDetailTV = (TextView) findViewById(R.id.reserve_detail_textview);
		reserveCouponsDetailTV = (TextView) findViewById(R.id.reserve_coupons_detail_textview);
		payTV = (TextView) findViewById(R.id.pay_textview);
		
		// Only the schedule header gets its click listener here.
		reserveDetailTV.setOnClickListener(this);
		courseView = findViewById(R.id.course_layout);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null voucher clears the choice to id 0 and "0". Only the coupon and need-pay values
		// are recomputed; allPrice does not change.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			VoucherModel voucherModel = (VoucherModel) data.getSerializableExtra("voucher");
			if (voucherModel == null) {
				result.voucherMoney = "0";
				result.voucherid = 0;
			}else {
				result.voucherMoney = voucherModel.voucherPrice;
				result.voucherid = voucherModel.voucherId;
			}
			setupReserveCouponsDetailTV();
			setupReserveNeedPayDetailTV();
		}
	}
	

	private String getReserveMobile() {
		// Returns an empty string while the field is not yet bound.
		return reserveMobileET == null ? "" : reserveMobileET.getText().toString();
	}
	
	/**
	 * Always shows two decimals; for example, 298.5 shows as 298.50.
	 */
	private DecimalFormat df = new DecimalFormat("0.00"); 
	
	/**
	 * onCreate reads these extras and falls back to -1 when they are absent.
	 */
	public static void startActivity(Context context, int courseid, int priceid){
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("courseid", courseid);
		intent.putExtra("priceid", priceid);
		context.startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Enables the pay button again after returning from another screen, and refills the mobile
		// if the field is empty once the details are loaded.
		payTV.setEnabled(true);
		payTV.setClickable(true);
		if(result!=null && reserveMobileET!=null && TextUtils.isEmpty(getReserveMobile())){
			setupReserveMobileET();
		}
	}
	
}
