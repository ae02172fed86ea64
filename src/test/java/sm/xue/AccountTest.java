/*
 * Runs the account flows end to end through real activities under Robolectric against the backend
 * the base class starts, and checks screens, toasts, result codes, the records the server kept and
 * the chat connection. JUnit runs the base class's setup before loggedOut, so each test starts
 * with a fresh server and then drops any local user, chat session and WeChat code. Each screen is
 * built from the intent its caller's shadow recorded, and lastStarted keeps the account screen's
 * intent so a test can return that screen's result to its caller with receiveResult.
 * requestSmsCode runs through the captcha, the SMS request and the countdown, so each flow works
 * with a code the server actually issued.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.easemob.chat.EMChatManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.teltetro.MyApplication;
import com.teltetro.common.Common;
import com.teltetro.uitls.SharedPreferencesUtil;

import sm.xue.activities.InterestActivity;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.activities.MainActivity;
import sm.xue.activities.RegistAndSetupPwdAndBoundActivity;
import sm.xue.activities.SetupNewActivity;
import sm.xue.activities.UserEditActivity;
import sm.xue.activities.UserIsEditActivity;
import sm.xue.adapters.PersonalAdapter;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IUserServlet;
import sm.xue.wxapi.WXEntryActivity;

/** Log in, register, SMS log in, reset and change password, WeChat bind, log out, onboarding. */
public class AccountTest extends AppTest {

	/**
	 * No account exists for this mobile when a test starts: the refusal test expects server.user
	 * to return null for it, and registration and binding create the account.
	 */
	private static final String NEW_MOBILE = "13900000009";

	/** The intent of the last account screen started for a result (to hand its result back). */
	private Intent lastStarted;

	/**
	 * Runs after AppTest.startServer; the WeChat code is reset to an empty string so no earlier
	 * code can start a WeChat log in when a screen resumes.
	 */
	@Before
	public void loggedOut() {
		LocalUserInfo.getInstance().clean(MyApplication.getContext());
		EMChatManager.getInstance().logout();
		Common.WX_CODE = "";
	}

	@Test
	public void passwordLogInFromTheMineTab() throws Exception {
		LoginOrRegistActivity login = openLogin().get();
		// The listener records only requests that finish after this call, so it has to be
		// registered before the click.
		List<String> urls = urlsSent();
		type(login, R.id.mobile_et, "13800000001");
		type(login, R.id.password_et, "123456");
		login.findViewById(R.id.login_tv).performClick();
		// The log in answer arrives on Volley's threads; waitFor keeps idling the main looper
		// until the screen closes itself.
		waitFor(() -> login.isFinishing());
		// the password goes over https, and no password is kept on the device
		assertTrue(urls.toString(), urls.contains("https://203.0.113.10:7521/IUserServlet"));
		for (String key : MyApplication.getContext().getSharedPreferences(SharedPreferencesUtil.PREFERENCES_NAME, 0).getAll().keySet()) {
			assertFalse(key, key.endsWith("password"));
		}
		assertEquals(LoginOrRegistActivity.RESULT_LOGIN, shadowOf(login).getResultCode());
		LocalUserInfo user = LocalUserInfo.getInstance();
		assertTrue(user.isLogin());
		assertEquals("小明", user.getUserNickname());
		assertEquals("13800000001", user.getMobile());
		// Logging in also connects the chat session; the log-out test checks that it goes down
		// again.
		assertTrue(EMChatManager.getInstance().isConnected());
	}

