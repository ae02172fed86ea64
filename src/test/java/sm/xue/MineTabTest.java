/*
 * Tests for the home screen's mine tab: the guest header, a saved user restored without the
 * server, the logged-in header and counts, the screen opened by each list entry, and log-out back
 * to the guest. startOnMineTab builds the home screen and switches tabs with the bottom bar.
 * mineView then finds the tab's fragment among the framework fragments and returns its view, which
 * tests keep reading after later loads. call is shared with other test classes: it runs one
 * request through the app's request class and waits for its JSON answer.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltetro.activities.AttentionActActivity;
import com.teltetro.activities.AttentionUserActivity;
import com.teltetro.activities.CollectionV2Activity;
import com.teltetro.activities.RecommendActivity;

import sm.xue.activities.CouponsActivity;
import sm.xue.activities.IWillReleaseActivity;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.activities.MainActivity;
import sm.xue.activities.MyOrderActivity;
import sm.xue.activities.SetupNewActivity;
import sm.xue.activities.UserEditActivity;
import sm.xue.activities.WalletActivity;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IUserCenterServlet;
import sm.xue.v3_3_0.activity.CollectActivity;
import sm.xue.v3_3_0.activity.PrivacyActivity;
import sm.xue.v3_3_0.fragment.MainMineFragment;

/** The mine tab, its header, its entries, and the guest after a log out. */
public class MineTabTest extends AppTest {

