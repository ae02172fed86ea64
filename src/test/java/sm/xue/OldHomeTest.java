/*
 * Provides the helpers the older screens' tests share and tests MainActivity2: the home course
 * list and its paging, filtering by subject or by teacher with following, the side menu's entries
 * and the update offer. loginOld logs in through AppTest and then copies the user id into BUser,
 * so it must run before a screen checks the login. store reaches the BackendServer's private db by
 * reflection and returns its live objects, so tests change what the server serves by editing them.
 * rows builds each adapter row that has a view type of 0 or more and collects its texts. start
 * builds the activity and waits until the home list holds a course.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.special.ResideMenu.ResideMenu;
import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.CourseDetailActivity;
import com.teltetro.activities.CourseListActivity;
import com.teltetro.activities.CourseReleaseActivity;
import com.teltetro.activities.LoginActivity;
import com.teltetro.activities.MainActivity2;
import com.teltetro.activities.MyCollectionActivity;
import com.teltetro.activities.SearchActivity;
import com.teltetro.activities.fragments.FragmentCourseList;
import com.teltetro.common.BUser;

import backend.BackendServer;
import sm.xue.model.LocalUserInfo;

/** The older home: MainActivity2 with its side menu, course list and update check. */
public class OldHomeTest extends AppTest {

	// ---- helpers shared by the older screens' tests ----

	/** Logs in on the server and as the older screens know the user (BUser). */
	static void loginOld(AppTest test, String mobile) throws Exception {
		// Every account these tests use logs in with the password 123456.
		test.login(mobile, "123456");
		BUser user = BUser.getUser();
		// The id LocalUserInfo got from the login is saved into BUser, so both hold the same user.
		user.setField("userid", LocalUserInfo.getInstance().getUserId());
		user.save();
	}

	/** A record list or the config of the backend stand-in's store. */
	@SuppressWarnings("unchecked")
	static <T> T store(BackendServer server, String field) throws Exception {
		// db and its fields are private, so they are read by reflection; a renamed field fails
		// with NoSuchFieldException.
		Field db = BackendServer.class.getDeclaredField("db");
		db.setAccessible(true);
		Object store = db.get(server);
		Field f = store.getClass().getDeclaredField(field);
		f.setAccessible(true);
		// Field.get hands back the store's own object, so edits by the caller change the server's
		// data; the cast is unchecked and a wrong T fails only where the result is used.
		return (T) f.get(store);
	}