	@Test
	public void registerThenSetUpTheProfile() throws Exception {
		LoginOrRegistActivity login = openLogin().get();
		login.findViewById(R.id.register_tv).performClick();
		// Request code 1 is the code the log-in screen uses for the account screen; accountScreen
		// asserts it.
		RegistAndSetupPwdAndBoundActivity reg = accountScreen(login, 1).get();
		assertEquals("注册", ((TextView) reg.findViewById(R.id.top_title_tv)).getText().toString());
		String code = requestSmsCode(reg, NEW_MOBILE);
		type(reg, R.id.auth_code_et, code);
		type(reg, R.id.password_et, "abc123");
		type(reg, R.id.recommend_num_et, "XUE10001");
		reg.findViewById(R.id.confirm_tv).performClick();
		// A successful registration closes both the account screen and the log-in screen beneath
		// it.
		waitFor(() -> reg.isFinishing() && login.isFinishing());
		assertEquals(2, shadowOf(login).getResultCode());
		assertTrue(LocalUserInfo.getInstance().isLogin());
		assertTrue(EMChatManager.getInstance().isConnected());
		// Checks the record the server kept, not only the app's state: the typed password and the
		// inviter the recommend code resolved to.
		JSONObject kept = server.user(NEW_MOBILE);
		assertEquals("abc123", kept.getString("password"));
		assertEquals(1, kept.getInt("inviter"));

		// onboarding: set up now, pick two interests, save, on to the profile (type 0)
		UserIsEditActivity prompt = Robolectric.buildActivity(UserIsEditActivity.class, next(reg, UserIsEditActivity.class)).setup().get();
		prompt.findViewById(R.id.setup_tv).performClick();
		InterestActivity interest = Robolectric.buildActivity(InterestActivity.class, next(prompt, InterestActivity.class)).setup().get();
		// The tag grid is filled from a server answer; the test waits until a known tag label
		// appears.
		waitFor(() -> texts(interest).contains("户外"));
		GridView grid = (GridView) interest.findViewById(R.id.tag_gv);
		// Picks grid positions 0 and 2; the assertion below expects the server to store their tags
		// as [1,3].
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		interest.findViewById(R.id.confirm_tv).performClick();
		waitFor(() -> interest.isFinishing());
		assertEquals("[1,3]", server.user(NEW_MOBILE).getJSONArray("interest_tags").toString());
		Intent profile = next(interest, UserEditActivity.class);
		assertEquals(UserEditActivity.TYPE_REGIST, profile.getIntExtra("type", -1));
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class, profile).setup().get();
		// On a profile opened with TYPE_REGIST the back arrow is hidden.
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.top_back_iv).getVisibility());
	}

	@Test
	public void interestsNeedOneTagOrASkip() throws Exception {
		// Logs in through the requests alone, without the log-in screen, so the interests screen
		// can be built directly.
		login("13800000001", "123456");
		InterestActivity interest = Robolectric.buildActivity(InterestActivity.class).setup().get();
		waitFor(() -> texts(interest).contains("户外"));
		// Confirming with no tag picked is refused before any request, so the toast is checked
		// right after the click without waiting.
		interest.findViewById(R.id.confirm_tv).performClick();
		assertEquals("请选择感兴趣的活动", toast());
		assertFalse(interest.isFinishing());
		// Skipping finishes the screen at once and still goes on to the profile, opened with type
		// 0.
		interest.findViewById(R.id.skip_tv).performClick();
		assertTrue(interest.isFinishing());
		assertEquals(0, next(interest, UserEditActivity.class).getIntExtra("type", -1));
	}

	@Test
	public void smsLogIn() throws Exception {
		LoginOrRegistActivity login = openLogin().get();
		login.findViewById(R.id.dynamic_login_tv).performClick();
		RegistAndSetupPwdAndBoundActivity sms = accountScreen(login, 1).get();
		assertEquals("短信登录", ((TextView) sms.findViewById(R.id.top_title_tv)).getText().toString());
		// In SMS mode the password field is hidden; only the SMS code is needed.
		assertFalse(sms.findViewById(R.id.password_et).isShown());
		type(sms, R.id.auth_code_et, requestSmsCode(sms, "13800000002"));
		sms.findViewById(R.id.confirm_tv).performClick();
		waitFor(() -> sms.isFinishing() && login.isFinishing());
		// The SMS screen returns 2, and the log-in screen passes the same 2 on to the mine tab.
		assertEquals(2, shadowOf(sms).getResultCode());
		assertEquals(2, shadowOf(login).getResultCode());
		assertTrue(LocalUserInfo.getInstance().isLogin());
		assertEquals("王老师", LocalUserInfo.getInstance().getUserNickname());
	}

	@Test
	public void forgotPasswordThenLogInWithTheNewOne() throws Exception {
		LoginOrRegistActivity login = openLogin().get();
		login.findViewById(R.id.forget_password_tv).performClick();
		RegistAndSetupPwdAndBoundActivity forgot = accountScreen(login, 1).get();
		type(forgot, R.id.auth_code_et, requestSmsCode(forgot, "13800000002"));
		type(forgot, R.id.password_et, "newpw88");
		forgot.findViewById(R.id.confirm_tv).performClick();
		waitFor(() -> forgot.isFinishing());
		// Result 6 does not close the log-in screen; the test hands it back by hand, and the
		// screen stays open for a password log in.
		assertEquals(6, shadowOf(forgot).getResultCode());
		shadowOf(login).receiveResult(lastStarted, 6, null);
		assertFalse(login.isFinishing());
		// The server now holds the new password, and the log in below uses it.
		assertEquals("newpw88", server.user("13800000002").getString("password"));
		type(login, R.id.mobile_et, "13800000002");
		type(login, R.id.password_et, "newpw88");
		login.findViewById(R.id.login_tv).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals(2, shadowOf(login).getResultCode());
		assertEquals("王老师", LocalUserInfo.getInstance().getUserNickname());
	}

	@Test
	public void weChatIsNotInstalledAndAnUnboundWeChatBindsAMobile() throws Exception {
		ActivityController<LoginOrRegistActivity> controller = openLogin();
		LoginOrRegistActivity login = controller.get();
		login.findViewById(R.id.weixin_login_tv).performClick();
		// WeChat is not installed in the test environment, so the button only shows a toast.
		assertEquals("您还未安装微信客户端，无法使用微信登录", toast());

		// the answer the WeChat app would give after an authorisation
		SendAuth.Resp answer = new SendAuth.Resp();
		answer.code = "newwx";
		// Calls onResp directly with the answer WeChat would send; the errCode left at its default
		// passes the ERR_OK check, as the next assertion shows.
		Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(answer);
		assertEquals("newwx", Common.WX_CODE);
		// The log-in screen reads WX_CODE when it resumes, so pausing and resuming it starts the
		// WeChat log in with that code.
		controller.pause().resume();
		// The server's lookup of the code is asynchronous; the bind screen starts only once it
		// answers.
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		assertEquals("请绑定手机号", toast());
		ActivityController<RegistAndSetupPwdAndBoundActivity> bindController = accountScreen(login, 1);
		RegistAndSetupPwdAndBoundActivity bind = bindController.get();
		assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.top_title_tv)).getText().toString());
		type(bind, R.id.auth_code_et, requestSmsCode(bind, NEW_MOBILE));
		// the user went to read the SMS and came back: the WeChat code is still there
		bindController.pause().resume();
		bind.findViewById(R.id.confirm_tv).performClick();
		waitFor(() -> bind.isFinishing() && login.isFinishing());
		assertEquals(2, shadowOf(login).getResultCode());
		// Expects the server to record, for code newwx, the openid wx_newwx on the account that
		// was just bound.
		assertEquals("wx_newwx", server.user(NEW_MOBILE).getString("wx_openid"));
		assertTrue(LocalUserInfo.getInstance().isLogin());
		// After binding, the flow continues into onboarding, exactly as after registration.
		next(bind, UserIsEditActivity.class);
	}

	@Test
	public void changePasswordFromSettingsThenLogOut() throws Exception {
		MainActivity main = logInOnTheScreen("13800000001", "123456");
		SetupNewActivity setup = openSettings(main);
		setup.findViewById(R.id.change_password_layout).performClick();
		// Settings starts the account screen with request code 5, the same code the mine tab uses
		// for settings.
		RegistAndSetupPwdAndBoundActivity change = accountScreen(setup, 5).get();
		EditText mobile = (EditText) change.findViewById(R.id.mobile_et);
		assertEquals("13800000001", mobile.getText().toString());
		// The mobile is filled in from the logged-in user and cannot be edited.
		assertFalse(mobile.isEnabled());
		type(change, R.id.auth_code_et, requestSmsCode(change, "13800000001"));
		type(change, R.id.password_et, "changed1");
		change.findViewById(R.id.confirm_tv).performClick();
		waitFor(() -> change.isFinishing());
		assertEquals(6, shadowOf(change).getResultCode());
		// Changing the password logs the app out before the screen returns 6.
		assertFalse(LocalUserInfo.getInstance().isLogin());
		// Settings passes result 6 on to the mine tab and closes itself.
		shadowOf(setup).receiveResult(lastStarted, 6, null);
		assertTrue(setup.isFinishing());
		assertEquals(6, shadowOf(setup).getResultCode());
		// The server now refuses the old password.
		assertEquals("手机号或密码错误", logInAnswer("13800000001", "123456").getString("description"));

		logInOnTheScreen("13800000001", "changed1");
		assertTrue(EMChatManager.getInstance().isConnected());
		SetupNewActivity again = openSettings(main);
		// Logging out asks for confirmation first; the positive button carries it out.
		again.findViewById(R.id.logout_textview).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> again.isFinishing());
		assertEquals(6, shadowOf(again).getResultCode());
		assertFalse(LocalUserInfo.getInstance().isLogin());
		// Logging out leaves the token as an empty string, not null.
		assertEquals("", LocalUserInfo.getInstance().getToken());
		assertFalse(EMChatManager.getInstance().isConnected());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		// Built from a plain intent rather than from the mine tab; only the log in attempts are
		// under test here.
		LoginOrRegistActivity login = Robolectric.buildActivity(LoginOrRegistActivity.class,
				new Intent(MyApplication.getContext(), LoginOrRegistActivity.class)).setup().get();
		login.findViewById(R.id.login_tv).performClick();
		assertEquals("请输入手机号", toast());
		// The checks run in order: an empty mobile, then the format (ten digits here, one short of
		// eleven), then an empty password; all of them answer at once, and only the wrong password
		// needs the server.
		type(login, R.id.mobile_et, "1380000000");
		login.findViewById(R.id.login_tv).performClick();
		assertEquals("手机号格式不正确", toast());
		type(login, R.id.mobile_et, "13800000001");
		login.findViewById(R.id.login_tv).performClick();
		assertEquals("请输入密码", toast());
		type(login, R.id.password_et, "654321");
		login.findViewById(R.id.login_tv).performClick();
		waitFor(() -> "手机号或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(LocalUserInfo.getInstance().isLogin());
	}

	@Test
	public void wrongCaptchaWrongSmsCodeAndMismatchedPasswordsAreRefused() throws Exception {
		RegistAndSetupPwdAndBoundActivity reg = Robolectric.buildActivity(RegistAndSetupPwdAndBoundActivity.class,
				new Intent(MyApplication.getContext(), RegistAndSetupPwdAndBoundActivity.class).putExtra("type", 1))
				.setup().get();
		// The captcha image is posted to the main looper after a delay, so each pass advances the
		// clock by 100 ms.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ((ImageView) reg.findViewById(R.id.code_img_iv)).getDrawable() != null;
		});
		type(reg, R.id.mobile_et, NEW_MOBILE);
		// Asking for an SMS code with the captcha field empty is refused before any request is
		// made.
		reg.findViewById(R.id.get_auth_code_tv).performClick();
		assertEquals("请输入图片验证码", toast());
		// Types a value that cannot match: if the current captcha is XXXX it types YYYY, otherwise
		// XXXX.
		type(reg, R.id.code_img_et, "XXXX".equals(server.lastCaptcha()) ? "YYYY" : "XXXX");
		reg.findViewById(R.id.get_auth_code_tv).performClick();
		waitFor(() -> "图形验证码错误".equals(toast()));
		// After a wrong captcha no SMS is sent and no countdown service is started.
		assertNull(server.lastSmsCode(NEW_MOBILE));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		String code = requestSmsCode(reg, NEW_MOBILE);
		// Uses the same trick as above: 111111 if the real code is 000000, otherwise 000000.
		type(reg, R.id.auth_code_et, code.equals("000000") ? "111111" : "000000");
		type(reg, R.id.password_et, "abc123");
		reg.findViewById(R.id.confirm_tv).performClick();
		waitFor(() -> "验证码错误或已过期".equals(toast()));
		assertFalse(reg.isFinishing());
		// A wrong SMS code creates no account on the server.
		assertNull(server.user(NEW_MOBILE));

		AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		// Calls the registration request directly so it can send two different passwords, then
		// checks the server's refusal.
		IUserServlet.sendReg(reg, NEW_MOBILE, code, "abc123", "abc124", "", answer::set, null);
		waitFor(() -> answer.get() != null);
		assertEquals("两次输入的密码不一致", answer.get().getString("description"));
	}

	// ---- helpers ----

	/** The app's start, on the mine tab. */
	private MainActivity mainOnTheMineTab() throws Exception {
		// settle runs after the activity starts and again after the tab switch, so the requests
		// each step starts have finished before the next.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		main.findViewById(R.id.mine_tv).performClick();
		settle();
		return main;
	}

	/** The log-in screen as the mine tab's profile entry opens it for a guest (request 1). */
	private ActivityController<LoginOrRegistActivity> openLogin() throws Exception {
		return openLogin(mainOnTheMineTab());
	}

	private ActivityController<LoginOrRegistActivity> openLogin(MainActivity main) throws Exception {
		// For a guest, the profile entry starts the log-in screen for a result.
		main.findViewById(R.id.personal_layout).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginOrRegistActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(LoginOrRegistActivity.REQUEST_CODE, started.requestCode);
		// Returns the controller, not the activity, so a test can pause and resume the screen.
		return Robolectric.buildActivity(LoginOrRegistActivity.class, started.intent).setup();
	}

	/** Logs in on the log-in screen the mine tab opens; answers the app's start, on the mine tab. */
	private MainActivity logInOnTheScreen(String mobile, String password) throws Exception {
		// Returns the new main activity; the log-in screen has closed by the time this returns.
		MainActivity main = mainOnTheMineTab();
		LoginOrRegistActivity login = openLogin(main).get();
		type(login, R.id.mobile_et, mobile);
		type(login, R.id.password_et, password);
		login.findViewById(R.id.login_tv).performClick();
		waitFor(() -> login.isFinishing());
		return main;
	}

	/** Settings from the mine tab's list (request 5). */
	private SetupNewActivity openSettings(MainActivity main) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.list_view);
		PersonalAdapter adapter = (PersonalAdapter) list.getAdapter();
		// Finds the settings row by its title resource, so the test keeps working if the order of
		// rows changes.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getTitleResId(i) == R.string.info_setup) {
				list.performItemClick(null, i, i);
			}
		}
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(5, started.requestCode);
		SetupNewActivity setup = Robolectric.buildActivity(SetupNewActivity.class, started.intent).setup().get();
		settle();
		return setup;
	}

	/** The account screen the caller started for a result, once its captcha image has arrived. */
	private ActivityController<RegistAndSetupPwdAndBoundActivity> accountScreen(Activity caller, int requestCode)
			throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(RegistAndSetupPwdAndBoundActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// Robolectric records a start for result in the plain started list as well; taking it here
		// keeps later next() calls from returning this screen.
		shadowOf(caller).getNextStartedActivity();
		// Kept so the test can hand this screen's result back to its caller through receiveResult.
		lastStarted = started.intent;
		ActivityController<RegistAndSetupPwdAndBoundActivity> c = Robolectric.buildActivity(
				RegistAndSetupPwdAndBoundActivity.class, started.intent).setup();
		// the image loader hands images over after a short delay on the main looper
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ((ImageView) c.get().findViewById(R.id.code_img_iv)).getDrawable() != null;
		});
		return c;
	}

	/**
	 * Types the mobile and the captcha shown, asks for the SMS code, and runs the countdown the
	 * screen starts: the code button counts down and comes back. Answers the code the server sent.
	 */
	@SuppressWarnings("unchecked")
	private String requestSmsCode(RegistAndSetupPwdAndBoundActivity a, String mobile) throws Exception {
		// The captcha field must be visible before the code is typed into it.
		assertTrue(a.findViewById(R.id.code_img_et).isShown());
		type(a, R.id.mobile_et, mobile);
		type(a, R.id.code_img_et, server.lastCaptcha());
		TextView button = (TextView) a.findViewById(R.id.get_auth_code_tv);
		button.performClick();
		// The SMS request is asynchronous; the countdown service starts only after the server
		// answers.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertFalse(button.isEnabled());
		Intent timer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Builds the service that was asked for by its class name and starts it (flags 0, start id
		// 1), so its countdown runs on the main looper.
		Robolectric.buildService((Class<Service>) Class.forName(timer.getComponent().getClassName()), timer)
				.create().startCommand(0, 1);
		// After 1.5 s the label shows a two-digit count starting with 5, for example 获取(59s).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(button.getText().toString(), button.getText().toString().matches("获取\\(5\\ds\\)"));
		// Sixty more seconds run out the count; the button returns to its label and is enabled
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", button.getText().toString());
		assertTrue(button.isEnabled());
		// The code the server sent for this mobile, which the caller types into the code field.
		return server.lastSmsCode(mobile);
	}

	/** The server's answer to a password log in. */
	private JSONObject logInAnswer(String mobile, String password) throws Exception {
		AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		// The cast picks the Response.Listener overload for the method reference.
		IUserServlet.sendLogin(MyApplication.getContext(), mobile, password, (Response.Listener<JSONObject>) answer::set, null);
		waitFor(() -> answer.get() != null);
		return answer.get();
	}

	/** The intent the activity started next, checked to open the given screen. */
	private static Intent next(Activity from, Class<?> screen) {
		// Consumes the start, so each call returns the next one the activity made.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		// Only the latest toast is kept, so each check reads the toast of the action just before
		// it.
		return ShadowToast.getTextOfLatestToast();
	}
}
