/*
 * Walks the older enrol-and-pay screens with Robolectric against the AppTest server, and reads
 * back the orders and wallets that server stores. The first path opens the confirmation for a
 * session, confirms its dialog, then pays on PayCodeActivity. Paying from the wallet needs an SMS
 * code, while the alipay type leaves the order unpaid. PayV2Activity is a second path with session
 * picking and a coupon returned as an activity result, and it ends on PaySuccessV2Activity. The
 * order id passes between them through the static Common.TYPE_ORDERID. The joined-activity tests
 * log in through a result, open an order or an assessment, and check that failed or late answers
 * start nothing.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sm.xue.OldHomeTest.loginOld;
import static sm.xue.OldHomeTest.store;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltetro.activities.PayCodeActivity;
import com.teltetro.activities.PayConfirmationFirstActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.AssessActivity;
import com.teltetro.activities.JoinedV2Activity;
import com.teltetro.activities.LoginActivity;
import com.teltetro.activities.PaySuccessActivity;
import com.teltetro.activities.PaySuccessV2Activity;
import com.teltetro.activities.PayV2Activity;
import com.teltetro.common.Common;
import com.teltetro.volley.TelteTroRequestManager;

import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.activities.PayStateActivity;
import sm.xue.model.CourseModel;
import sm.xue.model.VoucherModel;

/** Enrolling and paying in the older screens. */
public class OldPayTest extends AppTest {


	private JSONObject lastOrder() throws Exception {
		// The last entry is taken as the order just placed; with no orders, get(-1) throws
		// IndexOutOfBoundsException.
		List<JSONObject> orders = store(server, "orders");
		return orders.get(orders.size() - 1);
	}

	/** The confirmation, as the course detail opens it for a session, and its confirmed "apply". */
	private Intent confirm(int syllabusId, boolean wallet) throws Exception {
		Intent intent = new Intent();
		// The session id picks the series and the 88 price the asserts below expect.
		intent.putExtra("syllabusid", syllabusId);
		PayConfirmationFirstActivity first = Robolectric.buildActivity(PayConfirmationFirstActivity.class, intent).setup().get();
		waitFor(() -> texts(first).contains("周末亲子陶艺体验"));
		// Lets the rest of the page bind after the title shows.
		settle();
		// The wallet box starts checked, so the 88 price is taken from the 120 balance and the
		// total left to pay is 0.
		assertTrue(texts(first).toString(), texts(first).containsAll(java.util.Arrays.asList("3", "88元/人次", "使用钱包余额:￥88", "支付总额 0 元")));
		if (!wallet) {
			((CheckBox) first.findViewById(R.id.pay_wallet_check_box)).setChecked(false);
			// With the wallet off, the whole 88 goes to the total.
			assertTrue(texts(first).contains("支付总额 88 元"));
		}
		first.findViewById(R.id.pay_enroll_button).performClick();
		settle();
		// Enrolling first asks in an AlertDialog. The settle above is needed before the dialog can
		// be fetched, and only its positive button goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent pay = nextStarted();
		assertEquals(PayCodeActivity.class.getName(), pay.getComponent().getClassName());
		// The confirmation hands the prices to PayCodeActivity and finishes itself.
		assertTrue(first.isFinishing());
		return pay;
	}

	@Test
	public void walletPaysWithTheSmsCodeAndTheSuccessPageShowsTheSeries() throws Exception {
		loginOld(this, "13800000001");
		Intent intent = confirm(10103, true);
		assertEquals(88, intent.getIntExtra("balancePrice", 0));
		// Worked number: balancePrice 88 and allPayPrice 0, the split shown on the confirmation.
		assertEquals(0, intent.getIntExtra("allPayPrice", -1));
		PayCodeActivity pay = Robolectric.buildActivity(PayCodeActivity.class, intent).setup().get();
		assertTrue(texts(pay).contains("钱包余额支付：￥88"));

		pay.findViewById(R.id.pay_code_get_textview).performClick();
		// Waits until the server has recorded a code for this number.
		waitFor(() -> server.lastSmsCode("13800000001") != null);
		// a wrong code pays nothing
		((EditText) pay.findViewById(R.id.pay_code_edittext)).setText("000000");
		pay.findViewById(R.id.pay_code_pay_textview).performClick();
		waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong code took nothing: the balance is still 120.
		assertEquals(120, server.user("13800000001").getJSONObject("wallet").getInt("sum"));

		((EditText) pay.findViewById(R.id.pay_code_edittext)).setText(server.lastSmsCode("13800000001"));
		pay.findViewById(R.id.pay_code_pay_textview).performClick();
		waitFor(() -> pay.isFinishing());
		// 120 minus the 88 price leaves 32.
		assertEquals(32, server.user("13800000001").getJSONObject("wallet").getInt("sum"));
		assertEquals(1, lastOrder().getInt("paid"));
		Intent success = nextStarted();
		assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());

