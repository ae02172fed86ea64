/*
 * Tests open each screen the home feed reaches by calling its static startActivity from a bare
 * caller activity; launch then builds the activity named by the recorded intent, with that intent.
 * popup reads the latest popup window for the share menus, and findWebView searches a view tree
 * for the page view. Network failure is made by pointing TelteTroRequestManager at an unreachable
 * address and then back to server.origin(). One test replaces the server with a reseeded one
 * before opening its screen.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltetro.activities.BWebActivity;
import com.teltetro.volley.TelteTroRequestManager;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.ActMapActivity;
import sm.xue.v3_3_0.activity.ActListActivity;
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.activity.ArticleListActivity;
import sm.xue.v3_3_0.activity.SpecialActivity;

/** The screens the home feed alone opens: web page, topic, article list, article, activity list, map. */
public class HomeScreensTest extends AppTest {

	/** Starts the activity the app just asked for, as the system would. */
	private static Activity launch() {
		// The intent is the one the preceding startActivity call recorded; a null here means
		// nothing was started.
		Intent intent = nextStarted();
		assertNotNull(intent);
		try {
			// The component's class name is resolved by reflection, so any screen can be launched
			// without naming its class.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A missing class becomes an AssertionError, which fails the test and spares callers a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	/** The screen a row of the home feed sits in. */
	private static Activity caller() {
		// A plain Activity, brought through its lifecycle, gives the static startActivity methods
		// a context to start from.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static PopupWindow popup() {
		// Two calls return the same window unless a new popup was shown between them.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void theWebPageShowsItsTitleAndLoadsItsPageFromTheServer() throws Exception {
		// The link names another host, yet the assertion expects only its path, loaded from the
		// test server's origin.
		BWebActivity.startActivity(caller(), 0, "http://www.app.example/about/about.html", "关于我们");
		Activity web = launch();
		assertTrue(texts(web).contains("关于我们"));
		WebView webView = findWebView(web.getWindow().getDecorView());
		assertEquals(server.origin() + "/about/about.html", shadowOf(webView).getLastLoadedUrl());
	}

	/**
	 * Depth-first search through the view tree, returning the first WebView found, or null when
	 * there is none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theTopicShowsItsCellsOpensThemAndShares() throws Exception {
		SpecialActivity.startActivity(caller(), "1", "北京秋日户外专题");
		Activity topic = launch();
		final ListView list = (ListView) topic.findViewById(R.id.listview);
		// The cell at position 1 is the one used, so the list must hold at least two rows before
		// going on.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertTrue(texts(topic).contains("北京秋日户外专题"));
		View cell = list.getAdapter().getView(1, null, list);
		assertTrue(texts(cell).toString(), texts(cell).size() > 0);
		list.performItemClick(cell, 1, 1);
		assertEquals(ActDetailActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The share button opens a popup; with no WeChat client present, the WeChat entry answers
		// with the not-installed toast.
		topic.findViewById(R.id.topbar_right_textview).performClick();
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.weixin_textview).performClick();
		waitFor(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aTopicLinkWithoutInwayToATopicThatFailsToLoadIgnoresAShare() throws Exception {
		// Topic 999 is not seeded, so the load fails; the title parameter is percent-encoded.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sm.xue://special?dissertationid=999&title=%E4%B8%93%E9%A2%98"));
		Activity topic = Robolectric.buildActivity(SpecialActivity.class, link).setup().get();
		waitFor(() -> "该专题不存在".equals(ShadowToast.getTextOfLatestToast()));
		topic.findViewById(R.id.topbar_right_textview).performClick();
		popup().getContentView().findViewById(R.id.weixin_textview).performClick();
		// After settling, the latest toast is still the not-found text, so the share after the
		// failed load showed no new toast text.
		settle();
		assertEquals("该专题不存在", ShadowToast.getTextOfLatestToast());
		// the older topic screen takes the same link
		Robolectric.buildActivity(com.teltetro.activities.SpecialActivity.class, link).setup();
	}

	@Test
	public void theArticleShowsItsContentCollectsAndShares() throws Exception {
		// Collecting needs a logged-in user.
		login("13800000001", "123456");
		ArticleInfoActivity.startActivity(caller(), 201);
		final Activity article = launch();
		waitFor(() -> texts(article).contains("带孩子玩陶艺的五个小技巧"));
		final TextView count = (TextView) article.findViewById(R.id.collect_num_tv);
		// The count is read before the clicks so the two toggles can be checked as before + 1 and
		// then back to before.
		final int before = Integer.parseInt(count.getText().toString());
		article.findViewById(R.id.collect_layout).performClick();
		waitFor(() -> Integer.parseInt(count.getText().toString()) == before + 1);
		article.findViewById(R.id.collect_layout).performClick();
		waitFor(() -> Integer.parseInt(count.getText().toString()) == before);

		article.findViewById(R.id.share_iv).performClick();
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.friend_zone_textview).performClick();
		// This toast is checked at once, with no wait, unlike the WeChat share on the topic
		// screen.
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theArticleListShowsItsTabsAndArticles() throws Exception {
		ArticleListActivity.startActivity(caller(), 1, 0);
		final Activity articles = launch();
		waitFor(() -> texts(articles).contains("带孩子玩陶艺的五个小技巧"));
		final RecyclerView list = (RecyclerView) articles.findViewById(R.id.article_rv);
		// The first laid-out row stands for any article row.
		View row = list.getChildAt(0);
		row.performClick();
		assertEquals(ArticleInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theVideoListOpensOnTheTabTheServerMarksDefault() throws Exception {
		ArticleListActivity.startActivity(caller(), 1, ArticleListActivity.TYPE_VIDEO);
		// the list comes in before the screen is first laid out (a quick answer does)
		ActivityController<ArticleListActivity> controller = Robolectric.buildActivity(ArticleListActivity.class, nextStarted()).create();
		final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
		// Two pages mean the tabs are in; the current item is checked only after the screen
		// becomes visible.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		controller.start().resume().visible();
		// Page 1 is the tab the seeded server marks as the default.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theActivityListPagesAndOpensAnActivity() throws Exception {
		ActListActivity.startActivity(caller(), 3);
		final Activity activities = launch();
		final RecyclerView list = (RecyclerView) activities.findViewById(R.id.recycler_view);
		// The first child is clicked only after rows have arrived.
		waitFor(() -> list.getAdapter().getItemCount() > 0);
		int firstPage = list.getAdapter().getItemCount();
		list.getChildAt(0).performClick();
		assertEquals(ActDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(firstPage > 0);
	}

	@Test
	public void theActivityListEndsAFailedPullDownAndAsksForAFailedPageAgain() throws Exception {
		// The seed is copied from FindTabTest with outdoor courses added, which gives this list
		// enough rows for two pages.
		JSONObject seed = FindTabTest.seed();
		FindTabTest.addOutdoor(seed);
		// two pages of 户外 activities; this list's rows show each price with its suffix
		JSONArray courses = seed.getJSONArray("courses");
		for (int i = 0; i < courses.length(); i++) {
			// The suffix is price plus "元/人", e.g. price 60 gives "60元/人"; a course without a
			// price gives "0元/人" through optInt.
			courses.getJSONObject(i).put("price_suffix", courses.getJSONObject(i).optInt("price") + "元/人");
		}
		// The restarted server replaces the field, so server.origin() below points to it.
		server = FindTabTest.restart(server, seed);
		ActListActivity.startActivity(caller(), 2);
		final Activity activities = launch();
		final RecyclerView list = (RecyclerView) activities.findViewById(R.id.recycler_view);
		// Ten or more rows are taken as the first page; the count is kept to show the later page
		// added rows.
		waitFor(() -> list.getAdapter().getItemCount() >= 10);
		final int firstPage = list.getAdapter().getItemCount();
		final CircleRefreshLayout refresh = (CircleRefreshLayout) activities.findViewById(R.id.refresh_layout);
		final View loadingMore = activities.findViewById(R.id.load_more_progressbar);
		// the network fails on a pull-down and on a pull-up: both end
		TelteTroRequestManager.setServer("http://127.0.0.1:1");
		refresh.startRefreshing();
		// The server-error toast shows that the pull-down request failed; settling afterwards lets
		// the refresh layout finish before isRefreshing is checked.
		waitFor(() -> "服务器异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertFalse(refresh.isRefreshing());
		pullUp(list);
		// The load-more spinner shows while the failing page request runs and is hidden once it
		// has failed.
		assertEquals(View.VISIBLE, loadingMore.getVisibility());
		waitFor(() -> loadingMore.getVisibility() == View.GONE);
		// back on the network, the next pull-up brings the page that failed
		TelteTroRequestManager.setServer(server.origin());
		pullUp(list);
		// More rows than the first page shows that the page which failed was requested again.
		waitFor(() -> list.getAdapter().getItemCount() > firstPage);
	}

	/** Scrolls the list down to its end and lets it come to rest, as a user's pull-up does. */
	private static void pullUp(RecyclerView list) {
		// The large scrollBy jumps to the end of the list; smoothScrollBy puts the list in its
		// settling scroll state and stopScroll returns it to idle, so scroll-state listeners see
		// the list come to rest as after a real fling.
		list.scrollBy(0, 100000);
		list.smoothScrollBy(0, 1);
		list.stopScroll();
	}

	@Test
	public void theActivitiesMapListsTheCitysActivities() throws Exception {
		ActMapActivity.startActivity(caller());
		final Activity map = launch();
		// The map screen lists activities of the current city; this seeded course is expected
		// among them.
		waitFor(() -> texts(map).contains("周末亲子陶艺体验"));
	}
}
