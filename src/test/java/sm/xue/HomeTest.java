/*
 * Tests start MainActivity with a saved city, wait for the recommend feed and inspect its rows.
 * row binds one adapter position into a new holder and lays it out at 480 px wide, off the screen;
 * rowWith scans positions for the first row holding a given view; opened clicks a view and reports
 * the class it started. start sets the activity and controller fields that every helper reads, so
 * it must run first. Other tests change the city through the first-start dialog or CityActivity's
 * result, or restart the backend with edited data, and then read feedTexts, which lays out the
 * whole RecyclerView.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltetro.MyApplication;
import com.teltetro.uitls.SharedPreferencesUtil;

import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.ConformActivity;
import com.teltetro.activities.SearchByTagActivity;

import backend.BackendServer;

import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.ActMapActivity;
import sm.xue.activities.CityActivity;
import sm.xue.activities.MainActivity;
import sm.xue.activities.MessageActivity;
import sm.xue.activities.SearchActivity;
import sm.xue.v3_3_0.activity.ActListActivity;
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.activity.ArticleListActivity;
import sm.xue.v3_3_0.activity.SpecialActivity;

/** The app starts on its home screen: the bars, the three tabs and the recommend feed. */
public class HomeTest extends AppTest {

	/**
	 * Set by start; the controller is kept so a test can pause and resume the screen around
	 * another activity.
	 */
	private MainActivity activity;
	private org.robolectric.android.controller.ActivityController<MainActivity> controller;