		// Only created, so the share tap below lands before the lesson can load.
		ActivityController<PaySuccessActivity> opening = Robolectric.buildActivity(PaySuccessActivity.class, success).create();
		// a share tapped before the lesson has loaded does nothing
		opening.get().findViewById(R.id.share_weixin_textview).performClick();
		// The rest of the chain that setup would run, done by hand after the early tap.
		Activity page = opening.start().postCreate(null).resume().visible().get();
		waitFor(() -> texts(page).contains("系列课程共3节 还有3节未报名"));
		List<String> texts = texts(page);
		assertTrue(texts.toString(), texts.contains("报名成功\n\n请准时参加，报名信息可在“我的订单”中查看"));
		// the two other lessons, with their dates (not over)
		assertEquals(2, ((android.view.ViewGroup) page.findViewById(R.id.other_lesson_layout)).getChildCount());
		assertTrue(texts.toString(), !texts.contains("已结束"));
	}

	@Test
	public void alipayPlacesTheOrderAndLeavesItUnpaid() throws Exception {
		loginOld(this, "13800000001");
		Intent intent = confirm(10103, false);
		// Unchecking the wallet switched the pay type to alipay and put the full 88 on it.
		assertEquals(PayConfirmationFirstActivity.TYPE_ALIPAY, intent.getIntExtra("payType", 0));
		assertEquals(88, intent.getIntExtra("allPayPrice", 0));
		PayCodeActivity pay = Robolectric.buildActivity(PayCodeActivity.class, intent).setup().get();
		assertTrue(texts(pay).contains("支付宝支付：￥88"));
		pay.findViewById(R.id.pay_code_pay_textview).performClick();
		waitFor(() -> pay.isFinishing());
		// The balance is untouched and the order stays unpaid with 88 owed in cash.
		assertEquals(120, server.user("13800000001").getJSONObject("wallet").getInt("sum"));
		assertEquals(0, lastOrder().getInt("paid"));
		assertEquals(88, lastOrder().getInt("cash"));
		assertEquals(PayStateActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private static PayV2Activity payV2(int courseId, int priceId) throws Exception {
		Intent intent = new Intent();
		intent.putExtra("courseid", courseId);
		intent.putExtra("priceid", priceId);
		// The course and price ids decide which course and price the page loads.
		PayV2Activity activity = Robolectric.buildActivity(PayV2Activity.class, intent).setup().get();
		settle();
		// A non-empty title is taken as the sign that the course has loaded; the settle after it
		// lets the price rows bind.
		waitFor(() -> activity.findViewById(R.id.pay_course_title_textview) != null
				&& ((TextView) activity.findViewById(R.id.pay_course_title_textview)).length() > 0);
		settle();
		return activity;
	}

	@Test
	public void payV2PlacesTheOrderWithACouponAndTheResultPageShowsItsStatus() throws Exception {
		loginOld(this, "13800000001");
		// Course 107 at price 1071, which shows as 268.00.
		PayV2Activity activity = payV2(107, 1071);
		assertTrue(texts(activity).toString(), texts(activity).containsAll(java.util.Arrays.asList("法式甜点烘焙", "已选择1次活动共1次", "268.00")));

		// the coupon screen answers to the host, which hands request 12 on to the fragment
		activity.findViewById(R.id.reserve_coupons_detail_textview).performClick();
		ShadowActivity.IntentForResult coupons = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 12 is what the host hands on to the fragment.
		assertEquals(12, coupons.requestCode);
		VoucherModel voucher = new VoucherModel();
		voucher.voucherId = 1;
		voucher.voucherPrice = "20";
		// The voucher goes back through the host's onActivityResult, as the coupon screen itself
		// would send it.
		shadowOf(activity).receiveResult(coupons.intent, Activity.RESULT_OK, new Intent().putExtra("voucher", voucher));
		// Worked number: 268 minus the 20 voucher gives 248.00.
		assertTrue(texts(activity).toString(), texts(activity).containsAll(java.util.Arrays.asList("抵扣20.0元 >", "248.00")));

		activity.findViewById(R.id.reserve_alipay_textview).performClick();
		// Alipay is picked before paying, so the order is placed unpaid.
		activity.findViewById(R.id.pay_textview).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals(PayStateActivity.class.getName(), nextStarted().getComponent().getClassName());
		JSONObject order = lastOrder();
		assertEquals(107, order.getInt("course"));
		assertEquals(268, order.getInt("price"));
		assertEquals(248, order.getInt("cash"));
		assertEquals(0, order.getInt("paid"));
		// Placing the order left its id in the static field the result page uses.
		assertEquals(order.getInt("id"), Common.TYPE_ORDERID);

		// the result page asks the server for the order's status
		Intent result = new Intent().putExtra("title", "法式甜点烘焙");
		Robolectric.buildActivity(PaySuccessV2Activity.class, result).setup();
		// The order is still unpaid, so the result page reports it as being processed.
		waitFor(() -> "订单支付处理中，请稍候".equals(ShadowToast.getTextOfLatestToast()));
		server.markPaid(order.getInt("id"));
		// Set again before the second page, so it asks for this same order.
		Common.TYPE_ORDERID = order.getInt("id");
		Activity paid = Robolectric.buildActivity(PaySuccessV2Activity.class, result).setup().get();
		waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		paid.findViewById(R.id.check_order_textview).performClick();
		// The check-order text leads to the joined list.
		assertEquals(JoinedV2Activity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aFreeOrderGoesStraightToTheResultPage() throws Exception {
		loginOld(this, "13800000001");
		PayV2Activity activity = payV2(103, 1031);
		activity.findViewById(R.id.pay_textview).performClick();
		// No session is picked yet, so paying is refused at once, with no request sent.
		assertEquals("请选择上课时间", ShadowToast.getTextOfLatestToast());
		ListView sessions = (ListView) activity.findViewById(R.id.reserve_listview);
		// Row 0 is built fresh from the adapter, not found on screen, yet tapping its plus still
		// picks the session, as the count below shows.
		sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.plus_imageview).performClick();
		assertTrue(texts(activity).toString(), texts(activity).contains("已选择1次活动共1次"));
		activity.findViewById(R.id.pay_textview).performClick();
		waitFor(() -> activity.isFinishing());
		Intent result = nextStarted();
		assertEquals(PaySuccessV2Activity.class.getName(), result.getComponent().getClassName());
		// A free order skips the payment and opens the result page with the course title.
		assertEquals("儿童钢琴启蒙课", result.getStringExtra("title"));
		assertEquals(1, lastOrder().getInt("paid"));
	}

	@Test
	public void theResultPageLeftBeforeItsStatusComesDropsTheAnswer() throws Exception {
		// a new mobile logs in with its SMS code: an account without a password
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.fragment_login_step1_mobile_edit)).setText("13900000009");
		// A new number with its SMS code; the nickname step that follows is never finished.
		login.findViewById(R.id.fragment_login_step2_count_down_txt).performClick();
		waitFor(() -> ((EditText) login.findViewById(R.id.fragment_login_step2_verify_code_edit)).length() > 0);
		login.findViewById(R.id.fragment_login_step1_next_btn).performClick();
		waitFor(() -> login.findViewById(R.id.fragment_login_step3_nickname_btn) != null);
		PayV2Activity activity = payV2(103, 1031);
		ListView sessions = (ListView) activity.findViewById(R.id.reserve_listview);
		sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.plus_imageview).performClick();
		activity.findViewById(R.id.pay_textview).performClick();
		waitFor(() -> activity.isFinishing());
		// A free order on that account is paid as soon as it is placed.
		assertEquals(1, lastOrder().getInt("paid"));
		// the page is left before its status (paid, no password set) comes: the answer is held till then
		TelteTroRequestManager.getInstance().getRequestQueue().stop();
		ActivityController<PaySuccessV2Activity> page = Robolectric.buildActivity(PaySuccessV2Activity.class, nextStarted()).setup();
		page.get().finish();
		// Finished and destroyed while its request is still held.
		page.pause().stop().destroy();
		TelteTroRequestManager.getInstance().getRequestQueue().start();
		// The held answer now arrives for a destroyed page; the test passes when nothing throws.
		settle();
	}

	// ---- joined activities ----

	@Test
	public void joinedListAfterLogInOrderDetailAndAssess() throws Exception {
		JoinedV2Activity activity = Robolectric.buildActivity(JoinedV2Activity.class, new Intent()).setup().get();
		// Not logged in, so the list starts the log-in screen for a result.
		settle();
		// logged out: the list logs in first (request 1 from the host) and loads on its result
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginOrRegistActivity.class.getName(), login.intent.getComponent().getClassName());
		// Request 1 is the code the list waits for.
		assertEquals(1, login.requestCode);
		loginOld(this, "13800000001");
		// Result code 2 is delivered as the log-in screen's answer, after a real log in.
		shadowOf(activity).receiveResult(login.intent, 2, null);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
		// Two joined activities are expected, in no fixed order.
		waitFor(() -> OldHomeTest.rows(list).size() == 2);
		assertTrue(texts(activity).contains("已报名的活动"));
		List<List<String>> rows = OldHomeTest.rows(list);
		// The finished one is found by its title, because the rows' order is not fixed.
		int over = rows.get(0).contains("胡同美食探店") ? 0 : 1;
		assertTrue(rows.toString(), rows.get(over).contains("待评价"));
		assertTrue(rows.toString(), rows.get(1 - over).containsAll(java.util.Arrays.asList("香山秋日徒步", "待参加")));

		// the finished one opens the assessment
		list.performItemClick(null, list.getHeaderViewsCount() + over, 0);
		Intent assess = nextStarted();
		assertEquals(AssessActivity.class.getName(), assess.getComponent().getClassName());
		// The assessment gets the finished course with its order id, 901.
		assertEquals(901, ((CourseModel) assess.getSerializableExtra("course")).orderid);

		// the other one shows its order
		list.performItemClick(null, list.getHeaderViewsCount() + 1 - over, 0);
		settle();
		waitFor(() -> texts(activity).contains("13800000001"));
		List<String> texts = texts(activity);
		// The order opens in place with the quantity and its unused state.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("香山秋日徒步", "2份", "未使用")));
		activity.findViewById(R.id.topbar_left_textview).performClick();
		// The first back returns to the list, and the second below finishes the screen.
		settle();
		assertTrue(texts(activity).contains("已报名的活动"));
		activity.findViewById(R.id.topbar_left_textview).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theNavigationOfAnOrderNotLoadedDoesNothing() throws Exception {
		loginOld(this, "13800000001");
		JoinedV2Activity activity = Robolectric.buildActivity(JoinedV2Activity.class, new Intent()).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
		waitFor(() -> OldHomeTest.rows(list).size() == 2);
		// Finds the upcoming activity, because only that one opens an order rather than an
		// assessment.
		int coming = OldHomeTest.rows(list).get(0).contains("待参加") ? 0 : 1;
		// the order does not come (the network is down)
		TelteTroRequestManager.setServer("http://127.0.0.1:1");
		list.performItemClick(null, list.getHeaderViewsCount() + coming, 0);
		waitFor(() -> "服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.activity_map_navigation_button).performClick();
		// With no order loaded, the navigation button starts nothing.
		assertNull(nextStarted());
	}
}
