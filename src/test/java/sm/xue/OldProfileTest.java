/*
 * Robolectric tests for the older profile area: the learning and teaching course lists, the
 * profile page reached from the home screen's menu, the settings list with its location input
 * screen, and the favourites list. Each test either logs in through OldHomeTest.loginOld or stays
 * logged out, builds the screen, waits for rows from the test server, then clicks rows or buttons
 * and checks the Intent that nextStarted reports. Robolectric records started activities without
 * launching them, so the tests build any follow-up screen themselves. The two logged-out tests
 * expect the screen to finish and hand over to login with a return code.
 */
package sm.xue;

import java.lang.reflect.Field;
import android.widget.PopupWindow;
import com.teltetro.activities.ProfileOtherActivity;
import com.teltetro.activities.MyCollectionActivity;
import android.view.KeyEvent;
import com.teltetro.uitls.SharedPreferencesUtil;
import com.teltetro.MyApplication;
import android.widget.EditText;
import com.teltetro.activities.InputActivity;
import com.teltetro.uitls.BUtilities;
import android.app.AlertDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import com.teltetro.activities.CommentListActivity;
import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.RecommendActivity;
import com.teltetro.activities.SetupActivity;
import com.teltetro.activities.WalletActivity;
import com.teltetro.activities.MessageSystemActivity;
import com.teltetro.activities.ProfileDetailActivity;
import android.widget.TextView;
import com.teltetro.activities.MainActivity2;
import com.teltetro.activities.LoginActivity;
import org.junit.Test;
import java.util.List;
import com.teltetro.activities.CourseDetailActivity;
import org.junit.Assert;
import com.teltetro.activities.CourseListActivity;
import org.robolectric.Robolectric;
import android.content.Intent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.widget.ListView;
import android.app.Activity;
import com.teltetro.common.BUser;

/** Course lists, the profile menu (FragmentProfile), settings (SetupActivity, InputActivity), favourites. */
public class OldProfileTest extends AppTest {
	
	/**
	 * Unwraps the pull-to-refresh control to its inner ListView. Positions on that list include
	 * header views, so callers add getHeaderViewsCount() to reach the first data row.
	 */
	private static ListView list(final Activity activity, final int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}
	
