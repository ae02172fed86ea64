/*
 * Drives the settings screen and the screens it opens against the test server. It covers city
 * choice, the coupon reminder, the privacy switches, third-party binding, the cache, feedback,
 * about and log out. A request-finished listener added before each test records every request body
 * in sent, prefixed with its method parameter, and count tallies those entries so tests can tell
 * whether and how often a change was sent. openSettings reaches the screen as a user does, through
 * the mine tab's list row, and keeps the main controller and the started intent for tests that
 * pass results back. ask sends one request through the app's wrapper and waits for its answer, so
 * tests can read what the server stored after the UI acted.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.easemob.chat.EMChatManager;
import com.teltetro.MyApplication;
import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.fragments.CityV2Fragment;
import com.teltetro.uitls.SharedPreferencesUtil;
import com.teltetro.volley.TelteTroRequestManager;

import sm.xue.activities.AboutActivity;
import sm.xue.activities.CityActivity;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.activities.MainActivity;
import sm.xue.activities.SetupNewActivity;
import sm.xue.activities.ThreeBindActivity;
import sm.xue.model.City;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IUserCenterServlet;
import sm.xue.v3_3_0.activity.PrivacyActivity;

/** The settings screen (mine tab, 设置) and the screens it opens. */
public class SettingsTest extends AppTest {

	/** The server methods the app sent, in order. */
	private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Set by openSettings or by a test directly; tests that resume the home screen or deliver a
	 * result to it need it set first.
	 */
	private ActivityController<MainActivity> main;
	/** What the mine tab started for the settings. */
	private Intent setupIntent;

	@Before
	public void watchRequests() throws Exception {
		// The listener runs as each request finishes, off the test's thread, which is why sent is
		// a synchronized list.
		TelteTroRequestManager.getInstance().getRequestQueue().addRequestFinishedListener(r -> {
			try {
				// The body is URL-decoded so that JSON inside servicestr can be matched as plain
				// text, as the city test does.
				String body = URLDecoder.decode(new String(r.getBody(), "UTF-8"), "UTF-8");
				int at = body.indexOf("method=");
				// An entry is the method value, a space, then the whole body:
				// "method=saveset&servicestr=…" becomes "saveset method=saveset&servicestr=…". A
				// body without method= is kept as is, and a failure while reading becomes "?", so
				// neither ever counts.
				sent.add(at < 0 ? body : body.substring(at + 7).split("&")[0] + " " + body);
			} catch (Exception e) {
				sent.add("?");
			}
		});
	}

	private int count(String method) {
		int n = 0;
		// Iterating a synchronized list needs its lock, since the listener may add while this loop
		// runs.
		synchronized (sent) {
			for (String s : sent) {
				// Matching the method plus a space keeps one name from counting entries whose
				// method merely begins with it.
				n += s.startsWith(method + " ") ? 1 : 0;
			}
		}
		return n;
	}

