/*
 * Drives the log-in screen with Robolectric against the server held by AppTest. Each test builds
 * LoginActivity, types a mobile, taps the countdown text to ask for an SMS code, and waits for the
 * screen to fill in the code. The tests then check four paths. A new number goes through the
 * nickname step to the screen chosen by the intent's int. A known number is refused a wrong code
 * and then reaches the main screen. A back press while the nickname is sent leaves the screen on
 * step 1. The resend countdown survives a pause and resume.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.teltetro.activities.CourseListActivity;
import com.teltetro.activities.LoginActivity;
import com.teltetro.activities.MainActivity2;
import com.teltetro.common.BUser;

/** The older log in: mobile and SMS code (dloginreg), a new user's nickname, then the screen asked for. */
public class OldLoginTest extends AppTest {

	/**
	 * Assigned by start or by the countdown test; edit and askCode read it, so each test sets it
	 * before calling them.
	 */
	private LoginActivity activity;


	private void start(int next) {
		Intent intent = new Intent();
		// The int picks the screen started after log in: NEXT_LEARN_LIST_CODE gives
		// CourseListActivity with type 0, while 0 gives MainActivity2 with
		// FLAG_ACTIVITY_CLEAR_TOP, as the tests assert.
		intent.putExtra("to_nxet_code", next);
		// setup() runs create, start, postCreate, resume and visible, so views can be found right
		// away.
		activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private EditText edit(int id) {
		// The cast is unchecked, so only ids of EditText fields may be passed.
		return (EditText) activity.findViewById(id);
	}

	/** Asks for the code and waits for the screen to fill it in. */
	private void askCode(String mobile) throws Exception {
		edit(R.id.fragment_login_step1_mobile_edit).setText(mobile);
		// The countdown text is also the button that asks for a code.
		activity.findViewById(R.id.fragment_login_step2_count_down_txt).performClick();
		// Returns once the screen itself has put a code in the field, so callers can tap next
		// without typing one.
		waitFor(() -> edit(R.id.fragment_login_step2_verify_code_edit).getText().length() > 0);
	}

	@Test
	public void newUserLogsInSetsANicknameAndOpensTheListAskedFor() throws Exception {
		start(LoginActivity.NEXT_LEARN_LIST_CODE);
		List<String> urls = urlsSent();
		askCode("13900000009");
		// The filled-in code must equal the one the server last sent to this number.
		assertEquals(server.lastSmsCode("13900000009"), edit(R.id.fragment_login_step2_verify_code_edit).getText().toString());
		// Still counting down, so another code cannot be asked for yet.
		assertFalse(activity.findViewById(R.id.fragment_login_step2_count_down_txt).isEnabled());

		activity.findViewById(R.id.fragment_login_step1_next_btn).performClick();
		// Step 3 counts as shown only once its field can be found, hence the null check.
		waitFor(() -> activity.findViewById(R.id.fragment_login_step3_nickname_btn) != null);
		// the code is sent over https
		assertTrue(urls.toString(), urls.contains("https://www.app-service.example/IUserServlet"));
		// a nickname the server refuses keeps step 3 and says why
		activity.findViewById(R.id.fragment_login_step3_next_btn).performClick();
		// Nothing has been typed, so the expected toast is the one saying the nickname may not be
		// empty.
		waitFor(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(activity.findViewById(R.id.fragment_login_step3_nickname_btn));
		edit(R.id.fragment_login_step3_nickname_btn).setText("新同学");
		activity.findViewById(R.id.fragment_login_step3_next_btn).performClick();
		// Finishing means the log in completed and the next screen was started.
		waitFor(() -> activity.isFinishing());

		assertTrue(BUser.isLogined());
		assertEquals("新同学", BUser.getUser().getUsername());
		Intent next = nextStarted();
		assertEquals(CourseListActivity.class.getName(), next.getComponent().getClassName());
		// The default of -1 tells a missing extra apart from the expected 0.
		assertEquals(0, next.getIntExtra("type", -1));
	}

	@Test
	public void knownUserGoesStraightOnAndAWrongCodeIsRefused() throws Exception {
		// No next-screen code, so this known user should land on MainActivity2.
		start(0);
		askCode("13800000001");
		edit(R.id.fragment_login_step2_verify_code_edit).setText("0000");
		activity.findViewById(R.id.fragment_login_step1_next_btn).performClick();
		waitFor(() -> "请输入正确的验证码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(BUser.isLogined());
		// The next button is enabled again after the refusal, which is what lets the second try
		// below go through.
		assertTrue(activity.findViewById(R.id.fragment_login_step1_next_btn).isEnabled());

		edit(R.id.fragment_login_step2_verify_code_edit).setText(server.lastSmsCode("13800000001"));
		activity.findViewById(R.id.fragment_login_step1_next_btn).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("1", BUser.getUser().getString("userid"));
		assertEquals("小明", BUser.getUser().getUsername());
		Intent next = nextStarted();
		assertNotNull(next);
		assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
		// Masked test, because other flags may be set on the intent as well.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void backWhileTheNicknameIsSentStaysOnStep1() throws Exception {
		start(0);
		askCode("13900000009");
		activity.findViewById(R.id.fragment_login_step1_next_btn).performClick();
		waitFor(() -> activity.findViewById(R.id.fragment_login_step3_nickname_btn) != null);
		edit(R.id.fragment_login_step3_nickname_btn).setText("新同学");
		activity.findViewById(R.id.fragment_login_step3_next_btn).performClick();
		// back before the answer: the late answer finds no host and is dropped
		activity.onBackPressed();
		// Waits on the server's stored record rather than on the screen, so the nickname request
		// has surely arrived before the screen is checked.
		waitFor(() -> "新同学".equals(server.user("13900000009").optString("nickname")));
		// Lets the late answer run on the main looper before the asserts.
		settle();
		assertNull(activity.findViewById(R.id.fragment_login_step3_nickname_btn));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theResendCountdownGoesOnAfterThePageComesBack() throws Exception {
		// The controller is kept so the lifecycle can be driven by hand below.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		activity = controller.get();
		askCode("13800000001");
		// left and come back while it counts down
		controller.pause().resume();
		// The main looper's clock moves 310 seconds on, so the countdown's delayed messages all
		// run.
		ShadowLooper.idleMainLooper(310, TimeUnit.SECONDS); // past the five minutes' wait
		assertEquals("获取验证码", ((TextView) activity.findViewById(R.id.fragment_login_step2_count_down_txt)).getText().toString());
		// Back to its first label and enabled, so a new code can be asked for.
		assertTrue(activity.findViewById(R.id.fragment_login_step2_count_down_txt).isEnabled());
	}
}