	/**
	 * setup() runs create, start and resume. A null key leaves the Intent without extras, which
	 * the settings and input screens use. Course lists pass "type" 0 for the learning list and 1
	 * for the teaching list.
	 */
	private static Activity open(final Class<? extends Activity> screen, final String key, final int value) {
		final Intent intent = new Intent();
		if (key != null) {
			intent.putExtra(key, value);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
	
	@Test
	public void courseListsShowMyLearningAndTeachingCourses() throws Exception {
		// The first seeded account learns exactly two courses, which the list must show.
		OldHomeTest.loginOld(this, "13800000001");
		final Activity learning = open(CourseListActivity.class, "type", 0);
		waitFor(() -> OldHomeTest.rows(list(learning, R.id.listview)).size() == 2);
		List<List<String>> rows = OldHomeTest.rows(list(learning, R.id.listview));
		Assert.assertTrue(rows.toString(), rows.toString().contains("香山秋日徒步") && rows.toString().contains("胡同美食探店"));
		Assert.assertTrue(texts(learning).contains("我在学的课程"));
		ListView view = list(learning, R.id.listview);
		// The first data row sits after any headers: with one header, its position is 1, not 0.
		view.performItemClick(null, view.getHeaderViewsCount(), 0L);
		Intent detail = nextStarted();
		Assert.assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The order of the two learnt courses is not pinned, so either id may open first.
		Assert.assertTrue(detail.getIntExtra("courseid", 0) == 102 || detail.getIntExtra("courseid", 0) == 105);
		// Switching to the teaching account must replace the rows, so none of the first account's
		// courses may remain.
		OldHomeTest.loginOld(this, "13800000002");
		final Activity teaching = open(CourseListActivity.class, "type", 1);
		waitFor(() -> OldHomeTest.rows(list(teaching, R.id.listview)).size() > 0);
		rows = OldHomeTest.rows(list(teaching, R.id.listview));
		Assert.assertTrue(rows.toString(), rows.toString().contains("手作皮具工作坊"));
		Assert.assertFalse(rows.toString().contains("香山秋日徒步"));
		view = list(teaching, R.id.listview);
		view.performItemClick(null, view.getHeaderViewsCount(), 0L);
		detail = nextStarted();
		// Teaching rows open the detail with a positive "lession" extra, not only with a courseid.
		Assert.assertTrue(detail.getIntExtra("lession", 0) > 0);
	}
	
	@Test
	public void courseListLoggedOutAsksToLogInAndComesBack() throws Exception {
		// Without a login the list screen finishes on its own instead of loading.
		final Activity learning = open(CourseListActivity.class, "type", 0);
		waitFor(() -> learning.isFinishing());
		final Intent login = nextStarted();
		Assert.assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The course list passes 103 under "to_nxet_code"; the favourites screen passes 102, so
		// the value differs per screen.
		Assert.assertEquals(103, login.getIntExtra("to_nxet_code", 0));
	}
	
	@Test
	public void profileShowsTheCountsOpensEachEntryAndLogsOut() throws Exception {
		OldHomeTest.loginOld(this, "13800000002");
		final MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, new Intent()).setup().get();
		// Tapping the user name in the left menu shows the profile fragment inside the home
		// screen.
		home.findViewById(R.id.fragment_menu_left_user_name).performClick();
		settle();
		waitFor(() -> texts(home).contains("王老师"));
		// These counts come from the test server's data for the teaching account: three taught,
		// none learnt, two recommendations.
		Assert.assertEquals("3", ((TextView) home.findViewById(R.id.fragment_profile_teaching_count_txt)).getText().toString());
		Assert.assertEquals("0", ((TextView) home.findViewById(R.id.fragment_profile_learning_count_txt)).getText().toString());
		Assert.assertEquals("2", ((TextView) home.findViewById(R.id.fragment_profile_recommond_count_txt)).getText().toString());
		// Drops one Intent started earlier, so that in the loop below each click is paired with
		// its own Intent.
		nextStarted();
		// entries and screens are parallel arrays of ten: entry i must open screens[i]. Adding to
		// one array without the other shifts every later pair.
		final int[] entries = { R.id.fragment_profile_user_detail_container, R.id.fragment_profile_message_btn, R.id.fragment_profile_wallet_btn, R.id.fragment_profile_settings_btn, R.id.fragment_profile_invite_friend_btn, R.id.fragment_profile_how_to_use_btn, R.id.fragment_profile_policy_btn, R.id.fragment_profile_teaching_count_btn, R.id.fragment_profile_learning_count_btn, R.id.fragment_profile_recommond_count_btn };
		final Class<?>[] screens = { ProfileDetailActivity.class, MessageSystemActivity.class, WalletActivity.class, SetupActivity.class, RecommendActivity.class, BWebActivity.class, BWebActivity.class, CourseListActivity.class, CourseListActivity.class, CommentListActivity.class };
		for (int i = 0; i < entries.length; ++i) {
			home.findViewById(entries[i]).performClick();
			final Intent intent = nextStarted();
			Assert.assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Only the comment entry carries an id to check; 2 is the id this account has in the
			// test data.
			if (screens[i] == CommentListActivity.class) {
				Assert.assertEquals(2, intent.getIntExtra("teacherId", 0));
			}
		}
		home.findViewById(R.id.fragment_profile_exit_btn).performClick();
		settle();
		// Logging out asks for confirmation first; the positive button confirms.
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> home.isFinishing());
		// After confirming, the login is cleared and MainActivity2 is started afresh.
		Assert.assertFalse(BUser.isLogined());
		Assert.assertEquals(MainActivity2.class.getName(), OldHomeTest.started());
	}
	