	/** The home screen from the app's start, switched to the mine tab by the bottom bar. */
	static ActivityController<MainActivity> startOnMineTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.mine_tv).performClick();
		return c;
	}

	static View mineView(MainActivity main) {
		// The framework fragment manager is searched, since the mine tab is an android.app
		// fragment here.
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof MainMineFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no mine tab");
	}

	/** Sends one request through the app's request class and waits for its answer. */
	static JSONObject call(BiConsumer<Response.Listener<JSONObject>, Response.ErrorListener> request) throws Exception {
		AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		// An error throws rather than setting the answer, so waitFor then never sees one.
		request.accept(answer::set, error -> {
			throw new AssertionError(error);
		});
		waitFor(() -> answer.get() != null);
		return answer.get();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void guestSeesTheLogInEntry() throws Exception {
		MainActivity main = startOnMineTab().get();
		settle();
		View mine = mineView(main);
		TextView name = (TextView) mine.findViewById(R.id.name_tv);
		// A guest has an empty name, and the log-in prompt shows only as the hint.
		assertEquals("", name.getText().toString());
		assertEquals("登录 / 注册", name.getHint().toString());
		assertEquals("关注 0", text(mine, R.id.i_attention_tv));
		mine.findViewById(R.id.personal_layout).performClick();
		assertEquals(LoginOrRegistActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void savedFollowCountsShowAfterARestartWithoutTheServer() throws Exception {
		login("13800000001", "123456");
		// the process restarts: the user kept in memory is gone, the saved one is read back
		java.lang.reflect.Field instanceField = LocalUserInfo.class.getDeclaredField("instance");
		instanceField.setAccessible(true);
		instanceField.set(null, null);
		assertTrue(LocalUserInfo.getInstance().isLogin());
		// Port 1 on the local host accepts no connection, so the name and follow count shown can
		// only come from the saved user.
		com.teltetro.volley.TelteTroRequestManager.setServer("http://127.0.0.1:1");
		View mine = mineView(startOnMineTab().get());
		settle();
		assertEquals("小明", text(mine, R.id.name_tv));
		assertEquals("关注 1", text(mine, R.id.i_attention_tv));
	}

	@Test
	public void userSeesTheHeaderEveryEntryOpensAndLogOutShowsTheGuest() throws Exception {
		login("13800000001", "123456");
		// a follow made after the log in: the tab's own user-centre load brings the new count
		JSONObject followed = call((l, e) -> IUserCenterServlet.sendFavFocus(3, 1, l, e));
		assertEquals("success", followed.getString("code"));
		// The follow above happened after the saved user was stored, so the count first shows the
		// saved value and then 2 once the tab's own load ends.
		ActivityController<MainActivity> c = startOnMineTab();
		MainActivity main = c.get();
		View mine = mineView(main);
		// the saved user shows at once; the load brings the new count
		waitFor(() -> text(mine, R.id.name_tv).equals("小明") && text(mine, R.id.i_attention_tv).equals("关注 2"));
		assertEquals("周末爱出门的程序员", text(mine, R.id.tag_tv));
		assertEquals("被关注 0", text(mine, R.id.attention_i_tv));

		mine.findViewById(R.id.personal_layout).performClick();
		assertEquals(UserEditActivity.class.getName(), nextStarted().getComponent().getClassName());
		mine.findViewById(R.id.attention_i_tv).performClick();
		Intent followers = nextStarted();
		assertEquals(AttentionUserActivity.class.getName(), followers.getComponent().getClassName());
		// The followers screen is told which list to show by the "type" extra, 2 here.
		assertEquals(2, followers.getIntExtra("type", 0));

		ListView list = (ListView) mine.findViewById(R.id.list_view);
		// One entry per list row in order; null marks the row that opens a popup instead of a
		// screen.
		Class<?>[] screens = { CollectActivity.class, WalletActivity.class, CouponsActivity.class,
				MyOrderActivity.class, IWillReleaseActivity.class, CollectionV2Activity.class,
				RecommendActivity.class, AttentionActActivity.class, AttentionUserActivity.class,
				AttentionUserActivity.class, PrivacyActivity.class, null, SetupNewActivity.class };
		List<String> titles = new ArrayList<String>();
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// Each row is built fresh from the adapter, its title read, and then clicked.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(text(row, R.id.title_textview));
			list.performItemClick(row, i, i);
			if (screens[i] == null) {
				PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				assertTrue(popup.isShowing());
				// The popup must show the support phone text before it is dismissed.
				assertTrue(texts(popup.getContentView()).contains("客服电话：400-000-0000"));
				popup.dismiss();
				continue;
			}
			// The settings row is started for a result, so its intent is taken from the for-result
			// record instead.
			Intent opened = screens[i] == SetupNewActivity.class ? null : nextStarted();
			if (opened == null) {
				ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
				assertEquals(5, forResult.requestCode);
				opened = forResult.intent;
				// The same start also sits in the started-activity record and is taken out here,
				// so later nextStarted calls do not return it.
				nextStarted();
			}
			// The row's title is the failure message, so a mismatch names the entry.
			assertEquals(titles.get(i), screens[i].getName(), opened.getComponent().getClassName());
			// each entry's screen opens (its jobs are tested with that screen)
			assertTrue(titles.get(i), !Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), opened)
					.setup().get().isFinishing());
		}
		// All 13 titles in list order; the settings entry must stay at index 12 for the log-out
		// step below.
		assertEquals("[我的收藏, 钱包, 优惠券, 参加的活动, 我要发布, 我喜欢的, 推荐给好友, 关注的活动, 我关注的, 关注我的, 隐私设置, 联系客服, 设置]",
				titles.toString());

		// log out in the settings: the result goes to the home screen, the header shows the guest
		list.performItemClick(list.getAdapter().getView(12, null, list), 12, 12);
		// The settings screen is started for a result; the home screen pauses while settings is
		// built and used.
		ShadowActivity.IntentForResult setup = shadowOf(main).getNextStartedActivityForResult();
		c.pause();
		SetupNewActivity settings = Robolectric.buildActivity(SetupNewActivity.class, setup.intent).setup().get();
		settings.findViewById(R.id.logout_textview).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(settings::isFinishing);
		// Log-out finishes the settings screen with result code 6.
		assertEquals(6, shadowOf(settings).getResultCode());
		// The result is delivered to the home screen by hand, and on resume the header shows the
		// guest again.
		shadowOf(main).receiveResult(setup.intent, 6, null);
		c.resume();
		assertEquals("", text(mine, R.id.name_tv));
		assertEquals("", text(mine, R.id.tag_tv));
		assertEquals("关注 0", text(mine, R.id.i_attention_tv));
		assertNotNull(((TextView) mine.findViewById(R.id.name_tv)).getHint());
	}
}
