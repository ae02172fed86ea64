/*
 * Robolectric tests that drive the follow, like and collect screens against the test backend. Each
 * test logs in as a seeded user and builds a screen with open. It reads the list through rows,
 * taps a row with tap and checks the intent that click starts. To prove a change reached the
 * server, it unfollows or uncollects and then reopens the screen to find the row gone. The helpers
 * keep no state of their own; the follower and hidden-likes cases log in as another user or reseed
 * the server first.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltetro.activities.AttentionActActivity;
import com.teltetro.activities.AttentionUserActivity;
import com.teltetro.activities.CollectionV2Activity;
import com.teltetro.activities.FinderListV2Activity;
import com.teltetro.activities.OtherPersonActivity;

import sm.xue.activities.ActDetailActivity;
import sm.xue.model.TeacherModel;
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.activity.CollectActivity;

/** Follows (activities, users, followers), likes (mine, a teacher's), collects. */
public class FollowLikeCollectTest extends AppTest {

	/**
	 * setup() takes the activity through create, start, resume and visible; settle runs before the
	 * activity is returned, so callers read its views only after that.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * An explicit intent from the application context with no extras; callers add extras such as
	 * type or teacherid themselves.
	 */
	private static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** The rows' texts (the first text of each row). */
	private static List<String> rows(ListView list) {
		// Each row is built fresh through getView with a null convertView, so the result does not
		// depend on which rows the ListView has laid out. Only a row's first text is kept; a row
		// with no text makes get(0) throw. The list's toString gives the "[a, b]" form the tests
		// compare against.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return out;
	}

	private static Intent tap(ListView list, int position) {
		// The id argument is the position as well; the returned intent is whatever the click
		// started, so a row that starts nothing yields no intent.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted();
	}

