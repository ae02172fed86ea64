/*
 * Tests for the user's orders: paging the list, opening the detail and its actions, writing a
 * remark, and rating a finished course. reseed restarts the server on a copy of the default seed
 * that a SeedEdit callback has changed; the caller must store the returned server. count reads the
 * wrapped adapter so the pull header and footer are left out. tapOrder finds a row by order id
 * rather than position, then returns the screen that the click starts. dialog finds a shown dialog
 * fragment by type.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.AssessActivity;
import com.teltetro.controls.dialogs.RemarkDialog;
import com.teltetro.volley.TelteTroRequestManager;

import sm.xue.activities.MainActivity;
import sm.xue.activities.MyOrderActivity;
import sm.xue.activities.MyOrderDetailActivity;
import sm.xue.model.CourseModel;
import sm.xue.request.IQueryCourseReleaseServlet;
import sm.xue.result.WenanResult;

/** My orders (paged), the order detail, and rating a finished course. */
public class MyOrderTest extends AppTest {

	/**
	 * Unlike a standard functional interface, the edit may throw, so JSON edits need no try block
	 * in the lambda.
	 */
	interface SeedEdit {
		void edit(JSONObject seed) throws Exception;
	}

	/** Stops the stand-in and starts another on a copy of the seed that edit changed. */
	static BackendServer reseed(BackendServer old, SeedEdit edit) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_SEED)),
				StandardCharsets.UTF_8));
		// The edit changes the seed in memory before it is written to a temporary file that is
		// deleted when the JVM exits.
		edit.edit(seed);
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		// The old server is stopped first and the request manager is pointed at the new origin, so
		// no request reaches the old one.
		old.stop();
		BackendServer server = BackendServer.start(file.getPath());
		TelteTroRequestManager.setServer(server.origin());
		return server;
	}

	/** My orders as the mine tab opens it, loaded. */
	private MyOrderActivity openMyOrders() throws Exception {
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
		// Waits until at least one order is shown, so callers never see the empty list from before
		// the first load.
		waitFor(() -> count(orders) > 0);
		return orders;
	}

	/** The orders shown (the list also holds the pull header and footer). */
	private static int count(MyOrderActivity orders) {
		// The list's adapter wraps the orders' adapter with the pull header and footer, so only
		// the inner count is orders.
		return ((HeaderViewListAdapter) rows(orders).getAdapter()).getWrappedAdapter().getCount();
	}

	private static ListView rows(MyOrderActivity orders) {
		return ((PullToRefreshListView) orders.findViewById(R.id.listview)).getRefreshableView();
	}

	/** Taps the row of the order (after the list's pull header) and returns the screen it starts. */
	private static Intent tapOrder(MyOrderActivity orders, int orderId) {
		ListView list = rows(orders);
		// Positions are taken on the outer adapter, whose header and footer items are not
		// CourseModel and are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CourseModel && ((CourseModel) item).orderid == orderId) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return nextStarted();
			}
		}
		throw new AssertionError("no order " + orderId);
	}

	private MyOrderDetailActivity openDetail(Intent intent) throws Exception {
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
		// The price section becomes visible only once the order has loaded, which makes it the
		// sign that the detail is ready.
		waitFor(() -> detail.findViewById(R.id.price_layout).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static <T> T dialog(FragmentActivity activity, Class<T> type) {
		// Runs pending transactions so a dialog fragment shown just before is in the list.
		activity.getSupportFragmentManager().executePendingTransactions();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void myOrdersPageThroughAndOpenTheAssessmentOrTheDetail() throws Exception {
		// 12 orders: a page of 10, then 2 more
		server = reseed(server, seed -> {
			JSONArray orders = seed.getJSONArray("orders");
			for (int i = 0; i < 10; i++) {
				// Ten copies of the second seeded order get ids 903 to 912 and days -2 to -11,
				// giving 12 orders for this user.
				orders.put(new JSONObject(orders.getJSONObject(1).toString()).put("id", 903 + i).put("in_days", -2 - i));
			}
		});
		login("13800000001", "123456");
		MyOrderActivity orders = openMyOrders();
		assertTrue(texts(orders).contains("我的订单"));
		assertEquals(10, count(orders));
		orders.onPullUpToRefresh(null);
		waitFor(() -> count(orders) == 12);
		// A second pull-up finds no more orders, and the 12 rows stay.
		orders.onPullUpToRefresh(null); // past the last page: the rows stay
		settle();
		assertEquals(12, count(orders));
		orders.onPullDownToRefresh(null);
		waitFor(() -> count(orders) == 10);

		// Paging again puts orders 901 and 902 in the list, so both rows can be found.
		orders.onPullUpToRefresh(null);
		waitFor(() -> count(orders) == 12);
		// Order 901's course is over, so its row opens the rating screen instead of the detail.
		Intent assess = tapOrder(orders, 901); // its course is over: rate it
		assertEquals(AssessActivity.class.getName(), assess.getComponent().getClassName());
		assertEquals("胡同美食探店", ((CourseModel) assess.getSerializableExtra("course")).courseTitle);
		Intent detail = tapOrder(orders, 902);
		assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(902, ((CourseModel) detail.getSerializableExtra("course")).orderid);
	}

	@Test
	public void aGuestLogsInFirstAndLeavesWhenNot() throws Exception {
		// No one is logged in, so the screen at once starts the log-in screen for a result with
		// request code 1.
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ShadowActivity.IntentForResult login = shadowOf(orders).getNextStartedActivityForResult();
		assertEquals(1, login.requestCode);
		// A result code of 0 means no log-in, and the screen closes.
		shadowOf(orders).receiveResult(login.intent, 0, null);
		assertTrue(orders.isFinishing());
	}

	@Test
	public void orderDetailShowsTheOrderAndItsRemarkAdvisorsCallBackShareAndNavigation() throws Exception {
		// The home screen is built before the detail so the share texts are loaded; it is finished
		// at the end of the test.
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get(); // the share texts
		login("13800000001", "123456");
		MyOrderActivity orders = openMyOrders();
		MyOrderDetailActivity detail = openDetail(tapOrder(orders, 902));
		List<String> shown = texts(detail);
		for (String s : new String[] { "订单详情", "香山秋日徒步", "13800000001", "2份", "800902000001", "未使用",
				"￥120", "-￥20", "￥100", "查看备注" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		assertEquals(View.VISIBLE, detail.findViewById(R.id.map_layout).getVisibility());

		// the remark the order has is shown, not edited
		detail.findViewById(R.id.remark_layout).performClick();
		EditText remark = (EditText) dialog(detail, RemarkDialog.class).getView().findViewById(R.id.input_edittext);
		assertEquals("两位成人", remark.getText().toString());
		// An order that already has a remark shows it in a disabled field.
		assertFalse(remark.isEnabled());
		dialog(detail, RemarkDialog.class).getView().findViewById(R.id.confirm_textview).performClick();

		// the advisors, each dialled from the list
		detail.findViewById(R.id.advisory_iv).performClick();
		detail.getSupportFragmentManager().executePendingTransactions();
		AlertDialog advisors = ShadowAlertDialog.getLatestAlertDialog();
		// The first advisor entry names the phone number that its click dials.
		assertEquals("领队电话：13800000003", shadowOf(advisors).getItems()[0].toString());
		shadowOf(advisors).clickOnItem(0);
		assertEquals("tel:13800000003", nextStarted().getData().toString());

		// the call-back phone for refunds
		detail.findViewById(R.id.phone_layout).performClick();
		detail.getSupportFragmentManager().executePendingTransactions();
		AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(phone).getMessage().toString().contains("400-000-0000"));
		phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dial intent is started from posted work, so the main looper runs it before the
		// check.
		ShadowLooper.idleMainLooper();
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());

		// the red packet: the server's share texts, offered to WeChat, which is not installed
		assertEquals("学点啥，周末不无聊", WenanResult.wxFriendTitle);
		// WenanResult.wxFriendTitle must already hold the server's share title; the share popup
		// uses it.
		detail.findViewById(R.id.send_redbag_layout).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.weixin_textview).performClick();
		// The chat app is not installed, so the share shows a toast instead of sharing.
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

		// navigation: no Baidu map app, so the code offers to get one
		detail.findViewById(R.id.activity_map_navigation_layout).performClick();
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(install).getMessage().toString());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the install dialog closes it.
		assertFalse(install.isShowing());

		detail.findViewById(R.id.course_layout).performClick();
		// Tapping the course section opens that course's page with id 102.
		assertEquals(102, nextStarted().getIntExtra("courseid", 0));
		home.finish();
	}

	@Test
	public void aRemarkIsWrittenSavedAndSeenAgain() throws Exception {
		login("13800000001", "123456");
		MyOrderActivity orders = openMyOrders();
		CourseModel finished = (CourseModel) tapOrder(orders, 901).getSerializableExtra("course");
		Intent intent = new Intent(orders, MyOrderDetailActivity.class).putExtra("course", finished);
		// Only create runs, so the order has not loaded; taps on the remark and advisor views then
		// add no fragment.
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).create().get();
		// a tap before the order arrived does nothing
		detail.findViewById(R.id.remark_layout).performClick();
		detail.findViewById(R.id.advisory_iv).performClick();
		detail.getSupportFragmentManager().executePendingTransactions();
		assertTrue(detail.getSupportFragmentManager().getFragments().isEmpty());
		// A new detail, fully set up and loaded, replaces the one that was only created.
		detail = openDetail(intent);
		assertTrue(texts(detail).contains("写备注"));
		assertTrue(texts(detail).contains("已使用"));
		detail.findViewById(R.id.remark_layout).performClick();
		RemarkDialog dialog = dialog(detail, RemarkDialog.class);
		// An empty remark is not sent, and the dialog stays open.
		dialog.getView().findViewById(R.id.confirm_textview).performClick(); // empty: nothing is sent
		settle();
		assertTrue(dialog.isAdded());
		((EditText) dialog.getView().findViewById(R.id.input_edittext)).setText("带两把雨伞");
		dialog.getView().findViewById(R.id.confirm_textview).performClick();
		// A copy of the current detail, since the lambda cannot use detail while it is reassigned.
		MyOrderDetailActivity shown = detail;
		waitFor(() -> texts(shown).contains("查看备注"));
		assertFalse(dialog.isAdded());

		// A new detail screen reloads the order, so the saved remark must come back from the
		// server.
		MyOrderDetailActivity again = openDetail(intent);
		again.findViewById(R.id.remark_layout).performClick();
		assertEquals("带两把雨伞", ((EditText) dialog(again, RemarkDialog.class).getView()
				.findViewById(R.id.input_edittext)).getText().toString());
	}

	@Test
	public void aFinishedCourseIsRatedOnceWithStarsAndText() throws Exception {
		login("13800000001", "123456");
		MyOrderActivity orders = openMyOrders();
		Intent intent = tapOrder(orders, 901);
		AssessActivity assess = Robolectric.buildActivity(AssessActivity.class, intent).setup().get();
		assertTrue(texts(assess).contains("胡同美食探店"));
		RatingBar stars = (RatingBar) assess.findViewById(R.id.start_ratingbar);
		EditText content = (EditText) assess.findViewById(R.id.content_edittext);

		// The screen itself refuses a rating with no stars.
		assess.findViewById(R.id.submit_textview).performClick(); // no stars: refused here
		assertEquals("请选择星星", ShadowToast.getTextOfLatestToast());
		stars.setProgress(4);
		// With stars but no text, the server refuses and the screen stays open.
		assess.findViewById(R.id.submit_textview).performClick(); // no text: refused by the server
		waitFor(() -> "请输入评价内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(assess.isFinishing());

		content.setText("小吃很地道");
		assess.findViewById(R.id.submit_textview).performClick();
		waitFor(assess::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		// The rating is read back through the app's request class; course 105 holds the rating
		// just sent.
		JSONObject assessments = MineTabTest.call((l, e) -> IQueryCourseReleaseServlet.findAssessByCourseId(105, 1, l, e));
		JSONObject mine = assessments.getJSONArray("course_assess_arr").getJSONObject(0);
		assertEquals("小吃很地道", mine.getString("assess_content"));
		// The stored level equals the progress set on the rating bar, 4.
		assertEquals(4, mine.getInt("assess_level"));
		assertEquals("小明", mine.getString("assess_user_nickname"));

		// rated once: the order is no longer to be rated
		AssessActivity twice = Robolectric.buildActivity(AssessActivity.class, intent).setup().get();
		((RatingBar) twice.findViewById(R.id.start_ratingbar)).setProgress(5);
		((EditText) twice.findViewById(R.id.content_edittext)).setText("再来一次");
		// A second rating of the same order is refused by the server.
		twice.findViewById(R.id.submit_textview).performClick();
		waitFor(() -> "您已评价过该订单".equals(ShadowToast.getTextOfLatestToast()));
	}
}
