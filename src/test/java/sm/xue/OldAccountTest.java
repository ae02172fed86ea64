/*
 * Drives the account screens under Robolectric against the backend server: changing the password
 * with an SMS code, logging in by SMS, registering, and opening another user's page or one's own.
 * Each test builds an activity, fills EditTexts through type and clicks views by id. It then
 * checks toasts, started services or activities, the result code, LocalUserInfo and the server's
 * records, and reads a stored password back through password. host attaches a
 * RegistOrChangeFragment to a bare FragmentActivity with a chosen type argument, so each mode can
 * be tested without a real host. An SMS code is read with server.lastSmsCode only after the click
 * that asks for it.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sm.xue.OldHomeTest.loginOld;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltetro.activities.ChangePasswordActivity;
import com.teltetro.activities.CollectionV2Activity;
import com.teltetro.activities.CommonUserActivity;
import com.teltetro.activities.fragments.RegistOrChangeFragment;
import com.teltetro.volley.TelteTroRequestManager;

import sm.xue.model.LocalUserInfo;
import sm.xue.service.DLoginTimerService;
import sm.xue.service.ForgetPasswordAuthCodeTimerService;

/** Register, reset the password and log in by SMS (RegistOrChangeFragment); a user's page. */
public class OldAccountTest extends AppTest {


	/**
	 * If the id is not among the activity's views, findViewById gives null and setText throws
	 * NullPointerException; a view that is not an EditText fails the cast.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		// Works for EditText fields as well, since EditText extends TextView, and reads the text
		// as currently shown.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String password(String mobile) {
		// A number the server has no user for gives null, which is how
		// registerAsksNoCodeAndTheServerWantsOne shows that no account was made.
		JSONObject user = server.user(mobile);
		return user == null ? null : user.optString("password");
	}

	/** The fragment in the mode a host gives it (only ChangePasswordActivity hosts one, with 2). */
	private static FragmentActivity host(int type) {
		// setup drives the activity through create, start and resume, so the fragment manager is
		// ready for the commit below.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RegistOrChangeFragment fragment = new RegistOrChangeFragment();
		Bundle args = new Bundle();
		// The fragment reads its mode from the "type" argument; these tests use 24 for the SMS
		// login form and 1 for the registration form.
		args.putInt("type", type);
		fragment.setArguments(args);
		// new Handler() binds to the looper of the calling thread, here the main looper that
		// ShadowLooper advances in the tests.
		fragment.setHandler(new Handler());
		// commitNow adds the fragment and builds its view before returning, so findViewById on the
		// host works as soon as host returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	@Test
	public void resetPasswordWithTheSmsCode() throws Exception {
		loginOld(this, "13800000001");
		ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, new Intent()).setup().get();
		settle();
		assertTrue(texts(activity).containsAll(java.util.Arrays.asList("修改密码", "确认修改")));
		// The mobile field comes prefilled with the number of the user logged in by loginOld.
		assertEquals("13800000001", text(activity, R.id.mobile_edittext));

		activity.findViewById(R.id.get_auth_code_textview).performClick();
		assertEquals(ForgetPasswordAuthCodeTimerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// The service is only recorded as started and never run here, so the button stays disabled
		// and no countdown text is checked.
		assertFalse(activity.findViewById(R.id.get_auth_code_textview).isEnabled());
		// The code may not be on the server yet when the click returns, so it is read only once
		// lastSmsCode gives something.
		waitFor(() -> server.lastSmsCode("13800000001") != null);

		type(activity, R.id.auth_code_edittext, server.lastSmsCode("13800000001"));
		type(activity, R.id.password_edittext, "654321");
		// Differs from the password in its last digit, so the confirm click stops at the mismatch
		// toast and nothing reaches the server.
		type(activity, R.id.again_password_edittext, "654320");
		activity.findViewById(R.id.confirm_textview).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		type(activity, R.id.again_password_edittext, "654321");
		activity.findViewById(R.id.confirm_textview).performClick();
		waitFor(() -> activity.isFinishing());
		// The finished activity carries result code 6, the stored password is the new one, and the
		// local user is left logged out.
		assertEquals(6, shadowOf(activity).getResultCode());
		assertEquals("654321", password("13800000001"));
		assertFalse(LocalUserInfo.getInstance().isLogin());
	}

	@Test
	public void smsLogInShowsTheCountdownAndLogsIn() throws Exception {
		// In mode 24 the password field is hidden, so the form takes only the mobile and the SMS
		// code.
		FragmentActivity activity = host(24);
		assertEquals(View.GONE, activity.findViewById(R.id.password_edittext).getVisibility());
		type(activity, R.id.mobile_edittext, "13800000003");
		activity.findViewById(R.id.get_auth_code_textview).performClick();
		Intent timer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DLoginTimerService.class.getName(), timer.getComponent().getClassName());
		// The recorded intent is fed to a real DLoginTimerService, so its ticks reach the
		// fragment's label; startCommand passes flags 0 and start id 1.
		Robolectric.buildService(DLoginTimerService.class, timer).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After one second the label reads 获取(5Ns), a two-digit count starting with 5; another 60
		// seconds ends the countdown, restoring the label and the enabled state.
		assertTrue(text(activity, R.id.get_auth_code_textview), text(activity, R.id.get_auth_code_textview).matches("获取\\(5\\ds\\)"));
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("获取验证码", text(activity, R.id.get_auth_code_textview));
		assertTrue(activity.findViewById(R.id.get_auth_code_textview).isEnabled());

		waitFor(() -> server.lastSmsCode("13800000003") != null);
		type(activity, R.id.auth_code_edittext, server.lastSmsCode("13800000003"));
		activity.findViewById(R.id.confirm_textview).performClick();
		waitFor(() -> activity.isFinishing());
		// The SMS login finishes with result code 2 and fills LocalUserInfo with the server's
		// nickname for this number.
		assertEquals(2, shadowOf(activity).getResultCode());
		assertTrue(LocalUserInfo.getInstance().isLogin());
		assertEquals("李教练", LocalUserInfo.getInstance().getUserNickname());
	}

