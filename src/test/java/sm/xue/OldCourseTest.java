/*
 * Exercises the older course screens under Robolectric against the backend server: the course
 * detail and what it opens, when applying is allowed and why not, a teacher deleting a lesson, the
 * class chat and its polling, the assessment list and form, and the photo and video preview.
 * detail opens CourseDetailActivity with a course id and a lesson number and waits for its scroll
 * view, so checks run on a loaded page. Several tests edit the server's records through
 * OldHomeTest.store before building a screen. session reads a course's syllabus entry, so expected
 * ids come from the same data the server serves. Clicks are checked through the next started
 * intent, a shown fragment or the latest toast.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sm.xue.OldHomeTest.fav;
import static sm.xue.OldHomeTest.loginOld;
import static sm.xue.OldHomeTest.rows;
import static sm.xue.OldHomeTest.store;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.CommentActivity;
import com.teltetro.activities.CommentListActivity;
import com.teltetro.activities.CourseDetailActivity;
import com.teltetro.activities.LoginActivity;
import com.teltetro.activities.MapActivity;
import com.teltetro.activities.MessageBoardActivity;
import com.teltetro.activities.PVPreviewActivity;
import com.teltetro.activities.PayConfirmationFirstActivity;
import com.teltetro.activities.ProfileOtherActivity;
import com.teltetro.volley.TelteTroRequestManager;

/** The older course detail, the class chat and the assessments. */
public class OldCourseTest extends AppTest {


	/** Opens the detail as the course list does (courseid, and the lesson where the caller knows it). */
	private static CourseDetailActivity detail(int courseId, int lesson) throws Exception {
		Intent intent = new Intent();
		intent.putExtra("courseid", courseId);
		intent.putExtra("lession", lesson);
		CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
		// The test treats the scroll view turning VISIBLE as the sign that the detail has loaded;
		// settle then lets the rest of the layout finish.
		waitFor(() -> activity.findViewById(R.id.activity_course_detail_scrollview).getVisibility() == View.VISIBLE);
		settle();
		return activity;
	}

