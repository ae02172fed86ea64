/*
 * Tests the find tab of MainActivity: one ViewPager page per server tag, each a list of activities
 * and adverts that can be sorted, pulled down to reload and scrolled to the end to load the next
 * page. startOnFind saves the city and builds the app. The row helpers build each row view from
 * the current page's adapter and join that view's texts, so assertions work on what a user reads.
 * Tests that need more data add courses and adverts to the seed and restart the server on it,
 * which also points requests at the new origin. The paging assertions expect ten activities on a
 * first page, hence the counts 10 and 14.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import backend.BackendServer;

import com.teltetro.MyApplication;
import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.ConformActivity;
import com.teltetro.common.Common;
import com.teltetro.uitls.SharedPreferencesUtil;
import com.teltetro.volley.TelteTroRequestManager;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.CityActivity;
import sm.xue.activities.MainActivity;
import sm.xue.model.LocalInfo;
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.activity.SpecialActivity;

/** The find tab, one page of activities and adverts per tag, sorted, refreshed and paged. */
public class FindTabTest extends AppTest {

	/**
	 * Kept so pause and resume can be called around screens the test runs itself, while activity
	 * is the instance whose views are read.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/** The app from its start with a city chosen, on the find tab, once the first tag's list is in. */
	private void startOnFind(String city) throws Exception {
		// The city is stored before MainActivity is built, so the first load is already for that
		// city.
		SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), "city", city);
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		activity = controller.get();
		// The find tab is opened by its bottom entry. The wait covers the pager getting an
		// adapter, the current page creating its view and at least one row arriving.
		activity.findViewById(R.id.find_tv).performClick();
		waitFor(() -> list() != null && rows().size() > 0);
	}

	/** The backend stand-in's seed data. */
	static JSONObject seed() throws Exception {
		// Reads the server's default seed file as UTF-8 JSON, so tests can add to it before a
		// restart.
		return new JSONObject(new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_SEED)), StandardCharsets.UTF_8));
	}

	/** Adds 13 Beijing 户外 activities of 李教练 (户外活动1..13 at 郊区1..13, prices 130 down to 10, none at a weekend). */
	static void addOutdoor(JSONObject seed) throws Exception {
		// Worked: i = 1 gives course 901 at price (14 − 1) × 10 = 130 with hotsort 51, and i = 13
		// gives course 913 at price 10 with hotsort 63. Each course has one session two days after
		// weekendEnd, a Wednesday, with stock 10, and one price entry equal to the course price.
		JSONArray courses = seed.getJSONArray("courses");
		for (int i = 1; i <= 13; i++) {
			JSONObject session = new JSONObject().put("id", 90000 + i).put("at", "10:00").put("stock", 10)
					.put("datetime", weekendEnd() + 2 * 86400000L);
			courses.put(new JSONObject().put("id", 900 + i).put("title", "户外活动" + i).put("teacher_id", 3)
					.put("tags", new JSONArray().put(2)).put("coursetype", 3).put("city", "beijing").put("site", "郊区" + i)
					.put("price", (14 - i) * 10).put("hotsort", 50 + i).put("syllabus", new JSONArray().put(session))
					.put("prices", new JSONArray().put(new JSONObject().put("id", 9000 + i).put("name", "成人").put("price", (14 - i) * 10))));
		}
	}

	/** The end of this weekend (Monday 00:00; from Sunday, the next day). */
	static long weekendEnd() {
		// The time is cleared to midnight before stepping forward, so the result falls exactly at
		// 00:00.
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
		cal.set(java.util.Calendar.MINUTE, 0);
		cal.set(java.util.Calendar.SECOND, 0);
		cal.set(java.util.Calendar.MILLISECOND, 0);
		int dow = cal.get(java.util.Calendar.DAY_OF_WEEK);
		// Worked: on a Wednesday DAY_OF_WEEK is 4, so 7 − 4 + 2 = 5 days lands on Monday; Saturday
		// gives 2 and Monday gives 7, the next Monday. Sunday is handled apart with 1, since the
		// formula would give 8.
		cal.add(java.util.Calendar.DAY_OF_MONTH, dow == java.util.Calendar.SUNDAY ? 1 : java.util.Calendar.SATURDAY - dow + 2);
		return cal.getTimeInMillis();
	}

	/** The test's server, restarted on this seed. */
	static BackendServer restart(BackendServer old, JSONObject seed) throws Exception {
		// The server starts from a file path, so the seed is written to a temp file, which
		// deleteOnExit removes when the JVM ends.
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(seed.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// The old server is stopped before the new one starts. setServer is then called again
		// because requests go to whatever origin it received last.
		old.stop();
		BackendServer server = BackendServer.start(file.getPath());
		TelteTroRequestManager.setServer(server.origin());
		return server;
	}

	/** Restarts the server with 14 Beijing 户外 activities (prices 10..130) and 户外 adverts of types 0..5. */
	private void moreOutdoor() throws Exception {
		JSONObject seed = seed();
		addOutdoor(seed);
		// One address per advert type, indexed by type: type 0's is the course id the detail opens
		// with, and type 2's is a web address.
		String[] addresses = { "102", "", "http://www.app.example/a.html", "1", "201", "203" };
		for (int type = 0; type <= 5; type++) {
			seed.getJSONArray("adverts").put(new JSONObject().put("id", 700 + type).put("place", "list").put("city", "beijing")
					.put("type", type).put("address", addresses[type]).put("tagtype", 2).put("tagname", "户外")
					.put("title", "广告" + type).put("photo", "ad.jpg").put("sort", type).put("tagid", 2));
		}
		server = restart(server, seed);
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.viewpager);
	}

	/** The list of the tag page on show. */
	private ListView list() {
		// Null until the pager has an adapter with pages and the current page has made its view,
		// so a polling condition can call it before the tab has loaded.
		ViewPager pager = pager();
		if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
			return null;
		}
		// instantiateItem returns the page fragment for the current position, and finishUpdate
		// commits the transaction it may have opened. These pages are framework fragments, not
		// support ones.
		android.app.Fragment page = (android.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		pager.getAdapter().finishUpdate(pager);
		return page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.recyclerview);
	}

	/** Each row's texts, as the list's adapter makes the row (footer left out). */
	private List<String> rows() {
		List<String> out = new ArrayList<String>();
		ListView list = list();
		ListAdapter adapter = list.getAdapter();
		// Footer rows come after the data rows, so stopping short by the footer count leaves them
		// out. Each row is built fresh with getView, and its texts are joined with "|".
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			out.add(String.join("|", texts(adapter.getView(i, null, list))));
		}
		return out;
	}

	private int rowOf(String text) {
		List<String> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	private int activityRows() {
		int n = 0;
		for (String row : rows()) {
			// Only activity rows show a favourite count ending in 人收藏, so adverts are not counted.
			n += row.contains("人收藏") ? 1 : 0;
		}
		return n;
	}

	private void tapTab(String name) throws Exception {
		withText(activity.findViewById(R.id.tabs), name).performClick();
		settle();
	}

	/**
	 * Opens the sort menu and picks the option with this id, and settle lets the reload it
	 * triggers run.
	 */
	private void sortBy(int id) throws Exception {
		activity.findViewById(R.id.sort_tv).performClick();
		activity.findViewById(id).performClick();
		settle();
	}

	/** Scrolls the list to its last row and lets it settle there, as a user's pull-up does. */
	private void scrollToEnd() throws Exception {
		ListView list = list();
		// Selecting the first row and then the last, with a measure and layout at 480 × 800 after
		// each, makes the list lay out the rows at its end.
		for (int position : new int[] { 0, list.getCount() - 1 }) {
			list.setSelection(position);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
		}
		// The list's scroll listener is a private field of AbsListView, read by reflection. It is
		// called with the laid-out window and then an idle state, which is what sets off the
		// page's load-more in these tests.
		Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
		field.setAccessible(true);
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
		listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** The texts of the tab strip's tabs. */
	private List<String> tabs() {
		return texts(activity.findViewById(R.id.tabs));
	}

	/**
	 * Beijing's 亲子 page shows four rows, two activities by heat among two adverts. Switching to 户外
	 * replaces them with that tag's single activity.
	 */
	@Test
	public void theFindTabShowsTheServersTagsAndEachTagsFirstPage() throws Exception {
		startOnFind("beijing");
		assertEquals(java.util.Arrays.asList("亲子", "户外", "手工", "音乐", "美食"), tabs());
		// 亲子 in Beijing: the two activities by heat, the list adverts (all cities, then this tag's) among them
		List<String> rows = rows();
		assertEquals(4, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("三步报名活动"));
		assertTrue(rows.get(1), rows.get(1).contains("周末亲子陶艺体验") && rows.get(1).contains("88元/人"));
		assertTrue(rows.get(2), rows.get(2).contains("儿童钢琴启蒙课") && rows.get(2).contains("免费"));
		assertTrue(rows.get(3), rows.get(3).contains("亲子陶艺热报中"));

		tapTab("户外");
		waitFor(() -> rows().toString().contains("香山秋日徒步"));
		assertFalse(rows().toString().contains("周末亲子陶艺体验"));
		assertEquals(1, activityRows());
	}

	/** The prices the activity rows show, in order. */
	private List<Integer> prices() {
		List<Integer> out = new ArrayList<Integer>();
		for (String row : rows()) {
			if (row.contains("人收藏")) {
				// The fourth text of an activity row is its price. Everything from the first
				// non-digit on is dropped, so "88元/人" gives 88.
				out.add(Integer.parseInt(row.split("\\|")[3].replaceAll("\\D.*", "")));
			}
		}
		return out;
	}

	/**
	 * After moreOutdoor the 户外 page has 14 activities: 10 on page one and 4 after a load-more.
	 * Sorting by price reloads from page one instead of appending, so the count drops back to 10
	 * in the new order.
	 */
	@Test
	public void sortingReloadsPageOneInThatOrderInsteadOfAppendingIt() throws Exception {
		moreOutdoor();
		startOnFind("beijing");
		tapTab("户外");
		waitFor(() -> activityRows() == 10);
		assertTrue(rows().get(1), rows().get(1).contains("香山秋日徒步")); // the hottest first
		scrollToEnd();
		waitFor(() -> activityRows() == 14);

		sortBy(R.id.sort_price_tv);
		assertEquals("价格", ((TextView) activity.findViewById(R.id.sort_tv)).getText().toString());
		waitFor(() -> activityRows() == 10);
		// The 13 added activities cost 10 to 130 in steps of 10, so the second 60 is the 户外
		// activity already in the seed. Page one therefore stops at 90, and the last four follow.
		assertEquals(java.util.Arrays.asList(10, 20, 30, 40, 50, 60, 60, 70, 80, 90), prices());
		scrollToEnd();
		waitFor(() -> activityRows() == 14);
		assertEquals(java.util.Arrays.asList(100, 110, 120, 130), prices().subList(10, 14));
	}

	/**
	 * The footer shows while more pages may come. A load-more that brings nothing leaves 14 rows,
	 * raises the toast and removes the footer, and a pull-down restores page one and the footer.
	 */
	@Test
	public void pullDownReloadsPageOneLoadMoreAppendsAndTheLastPageSaysSo() throws Exception {
		moreOutdoor();
		startOnFind("beijing");
		tapTab("户外");
		waitFor(() -> activityRows() == 10);
		ListView list = list();
		assertEquals(1, list.getFooterViewsCount());

		scrollToEnd();
		waitFor(() -> activityRows() == 14);
		// No row repeats, so the appended page does not overlap page one.
		assertEquals(rows().size(), new java.util.HashSet<String>(rows()).size());
		scrollToEnd();
		assertEquals("没有更多的活动了", ShadowToast.getTextOfLatestToast());
		assertEquals(14, activityRows());
		assertEquals(0, list.getFooterViewsCount());

		// pull down: page one again, replacing the list
		((CircleRefreshLayout) list.getParent()).startRefreshing();
		waitFor(() -> activityRows() == 10);
		assertEquals(1, list.getFooterViewsCount());
		scrollToEnd();
		waitFor(() -> activityRows() == 14);
	}

	/**
	 * A load-more sent to an unreachable port toasts the server error and adds nothing. Once the
	 * origin is restored, the same page is asked for again rather than skipped.
	 */
	@Test
	public void aLoadMoreThatFailsOnTheNetworkAsksForThatPageAgain() throws Exception {
		moreOutdoor();
		startOnFind("beijing");
		tapTab("户外");
		waitFor(() -> activityRows() == 10);
		TelteTroRequestManager.setServer("http://127.0.0.1:1");
		scrollToEnd();
		waitFor(() -> "服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, activityRows());
		// back on the network: the next pull-up brings the page that failed
		TelteTroRequestManager.setServer(server.origin());
		scrollToEnd();
		waitFor(() -> activityRows() == 14);
	}

	/**
	 * performItemClick needs a view, so the row is built with getView as rows() does, with the
	 * position and id both set to the row index.
	 */
	private void tapRow(int row) {
		ListView list = list();
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/**
	 * A logged-in user opens an activity, and the tab starts the detail for a result with code
	 * 1232. The favourite changed there reaches the tab as that result and moves the row's count
	 * from 1 to 2.
	 */
	@Test
	public void anActivityOpensItsDetailAndAFavouriteChangedThereShowsOnReturn() throws Exception {
		login("13800000001", "123456");
		startOnFind("beijing");
		int row = rowOf("周末亲子陶艺体验");
		assertTrue(rows().get(row), rows().get(row).endsWith("|1人收藏"));
		tapRow(row);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ActDetailActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1232, started.requestCode);
		assertEquals(101, started.intent.getIntExtra("courseid", -1));

		// collect it on the detail page, come back
		controller.pause();
		final ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class, started.intent).setup().get();
		// The detail sets RESULT_OK once loaded, so waiting on it means the collect tap below acts
		// on the loaded course.
		waitFor(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
		detail.findViewById(R.id.collect_iv).performClick();
		waitFor(() -> shadowOf(detail).getResultIntent().getIntExtra("iscollect", -1) == 1);
		// The detail's result is passed to the tab by hand, between pause and resume, as the
		// system does on return.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		controller.resume();
		assertTrue(rows().get(row), rows().get(row).endsWith("|2人收藏"));
	}

	/**
	 * Each advert type opens its own screen: 0 a course detail, 1 a tag screen, 2 a web page, 3 a
	 * special page, and 4 and 5 an article. Types 0 and 1 also carry values from the advert.
	 */
	@Test
	public void eachAdvertOpensWhatItsTypeNames() throws Exception {
		moreOutdoor();
		startOnFind("beijing");
		tapTab("户外");
		waitFor(() -> rows().toString().contains("广告5"));
		String[] screens = { ActDetailActivity.class.getName(), ConformActivity.class.getName(), BWebActivity.class.getName(),
				SpecialActivity.class.getName(), ArticleInfoActivity.class.getName(), ArticleInfoActivity.class.getName() };
		for (int type = 0; type <= 5; type++) {
			tapRow(rowOf("广告" + type));
			Intent intent = nextStarted();
			assertEquals("type " + type, screens[type], intent.getComponent().getClassName());
			if (type == 0) {
				assertEquals(102, intent.getIntExtra("courseid", -1));
			} else if (type == 1) {
				assertEquals(2, intent.getIntExtra("tagtype", -1));
				assertEquals("户外", intent.getStringExtra("tagname"));
			}
		}
	}

	/**
	 * Picking a city in CityActivity saves it, shows its name in the top bar and reloads the find
	 * tab for it, leaving Common.isRefreshFind false.
	 */
	@Test
	public void aNewCityFromTheTopBarIsSavedAndTheFindTabReloadsForIt() throws Exception {
		startOnFind("beijing");
		assertTrue(rows().toString().contains("周末亲子陶艺体验"));
		activity.findViewById(R.id.city_tv).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		controller.pause();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, started.intent).setup().get();
		city.findViewById(R.id.sh_tv).performClick();
		assertTrue(city.isFinishing());
		shadowOf(activity).receiveResult(started.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		controller.resume();

		assertEquals("shanghai", SharedPreferencesUtil.getStringSharedPreference(activity, "city", ""));
		assertEquals("上海", ((TextView) activity.findViewById(R.id.city_tv)).getText().toString());
		waitFor(() -> rows().toString().contains("亲子自然观察营"));
		assertFalse(rows().toString().contains("周末亲子陶艺体验"));
		assertFalse(Common.isRefreshFind);
	}

	/**
	 * Tag 1's cached first page is fresh, so it shows without a request. Tag 2's entry is a second
	 * older than LocalInfo.MAX_AGE, so 户外 is fetched and the cached row disappears.
	 */
	@Test
	public void aTagsCachedFirstPageShowsAtOnceAndTheNetworkOnceItIsOld() throws Exception {
		SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), "city", "beijing");
		String cached = "{\"code\":\"success\",\"tcrarr\":[{\"courseid\":1,\"title\":\"存下的活动\"}]}";
		LocalInfo.getInstance().setCourseListInfo(1, cached, System.currentTimeMillis());
		LocalInfo.getInstance().setCourseListInfo(2, cached, System.currentTimeMillis() - LocalInfo.MAX_AGE - 1000);
		startOnFind("beijing");
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).startsWith("存下的活动|"));
		tapTab("户外");
		waitFor(() -> rows().toString().contains("香山秋日徒步"));
		assertFalse(rows().toString().contains("存下的活动"));
	}
}
