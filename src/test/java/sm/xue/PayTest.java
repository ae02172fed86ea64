/*
 * Robolectric tests for signing up and paying. openPay goes from a course's detail screen to
 * PayActivity. Tests then add sessions with the plus buttons, set the reserved mobile, choose a
 * pay method or coupon, and pay. A mobile that differs from the login goes through
 * PayCodeV2Dialog's captcha and SMS code, checked against codes the test server records.
 * PayStateActivity then polls the order state; the server can mark an order paid. Each built
 * activity goes into started, so @After can destroy any screen still polling. The coupons screen
 * is also tested on its own, both when its load fails and with redeeming.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltetro.common.Common;
import com.teltetro.controls.dialogs.PayCodeV2Dialog;
import com.teltetro.controls.dialogs.SetupPasswordDialog;
import com.teltetro.volley.TelteTroRequestManager;

import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.CouponsActivity;
import sm.xue.activities.MyOrderActivity;
import sm.xue.activities.PayActivity;
import sm.xue.activities.PayStateActivity;
import sm.xue.model.LocalUserInfo;
import sm.xue.service.PayCodeTimerService;
import sm.xue.util.SPUtil;

/** Sign up and pay: PayActivity, CouponsActivity, PayCodeV2Dialog, PayStateActivity. */
public class PayTest extends AppTest {

	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void newUserOfTheApp() {
		// the saved pay method is process-wide: WeChat Pay (the default)
		SPUtil.putInt("pay_type", 2);
	}

	@After
	public void destroyActivities() {
		// PayStateActivity polls on timers until it is destroyed
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
	}