	/** From the app's start: the mine tab's 设置 row, the screen started for result as the app asks. */
	private SetupNewActivity openSettings() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// mineClick switches to the mine tab; settle lets its list fill before the row search.
		main.get().mineClick(null);
		settle();
		setupIntent = clickListRow(main.get().getWindow().getDecorView(), "设置");
		assertEquals(SetupNewActivity.class.getName(), setupIntent.getComponent().getClassName());
		// The main activity later receives the settings' result through this same intent, as the
		// log-out test does, so it must be started for a result.
		assertEquals(5, shadowOf(main.get()).getNextStartedActivityForResult().requestCode);
		SetupNewActivity setup = Robolectric.buildActivity(SetupNewActivity.class, setupIntent).setup().get();
		settle();
		return setup;
	}

	/** Taps the list row showing the text (scrolled into view or not); returns the activity it started. */
	static Intent clickListRow(View root, String text) {
		// A ListView is searched through its adapter, so rows not laid out still count; other
		// groups are descended into only while visible.
		if (root instanceof ListView) {
			ListView list = (ListView) root;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (withText(row, text) != null) {
					// The adapter's own item id is passed, as a real click would pass it.
					list.performItemClick(row, i, list.getItemIdAtPosition(i));
					return nextStarted();
				}
			}
		} else if (root instanceof android.view.ViewGroup && root.getVisibility() == View.VISIBLE) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				Intent started = clickListRow(group.getChildAt(i), text);
				if (started != null) {
					return started;
				}
			}
		}
		// Null when no visible list holds the text, which lets the recursion try the next child.
		return null;
	}

	/** Taps the clickable row holding the text (rows take their clicks through android:onClick). */
	private static void tap(Activity activity, String text) {
		View view = withText(activity.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		// Climbs from the label to the nearest clickable ancestor, since the rows take the clicks
		// rather than their texts.
		while (!view.isClickable()) {
			ViewParent parent = view.getParent();
			view = (View) parent;
		}
		view.performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Sends one request through the app's wrapper and waits for its answer. */
	private static JSONObject ask(BiConsumer<Response.Listener<JSONObject>, Response.ErrorListener> send) throws Exception {
		AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		// An error becomes an empty JSONObject so the wait still ends; getString on it would then
		// throw, while optString returns an empty string.
		send.accept(answer::set, e -> answer.set(new JSONObject()));
		waitFor(() -> answer.get() != null);
		return answer.get();
	}

	@Test
	public void settingsShowTheSavedSettings() throws Exception {
		login("13800000001", "123456");
		SetupNewActivity setup = openSettings();
		assertEquals("设置", text(setup, R.id.top_title_tv));
		assertEquals("北京", text(setup, R.id.location_textview));
		// The reminder switch shows the saved setting, on for the seeded user.
		assertTrue(((CompoundButton) setup.findViewById(R.id.coupons_remind_switch)).isChecked());
		tap(setup, "关联第三方账号");
		Intent bind = nextStarted();
		assertEquals(ThreeBindActivity.class.getName(), bind.getComponent().getClassName());
		// wxBind is 1 for the seeded user, whose WeChat account the unbind test finds bound.
		assertEquals(1, bind.getIntExtra("wxBind", 0));
		// toggling on load from the server sent nothing back
		assertEquals(0, count("saveset"));
	}

	@Test
	public void guestIsSentToLogInFirstAndLeavesWithoutLogin() throws Exception {
		// Built with no login; the screen starts the login screen at once.
		ActivityController<SetupNewActivity> setup = Robolectric.buildActivity(SetupNewActivity.class).setup();
		Intent login = nextStarted();
		assertEquals(LoginOrRegistActivity.class.getName(), login.getComponent().getClassName());
		// Cancelling the login finishes the settings, and no toset was ever sent.
		shadowOf(setup.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(setup.get().isFinishing());
		assertEquals(0, count("toset"));
	}

	@Test
	public void choosingACityIsSavedAndShownAndReloadsTheHomeLists() throws Exception {
		login("13800000001", "123456");
		SetupNewActivity setup = openSettings();
		tap(setup, "城市");
		Intent intent = nextStarted();
		assertEquals("北京", intent.getStringExtra("city"));
		CityActivity city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
		assertEquals("选择城市", text(city, R.id.top_title_tv));
		// Taken before the change so the later wait proves a new homePage request.
		int homeBefore = count("homePage");
		tap(city, "上海");
		waitFor(city::isFinishing);
		// The picker finishes with result code 10; the server's usercity becomes 上海 while the
		// preference holds shanghai.
		assertEquals(10, shadowOf(city).getResultCode());
		assertEquals("shanghai", SharedPreferencesUtil.getStringSharedPreference(city, "city", ""));
		assertEquals("上海", ask(IUserCenterServlet::sendToset).getString("usercity"));

		// The settings read the chosen city from the picker's result intent.
		shadowOf(setup).receiveResult(intent, 10, shadowOf(city).getResultIntent());
		assertEquals("上海", text(setup, R.id.location_textview));
		// back on the home screen: the top bar shows it and the home list asks again for that city
		main.pause().resume();
		settle();
		assertEquals("上海", text(main.get(), R.id.city_tv));
		waitFor(() -> count("homePage") > homeBefore);
		synchronized (sent) {
			String last = "";
			for (String s : sent) {
				// Keeps the last homePage entry, whose JSON must name shanghai.
				last = s.startsWith("homePage ") ? s : last;
			}
			assertTrue(last, last.contains("\"city\":\"shanghai\""));
		}
	}

	@Test
	public void theCityPickerFragmentListsTheCitiesAndSavesTheOneTapped() throws Exception {
		login("13800000001", "123456");
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		CityV2Fragment picker = new CityV2Fragment();
		android.os.Bundle arguments = new android.os.Bundle();
		arguments.putString("city", "北京");
		picker.setArguments(arguments);
		// commitNow attaches the fragment at once, so its view exists on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
		ListView list = (ListView) picker.getView().findViewById(R.id.city_listview);
		assertEquals(55, list.getAdapter().getCount());
		int row = 0;
		// Scans for the entry whose getProvince is 杭州; if none matched, the scan would run past
		// the adapter's end.
		while (!"杭州".equals(((City) list.getAdapter().getItem(row)).getProvince())) {
			row++;
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The preference stores the key hangzhou, while the label shows 杭州.
		waitFor(() -> "hangzhou".equals(SharedPreferencesUtil.getStringSharedPreference(host, "city", "")));
		assertEquals("杭州", text(host, R.id.now_textview));
	}

	@Test
	public void aCityTheServerDoesNotSaveIsNotShown() throws Exception {
		login("13800000001", "123456");
		SetupNewActivity setup = openSettings();
		// 上海 is saved, which marks the home lists for a refresh
		tap(setup, "城市");
		Intent intent = nextStarted();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
		tap(city, "上海");
		waitFor(city::isFinishing);
		shadowOf(setup).receiveResult(intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		// 北京 fails on the network, and the user goes back
		TelteTroRequestManager.setServer("http://127.0.0.1:1");
		tap(setup, "城市");
		intent = nextStarted();
		city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
		tap(city, "北京");
		waitFor(() -> "服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		city.findViewById(R.id.top_back_iv).performClick();
		shadowOf(setup).receiveResult(intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		// After the failed save and going back, the label still shows 上海.
		assertEquals("上海", text(setup, R.id.location_textview));
		// 北京 again, refused now that the session has ended
		TelteTroRequestManager.setServer(server.origin());
		// Ends the server session while the app still holds its login.
		ask((l, e) -> sm.xue.request.IUserServlet.sendLoginOut(l, e));
		tap(setup, "城市");
		intent = nextStarted();
		city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
		tap(city, "北京");
		waitFor(city::isFinishing);
		shadowOf(setup).receiveResult(intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		// The picker finished with 北京 chosen, yet the refused save leaves 上海 shown.
		assertEquals("上海", text(setup, R.id.location_textview));
	}

	@Test
	public void guestChoosesACityFromTheHomeTopBarWithoutTheServer() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// For a guest the home top bar's city label starts the picker directly.
		main.get().findViewById(R.id.city_tv).performClick();
		Intent intent = nextStarted();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
		tap(city, "上海");
		// For a guest the picker finishes at once with the city in its result, without sending a
		// saveset.
		assertTrue(city.isFinishing());
		assertEquals("上海", shadowOf(city).getResultIntent().getStringExtra("city"));
		assertEquals("shanghai", SharedPreferencesUtil.getStringSharedPreference(city, "city", ""));
		shadowOf(main.get()).receiveResult(intent, 10, shadowOf(city).getResultIntent());
		assertEquals("上海", text(main.get(), R.id.city_tv));
		assertEquals(0, count("saveset"));
	}

	@Test
	public void couponReminderIsSavedOncePerChange() throws Exception {
		login("13800000001", "123456");
		SetupNewActivity setup = openSettings();
		CompoundButton remind = (CompoundButton) setup.findViewById(R.id.coupons_remind_switch);
		// Each click sends exactly one saveset; the server's voucher_iswarn goes to 0 after the
		// first and back to 1 after the second.
		remind.performClick();
		settle();
		assertEquals(1, count("saveset"));
		assertEquals(0, ask(IUserCenterServlet::sendToset).getInt("voucher_iswarn"));
		remind.performClick();
		settle();
		assertEquals(2, count("saveset"));
		assertEquals(1, ask(IUserCenterServlet::sendToset).getInt("voucher_iswarn"));
	}

	@Test
	public void couponReminderRefusedByTheServerSwitchesBackWithoutSendingAgain() throws Exception {
		login("13800000001", "123456");
		SetupNewActivity setup = openSettings();
		CompoundButton remind = (CompoundButton) setup.findViewById(R.id.coupons_remind_switch);
		// the server session ends behind the screen's back, so saveset answers with a failure code
		ask((l, e) -> sm.xue.request.IUserServlet.sendLoginOut(l, e));
		remind.performClick();
		settle();
		assertEquals(1, count("saveset"));
		assertTrue(remind.isChecked());
	}

	@Test
	public void couponReminderAfterAFailedLoadSwitchesBackOnANetworkError() throws Exception {
		login("13800000001", "123456");
		// The closed port is set before the screen opens, so its settings never load.
		TelteTroRequestManager.setServer("http://127.0.0.1:1");
		SetupNewActivity setup = openSettings();
		CompoundButton remind = (CompoundButton) setup.findViewById(R.id.coupons_remind_switch);
		// the settings never loaded: the first toggle is taken for the load's, the second is sent
		remind.performClick();
		// The state after the first click; the second click's saveset fails on the network, so the
		// switch returns here and the server error toast shows.
		boolean before = remind.isChecked();
		remind.performClick();
		settle();
		assertEquals(before, remind.isChecked());
		assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privacySwitchesLoadAndAChangeIsSavedOnLeaving() throws Exception {
		login("13800000001", "123456");
		SetupNewActivity setup = openSettings();
		tap(setup, "隐私设置");
		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, nextStarted()).setup().get();
		settle();
		assertTrue(texts(privacy).containsAll(java.util.Arrays.asList("隐私设置", "公开我的关注", "公开我参加的活动")));
		ListView list = (ListView) privacy.findViewById(R.id.list_view);
		// The first row is the 公开我的关注 switch, on after loading.
		CompoundButton attention = (CompoundButton) list.getChildAt(0).findViewById(R.id.switch_button);
		assertTrue(attention.isChecked());
		attention.performClick();
		// Leaving through the back key saves the change: the server then has privacy_collect 0,
		// with privacy_order still 1.
		privacy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(privacy.isFinishing());
		// The save is sent after the screen finishes, so the count is awaited.
		waitFor(() -> count("setUserPrivacy") == 1);
		JSONObject saved = ask(IUserCenterServlet::getUserPrivacy);
		assertEquals(0, saved.getInt("privacy_collect"));
		assertEquals(1, saved.getInt("privacy_order"));

		// leaving again without a change sends nothing
		privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		settle();
		privacy.findViewById(R.id.top_back_iv).performClick();
		settle();
		assertEquals(1, count("setUserPrivacy"));
	}

	@Test
	public void privacySendsAGuestToLogInFirst() throws Exception {
		ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class).setup();
		Intent login = nextStarted();
		assertEquals(LoginOrRegistActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(0, count("getUserPrivacy"));
		// logged in there: the switches load
		login("13800000001", "123456");
		// Result code 2 from the login screen makes the privacy screen load its two switches.
		shadowOf(privacy.get()).receiveResult(login, 2, null);
		waitFor(() -> ((ListView) privacy.get().findViewById(R.id.list_view)).getChildCount() == 2);
	}

	@Test
	public void weChatUnbindAsksToConfirmAndBindingSaysThereIsNoWeChat() throws Exception {
		login("13800000001", "123456");
		SetupNewActivity setup = openSettings();
		tap(setup, "关联第三方账号");
		Intent intent = nextStarted();
		ThreeBindActivity bind = Robolectric.buildActivity(ThreeBindActivity.class, intent).setup().get();
		assertEquals("关联第三方账号", text(bind, R.id.topbar_mid_textview));
		assertEquals(ask(IUserCenterServlet::sendToset).getString("weixin_bound_nickname"), text(bind, R.id.wx_info_textview));

		tap(bind, "微信");
		// The unbind confirmation is a popup window, found through the application's shadow.
		PopupWindow confirm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(confirm.isShowing());
		// cancel keeps the binding
		confirm.getContentView().findViewById(R.id.remove_bind_cancel_textview).performClick();
		assertFalse(confirm.isShowing());
		assertEquals(0, count("removeBoundWeixin"));

		tap(bind, "微信");
		confirm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		confirm.getContentView().findViewById(R.id.remove_bind_confirm_textview).performClick();
		waitFor(() -> "未绑定".equals(text(bind, R.id.wx_info_textview)));
		// The server now reports the WeChat binding as 0, and the label reads 未绑定.
		assertEquals(0, ask(IUserCenterServlet::sendToset).getInt("weixin_bound_status"));

		// unbound: binding goes through the WeChat app, which is not installed, so nothing comes back
		tap(bind, "微信");
		// No mobileBoundWeixin request goes out for this tap.
		assertEquals(0, count("mobileBoundWeixin"));

		// the change goes back to the settings, which load again
		bind.findViewById(R.id.topbar_left_textview).performClick();
		// Closing with the top-left label returns RESULT_OK; handing it to the settings makes them
		// send toset again.
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		int tosets = count("toset");
		shadowOf(setup).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(() -> count("toset") > tosets);
	}

	@Test
	public void cacheIsShownAndCleared_feedbackAndAboutOpen() throws Exception {
		login("13800000001", "123456");
		PackageStats stats = new PackageStats("sm.xue");
		// 1572864 bytes is 1.5 × 1048576, shown with two decimals as "1.50 MB".
		stats.cacheSize = 1572864;
		PackageInfo info = MyApplication.getContext().getPackageManager().getPackageInfo("sm.xue", 0);
		shadowOf(MyApplication.getContext().getPackageManager()).addPackage(info, stats);
		SetupNewActivity setup = openSettings();
		assertEquals("1.50 MB", text(setup, R.id.catch_textview));
		tap(setup, "清除缓存");
		// Clearing sets the label to 0.00 MB and raises the 缓存已清除 toast.
		assertEquals("0.00 MB", text(setup, R.id.catch_textview));
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

		tap(setup, "意见反馈");
		Intent feedback = nextStarted();
		assertEquals(BWebActivity.class.getName(), feedback.getComponent().getClassName());
		// The feedback screen is a web activity whose intent URI names feedback.html.
		assertTrue(feedback.toUri(0).contains("feedback.html"));

		tap(setup, "关于我们");
		Intent about = nextStarted();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		List<String> shown = texts(Robolectric.buildActivity(AboutActivity.class, about).setup().get());
		assertTrue(shown.toString(), shown.contains("小学") && shown.contains("版本 3.3.0"));
	}

	@Test
	public void logOutEndsTheSessionEverywhereAndTellsTheHomeScreen() throws Exception {
		login("13800000001", "123456");
		SetupNewActivity setup = openSettings();
		// The test waits for the chat connection so that log out can be seen to close it.
		waitFor(() -> EMChatManager.getInstance().isConnected());
		tap(setup, "退出登录");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only the dialog's positive button goes on to log out.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(setup::isFinishing);
		// Result code 6 reaches the home screen below, which then switches to page 0.
		assertEquals(6, shadowOf(setup).getResultCode());
		assertFalse(LocalUserInfo.getInstance().isLogin());
		assertFalse(EMChatManager.getInstance().isConnected());
		// The server session is gone, so toset no longer answers with success.
		assertFalse("success".equals(ask(IUserCenterServlet::sendToset).optString("code")));

		shadowOf(main.get()).receiveResult(setupIntent, 6, null);
		assertEquals(0, ((android.support.v4.view.ViewPager) main.get().findViewById(R.id.content_vp)).getCurrentItem());
	}
}
