/*
 * Exercises the course detail screen, ActDetailActivity, and the screens it launches, against the
 * seeded server. The open and loaded helpers start the detail the way a list row does, run the
 * captured intent as a Robolectric activity and wait until its state text has moved past loading.
 * Each test then reads views by id or taps them and inspects the intents started next.
 * startedForResult walks the activity's queue of for-result starts, consuming it as it goes, and
 * logging in mid-test is how a guest's path is followed by a logged-in one.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.AssessListActivity;
import com.teltetro.activities.OtherPersonActivity;

import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.activities.PayActivity;

/** Course and activity detail: ActDetailActivity and the screens it opens. */
public class DetailTest extends AppTest {

	/** The detail of a course, opened as a home-feed or find-tab row opens it. */
	private ActDetailActivity open(int courseId) throws Exception {
		// The static starter runs with the application context, and the intent it starts is taken
		// from the started queue instead of being built here.
		ActDetailActivity.startActivity(RuntimeEnvironment.getApplication(), courseId);
		return loaded(nextStarted());
	}

	private ActDetailActivity loaded(Intent intent) throws Exception {
		assertEquals(ActDetailActivity.class.getName(), intent.getComponent().getClassName());
		final ActDetailActivity a = Robolectric.buildActivity(ActDetailActivity.class, intent).setup().get();
		// Loaded means the state text is either hidden or shows something other than the loading
		// message, such as the server's error for an unknown id.
		waitFor(() -> a.findViewById(R.id.state_tv).getVisibility() == View.GONE
				|| !"加载中…".equals(text(a, R.id.state_tv)));
		return a;
	}

	/** The next activity started for a result with this class (earlier entries are passed over). */
	static ShadowActivity.IntentForResult startedForResult(Activity a, Class<?> type) {
		ShadowActivity.IntentForResult r;
		// Each pass removes one entry from the shadow's queue, so entries passed over are gone for
		// later lookups. The method throws once the queue runs out without a match.
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
			// Intents without a component, such as implicit ones, are skipped instead of compared.
			if (r.intent.getComponent() != null && type.getName().equals(r.intent.getComponent().getClassName())) {
				return r;
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started for a result");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Compares the resource id the drawable was created from, since each toggle can set a new
	 * drawable instance.
	 */
	private static int imageRes(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Maps course 101's fields to their views, then checks the fallbacks on two other courses: no
	 * old price, no assessments, and a free course.
	 */
	@Test
	public void showsWhatTheServerSends() throws Exception {
		ActDetailActivity a = open(101);
		assertEquals("周末亲子陶艺体验", text(a, R.id.title_tv));
		assertEquals("和孩子一起捏出第一只杯子", text(a, R.id.vice_title_tv));
		// Only the time of day is fixed; the date part is matched by its shape alone.
		assertTrue(text(a, R.id.time_tv).matches("\\d{4}-\\d\\d-\\d\\d 14:00"));
		assertEquals("¥88", text(a, R.id.price_tv));
		assertEquals("¥128", text(a, R.id.old_price_tv));
		assertEquals("朝阳区·798艺术区", text(a, R.id.place_tv));
		assertEquals("王老师", text(a, R.id.teacher_name_tv));
		assertEquals("陶艺老师", text(a, R.id.teacher_type_tv));
		assertEquals("十年陶艺教学经验", text(a, R.id.teacher_abstract_tv));
		assertEquals("在专业老师指导下体验拉坯与手捏，作品烧制后可邮寄到家。", text(a, R.id.description_tv));
		assertEquals("请穿着便于活动的衣服；适合4岁以上儿童。", text(a, R.id.hint_tv));
		assertEquals("1人喜欢", text(a, R.id.like_count_tv));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.like_photo_layout)).getChildCount());
		// nobody has paid for it yet: no students
		assertEquals(View.GONE, a.findViewById(R.id.students_layout).getVisibility());
		assertEquals("问答（1）", text(a, R.id.quest_title_tv));
		View quests = a.findViewById(R.id.quest_layout);
		assertNotNull(withText(quests, "三岁的孩子可以参加吗？"));
		assertNotNull(withText(quests, "建议四岁以上哦。"));
		assertEquals("评价（2）", text(a, R.id.assess_count_tv));
		View assess = a.findViewById(R.id.assess_layout);
		assertNotNull(withText(assess, "孩子玩得很开心，老师很耐心！"));
		assertNotNull(withText(assess, "非常满意"));
		assertNotNull(withText(assess, "满意"));
		assertEquals("立即报名", text(a, R.id.apply_tv));

		// no old price and no assessments
		ActDetailActivity b = open(107);
		// Course 107 has no old price, so that view is gone, and with no assessments the "more"
		// link is hidden too.
		assertEquals("¥268", text(b, R.id.price_tv));
		assertEquals(View.GONE, b.findViewById(R.id.old_price_tv).getVisibility());
		assertEquals("评价（0）", text(b, R.id.assess_count_tv));
		assertEquals(View.GONE, b.findViewById(R.id.assess_more_tv).getVisibility());
		ActDetailActivity free = open(103);
		assertEquals("免费", text(free, R.id.price_tv));
	}

