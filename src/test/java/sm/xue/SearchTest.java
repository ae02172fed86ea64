/*
 * Drives the search screens against the test server. It covers the tag grid, the this-weekend and
 * nearby lists, typed search with its delay, the per-kind "more" pages, a teacher's course list,
 * following and collecting, and the classify page's search. Most tests first seed extra courses
 * with moreCourses, then reach the search screen from the main activity through openSearch, which
 * stores it in the field that grid and results read. Lists are checked through rows, which renders
 * each adapter item into one pipe-joined string of its texts. Taps go through tap, which clicks
 * the matching row and returns the intent it started. Paging is driven by calling the fragments'
 * pull-to-refresh callbacks directly and then waiting for the row count.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.MyApplication;
import com.teltetro.activities.ConformActivity;
import com.teltetro.activities.FinderListV2Activity;
import com.teltetro.activities.SearchByTagActivity;
import com.teltetro.activities.SearchClassActivity;
import com.teltetro.activities.fragments.ConformFragment;
import com.teltetro.activities.fragments.FinderListV2Fragment;
import com.teltetro.activities.fragments.SearchByTagFragment;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.uitls.SharedPreferencesUtil;

import sm.xue.activities.MainActivity;
import sm.xue.activities.SearchActivity;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.TeacherModel;

/** Search by tag, this weekend, nearby and typed words; results by kind; a teacher's courses. */
public class SearchTest extends AppTest {

	/**
	 * Set by openSearch; grid(), results() and the tests read it, so none of them may run before
	 * openSearch.
	 */
	private SearchActivity search;

	@Before
	public void loggedOut() {
		// Each test starts logged out; a test that needs a user logs in itself.
		LocalUserInfo.getInstance().clean(MyApplication.getContext());
	}

	/** Restarts the server with 13 more Beijing 户外 activities of 李教练 and one on this weekend. */
	private void moreCourses() throws Exception {
		// Starts from FindTabTest's seed and its outdoor courses, then adds course 999 with a
		// single session one hour (3600000 ms) before FindTabTest.weekendEnd, so it belongs to
		// this weekend.
		JSONObject seed = FindTabTest.seed();
		FindTabTest.addOutdoor(seed);
		JSONObject session = new JSONObject().put("id", 99999).put("stock", 10).put("datetime", FindTabTest.weekendEnd() - 3600000L);
		seed.getJSONArray("courses").put(new JSONObject().put("id", 999).put("title", "周末专场").put("teacher_id", 4)
				.put("tags", new JSONArray().put(4)).put("coursetype", 5).put("city", "beijing").put("site", "朝阳公园")
				.put("price", 50).put("hotsort", 1).put("syllabus", new JSONArray().put(session)));
		// restart replaces the server field, so anything reading server.origin afterwards sees the
		// new instance.
		server = FindTabTest.restart(server, seed);
	}