	private static String opened(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent intent = nextStarted();
		// Gives the class name of the activity the click started, or null when it started none, so
		// a caller can also assert that nothing opened.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static View shownFragment(CourseDetailActivity activity, String tag) throws Exception {
		// Settles first so that a fragment added by a click is committed before the lookup; the
		// assertion message names the missing tag.
		settle();
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag + " not shown", f);
		return f.getView();
	}

	/** The session of the course that the stand-in serves at this lesson number. */
	private JSONObject session(int courseId, int index) throws Exception {
		// Scans the server's courses by id and indexes the syllabus from zero; an unknown id fails
		// the test, and an index past the end makes getJSONObject throw JSONException.
		for (JSONObject c : OldHomeTest.<List<JSONObject>>store(server, "courses")) {
			if (c.getInt("id") == courseId) {
				return c.getJSONArray("syllabus").getJSONObject(index);
			}
		}
		throw new AssertionError("no course " + courseId);
	}

	@Test
	public void detailShowsTheCourseAndOpensWhatHangsOffIt() throws Exception {
		loginOld(this, "13800000001");
		// Lesson number 3 goes with syllabus index 2: further down, the comment list and the apply
		// intent must both carry the id of session(101, 2).
		CourseDetailActivity activity = detail(101, 3);
		List<String> texts = texts(activity);
		for (String s : new String[] { "亲子 手工", "周末亲子陶艺体验", "3", "王老师", "十年陶艺教学经验", "88", "0人报名",
				"满2人开课", "2小时", "北京市朝阳区酒仙桥路4号798艺术区B座", "2人已经参与课堂聊天", "查看本课程全部2条推荐语",
				"课程共3节3节可报名" }) {
			assertTrue(s + " in " + texts, texts.contains(s));
		}
		// the lessons of the series other than this one
		ListView lessons = (ListView) activity.findViewById(R.id.activity_course_detail_course_list);
		// Course 101 has three lessons and this list leaves out the open one, so it holds two; row
		// 0 opens lesson 1 of the same course.
		assertEquals(2, lessons.getAdapter().getCount());
		lessons.performItemClick(null, 0, 0);
		Intent other = nextStarted();
		assertEquals(101, other.getIntExtra("courseid", 0));
		assertEquals(1, other.getIntExtra("lession", 0));

		assertEquals(ProfileOtherActivity.class.getName(), opened(activity, R.id.activity_course_detail_teacher_container));
		activity.findViewById(R.id.activity_course_detail_course_location_container).performClick();
		Intent map = nextStarted();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("周末亲子陶艺体验", map.getStringExtra("title"));
		// The map gets the course title and its coordinates as strings, not as numbers.
		assertEquals("39.9842", map.getStringExtra("lat"));
		assertEquals("116.4953", map.getStringExtra("lng"));
		activity.findViewById(R.id.activity_course_detail_chat_container).performClick();
		Intent chat = nextStarted();
		assertEquals(MessageBoardActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(101, chat.getIntExtra("courseid", 0));
		// the assessments of this course (the key CommentListActivity reads)
		activity.findViewById(R.id.activity_course_detail_recommend_more_btn).performClick();
		Intent comments = nextStarted();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(101, comments.getIntExtra("courseid", 0));
		// Besides the course id, the comment list gets the id of the lesson being viewed as
		// syllabusid.
		assertEquals(session(101, 2).getInt("id"), comments.getIntExtra("syllabusid", 0));

		activity.findViewById(R.id.activity_course_detail_like_btn).performClick();
		waitFor(() -> "成功收藏".equals(ShadowToast.getTextOfLatestToast()));
		// fav checks the server's favourites, not the screen, so this shows the first click stored
		// a course favourite for user 1 and the second click removed it.
		assertTrue(fav(server, 1, "course", 101));
		activity.findViewById(R.id.activity_course_detail_like_btn).performClick();
		waitFor(() -> "成功取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fav(server, 1, "course", 101));

		activity.findViewById(R.id.activity_course_detail_share_btn).performClick();
		// With no WeChat client in the test environment, sharing stops at this toast.
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.activity_course_detail_apply_btn).performClick();
		Intent apply = nextStarted();
		assertEquals(PayConfirmationFirstActivity.class.getName(), apply.getComponent().getClassName());
		// Applying goes straight to payment for the lesson being viewed, the same syllabusid the
		// comment list got.
		assertEquals(session(101, 2).getInt("id"), apply.getIntExtra("syllabusid", 0));
	}

	@Test
	public void loggedOutLikeChatAndApplyAskToLogIn() throws Exception {
		CourseDetailActivity activity = detail(101, 0);
		// Logged out, the like, chat and apply buttons each open LoginActivity.
		assertEquals(LoginActivity.class.getName(), opened(activity, R.id.activity_course_detail_like_btn));
		activity.findViewById(R.id.activity_course_detail_chat_container).performClick();
		Intent login = nextStarted();
		// The chat's login intent carries the course id 101 both as to_nxet_code and as id.
		assertEquals(101, login.getIntExtra("to_nxet_code", 0));
		assertEquals(101, login.getIntExtra("id", 0));
		assertEquals(LoginActivity.class.getName(), opened(activity, R.id.activity_course_detail_apply_btn));
	}

	@Test
	public void applyStatesAndWhyNot() throws Exception {
		// the course is over: no button
		assertEquals(View.GONE, detail(105, 0).findViewById(R.id.activity_course_detail_apply_btn).getVisibility());
		loginOld(this, "13800000001");
		// applied already (order 902)
		assertEquals("已报名", texts(detail(102, 0).findViewById(R.id.activity_course_detail_apply_btn)).get(0));
		// Each detail call builds a new activity, so the label and the disabled state come from
		// two openings of course 102.
		assertFalse(detail(102, 0).findViewById(R.id.activity_course_detail_apply_btn).isEnabled());

		// no date yet: the server's reason
		OldHomeTest.<List<JSONObject>>store(server, "courses").get(6).put("syllabus", new JSONArray());
		// Index 6 of the server's course list is taken to be course 107; with its syllabus
		// emptied, apply shows UnableEnrollFragment with the server's reason and starts nothing.
		CourseDetailActivity undated = detail(107, 0);
		undated.findViewById(R.id.activity_course_detail_apply_btn).performClick();
		assertTrue(texts(shownFragment(undated, "UnableEnrollFragment")).contains("时间未定的课程暂时无法报名！"));
		assertEquals(null, nextStarted());

		// less than 3 hours before the start: a warning, then on to pay
		session(103, 0).put("datetime", System.currentTimeMillis() + 3600000L);
		// Session index 0 of course 103 was just moved to one hour ahead (3600000 ms), inside the
		// three-hour window, so apply first shows a confirmation; going on must start payment with
		// syllabusid 10301.
		CourseDetailActivity soon = detail(103, 1);
		soon.findViewById(R.id.activity_course_detail_apply_btn).performClick();
		View warning = shownFragment(soon, "UnableEnrollFragment");
		assertTrue(texts(warning).contains("报名确认"));
		assertEquals(null, nextStarted());
		warning.findViewById(R.id.unable_enroll_goOnSign).performClick();
		Intent pay = nextStarted();
		assertEquals(PayConfirmationFirstActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(10301, pay.getIntExtra("syllabusid", 0));
	}

	@Test
	public void theTeacherDeletesALesson() throws Exception {
		loginOld(this, "13800000002");
		// Logged in as the teacher of course 104, the apply button is hidden and the title bar's
		// right icon opens the lesson menu.
		CourseDetailActivity activity = detail(104, 1);
		assertEquals(View.GONE, activity.findViewById(R.id.activity_course_detail_apply_btn).getVisibility());
		View menu = activity.findViewById(R.id.common_title_right_img);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// lesson 1 is the earlier of the two sessions
		int deleted = session(104, 0).getLong("datetime") < session(104, 1).getLong("datetime")
				? session(104, 0).getInt("id") : session(104, 1).getInt("id");
		// The deleted session is chosen by datetime because lesson 1 is the earlier one, whatever
		// its place in the syllabus; the delete needs the positive button of a second dialog.
		dialog.findViewById(R.id.delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.isFinishing());
		// Index 3 of the course list is taken as course 104; one session must remain, and not the
		// one whose id was worked out above.
		JSONArray left = OldHomeTest.<List<JSONObject>>store(server, "courses").get(3).getJSONArray("syllabus");
		assertEquals(1, left.length());
		assertTrue(left.getJSONObject(0).getInt("id") != deleted);
	}

	// ---- class chat ----

	@Test
	public void classChatLoadsSendsAndPollsInOrder() throws Exception {
		loginOld(this, "13800000001");
		Intent intent = new Intent();
		intent.putExtra("courseid", 101);
		MessageBoardActivity activity = Robolectric.buildActivity(MessageBoardActivity.class, intent).setup().get();
		// The pull-to-refresh view wraps the real ListView, whose adapter rows are counted.
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.activity_message_board_all_list)).getRefreshableView();
		waitFor(() -> rows(list).size() == 2);
		assertTrue(texts(activity).contains("周末亲子陶艺体验"));
		assertTrue(rows(list).get(0).contains("请问需要带围裙吗？"));
		assertTrue(rows(list).get(1).contains("不用，工作室都有准备。"));

		((EditText) activity.findViewById(R.id.activity_message_board_body_edit)).setText("几点集合？");
		activity.findViewById(R.id.activity_message_board_send_btn).performClick();
		waitFor(() -> rows(list).size() == 3);
		// The sent message appears as a third row, after the two loaded ones.
		assertTrue(rows(list).get(2).contains("几点集合？"));

		// the teacher answers; the minute's poll brings only that
		List<JSONObject> chats = store(server, "chats");
		// The answer copies the teacher's message at chats index 1 so it keeps that sender, then
		// gets id 99, new text and the current time.
		JSONObject answer = new JSONObject(chats.get(1).toString());
		answer.put("id", 99);
		answer.put("content", "下午两点，门口见");
		answer.put("time", System.currentTimeMillis());
		chats.add(answer);
		java.lang.reflect.Field poll = MessageBoardActivity.class.getDeclaredField("timerTask");
		poll.setAccessible(true);
		((Runnable) poll.get(activity)).run();
		waitFor(() -> rows(list).size() == 4);
		settle();
		// After settle the list still holds four rows, so the poll added only the new answer and
		// repeated nothing, and the answer sits after the sent message.
		assertEquals(4, rows(list).size());
		assertTrue(rows(list).get(2).contains("几点集合？"));
		assertTrue(rows(list).get(3).contains("下午两点，门口见"));

		// the teacher tab shows the teacher's messages only
		activity.findViewById(R.id.activity_message_board_type_teacher_only_btn).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.activity_message_board_all_list).getVisibility());
		ListView teacher = ((PullToRefreshListView) activity.findViewById(R.id.activity_message_board_teacher_list)).getRefreshableView();
		// The teacher tab lists only the one seeded teacher message; the answer added above is not
		// among its rows.
		assertEquals(1, rows(teacher).size());
		assertTrue(rows(teacher).get(0).contains("不用，工作室都有准备。"));
	}

	// ---- assessments ----

	@Test
	public void commentListPagesByCourseLessonOrTeacher() throws Exception {
		List<JSONObject> assessments = store(server, "assessments");
		// Eleven copies of the first assessment, ids 100 to 110, take course 101 past one page, so
		// the first load shows 10 rows.
		for (int i = 0; i < 11; i++) {
			JSONObject a = new JSONObject(assessments.get(0).toString());
			a.put("id", 100 + i);
			a.put("content", "第" + (i + 1) + "条");
			assessments.add(a);
		}
		Intent byCourse = new Intent();
		byCourse.putExtra("courseid", 101);
		CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, byCourse).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.activity_user_course_list)).getRefreshableView();
		waitFor(() -> rows(list).size() == 10);
		// a pull-up lost on the network asks for the same page again next time
		TelteTroRequestManager.setServer("http://127.0.0.1:1");
		// The pull-up against the dead port only leaves a toast; the next pull-up against the real
		// server brings the rest, 13 rows in all, so the failed pull did not move the page.
		activity.onPullUpToRefresh(null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		TelteTroRequestManager.setServer(server.origin());
		activity.onPullUpToRefresh(null);
		waitFor(() -> rows(list).size() == 13);
		// Pulling down reloads from the first page, back to 10 rows.
		activity.onPullDownToRefresh(null);
		waitFor(() -> rows(list).size() == 10);

		Intent byTeacher = new Intent();
		byTeacher.putExtra("teacherId", 3);
		CommentListActivity teacher = Robolectric.buildActivity(CommentListActivity.class, byTeacher).setup().get();
		ListView teacherList = ((PullToRefreshListView) teacher.findViewById(R.id.activity_user_course_list)).getRefreshableView();
		// By teacher 3 the list holds a single assessment, from 小明.
		waitFor(() -> rows(teacherList).size() == 1);
		assertTrue(rows(teacherList).get(0).containsAll(java.util.Arrays.asList("小明", "路线安排合理，风景很好。")));

		Intent byLesson = new Intent();
		byLesson.putExtra("syllabusid", 10401);
		CommentListActivity lesson = Robolectric.buildActivity(CommentListActivity.class, byLesson).setup().get();
		// Lesson 10401 has no assessments, so the list shows its empty text.
		waitFor(() -> texts(lesson).contains("近期没有收到推荐语"));
	}

	@Test
	public void commentSendsTheRatingAndText() throws Exception {
		loginOld(this, "13800000001");
		JSONObject ticket = null;
		// The last ticket for session 10501 wins; if none matches, ticket stays null and getInt
		// below throws NullPointerException.
		for (JSONObject t : OldHomeTest.<List<JSONObject>>store(server, "tickets")) {
			if (t.getInt("syllabus") == 10501) {
				ticket = t;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("courseid", 105);
		intent.putExtra("orderBillid", ticket.getInt("id"));
		CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		waitFor(() -> texts(activity).contains("胡同美食探店"));
		((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
		activity.findViewById(R.id.tv_comment).performClick();
		((EditText) activity.findViewById(R.id.et_input)).setText("吃得很满足");
		activity.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> activity.isFinishing());
		// On success the form finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		JSONObject added = null;
		for (JSONObject a : OldHomeTest.<List<JSONObject>>store(server, "assessments")) {
			if ("吃得很满足".equals(a.optString("content"))) {
				added = a;
			}
		}
		assertNotNull(added);
		// The new assessment is found on the server by its text and must hold the rating as level
		// 4 and the course 105.
		assertEquals(4, added.getInt("level"));
		assertEquals(105, added.getInt("course"));
	}

	// ---- photos and videos ----

	@Test
	public void previewPagesPhotosAndPlaysAVideo() throws Exception {
		// Two items: a photo, then a video with its poster and its file.
		JSONArray pv = new JSONArray("[{\"picbigurl\":\"xue/user/2/pic1.jpg\"},"
				+ "{\"videopicurl\":\"xue/user/2/video1.jpg\",\"videovidurl\":\"xue/user/2/video1.mp4\"}]");
		Intent intent = new Intent().putExtra("pvList", pv.toString()).putExtra("index", 1);
		PVPreviewActivity activity = Robolectric.buildActivity(PVPreviewActivity.class, intent).setup().get();
		settle();
		// Opening at index 1 shows the second of two items, so the title reads 2/2.
		assertEquals("2/2", ((android.widget.TextView) activity.findViewById(R.id.common_title_text)).getText().toString());
		android.view.ViewGroup pager = (android.view.ViewGroup) activity.findViewById(R.id.view_pager);
		View video = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager's child views are told apart by their tag, and the one tagged 1 is taken
			// as the video page.
			if (Integer.valueOf(1).equals(pager.getChildAt(i).getTag())) {
				video = pager.getChildAt(i);
			}
		}
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_container).getVisibility());
		video.findViewById(R.id.video_play_button).performClick();
		Intent play = nextStarted();
		// Play hands the video to any viewer through ACTION_VIEW with type video/mp4, and its URI
		// ends in the item's path.
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertTrue(play.getDataString().endsWith("xue/user/2/video1.mp4"));
	}
}