	/**
	 * An id the server does not know shows the server's message and hides the content. Taps on
	 * collect and apply then start nothing.
	 */
	@Test
	public void unknownCourseShowsTheServersDescription() throws Exception {
		ActDetailActivity a = open(99999);
		assertEquals("该活动不存在", text(a, R.id.state_tv));
		assertEquals(View.GONE, a.findViewById(R.id.content_sv).getVisibility());
		a.findViewById(R.id.collect_iv).performClick();
		a.findViewById(R.id.apply_tv).performClick();
		assertNull(nextStarted());
	}

	/**
	 * A plain activity opens the detail for a result with request code 1232, as a list does. The
	 * favourite taps go through a log-in first, and the final result tells the caller the new
	 * state.
	 */
	@Test
	public void favouriteTogglesAndGoesBackToTheCaller() throws Exception {
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		ActDetailActivity.startActivityForResult(list, 101);
		ShadowActivity.IntentForResult started = startedForResult(list, ActDetailActivity.class);
		assertEquals(1232, started.requestCode);
		final ActDetailActivity a = loaded(started.intent);
		int off = imageRes(a, R.id.collect_iv);

		// a guest is sent to log in first (request 1, result 2 = logged in)
		a.findViewById(R.id.collect_iv).performClick();
		ShadowActivity.IntentForResult login = startedForResult(a, LoginOrRegistActivity.class);
		login("13800000001", "123456");
		// The login screen's result is delivered with code 2 to the request the detail made. After
		// that, the next tap goes to the server.
		shadowOf(a).receiveResult(login.intent, 2, null);
		settle();

		a.findViewById(R.id.collect_iv).performClick();
		waitFor(() -> "2人喜欢".equals(text(a, R.id.like_count_tv)));
		// The icon is compared with its state before the first tap, so the test holds whatever
		// drawables the screen uses.
		assertTrue(imageRes(a, R.id.collect_iv) != off);
		a.findViewById(R.id.collect_iv).performClick();
		waitFor(() -> "1人喜欢".equals(text(a, R.id.like_count_tv)));
		assertEquals(off, imageRes(a, R.id.collect_iv));
		// The third toggle leaves the course collected at 2, the state that the result intent and
		// a fresh open report below.
		a.findViewById(R.id.collect_iv).performClick();
		waitFor(() -> "2人喜欢".equals(text(a, R.id.like_count_tv)));

		a.findViewById(R.id.back_tv).performClick();
		assertTrue(a.isFinishing());
		// Back returns RESULT_OK with the course id and iscollect 1, so the caller can update its
		// row without reloading.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent back = shadowOf(a).getResultIntent();
		assertEquals(101, back.getIntExtra("courseid", -1));
		assertEquals(1, back.getIntExtra("iscollect", -1));
		// stored on the server for this user
		assertEquals("2人喜欢", text(open(101), R.id.like_count_tv));
	}