	/** The rows of a list as its adapter makes them, each row's texts. */
	static List<List<String>> rows(android.widget.AbsListView list) {
		ListAdapter adapter = list.getAdapter();
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// ListView gives headers and footers a negative view type, so they are left out and
			// only real rows are collected.
			if (adapter.getItemViewType(i) >= 0) {
				// Each row is built anew with no view to reuse, so reading it does not change the
				// views on screen.
				out.add(texts(adapter.getView(i, null, list)));
			}
		}
		return out;
	}

	/** Whether the user has this favourite on the server. */
	static boolean fav(BackendServer server, int user, String kind, int id) throws Exception {
		List<JSONObject> favourites = store(server, "favourites");
		// The scan runs over a copy taken while holding the list's lock, so an add or remove
		// during the scan cannot break the loop.
		synchronized (favourites) {
			for (JSONObject f : new ArrayList<JSONObject>(favourites)) {
				// A favourite matches only when user, kind and id all agree; these tests use the
				// kinds course, tag and user.
				if (f.optInt("user") == user && kind.equals(f.optString("kind")) && f.optInt("id") == id) {
					return true;
				}
			}
		}
		return false;
	}

	static String started() {
		// Gives the class name of the next started activity, or null when none was started.
		Intent intent = nextStarted();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	// ---- MainActivity2 ----

	private MainActivity2 activity;

	private ListView start(Intent intent) throws Exception {
		// Sets the field that homeList, home and getMenu read, so start must run before them.
		activity = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
		final ListView list = homeList();
		// Header and footer views count in the adapter, so the list holds a course only when the
		// count passes their sum.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		settle();
		return list;
	}

	private ListView homeList() {
		return ((PullToRefreshListView) activity.findViewById(R.id.fragment_course_list)).getRefreshableView();
	}

	private FragmentCourseList home() {
		// FragmentCourseList is found under the tag "fragment", and its pull handlers are called
		// directly in the tests.
		return (FragmentCourseList) activity.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	@Test
	public void hotListLoadsAndPages() throws Exception {
		// four more courses make a second page
		List<JSONObject> courses = store(server, "courses");
		// Four copies with ids 901 to 904 and hotsort 0 take the hot list past one page: 10 rows
		// at first, 12 after a pull-up, with the fourth copy on the second page.
		for (int i = 0; i < 4; i++) {
			JSONObject copy = new JSONObject(courses.get(i).toString());
			copy.put("id", 901 + i);
			copy.put("title", "加开课程" + (i + 1));
			copy.put("hotsort", 0);
			courses.add(copy);
		}
		ListView list = start(new Intent());
		assertEquals("推荐", ((android.widget.TextView) activity.findViewById(R.id.fragment_course_list_title_txt)).getText().toString());
		List<List<String>> rows = rows(list);
		assertEquals(10, rows.size());
		assertTrue(rows.toString(), rows.toString().contains("周末亲子陶艺体验"));

		home().onPullUpToRefresh(null);
		waitFor(() -> rows(homeList()).size() == 12);
		assertTrue(rows(homeList()).toString().contains("加开课程4"));

		home().onPullDownToRefresh(null);
		// Pulling down reloads from the first page, back to 10 rows.
		waitFor(() -> rows(homeList()).size() == 10);

		// a course opens its detail
		list.performItemClick(null, 1, 0);
		Intent detail = nextStarted();
		assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A course row starts the detail with a positive courseid.
		assertTrue(detail.getIntExtra("courseid", 0) > 0);
	}

	@Test
	public void subjectAndTeacherFilterAndFollow() throws Exception {
		// the subject 户外 (id 2), as a favourite opens it
		Intent intent = new Intent();
		intent.putExtra("type", 0);
		// type 0 with id "2" opens subject 2; the first row is its header with a follow button,
		// then three courses, and a course outside the subject is absent.
		intent.putExtra("id", "2");
		ListView list = start(intent);
		List<List<String>> rows = rows(list);
		assertEquals("#户外", rows.get(0).get(0));
		assertTrue(rows.get(0).contains("关注"));
		assertEquals(rows.toString(), 1 + 3, rows.size());
		assertTrue(rows.toString().contains("香山秋日徒步"));
		assertFalse(rows.toString().contains("周末亲子陶艺体验"));

		// logged out, following asks to log in and comes back to this subject
		View header = list.getAdapter().getView(1, null, list);
		// The header built by getView is clicked directly; logged out, the login intent carries
		// to_nxet_code 100 and the subject id 2.
		header.findViewById(R.id.item_course_subject_follow_btn).performClick();
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(100, login.getIntExtra("to_nxet_code", 0));
		assertEquals(2, login.getIntExtra("id", 0));

		// logged in, it follows on the server
		loginOld(this, "13800000002");
		// After login the same header is clicked again; a newly built header shows the unfollow
		// label at once, and the server's tag favourite for user 2 is waited for.
		header.findViewById(R.id.item_course_subject_follow_btn).performClick();
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("取消关注"));
		waitFor(() -> fav(server, 2, "tag", 2));

		// the search finds 户外: the subject and the teacher 李教练 (a 户外领队); choosing him filters the list
		activity.findViewById(R.id.fragment_course_list_right_menu).performClick();
		// The search is started for a result, so its intent is built into a SearchActivity here
		// and the result is handed back later through receiveResult.
		Intent forResult = shadowOf(activity).getNextStartedActivityForResult().intent;
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, forResult).setup().get();
		ListView teachers = (ListView) search.findViewById(R.id.activity_search_teacher_list);
		GridView subjects = (GridView) search.findViewById(R.id.activity_search_tag_grid);
		waitFor(() -> teachers.getAdapter().getCount() == 3 && subjects.getAdapter().getCount() == 5);
		((EditText) search.findViewById(R.id.activity_search_filter_edit)).setText("户外");
		// Advances the main looper 300 ms after typing, so any work the filter posted with a delay
		// can run.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		waitFor(() -> teachers.getAdapter().getCount() == 1);
		assertEquals("[[户外]]", rows(subjects).toString());
		assertEquals("李教练", texts(teachers.getAdapter().getView(0, null, teachers)).get(0));
		teachers.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		// Choosing 李教练 finishes the search; its result code and intent are passed to the home
		// activity, which reloads the list for that teacher.
		shadowOf(activity).receiveResult(forResult, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitFor(() -> rows(homeList()).toString().contains("滴水湖皮划艇"));
		rows = rows(homeList());
		assertEquals("李教练", ((android.widget.TextView) activity.findViewById(R.id.fragment_course_list_title_txt)).getText().toString());
		// Filtered by teacher, the list holds his header row and four courses, and the title shows
		// his name.
		assertEquals(rows.toString(), 1 + 4, rows.size());
		assertFalse(rows.toString().contains("胡同美食探店"));
		// 王老师 follows 李教练 already: the button unfollows
		View teacher = homeList().getAdapter().getView(1, null, homeList());
		assertTrue(texts(teacher).contains("取消关注"));
		teacher.findViewById(R.id.item_course_teacher_follow_btn).performClick();
		// User 2 already follows user 3, so the header's button unfollows, and the server's user
		// favourite disappears.
		waitFor(() -> !fav(server, 2, "user", 3));
	}

	@Test
	public void sideMenuEntriesOpenTheirScreens() throws Exception {
		start(new Intent());
		ResideMenu menu = getMenu();
		// The left menu button opens the ResideMenu read from the private resideMenu field.
		activity.findViewById(R.id.fragment_course_list_left_menu).performClick();
		assertTrue(menu.isOpened());

		// logged out: the learning list and the profile ask to log in first
		activity.findViewById(R.id.fragment_menu_left_learn_something_course_learning).performClick();
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logged out, the learning entry opens LoginActivity with to_nxet_code 103.
		assertEquals(103, login.getIntExtra("to_nxet_code", 0));
		activity.findViewById(R.id.fragment_menu_left_user_name).performClick();
		assertEquals(LoginActivity.class.getName(), started());
		// Tapping the user name while logged out also closes the menu.
		assertFalse(menu.isOpened());

		loginOld(this, "13800000002");
		activity.findViewById(R.id.fragment_menu_left_learn_something_search).performClick();
		Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		activity.findViewById(R.id.fragment_menu_left_learn_something_course_learning).performClick();
		Intent learning = nextStarted();
		assertEquals(CourseListActivity.class.getName(), learning.getComponent().getClassName());
		// Logged in, the learning entry opens CourseListActivity with type 0; the teaching entry
		// below uses type 1.
		assertEquals(0, learning.getIntExtra("type", -1));
		activity.findViewById(R.id.fragment_menu_left_learn_something_course_favorite).performClick();
		assertEquals(MyCollectionActivity.class.getName(), started());
		activity.findViewById(R.id.fragment_menu_left_learn_something_help).performClick();
		assertEquals(BWebActivity.class.getName(), started());

		// the teach set, after the mode switch
		activity.findViewById(R.id.fragment_menu_left_change_mode).performClick();
		// The mode switch posts its work, so pending UI tasks, delayed ones included, are run
		// before the teach entries are clicked.
		org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		activity.findViewById(R.id.fragment_menu_left_teach_something_course_add).performClick();
		assertEquals(CourseReleaseActivity.class.getName(), started());
		activity.findViewById(R.id.fragment_menu_left_teach_something_course_teaching).performClick();
		Intent teaching = nextStarted();
		assertEquals(CourseListActivity.class.getName(), teaching.getComponent().getClassName());
		assertEquals(1, teaching.getIntExtra("type", -1));
		activity.findViewById(R.id.fragment_menu_left_teach_something_course_help).performClick();
		assertEquals(BWebActivity.class.getName(), started());

		// the profile and the settings replace the list
		activity.findViewById(R.id.fragment_menu_left_user_name).performClick();
		settle();
		// The profile and then the settings replace the course list inside MainActivity2 and start
		// no activity.
		assertNotNull(activity.findViewById(R.id.fragment_profile_title));
		activity.findViewById(R.id.fragment_menu_left_user_icon3).performClick();
		settle();
		assertNotNull(activity.findViewById(R.id.setup_listview));
		// Back from the settings returns to the course list.
		activity.onBackPressed();
		settle();
		assertNotNull(activity.findViewById(R.id.fragment_course_list));
	}

	private ResideMenu getMenu() throws Exception {
		Field f = MainActivity2.class.getDeclaredField("resideMenu");
		f.setAccessible(true);
		// resideMenu is private to MainActivity2, so it is read by reflection from the current
		// activity.
		return (ResideMenu) f.get(activity);
	}

	@Test
	public void updateIsOfferedOnlyForANewerVersion() throws Exception {
		start(new Intent());
		// With the server's stored config no update dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		JSONObject config = store(server, "config");
		config.put("versions", "3.4.0");
		// After versions is set to 3.4.0, a new start offers the update in an AlertDialog with
		// this message.
		start(new Intent());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本，是否立即更新？", shadowOf(dialog).getMessage().toString());
	}
}