	/** From the app's start (Beijing), the top bar's search, once the tag grid is in. */
	private void openSearch() throws Exception {
		// The city preference is written before MainActivity is built, so the screens it leads to
		// load Beijing's data.
		SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), "city", "beijing");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		main.findViewById(R.id.search_iv).performClick();
		// The search screen is built from the intent the top bar's search icon started, which also
		// proves the icon opens it.
		search = Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup().get();
		// Five is the tag count the seeded server returns; reaching it means the tag request has
		// finished.
		waitFor(() -> grid().getAdapter().getCount() == 5);
	}

	private GridView grid() {
		return (GridView) search.findViewById(R.id.tag_gridview);
	}

	private ListView results() {
		return (ListView) search.findViewById(R.id.listview);
	}

	/** Types into the box and lets this much of the pause the screen waits pass. */
	private static void type(EditText box, String text, int pauseMs) throws Exception {
		box.setText(text);
		// Advances only the main looper's clock, by pauseMs, so work scheduled after a longer
		// delay stays pending until a later idle.
		ShadowLooper.idleMainLooper(pauseMs, TimeUnit.MILLISECONDS);
	}

	/** Each item row's texts, as the list's adapter makes it (header and footer views left out). */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Starts after the header views and stops before the footers, so the list holds item rows
		// only; a null adapter yields an empty list.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// getView with no convert view builds a fresh row, so the texts reflect the adapter's
			// current data, not what happens to be laid out.
			out.add(String.join("|", texts(adapter.getView(i, null, list))));
		}
		return out;
	}

	private static View row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// Unlike rows, this scan starts at position 0, so a header row can match too.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (String.join("|", texts(row)).contains(text)) {
				return row;
			}
		}
		// The failure message lists the item rows to show what was there instead.
		throw new AssertionError("no row with " + text + " in " + rows(list));
	}

	private static Intent tap(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (String.join("|", texts(row)).contains(text)) {
				// The position is passed as the id as well; the returned intent is whatever
				// nextStarted yields after the click.
				list.performItemClick(row, i, i);
				return nextStarted();
			}
		}
		throw new AssertionError("no row with " + text + " in " + rows(list));
	}

	private static <T extends FragmentActivity> T open(Class<T> type, Intent intent) {
		// Checks the intent's target before building it, so a tap that opened another screen fails
		// here and not later.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Fragment page(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static ListView list(FragmentActivity activity) {
		// The pull-to-refresh wrapper holds the real ListView; rows and tap need the inner one for
		// its header and footer counts.
		return ((PullToRefreshListView) page(activity).getView().findViewById(R.id.listview)).getRefreshableView();
	}

	private static PullToRefreshListView pull(FragmentActivity activity) {
		return (PullToRefreshListView) page(activity).getView().findViewById(R.id.listview);
	}

	@Test
	public void theTagGridShowsTheServersTagsAndATagOpensItsPagedList() throws Exception {
		moreCourses();
		openSearch();
		// Grid position 1 holds the 户外 tag, and the next line taps that same position.
		assertEquals("户外", ((com.teltetro.bean.TagBean) grid().getAdapter().getItem(1)).tagName);
		grid().performItemClick(grid().getAdapter().getView(1, null, grid()), 1, 1);
		final SearchByTagActivity outdoor = open(SearchByTagActivity.class, nextStarted());
		assertEquals("户外", ((TextView) outdoor.findViewById(R.id.topbar_mid_textview)).getText().toString());
		// Page one holds 10 rows. A pull-up loads the rest, 14 in all, and a second pull-up adds
		// nothing. A pull-down reloads page one only, back to 10.
		waitFor(() -> rows(list(outdoor)).size() == 10);
		assertTrue(rows(list(outdoor)).get(0).startsWith("香山秋日徒步"));
		((SearchByTagFragment) page(outdoor)).onPullUpToRefresh(pull(outdoor));
		waitFor(() -> rows(list(outdoor)).size() == 14);
		((SearchByTagFragment) page(outdoor)).onPullUpToRefresh(pull(outdoor));
		settle();
		assertEquals(14, rows(list(outdoor)).size());
		((SearchByTagFragment) page(outdoor)).onPullDownToRefresh(pull(outdoor));
		waitFor(() -> rows(list(outdoor)).size() == 10);

		// the tags are kept: the next search screen shows them without asking the server
		com.teltetro.volley.TelteTroRequestManager.setServer("http://127.0.0.1:1");
		// The request layer now points at a closed port, so any tag request would fail with a
		// toast. The null toast and five tags show the grid came from the stored tags.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, new Intent(search, SearchActivity.class)).setup().get();
		settle();
		assertEquals(5, ((GridView) again.findViewById(R.id.tag_gridview)).getAdapter().getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thisWeekendAndNearbyOpenTheirListsAndNearbyWithoutAFixSaysSo() throws Exception {
		moreCourses();
		openSearch();
		search.findViewById(R.id.week_textview).performClick();
		final SearchByTagActivity week = open(SearchByTagActivity.class, nextStarted());
		assertEquals("本周末", ((TextView) week.findViewById(R.id.topbar_mid_textview)).getText().toString());
		// Only courses with a session this weekend appear; 周末专场 was seeded for that, and 户外活动
		// entries must be left out.
		waitFor(() -> rows(list(week)).toString().contains("周末专场"));
		assertFalse(rows(list(week)).toString().contains("户外活动"));

		search.findViewById(R.id.near_textview).performClick();
		// Without a location fix no activity starts; a dialog with that title says so.
		assertNull(nextStarted());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未获取到当前位置", shadowOf(dialog).getTitle().toString());

		// with a fix at 798: the open activities nearest first
		Object location = ((BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName())).getLocation();
		for (String[] field : new String[][] { { "latitude", "39.9842" }, { "longitude", "116.4953" } }) {
			Field f = location.getClass().getDeclaredField(field[0]);
			f.setAccessible(true);
			f.setDouble(location, Double.parseDouble(field[1]));
		}
		search.findViewById(R.id.near_textview).performClick();
		final SearchByTagActivity near = open(SearchByTagActivity.class, nextStarted());
		waitFor(() -> rows(list(near)).size() > 0);
		List<String> rows = rows(list(near));
		// The nearest row must be 周末亲子陶艺体验 with a distance text containing " 0m".
		assertTrue(rows.get(0), rows.get(0).startsWith("周末亲子陶艺体验|") && rows.get(0).contains(" 0m"));
		assertFalse(rows.toString().contains("胡同美食探店")); // over
	}

	@Test
	public void typingSearchesAfterThePauseAndEachResultOpensItsScreen() throws Exception {
		openSearch();
		EditText box = (EditText) search.findViewById(R.id.input_edittext);
		// Only 450 ms of the pause pass here. The empty list and hidden grid that follow show the
		// search has not fired yet; the extra 50 ms below brings the total to 500 ms and lets it
		// run.
		type(box, "艺", 450);
		// The real sleep gives any request already sent time to answer, so an empty list cannot be
		// a slow reply.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(0, results().getAdapter().getCount());
		// The grid hides as soon as text is typed, before any result arrives.
		assertEquals(View.GONE, grid().getVisibility());
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		waitFor(() -> results().getAdapter().getCount() > 0);
		List<String> rows = rows(results());
		// teachers, titles and places, each under its title row
		assertEquals(6, rows.size());
		assertTrue(rows.toString(), rows.get(1).startsWith("王老师|陶艺老师"));
		assertTrue(rows.toString(), rows.get(3).startsWith("周末亲子陶艺体验|") && rows.get(5).contains("798艺术区"));

		// A course row starts its detail screen with the course id as the courseid extra.
		assertEquals(101, tap(results(), "周末亲子陶艺体验").getIntExtra("courseid", -1));
		final FinderListV2Activity teacher = open(FinderListV2Activity.class, tap(results(), "王老师"));
		assertEquals("王老师", ((TextView) teacher.findViewById(R.id.topbar_mid_textview)).getText().toString());
		// The teacher's screen shows the teacher row first and then that teacher's courses, four
		// rows in all.
		waitFor(() -> rows(list(teacher)).size() == 4);
		assertTrue(rows(list(teacher)).get(0).startsWith("王老师|陶艺老师"));
		assertTrue(rows(list(teacher)).toString().contains("手作皮具工作坊"));
		assertEquals(104, tap(list(teacher), "手作皮具工作坊").getIntExtra("courseid", -1));

		// no match: an empty result list in place of the grid
		type(box, "没有这样的活动", 500);
		waitFor(() -> results().getAdapter().getCount() == 0);
		// The emptied result list stays shown; the grid does not come back.
		assertEquals(View.VISIBLE, results().getVisibility());
	}

	@Test
	public void aSectionsMoreOpensThatKindWhichPagesAndSearchesAgain() throws Exception {
		moreCourses();
		openSearch();
		type((EditText) search.findViewById(R.id.input_edittext), "区", 500);
		waitFor(() -> results().getAdapter().getCount() > 0);
		// The places section's more row names its count, 21; its intent carries tagtype 3 and the
		// typed word as tagname.
		Intent intent = tap(results(), "点击查看21条地点符合的活动>");
		assertEquals(3, intent.getIntExtra("tagtype", -1));
		assertEquals("区", intent.getStringExtra("tagname"));
		final ConformActivity places = open(ConformActivity.class, intent);
		// Each count includes the title row. The first refresh gives 21, which is 1 + 20 rows. The
		// second gives 22, which is 1 + all 21 matches, so the third page held one row.
		waitFor(() -> rows(list(places)).size() == 11); // the title row and page one
		((ConformFragment) page(places)).onRefresh(pull(places));
		waitFor(() -> rows(list(places)).size() == 21);
		((ConformFragment) page(places)).onRefresh(pull(places));
		waitFor(() -> rows(list(places)).size() == 22);

		// Typing on the kind page searches again within that kind; 朝阳 leaves the title row and two
		// matches, three rows.
		type((EditText) page(places).getView().findViewById(R.id.inputs_edittext), "朝阳", 500);
		waitFor(() -> rows(list(places)).size() == 3);
		assertTrue(rows(list(places)).toString(), rows(list(places)).get(1).startsWith("周末亲子陶艺体验|"));
		assertEquals(101, tap(list(places), "周末亲子陶艺体验").getIntExtra("courseid", -1));
		page(places).getView().findViewById(R.id.back_iv).performClick();
		// The page's own back icon finishes the activity.
		assertTrue(places.isFinishing());
	}

	@Test
	public void aTeachersCoursesPageOnAndNeverTwice() throws Exception {
		moreCourses();
		TeacherModel li = new TeacherModel();
		li.userid = 3;
		li.nickname = "李教练";
		final FinderListV2Activity teacher = open(FinderListV2Activity.class,
				new Intent(MyApplication.getContext(), FinderListV2Activity.class).putExtra("teacher", li));
		// The first 11 rows are the teacher header plus a page of 10; one refresh brings 18, the
		// header plus all 17 of his courses.
		waitFor(() -> rows(list(teacher)).size() == 11); // the header and page one
		((FinderListV2Fragment) page(teacher)).onRefresh(pull(teacher));
		waitFor(() -> rows(list(teacher)).size() == 18); // his 17
		((FinderListV2Fragment) page(teacher)).onRefresh(pull(teacher));
		// A further refresh must leave the count at 18; the HashSet size below shows no row was
		// added twice.
		settle();
		List<String> rows = rows(list(teacher));
		assertEquals(18, rows.size());
		assertEquals(18, new java.util.HashSet<String>(rows).size());
	}

	@Test
	public void aLoggedInUserFollowsATeacherAndCollectsACourseFromTheResults() throws Exception {
		login("13800000001", "123456");
		openSearch();
		type((EditText) search.findViewById(R.id.input_edittext), "艺", 500);
		waitFor(() -> results().getAdapter().getCount() > 0);
		// Row 1 is the teacher, shown as already followed for this user; tapping fav_tv unfollows
		// and the label turns to +关注.
		assertTrue(rows(results()).get(1).endsWith("|已关注"));
		row(results(), "王老师").findViewById(R.id.fav_tv).performClick();
		waitFor(() -> rows(results()).get(1).endsWith("|+关注"));

		ImageView heart = (ImageView) row(results(), "周末亲子陶艺体验").findViewById(R.id.fav_imageview);
		// getCreatedFromResId tells which drawable the heart shows: black before collecting, red
		// once the server accepts it.
		assertEquals(R.drawable.img_heart_black, shadowOf(heart.getDrawable()).getCreatedFromResId());
		heart.performClick();
		waitFor(() -> shadowOf(((ImageView) row(results(), "周末亲子陶艺体验").findViewById(R.id.fav_imageview)).getDrawable())
				.getCreatedFromResId() == R.drawable.img_heart_red);

		// the server kept both: a new search shows them
		type((EditText) search.findViewById(R.id.input_edittext), "陶艺", 500);
		// The new 陶艺 search returns four rows with the teacher still unfollowed, so the change was
		// stored by the server, not only on the row.
		waitFor(() -> rows(results()).size() == 4 && rows(results()).get(1).endsWith("|+关注"));
	}

	@Test
	public void searchClassShowsItsMixedResultsAndSaysWhenNothingMatches() throws Exception {
		// started as the classify page starts it
		SearchClassActivity.startActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "艺", 0);
		// The static starter is called from a plain activity as the classify page does;
		// nextStarted picks up the intent it started.
		final SearchClassActivity found = open(SearchClassActivity.class, nextStarted());
		final ListView list = (ListView) found.findViewById(R.id.listview);
		waitFor(() -> rows(list).size() == 6);
		assertTrue(rows(list).get(1).startsWith("王老师|"));
		assertEquals(101, tap(list, "周末亲子陶艺体验").getIntExtra("courseid", -1));
		// Here a teacher row opens the other-person screen, while the search screen's teacher row
		// opened the course list.
		assertEquals("com.teltetro.activities.OtherPersonActivity", tap(list, "王老师").getComponent().getClassName());

		// 800 ms passes the pause; an empty result here raises a toast.
		type((EditText) found.findViewById(R.id.input_edittext), "没有这样的活动", 800);
		waitFor(() -> rows(list).isEmpty());
		assertEquals("没有相关的搜索信息", ShadowToast.getTextOfLatestToast());
		found.findViewById(R.id.back_iv).performClick();
		assertTrue(found.isFinishing());
	}
}