	private void start(String city) throws Exception {
		// The city is saved before the activity is built, so the home screen starts with it; the
		// first-start test passes "" to get the city dialog.
		SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), "city", city);
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		activity = controller.setup().get();
		final RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recommend_rv);
		// Rows are read only after the feed's first load has filled the adapter.
		waitFor(() -> feed.getAdapter().getItemCount() > 0);
	}

	/** The feed's row at this position, made and bound by the app's adapter and laid out. */
	private View row(int position) {
		RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recommend_rv);
		RecyclerView.Adapter adapter = feed.getAdapter();
		// Each call creates and binds a new holder that is never attached to the feed, so views
		// from different calls are independent.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		View view = holder.itemView;
		// Width exactly 480 and height unspecified let each row take its own height, and nested
		// lists inside the row are laid out so they get children.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, 480, view.getMeasuredHeight());
		return view;
	}

	/** The first row holding a view with this id. */
	private View rowWith(int id) {
		// Rows are built one position at a time until one holds the id; if none does, the error
		// names the id's resource entry.
		RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recommend_rv);
		for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
			View row = row(i);
			if (row.findViewById(id) != null) {
				return row;
			}
		}
		throw new AssertionError("no row with " + activity.getResources().getResourceEntryName(id));
	}

	private String opened(View view) {
		view.performClick();
		Intent intent = nextStarted();
		// null when the click started nothing.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void startShowsTheHomeFeedAndTheTabsSwitch() throws Exception {
		start("beijing");
		// The label for the "beijing" key is "北京", alongside the three tab labels.
		assertTrue(texts(activity).containsAll(java.util.Arrays.asList("北京", "推荐", "发现", "我的")));
		// the count depends on the day the test runs (lessons are seeded relative to now)
		assertTrue(texts(rowWith(R.id.week_layout)).toString().matches(".*本周末\\d+个活动.*"));
		// Position 2 is expected to hold the seeded pottery course.
		assertTrue(texts(row(2)).toString(), texts(row(2)).contains("周末亲子陶艺体验"));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.content_vp);
		// Each tab label moves the content pager: find to page 1, mine to page 2, recommend back
		// to page 0.
		activity.findViewById(R.id.find_tv).performClick();
		assertEquals(1, pager.getCurrentItem());
		activity.findViewById(R.id.mine_tv).performClick();
		assertEquals(2, pager.getCurrentItem());
		activity.findViewById(R.id.recommend_tv).performClick();
		assertEquals(0, pager.getCurrentItem());

		assertEquals(SearchActivity.class.getName(), opened(activity.findViewById(R.id.search_iv)));
		assertEquals(MessageActivity.class.getName(), opened(activity.findViewById(R.id.message_iv)));
		activity.findViewById(R.id.city_tv).performClick();
		Intent city = nextStarted();
		assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
		// The city screen's result is delivered under request code 10 with the extra "上海", and the
		// label takes it over at once.
		shadowOf(activity).receiveResult(city, 10, new Intent().putExtra("city", "上海"));
		assertEquals("上海", ((TextView) activity.findViewById(R.id.city_tv)).getText().toString());
	}

	@Test
	public void eachRowOfTheFeedOpensItsScreen() throws Exception {
		start("beijing");
		// the advert pager: an activity, a topic, an article, a tag list, a video with its phase label
		ViewPager adverts = (ViewPager) rowWith(R.id.advert_vp).findViewById(R.id.advert_vp);
		java.util.List<String> advertScreens = new java.util.ArrayList<String>();
		View videoPage = null;
		for (int i = 0; i < adverts.getAdapter().getCount(); i++) {
			View page = (View) adverts.getAdapter().instantiateItem(adverts, i);
			advertScreens.add(opened(page));
			// The page whose phase label is visible is the video page; if none is, videoPage stays
			// null and the later click fails.
			if (page.findViewById(R.id.phase_tv).getVisibility() == View.VISIBLE) {
				videoPage = page;
			}
		}
		assertTrue(advertScreens.toString(), advertScreens.containsAll(java.util.Arrays.asList(ActDetailActivity.class.getName(),
				SpecialActivity.class.getName(), ArticleInfoActivity.class.getName(), ConformActivity.class.getName())));
		assertEquals(ArticleListActivity.class.getName(), opened(videoPage.findViewById(R.id.phase_tv)));

		// the column rows: a course, an article cell and a web cell
		java.util.List<String> cellScreens = new java.util.ArrayList<String>();
		RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recommend_rv);
		for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
			View row = row(i);
			// A column row has an image but none of the advert pager, the more link or the weekend
			// block; each of its child cells is clicked in turn.
			if (row.findViewById(R.id.img_iv) != null && row.findViewById(R.id.advert_vp) == null
					&& row.findViewById(R.id.more_tv) == null && row.findViewById(R.id.week_layout) == null) {
				android.view.ViewGroup column = (android.view.ViewGroup) row;
				for (int c = 0; c < column.getChildCount(); c++) {
					cellScreens.add(opened(column.getChildAt(c)));
				}
			}
		}
		assertTrue(cellScreens.toString(), cellScreens.containsAll(java.util.Arrays.asList(ActDetailActivity.class.getName(),
				ArticleInfoActivity.class.getName(), BWebActivity.class.getName())));

		View articles = rowWith(R.id.article_rv);
		// The nested article list has children only because row lays the row out at a fixed width.
		assertEquals(ArticleInfoActivity.class.getName(), opened(((RecyclerView) articles.findViewById(R.id.article_rv)).getChildAt(0)));
		assertEquals(ArticleListActivity.class.getName(), opened(articles.findViewById(R.id.more_tv)));
		View activities = rowWith(R.id.row_rv);
		assertEquals(ActDetailActivity.class.getName(), opened(((RecyclerView) activities.findViewById(R.id.row_rv)).getChildAt(0)));
		assertEquals(ActListActivity.class.getName(), opened(activities.findViewById(R.id.more_tv)));

		View weekAndMap = rowWith(R.id.week_layout);
		weekAndMap.findViewById(R.id.week_layout).performClick();
		Intent week = nextStarted();
		assertEquals(SearchByTagActivity.class.getName(), week.getComponent().getClassName());
		// getIntExtra defaults to 0 here, so -1 shows the extra was set by the weekend block.
		assertEquals(-1, week.getIntExtra("coursetype", 0));
		assertEquals(ActMapActivity.class.getName(), opened(weekAndMap.findViewById(R.id.map_layout)));
	}

	@Test
	public void theFirstStartOffersTheCityAndSavesTheChoice() throws Exception {
		start("");
		// The city dialog is found under the tag the app shows it with, and it must already be
		// showing.
		android.app.DialogFragment dialog = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("");
		assertTrue(dialog.getDialog().isShowing());
		settle(); // the first loads are in before a person picks a city
		// The choice is made by clicking the views that carry the texts "上海" and "确定" inside the
		// dialog's window.
		withText(dialog.getDialog().getWindow().getDecorView(), "上海").performClick();
		withText(dialog.getDialog().getWindow().getDecorView(), "确定").performClick();
		settle();
		// The pick is saved as the key "shanghai" while the bar shows "上海".
		assertEquals("shanghai", SharedPreferencesUtil.getStringSharedPreference(MyApplication.getContext(), "city", ""));
		assertEquals("上海", ((TextView) activity.findViewById(R.id.city_tv)).getText().toString());
		final RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recommend_rv);
		// The feed has reloaded for Shanghai once its last row holds the Shanghai course.
		waitFor(() -> feed.getAdapter().getItemCount() > 0 && texts(row(feed.getAdapter().getItemCount() - 1)).contains("滴水湖皮划艇"));
		// once the city is chosen, the register reward is offered, the first time only
		android.app.DialogFragment reward = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("");
		// The same tag lookup now finds the register reward dialog, which must be showing.
		assertTrue(reward instanceof com.teltetro.controls.dialogs.RegistMoneyDialog && reward.getDialog().isShowing());
		assertTrue(texts(reward.getDialog().getWindow().getDecorView()).toString().contains("元红包"));
		// Utils.isFirst is false after this, which the test takes to mean the reward will not be
		// offered again.
		assertTrue(!sm.xue.util.Utils.isFirst());
		// the find tab shows the chosen city's activities too
		activity.findViewById(R.id.find_tv).performClick();
		final View find = activity.findViewById(R.id.find_content_layout);
		// The find tab must show the Shanghai course and not the Beijing one.
		waitFor(() -> texts(find).contains("亲子自然观察营") && !texts(find).contains("周末亲子陶艺体验"));
	}

	/** The whole feed laid out by its RecyclerView, as a person scrolling through it sees it. */
	private java.util.List<String> feedTexts() {
		RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recommend_rv);
		// A fixed 480 × 20000 size lets the RecyclerView bind as many rows as fit, so the texts
		// cover the feed as laid out rather than one row. Each call measures and lays out again,
		// so new data shows up on the next call.
		feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		feed.layout(0, 0, 480, 20000);
		return texts(feed);
	}

	@Test
	public void aReloadWithOtherDataShowsTheNewRows() throws Exception {
		start("shanghai");
		// Shanghai's rows are recorded first so the reload can be shown to drop them.
		assertTrue(feedTexts().containsAll(java.util.Arrays.asList("滴水湖皮划艇", "法式甜点烘焙", "带孩子玩陶艺的五个小技巧")));
		// the server's data changes (an article renamed), then the city changes: every row reloads
		org.json.JSONObject seed = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
				java.nio.file.Paths.get(BackendServer.DEFAULT_SEED)), "UTF-8"));
		seed.getJSONArray("articles").getJSONObject(0).put("title", "陶艺的五个小技巧（新版）");
		java.io.File changed = java.io.File.createTempFile("seed", ".json");
		changed.deleteOnExit();
		java.nio.file.Files.write(changed.toPath(), seed.toString().getBytes("UTF-8"));
		// The old server stops before the new one starts, and the request manager is pointed at
		// the new origin so the reload reaches the edited data.
		server.stop();
		server = BackendServer.start(changed.getPath());
		com.teltetro.volley.TelteTroRequestManager.setServer(server.origin());
		activity.findViewById(R.id.city_tv).performClick();
		// The city label starts CityActivity for a result; the recorded intent is used to build it
		// and, later, to match the result.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The home screen is paused while the city screen runs and resumed after the result, as
		// when a person switches screens.
		controller.pause();
		CityActivity city = Robolectric.buildActivity(CityActivity.class, started.intent).setup().get();
		city.findViewById(R.id.bj_tv).performClick();
		// The city screen's own result code and intent, set by the Beijing click, are handed back
		// to the home screen.
		shadowOf(activity).receiveResult(started.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		controller.resume();
		// The Beijing course showing up means the reload has finished; only then are the other
		// texts checked.
		waitFor(() -> feedTexts().contains("周末亲子陶艺体验"));
		java.util.List<String> texts = feedTexts();
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("陶艺的五个小技巧（新版）", "手作皮具工作坊", "香山秋日徒步")));
		assertTrue(texts.toString(), !texts.contains("滴水湖皮划艇") && !texts.contains("法式甜点烘焙")
				&& !texts.contains("带孩子玩陶艺的五个小技巧"));
		// the advert pager holds Beijing's five adverts, with one point each
		View adverts = ((RecyclerView) activity.findViewById(R.id.recommend_rv)).getChildAt(0);
		assertEquals(5, ((ViewPager) adverts.findViewById(R.id.advert_vp)).getAdapter().getCount());
		assertEquals(5, ((android.view.ViewGroup) adverts.findViewById(R.id.point_layout)).getChildCount());
	}
}