	/**
	 * Fails with a clear assertion when no Intent was started or it targets another screen, before
	 * Robolectric builds anything.
	 */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	/** A course's detail as a home-feed row opens it, then its sign-up button. */
	private PayActivity openPay(int courseId) throws Exception {
		// Started from the application context; the Intent is only recorded, and the next line
		// builds the screen from it.
		ActDetailActivity.startActivity(RuntimeEnvironment.getApplication(), courseId);
		final ActDetailActivity detail = start(ActDetailActivity.class, nextStarted());
		// The bottom bar shows once the course detail has loaded.
		waitFor(() -> detail.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.apply_tv).performClick();
		final PayActivity pay = start(PayActivity.class, nextStarted());
		// The adapter is set once the sessions have loaded.
		waitFor(() -> list(pay).getAdapter() != null);
		return pay;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.reserve_listview);
	}

	/** Session row i of the pay screen, as laid out in the list. */
	private static View row(Activity a, int i) throws Exception {
		ListView lv = list(a);
		// The session list stays hidden until the summary text is clicked, so the click is made
		// only while it is hidden.
		if (lv.getVisibility() != View.VISIBLE) {
			a.findViewById(R.id.reserve_detail_textview).performClick();
		}
		settle();
		// Counts laid-out children; returns null when row i is not laid out.
		return lv.getChildAt(i);
	}

	private static void plus(Activity a, int i) throws Exception {
		row(a, i).findViewById(R.id.plus_imageview).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void pay(PayActivity pay) {
		// Resets the toast first, so toast() afterwards reads only what this pay click caused.
		ShadowToast.reset();
		pay.findViewById(R.id.pay_textview).performClick();
	}

	private PayStateActivity state() {
		return start(PayStateActivity.class, nextStarted());
	}

	private static boolean paidShown(PayStateActivity s) {
		return s.findViewById(R.id.pay_success_layout).getVisibility() == View.VISIBLE;
	}

	@Test
	public void freeCourseBooksAndShowsTicketsInMyOrders() throws Exception {
		login("13800000001", "123456");
		PayActivity pay = openPay(103);
		// The free course has two sessions, and the mobile is prefilled from the logged-in
		// account.
		assertEquals(2, list(pay).getAdapter().getCount());
		assertEquals("13800000001", text(pay, R.id.reserve_mobile_edittext));
		plus(pay, 0);
		// One place in one session costs nothing, so 0.00 is due.
		assertEquals("已选择1次活动共1次", text(pay, R.id.reserve_detail_textview));
		assertEquals("0.00", text(pay, R.id.reserve_need_pay_detail_textview));
		pay.findViewById(R.id.reserve_wx_textview).performClick(); // no pay method: none is needed when free
		// Taken before paying, to check the order request afterwards.
		List<String> urls = urlsSent();
		pay(pay);
		waitFor(() -> pay.isFinishing());
		// the payment goes over https
		assertTrue(urls.toString(), urls.contains("https://203.0.113.10:7521/IOrderV2Servlet"));
		final PayStateActivity state = state();
		waitFor(() -> paidShown(state));
		assertEquals("报名成功", text(state, R.id.topbar_mid_textview));
		assertEquals("1份", text(state, R.id.num_textview));
		assertEquals("13800000001", text(state, R.id.reserve_mobile_textview));
		TextView ticket = (TextView) state.findViewById(R.id.order_nummber_textview);
		// The ticket number is 8 followed by eleven digits, twelve in all.
		assertTrue(ticket.getText().toString().matches("8\\d{11}"));
		assertNotNull(withText(state.findViewById(R.id.order_nummber_layout), "未使用"));

		// Checking the order opens My Orders, which must list the booked course.
		state.findViewById(R.id.check_order_textview).performClick();
		final MyOrderActivity orders = start(MyOrderActivity.class, nextStarted());
		waitFor(() -> withText(orders.getWindow().getDecorView(), "儿童钢琴启蒙课") != null);
	}

	@Test
	public void paidCourseStaysUnpaidUntilMarkedPaid() throws Exception {
		login("13800000001", "123456");
		PayActivity pay = openPay(104);
		plus(pay, 1);
		plus(pay, 1);
		// Two places in the second session: 2 × 158.00 = 316.00.
		assertEquals("316.00", text(pay, R.id.reserve_need_pay_detail_textview));
		pay(pay); // WeChat Pay, the saved default
		waitFor(() -> pay.isFinishing());
		// With no client app installed the payment cannot start, yet the order is placed and the
		// state screen opens.
		assertEquals("请先安装微信客户端", toast());
		final PayStateActivity state = state();
		final TextView info = (TextView) state.findViewById(R.id.handle_info_textview);
		// The state text first reports the order as placed and waiting for payment.
		waitFor(() -> info.getText().toString().endsWith("\n等待支付"));
		assertFalse(paidShown(state));
		assertTrue(info.getText().toString().startsWith("下单成功 "));

		// Marks the order with Common.TYPE_ORDERID as paid on the server; the state screen's
		// polling then shows it paid.
		assertTrue(server.markPaid(Common.TYPE_ORDERID));
		waitFor(() -> paidShown(state));
		assertEquals("2份", text(state, R.id.num_textview));
	}

	@Test
	public void couponLowersThePriceAndCanBeDropped() throws Exception {
		login("13800000001", "123456");
		final PayActivity pay = openPay(101);
		// Coupons cannot be chosen before a session is.
		pay.findViewById(R.id.reserve_coupons_detail_textview).performClick();
		assertEquals("请选择课程", toast());
		plus(pay, 0);
		assertEquals("88.00", text(pay, R.id.reserve_price_detail_textview));
		assertEquals("未选择优惠券 >", text(pay, R.id.reserve_coupons_detail_textview));
		pay.findViewById(R.id.reserve_coupons_detail_textview).performClick();
		// The coupons screen is opened for a result with request code 12.
		ShadowActivity.IntentForResult forResult = DetailTest.startedForResult(pay, CouponsActivity.class);
		assertEquals(12, forResult.requestCode);
		Intent select = forResult.intent;
		final CouponsActivity coupons = start(CouponsActivity.class, select);
		final ListView lv = (ListView) coupons.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		// only the usable coupons that fit 88 yuan of course 101: 20 off from 50, 30 off from 80
		assertEquals(2, lv.getAdapter().getCount());
		int taoyi = withTitle(lv, "陶艺体验券");
		// Choosing the 30-off coupon finishes the coupons screen at once.
		shadowOf(lv).performItemClick(taoyi);
		assertTrue(coupons.isFinishing());
		shadowOf(pay).receiveResult(select, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		// 88.00 - 30.0 leaves 58.00 to pay.
		assertEquals("抵扣30.0元 >", text(pay, R.id.reserve_coupons_detail_textview));
		assertEquals("58.00", text(pay, R.id.reserve_need_pay_detail_textview));

		pay.findViewById(R.id.reserve_coupons_detail_textview).performClick();
		final CouponsActivity again = start(CouponsActivity.class, DetailTest.startedForResult(pay, CouponsActivity.class).intent);
		waitFor(() -> ((ListView) again.findViewById(R.id.listview)).getAdapter() != null);
		again.findViewById(R.id.topbar_right_textview).performClick(); // 不使用优惠券
		// An empty choice clears the coupon, so the full 88.00 is due again.
		shadowOf(pay).receiveResult(select, Activity.RESULT_OK, shadowOf(again).getResultIntent());
		assertEquals("未选择优惠券 >", text(pay, R.id.reserve_coupons_detail_textview));
		assertEquals("88.00", text(pay, R.id.reserve_need_pay_detail_textview));
	}

	private static int withTitle(ListView lv, String title) {
		// Builds a fresh view for each position and returns the first whose title matches. It
		// throws AssertionError with the title when none does, which also makes it usable as a
		// plain existence check.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (title.equals(((TextView) v.findViewById(R.id.title_tv)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError(title);
	}

	/** The dialog fragment of this type the activity shows, once shown. */
	private static <T extends DialogFragment> T dialog(FragmentActivity a, Class<T> type) throws Exception {
		// Settles first so pending fragment transactions are applied; returns the first fragment
		// of the type, or null.
		settle();
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Passes the captcha and SMS code of the pay-code dialog (a wrong SMS code first). */
	private void passCodes(PayActivity pay, String mobile) throws Exception {
		// The order is fixed: type the captcha the server issued, request the SMS code, start the
		// countdown service by hand, submit a wrong code, then the real one. The caller waits for
		// the outcome of the last submit.
		final PayCodeV2Dialog codes = dialog(pay, PayCodeV2Dialog.class);
		assertNotNull(codes);
		View v = codes.getView();
		// The dialog's title names the mobile being verified.
		assertEquals("为保障账户安全，需对\n手机号" + mobile + "进行验证",
				((TextView) v.findViewById(R.id.title_textview)).getText().toString());
		waitFor(() -> server.lastCaptcha() != null);
		type(v, R.id.codeiv_edittext, server.lastCaptcha());
		v.findViewById(R.id.pay_code_textview).performClick();
		waitFor(() -> server.lastSmsCode(mobile) != null);
		// the button counts down in the timer service
		settle();
		// The code button stays disabled while the countdown runs.
		assertFalse(v.findViewById(R.id.pay_code_textview).isEnabled());
		Intent timer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PayCodeTimerService.class.getName(), timer.getComponent().getClassName());
		// Robolectric does not run started services, so the timer service is built and run here.
		// Idling the main looper then lets its countdown text appear, such as "获取(59s)".
		Robolectric.buildService(PayCodeTimerService.class, timer).create().startCommand(0, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(((TextView) v.findViewById(R.id.pay_code_textview)).getText().toString().matches("获取\\(\\d+s\\)"));
		type(v, R.id.pay_code_edittext, "000000");
		ShadowToast.reset();
		v.findViewById(R.id.submit_textview).performClick();
		// A wrong code is refused and the pay screen stays open.
		waitFor(() -> "验证码错误或已过期".equals(toast()));
		assertFalse(pay.isFinishing());
		type(v, R.id.pay_code_edittext, server.lastSmsCode(mobile));
		v.findViewById(R.id.submit_textview).performClick();
	}

	@Test
	public void anotherMobileNeedsCaptchaAndSmsCode() throws Exception {
		login("13800000001", "123456");
		final PayActivity pay = openPay(103);
		plus(pay, 1);
		// A mobile other than the login's requires the captcha and SMS code before the order is
		// placed.
		type(pay.getWindow().getDecorView(), R.id.reserve_mobile_edittext, "13912345678");
		pay(pay);
		passCodes(pay, "13912345678");
		waitFor(() -> pay.isFinishing());
		final PayStateActivity state = state();
		waitFor(() -> paidShown(state));
		assertEquals("13912345678", text(state, R.id.reserve_mobile_textview));
	}

	@Test
	public void payCodeDialogClosedWhileTheCodeIsAskedFor() throws Exception {
		login("13800000001", "123456");
		final PayActivity pay = openPay(103);
		plus(pay, 1);
		type(pay.getWindow().getDecorView(), R.id.reserve_mobile_edittext, "13912345678");
		pay(pay);
		View v = dialog(pay, PayCodeV2Dialog.class).getView();
		waitFor(() -> server.lastCaptcha() != null);
		type(v, R.id.codeiv_edittext, server.lastCaptcha());
		v.findViewById(R.id.pay_code_textview).performClick();
		// Cancels straight after requesting the code, before the SMS request is answered.
		v.findViewById(R.id.cancel_textview).performClick();
		// Applies the dismissal now, so the dialog is gone before the answer arrives.
		pay.getSupportFragmentManager().executePendingTransactions();
		// the code is sent after the dialog has gone
		waitFor(() -> server.lastSmsCode("13912345678") != null);
		settle();
		// The late answer must neither show the dialog again nor close the pay screen.
		assertNull(dialog(pay, PayCodeV2Dialog.class));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void guestOrderLogsInAndSetsAPassword() throws Exception {
		// A guest order: nobody is logged in and the mobile starts empty.
		assertFalse(LocalUserInfo.getInstance().isLogin());
		final PayActivity pay = openPay(101);
		assertEquals("", text(pay, R.id.reserve_mobile_edittext));
		plus(pay, 0);
		type(pay.getWindow().getDecorView(), R.id.reserve_mobile_edittext, "13912345678");
		// Chooses the other pay method, which is unavailable here, so the order stays unpaid.
		pay.findViewById(R.id.reserve_alipay_textview).performClick();
		pay(pay);
		passCodes(pay, "13912345678");
		waitFor(() -> pay.isFinishing());
		// Passing the codes logs the guest in under the typed mobile.
		assertTrue(LocalUserInfo.getInstance().isLogin());
		assertEquals("支付宝不可用，订单未支付", toast());
		final PayStateActivity state = state();
		final TextView info = (TextView) state.findViewById(R.id.handle_info_textview);
		waitFor(() -> info.getText().toString().endsWith("\n等待支付"));
		// the last of the polls (15 s) offers the new account a password and closes the progress
		long end = System.currentTimeMillis() + 25000;
		// dialog() settles on each call, so answers posted to the main looper run between checks;
		// the 25 s deadline covers the 15 s poll.
		while (dialog(state, SetupPasswordDialog.class) == null) {
			assertTrue("no password dialog", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
		assertFalse(paidShown(state));
		// No progress dialog may still be showing when the password is offered.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof android.app.ProgressDialog) {
				assertFalse(d.isShowing());
			}
		}
		View v = dialog(state, SetupPasswordDialog.class).getView();
		type(v, R.id.password_edittext, "abc123");
		// Mismatched passwords are refused with a toast before anything is sent.
		type(v, R.id.again_password_edittext, "abc124");
		v.findViewById(R.id.submit_textview).performClick();
		assertEquals("两次输入的密码不一致", toast());
		type(v, R.id.again_password_edittext, "abc123");
		v.findViewById(R.id.submit_textview).performClick();
		waitFor(() -> dialog(state, SetupPasswordDialog.class) == null);
		assertEquals("13912345678", LocalUserInfo.getInstance().getMobile());
		// Logging in with the new password proves that it was set.
		login("13912345678", "abc123");
	}

	@Test
	public void theStateScreenLeftBeforeTheLastAnswerComesDropsIt() throws Exception {
		// A guest again, so the final poll offers a password.
		final PayActivity pay = openPay(101);
		plus(pay, 0);
		type(pay.getWindow().getDecorView(), R.id.reserve_mobile_edittext, "13912345678");
		pay.findViewById(R.id.reserve_alipay_textview).performClick();
		pay(pay);
		passCodes(pay, "13912345678");
		waitFor(() -> pay.isFinishing());
		final PayStateActivity state = state();
		final TextView info = (TextView) state.findViewById(R.id.handle_info_textview);
		waitFor(() -> info.getText().toString().endsWith("\n等待支付"));
		// the last poll (15 s, a password offered to the new account) is answered, the main looper
		// not run; then the screen is left
		Thread.sleep(16000);
		state.findViewById(R.id.handle_back_index_textview).performClick();
		// Removes the state screen's controller and destroys it now, so @After does not destroy it
		// again. The settle below then runs the pending answer on a destroyed screen, which must
		// not fail.
		started.remove(started.size() - 1).pause().stop().destroy();
		settle();
	}

	@Test
	public void refusalsAndPurchaseLimits() throws Exception {
		login("13800000001", "123456");
		PayActivity pay = openPay(101); // 每人限购4份
		// Paying with no session chosen is refused.
		pay(pay);
		assertEquals("请选择上课时间", toast());
		// Three places in session 0 and one in session 1 reach the limit of 4, so a fifth in
		// session 2 is refused.
		for (int i = 0; i < 3; i++) {
			plus(pay, 0);
		}
		plus(pay, 1);
		ShadowToast.reset();
		plus(pay, 2);
		assertEquals("此活动每用户限购4份", toast());
		assertEquals("已选择2次活动共4次", text(pay, R.id.reserve_detail_textview));
		// Four places at 88.00 each: 352.00.
		assertEquals("352.00", text(pay, R.id.reserve_price_detail_textview));
		type(pay.getWindow().getDecorView(), R.id.reserve_mobile_edittext, "");
		pay(pay);
		assertEquals("请输入预留手机号", toast());
		// Ten digits, one short of a mobile number.
		type(pay.getWindow().getDecorView(), R.id.reserve_mobile_edittext, "1380000000");
		pay(pay);
		assertEquals("预留手机号格式不正确", toast());
		type(pay.getWindow().getDecorView(), R.id.reserve_mobile_edittext, "13800000001");
		// This click leaves no pay method chosen, as with the free course, so paying asks for one.
		pay.findViewById(R.id.reserve_wx_textview).performClick();
		pay(pay);
		assertEquals("请选择支付方式", toast());

		// the server counts earlier orders: the free course's 1 per person
		PayActivity first = openPay(103);
		plus(first, 0);
		pay(first);
		waitFor(() -> first.isFinishing());
		final PayActivity second = openPay(103);
		plus(second, 1);
		pay(second);
		// The toast was reset in pay(), so this is the server's answer to the second order.
		waitFor(() -> toast() != null);
		assertEquals("每人限购1份，您已购买1份", toast());
		assertFalse(second.isFinishing());
	}

	@Test
	public void typedCountsStayWithinTheLimitAcrossSessions() throws Exception {
		login("13800000001", "123456");
		PayActivity pay = openPay(101); // 每人限购4份
		// Typing 3 and then 3 would make 6; the second row is capped at 1, so the total stays at
		// 4.
		type(row(pay, 0), R.id.num_edittext, "3");
		type(row(pay, 1), R.id.num_edittext, "3");
		settle();
		assertEquals("已选择2次活动共4次", text(pay, R.id.reserve_detail_textview));
		assertEquals("1", ((TextView) row(pay, 1).findViewById(R.id.num_edittext)).getText().toString());
	}

	@Test
	public void couponTabsBeforeTheListLoadedStayOnTheUsableTab() throws Exception {
		login("13800000001", "123456");
		// Nothing listens on port 1, so the coupon load fails and shows the server error toast.
		TelteTroRequestManager.setServer("http://127.0.0.1:1");
		Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
		CouponsActivity.startActivity(mine, false);
		CouponsActivity coupons = start(CouponsActivity.class, shadowOf(mine).getNextStartedActivity());
		settle();
		assertEquals("服务器异常，请稍后再试", toast());
		// Tab clicks before the list has loaded must leave the usable tab's underline showing.
		coupons.findViewById(R.id.used_textview).performClick();
		coupons.findViewById(R.id.time_out_textview).performClick();
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.use_line_view).getVisibility());
	}

	@Test
	public void myCouponsTabsAndRedeem() throws Exception {
		login("13800000001", "123456");
		// as the mine tab's row does, from its activity
		Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
		CouponsActivity.startActivity(mine, false);
		final CouponsActivity coupons = start(CouponsActivity.class, shadowOf(mine).getNextStartedActivity());
		final ListView lv = (ListView) coupons.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		// The no-coupon button is hidden when coupons are only listed, not chosen for an order.
		assertEquals(View.GONE, coupons.findViewById(R.id.topbar_right_textview).getVisibility());
		// Usable, used and expired tabs hold 2, 1 and 1 coupons.
		assertEquals(2, lv.getAdapter().getCount());
		coupons.findViewById(R.id.used_textview).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		withTitle(lv, "分享奖励券");
		coupons.findViewById(R.id.time_out_textview).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		withTitle(lv, "新人专享券");

		coupons.findViewById(R.id.exchange_textview).performClick();
		// An empty code is refused before any request.
		assertEquals("请输入兑换码", toast());
		type(coupons.getWindow().getDecorView(), R.id.code_edittext, "NOSUCHCODE");
		coupons.findViewById(R.id.exchange_textview).performClick();
		waitFor(() -> "兑换码无效".equals(toast()));
		type(coupons.getWindow().getDecorView(), R.id.code_edittext, "TAOYI30");
		coupons.findViewById(R.id.exchange_textview).performClick();
		// the list is loaded again and shows the usable tab
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// After a redeem the usable tab is selected: its underline is visible and the expired
		// tab's is not.
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.use_line_view).getVisibility());
		assertEquals(View.INVISIBLE, coupons.findViewById(R.id.time_out_line_view).getVisibility());
	}
}