	@Test
	public void followedActivitiesOpenTheirDetailAndUnfollowingRemovesThem() throws Exception {
		login("13800000001", "123456");
		AttentionActActivity follows = open(AttentionActActivity.class, intent(AttentionActActivity.class));
		ListView list = (ListView) follows.findViewById(R.id.listview);
		assertTrue(texts(follows).contains("关注的活动"));
		// Exactly one followed activity is seeded for this user.
		assertEquals("[香山秋日徒步]", rows(list).toString());
		Intent detail = tap(list, 0);
		assertEquals(ActDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the course id as an int extra, here the seeded course 102.
		assertEquals(102, detail.getIntExtra("courseid", 0));

		// The follow icon is clicked on a freshly built row view, and the wait is for the cancel
		// toast, so the reopen below happens only after the server answered.
		list.getAdapter().getView(0, null, list).findViewById(R.id.fav_imageview).performClick();
		waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
		// A new screen is opened rather than rereading the old list, so the empty count comes from
		// a fresh load.
		AttentionActActivity again = open(AttentionActActivity.class, intent(AttentionActActivity.class));
		assertEquals(0, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void followedUsersOpenTheirPageWhereUnfollowingRemovesThemAndFollowersAreListed() throws Exception {
		login("13800000001", "123456");
		// type 1 gives the list of users this user follows; type 2 further down gives the
		// followers, as the two asserted titles show.
		Intent mine = intent(AttentionUserActivity.class).putExtra("type", 1);
		AttentionUserActivity follows = open(AttentionUserActivity.class, mine);
		ListView list = (ListView) follows.findViewById(R.id.listview);
		assertTrue(texts(follows).contains("我关注的"));
		assertEquals("[王老师]", rows(list).toString());
		Intent person = tap(list, 0);
		assertEquals(2, person.getIntExtra("userid", 0));
		OtherPersonActivity page = open(OtherPersonActivity.class, person);
		TextView follow = (TextView) page.findViewById(R.id.like_textview);
		// The button must show the followed state before the click, otherwise the click would
		// follow instead of unfollow.
		waitFor(() -> "已喜欢".equals(follow.getText().toString()));
		follow.performClick();
		waitFor(() -> "喜欢".equals(follow.getText().toString()));
		AttentionUserActivity again = open(AttentionUserActivity.class, mine);
		assertEquals(0, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());

		// Logging in as the second user changes whose followers the type 2 list shows.
		login("13800000002", "123456"); // 王老师: who follows me
		AttentionUserActivity followers = open(AttentionUserActivity.class,
				intent(AttentionUserActivity.class).putExtra("type", 2));
		assertTrue(texts(followers).contains("关注我的"));
		assertEquals("[小红]", rows((ListView) followers.findViewById(R.id.listview)).toString());
	}

	@Test
	public void myLikesListTeachersAndCoursesAndATeachersLikesOpenFromTheirPage() throws Exception {
		login("13800000001", "123456");
		CollectionV2Activity likes = open(CollectionV2Activity.class, intent(CollectionV2Activity.class));
		ListView list = (ListView) likes.findViewById(R.id.listview);
		assertTrue(texts(likes).contains("我喜欢的"));
		// Teachers and courses share one list: the teacher at position 0, the course at position
		// 1.
		assertEquals("[王老师, 香山秋日徒步]", rows(list).toString());
		List<String> course = texts(list.getAdapter().getView(1, null, list));
		// The course row's third text holds the place and its texts hold the price; the row's
		// texts are the failure message.
		assertTrue(course.toString(), course.get(2).startsWith("海淀区·香山公园") && course.contains("60元"));
		Intent teacher = tap(list, 0);
		assertEquals(FinderListV2Activity.class.getName(), teacher.getComponent().getClassName());
		// A teacher row passes a serialized TeacherModel under "teacher" rather than an id extra.
		assertEquals(2, ((TeacherModel) teacher.getSerializableExtra("teacher")).userid);
		assertEquals(102, tap(list, 1).getIntExtra("courseid", 0));

		// 王老师's page: what he likes
		OtherPersonActivity page = open(OtherPersonActivity.class,
				intent(OtherPersonActivity.class).putExtra("userid", 2));
		// Waiting for the followed label means the page has loaded before its like count is
		// clicked.
		waitFor(() -> "已喜欢".equals(((TextView) page.findViewById(R.id.like_textview)).getText().toString()));
		page.findViewById(R.id.like_num_textview).performClick();
		// The likes screen is built from the intent the page started, so the teacher's extras come
		// from the page and not from this test.
		CollectionV2Activity his = open(CollectionV2Activity.class, nextStarted());
		assertTrue(texts(his).contains("王老师喜欢的"));
		assertEquals("[李教练]", rows((ListView) his.findViewById(R.id.listview)).toString());
	}

	@Test
	public void aTeacherWhoHidesHisLikesIsRefused() throws Exception {
		// The second seeded user gets privacy_collect set to 0; the reseeded server replaces the
		// field so later helpers talk to it.
		server = MyOrderTest.reseed(server, seed -> seed.getJSONArray("users").getJSONObject(1).put("privacy_collect", 0));
		login("13800000001", "123456");
		CollectionV2Activity his = open(CollectionV2Activity.class,
				intent(CollectionV2Activity.class).putExtra("teacherid", 2).putExtra("teacherName", "王老师"));
		waitFor(() -> "对方设置了收藏不可见".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) his.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void collectedArticlesOpenTheArticleAndUncollectingRemovesThem() throws Exception {
		login("13800000001", "123456");
		CollectActivity collects = open(CollectActivity.class, intent(CollectActivity.class));
		RecyclerView list = (RecyclerView) collects.findViewById(R.id.recycler_view);
		// Rows exist as children only after the data arrives and the list is laid out, so the wait
		// is for exactly one child.
		waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertTrue(texts(collects).contains("我的收藏"));
		assertTrue(texts(row).contains("三分钟看懂皮划艇入门"));
		row.performClick();
		Intent article = nextStarted();
		assertEquals(ArticleInfoActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(203, article.getIntExtra("article_id", 0));

		// The collect button sits on the same row that was clicked above; its label flips from
		// "已收藏" to "收藏" once the uncollect is done.
		TextView collect = (TextView) row.findViewById(R.id.collect_tv);
		assertEquals("已收藏", collect.getText().toString());
		collect.performClick();
		waitFor(() -> "收藏".equals(collect.getText().toString()));
		CollectActivity again = open(CollectActivity.class, intent(CollectActivity.class));
		// The adapter's item count is used because an empty RecyclerView has no children to count.
		assertEquals(0, ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
	}
}