	@Test
	public void settingsSwitchesFirstLocationAndPages() throws Exception {
		// Settings need no login. The third of its five rows shows the current common location.
		final Activity setup = open(SetupActivity.class, null, 0);
		final ListView list = (ListView) setup.findViewById(R.id.setup_listview);
		final List<List<String>> rows = OldHomeTest.rows(list);
		Assert.assertEquals("[[班级聊天室推送], [我的关注更新提醒], [常用地点, 北京], [应用推荐], [关于我们]]", rows.toString());
		Assert.assertTrue(BUtilities.isClassChatPush(setup));
		// Each click on row 0 or 1 toggles a stored flag, so clicking row 1 twice brings it back
		// on.
		list.performItemClick(null, 0, 0L);
		Assert.assertFalse(BUtilities.isClassChatPush(setup));
		list.performItemClick(null, 1, 0L);
		Assert.assertFalse(BUtilities.isMyFarovUpdateReming(setup));
		list.performItemClick(null, 1, 0L);
		Assert.assertTrue(BUtilities.isMyFarovUpdateReming(setup));
		list.performItemClick(null, 2, 0L);
		// Row 2 opens the location input; the test then builds that screen itself.
		Assert.assertEquals(InputActivity.class.getName(), OldHomeTest.started());
		final Activity input = open(InputActivity.class, null, 0);
		final EditText edit = (EditText) input.findViewById(R.id.input_edittext);
		edit.setText("上海");
		// The title's back image saves the typed text and closes the screen.
		input.findViewById(R.id.common_title_left_img).performClick();
		Assert.assertTrue(input.isFinishing());
		Assert.assertEquals("上海", SharedPreferencesUtil.getStringSharedPreference(MyApplication.getContext(), "first_location", ""));
		final Activity again = open(InputActivity.class, null, 0);
		// A second input screen, closed with the back key and its text untouched, must keep the
		// saved value rather than clear it.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Assert.assertEquals("上海", SharedPreferencesUtil.getStringSharedPreference(MyApplication.getContext(), "first_location", ""));
		// A new settings screen is needed, since the first list was built before the location
		// changed.
		final Activity shown = Robolectric.buildActivity(SetupActivity.class, new Intent()).setup().get();
		Assert.assertTrue(OldHomeTest.rows((ListView) shown.findViewById(R.id.setup_listview)).get(2).contains("上海"));
		// The first screen's list is still usable for the remaining rows.
		list.performItemClick(null, 3, 0L);
		Assert.assertEquals("应用推荐", nextStarted().getStringExtra("title"));
		list.performItemClick(null, 4, 0L);
		final Intent about = nextStarted();
		Assert.assertEquals(BWebActivity.class.getName(), about.getComponent().getClassName());
		Assert.assertEquals("关于我们", about.getStringExtra("title"));
		setup.findViewById(R.id.common_title_left_img).performClick();
		Assert.assertTrue(setup.isFinishing());
	}
	
	@Test
	public void favouritesListByKindOpenAndCancel() throws Exception {
		// The first account's favourites cover three kinds: a tag, a teacher and a course, in that
		// row order.
		OldHomeTest.loginOld(this, "13800000001");
		final MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class, new Intent()).setup().get();
		final ListView list = list(activity, R.id.activity_user_collection_list);
		waitFor(() -> OldHomeTest.rows(list).size() == 3);
		final List<List<String>> rows = OldHomeTest.rows(list);
		Assert.assertTrue(rows.toString(), rows.get(0).contains("#户外") && rows.get(0).contains("目前该标签下有3个课程"));
		Assert.assertTrue(rows.toString(), rows.get(1).contains("王老师"));
		Assert.assertTrue(rows.toString(), rows.get(2).contains("香山秋日徒步"));
		final int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, 0L);
		final Intent subject = nextStarted();
		Assert.assertEquals(MainActivity2.class.getName(), subject.getComponent().getClassName());
		// A tag row opens the home screen with "type" 0 and the tag id as a string.
		Assert.assertEquals(0, subject.getIntExtra("type", -1));
		Assert.assertEquals("2", subject.getStringExtra("id"));
		list.performItemClick(null, first + 1, 0L);
		final Intent teacher = nextStarted();
		Assert.assertEquals(ProfileOtherActivity.class.getName(), teacher.getComponent().getClassName());
		Assert.assertEquals(2, teacher.getIntExtra("userid", 0));
		list.performItemClick(null, first + 2, 0L);
		final Intent course = nextStarted();
		Assert.assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		Assert.assertEquals(102, course.getIntExtra("courseid", 0));
		// A fresh view of the teacher row is built through the adapter and its menu label is
		// clicked. The popup it shows lives in the private field "pop", read by reflection, so
		// renaming that field makes this throw NoSuchFieldException.
		list.getAdapter().getView(first + 1, null, list).findViewById(R.id.menu_textview).performClick();
		final Field f = MyCollectionActivity.class.getDeclaredField("pop");
		f.setAccessible(true);
		final PopupWindow pop = (PopupWindow) f.get(activity);
		Assert.assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.cancel_fav_textview).performClick();
		// Cancelling the favourite reloads the list without the teacher row.
		waitFor(() -> OldHomeTest.rows(list).size() == 2);
		Assert.assertFalse(OldHomeTest.rows(list).toString().contains("王老师"));
		// The server-side check through OldHomeTest.fav must also report the teacher favourite
		// gone.
		Assert.assertFalse(OldHomeTest.fav(this.server, 1, "user", 2));
		Assert.assertFalse(pop.isShowing());
	}
	
	@Test
	public void favouritesLoggedOutAskToLogInAndComeBack() throws Exception {
		// Logged out, the favourites screen finishes and passes its own return code, 102, to
		// login.
		final MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class, new Intent()).setup().get();
		waitFor(() -> activity.isFinishing());
		final Intent login = nextStarted();
		Assert.assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Assert.assertEquals(102, login.getIntExtra("to_nxet_code", 0));
	}
}