	@Test
	public void registerAsksNoCodeAndTheServerWantsOne() throws Exception {
		FragmentActivity activity = host(1);
		// Mode 1 hides the code field and its button and shows the recommend-number field, so no
		// code can be entered.
		assertEquals(View.GONE, activity.findViewById(R.id.auth_code_edittext).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.get_auth_code_textview).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.recommend_num_edittext).getVisibility());
		assertEquals("注册", text(activity, R.id.confirm_textview));
		type(activity, R.id.mobile_edittext, "13900000001");
		type(activity, R.id.password_edittext, "abc12345");
		type(activity, R.id.again_password_edittext, "abc12345");
		activity.findViewById(R.id.confirm_textview).performClick();
		// The server's refusal arrives as a toast; the activity stays open and no user is stored
		// for the number.
		waitFor(() -> "请输入验证码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(password("13900000001"));
	}

	// ---- a user's page ----

	@Test
	public void userPageAndTheirLikes() throws Exception {
		loginOld(this, "13800000001");
		Intent intent = new Intent().putExtra("questUserId", 2);
		// the page has not loaded (the network is down): the likes open nothing
		TelteTroRequestManager.setServer("http://127.0.0.1:1");
		// Nothing listens on port 1 of localhost, so the page load fails with the server-error
		// toast and the like click then starts nothing.
		CommonUserActivity offline = Robolectric.buildActivity(CommonUserActivity.class, intent).setup().get();
		waitFor(() -> "服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		offline.findViewById(R.id.like_textview).performClick();
		assertNull(nextStarted());
		// The server is restored before a second activity is built with the same intent for user
		// 2.
		TelteTroRequestManager.setServer(server.origin());
		CommonUserActivity other = Robolectric.buildActivity(CommonUserActivity.class, intent).setup().get();
		settle();
		waitFor(() -> texts(other).contains("王老师"));
		assertTrue(texts(other).contains("十年陶艺教学经验"));
		other.findViewById(R.id.like_textview).performClick();
		Intent likes = nextStarted();
		assertEquals(CollectionV2Activity.class.getName(), likes.getComponent().getClassName());
		// The likes screen gets the page owner's id as teacherid and their name as teacherName.
		assertEquals(2, likes.getIntExtra("teacherid", 0));
		assertEquals("王老师", likes.getStringExtra("teacherName"));

		// my own page: "我喜欢的", no name
		CommonUserActivity mine = Robolectric.buildActivity(CommonUserActivity.class, new Intent().putExtra("questUserId", 1)).setup().get();
		settle();
		waitFor(() -> texts(mine).contains("小明"));
		mine.findViewById(R.id.like_textview).performClick();
		Intent myLikes = nextStarted();
		// On the logged-in user's own page (user 1) teacherid is still sent, but no teacherName.
		assertEquals(1, myLikes.getIntExtra("teacherid", 0));
		assertNull(myLikes.getStringExtra("teacherName"));
	}
}