	/**
	 * Each share target is tapped from a fresh popup. With no client app installed under
	 * Robolectric, each one reports that with a toast and dismisses the popup.
	 */
	@Test
	public void sharesThroughWeChatAndWeibo() throws Exception {
		ActDetailActivity a = open(101);
		String[][] targets = { { "微信好友", "您还未安装微信客户端" }, { "朋友圈", "您还未安装微信客户端" },
				{ "新浪微博", "您还未安装新浪微博App" } };
		for (String[] target : targets) {
			// Reset so the toast checked is the one this target raised, not one left from the
			// previous pass.
			ShadowToast.reset();
			a.findViewById(R.id.share_iv).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			withText(popup.getContentView(), target[0]).performClick();
			assertFalse(popup.isShowing());
			assertEquals(target[1], ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * A guest's question first opens log-in. Once logged in, the same tap opens a dialog whose
	 * view is a text field, and sending the text raises the question count from 1 to 2.
	 */
	@Test
	public void advisorsAndTheTeachersPage() throws Exception {
		final ActDetailActivity a = open(101);
		// a question to the teacher: a guest logs in first
		a.findViewById(R.id.ask_tv).performClick();
		startedForResult(a, LoginOrRegistActivity.class);
		login("13800000001", "123456");
		a.findViewById(R.id.ask_tv).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.EditText) shadowOf(ask).getView()).setText("可以带家长吗？");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "问答（2）".equals(text(a, R.id.quest_title_tv)));
		assertNotNull(withText(a.findViewById(R.id.quest_layout), "可以带家长吗？"));

		// Drains the started-activity queue so the next nextStarted sees only what the advisory
		// tap starts.
		while (nextStarted() != null) {
			// passes over the log-in screen
		}
		a.findViewById(R.id.advisory_tv).performClick();
		settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		// The advisory list has one entry, and tapping it starts ACTION_DIAL with the number as a
		// tel: URI.
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("活动咨询：010-64300001", items.getAdapter().getItem(0).toString());
		shadowOf(items).performItemClick(0);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-64300001", dial.getDataString());

		// The teacher block opens OtherPersonActivity with user id 2, which loads the same name
		// and profile text as the detail.
		a.findViewById(R.id.teacher_layout).performClick();
		Intent page = nextStarted();
		assertEquals(OtherPersonActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(2, page.getIntExtra("userid", -1));
		final OtherPersonActivity teacher = Robolectric.buildActivity(OtherPersonActivity.class, page).setup().get();
		waitFor(() -> "王老师".equals(text(teacher, R.id.name_textview)));
		assertEquals("十年陶艺教学经验", text(teacher, R.id.info_textview));
		assertEquals("3", text(teacher, R.id.recommend_num_textview)); // courses 101, 104, 105
		assertEquals("2", text(teacher, R.id.by_like_num_textview));
		// 小明 likes 王老师 already: a tap takes it back
		assertEquals("已喜欢", text(teacher, R.id.like_textview));
		teacher.findViewById(R.id.like_textview).performClick();
		waitFor(() -> "喜欢".equals(text(teacher, R.id.like_textview)));
	}

	/**
	 * The assessment list holds two entries in total. Loading page 2 adds none, and pulling down
	 * reloads page 1 in place, so both leave the count at 2 rather than 4.
	 */
	@Test
	public void allAssessmentsPageThrough() throws Exception {
		ActDetailActivity a = open(101);
		a.findViewById(R.id.assess_more_tv).performClick();
		Intent intent = nextStarted();
		assertEquals(AssessListActivity.class.getName(), intent.getComponent().getClassName());
		final AssessListActivity list = Robolectric.buildActivity(AssessListActivity.class, intent).setup().get();
		final PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.listview);
		waitFor(() -> assessments(lv).size() == 2);
		// page 2 is empty and adds nothing; a pull down loads page 1 again in place
		list.onPullUpToRefresh(lv);
		settle();
		assertEquals(2, assessments(lv).size());
		list.onPullDownToRefresh(lv);
		settle();
		assertEquals(2, assessments(lv).size());
	}

	private static List<?> assessments(PullToRefreshListView lv) {
		// A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter, so the
		// app's AssessListAdapter is unwrapped before its list is read.
		android.widget.ListAdapter adapter = lv.getRefreshableView().getAdapter();
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return ((sm.xue.adapters.AssessListAdapter) adapter).getList();
	}

	/**
	 * Course 101 opens PayActivity with its course id and the id of its price entry. For course
	 * 105, which has ended, the button says so, and a tap starts nothing and shows the same text
	 * as a toast.
	 */
	@Test
	public void signUpOpensPayWithThePriceOrSaysWhyNot() throws Exception {
		ActDetailActivity a = open(101);
		a.findViewById(R.id.apply_tv).performClick();
		Intent pay = nextStarted();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(101, pay.getIntExtra("courseid", -1));
		assertEquals(1011, pay.getIntExtra("priceid", -1));

		ActDetailActivity over = open(105);
		assertEquals("活动已结束", text(over, R.id.apply_tv));
		assertEquals("已报名的同学（1）", text(over, R.id.students_title_tv));
		over.findViewById(R.id.apply_tv).performClick();
		assertNull(nextStarted());
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
	}
}
