/*
 * Drives the course-release wizard end to end under Robolectric, against the server that login and
 * the course requests reach. Each test builds CourseReleaseActivity from an intent whose extras
 * choose the step it opens on and the course it edits. It then works the screen through view ids:
 * subjects picked in the step 1 grid, numbers typed into the inner EditText of the step 2 inputs,
 * the map and date picker answered, and later steps awaited by polling what is on screen.
 * editIntent builds the intent that opens step 2 of an existing course in edit-only mode, and
 * several tests reopen it to check what the server kept.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.teltetro.MyApplication;
import com.teltetro.activities.CourseDetailActivity;
import com.teltetro.activities.CourseReleaseActivity;
import com.teltetro.activities.LoginActivity;
import com.teltetro.activities.MapActivity;
import com.teltetro.activities.fragments.FragmentCourseReleaseStep2;
import com.teltetro.activities.fragments.FragmentCourseReleaseSuccess;
import com.teltetro.volley.TelteTroRequestManager;

/** The older course-release wizard (CourseReleaseActivity, steps 1 to 4). */
public class CourseReleaseTest extends AppTest {

	/**
	 * setup() takes the activity through create, start and resume, so its views exist when the
	 * live instance is returned.
	 */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * An explicit intent on the application context, so it can be built before any activity is
	 * running.
	 */
	static Intent intent(Class<?> cls) {
		return new Intent(MyApplication.getContext(), cls);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Types into a BNumberInputView (its inner EditText). */
	static void number(Activity a, int id, String value) {
		((EditText) a.findViewById(id).findViewById(R.id.number_text)).setText(value);
	}

	/**
	 * Reads the same inner EditText the setter writes, so asserted values are compared as typed
	 * strings such as "50", not as parsed numbers.
	 */
	static String number(Activity a, int id) {
		return ((EditText) a.findViewById(id).findViewById(R.id.number_text)).getText().toString();
	}

	/**
	 * True only when the view exists and it and all its ancestors are visible. A step whose
	 * fragment has been replaced, or is still hidden, therefore reads as not shown instead of
	 * throwing.
	 */
	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	/** The edit intent CourseDetailActivity builds for its own course. */
	static Intent editIntent(int courseId) {
		// Opening at step 2 with isUpdate and courseid makes the activity load that course and
		// fill step 2 from it. isEditEmptyOnly is the flag the edit-only tests below rely on to
		// lock filled values and finish after saving.
		Intent intent = intent(CourseReleaseActivity.class);
		intent.putExtra("isUpdate", true);
		intent.putExtra("currentStep", 2);
		intent.putExtra("isEditEmptyOnly", true);
		intent.putExtra("courseid", courseId);
		return intent;
	}

	/**
	 * A new teacher goes through all four steps. The subjects, price, people, place and date
	 * chosen here must come back when the created course is opened for editing, which proves step
	 * 2 saved them on the server.
	 */
	@Test
	public void releaseACourseThenEditIt() throws Exception {
		login("13800000004", "123456");
		final CourseReleaseActivity a = start(CourseReleaseActivity.class, intent(CourseReleaseActivity.class));
		final GridView grid = (GridView) a.findViewById(R.id.fragment_course_release_step1_tags_list);
		// The step 1 grid fills from the server, so picking before its five subjects are in would
		// click nothing.
		waitFor(() -> grid.getAdapter().getCount() == 5);
		// step 1: two subjects
		grid.performItemClick(null, 0, 0);
		// performItemClick with a null view still reaches the grid's item listener with the
		// position and id.
		grid.performItemClick(null, 2, 2);
		assertTrue(shown(a, R.id.fragment_course_release_step1_next_btn));
		// Step 2 counts as ready only when its button shows and its duration field holds 2.0, the
		// value it loads.
		click(a, R.id.fragment_course_release_step1_next_btn);
		waitFor(() -> shown(a, R.id.fragment_course_release_step2_next_btn)
				&& number(a, R.id.fragment_course_release_step2_duration_edit).equals("2.0"));

		// step 2: price, people, a fixed place picked on the map, the date of lesson 1
		number(a, R.id.fragment_course_release_step2_price_edit, "50");
		number(a, R.id.fragment_course_release_step2_people_limition_edit, "8");
		// The first location option selects a fixed place, and the location row below then opens
		// the map.
		click(a, R.id.fragment_course_release_step2_location1_txt);
		click(a, R.id.fragment_course_release_step2_location_view);
		// Step 2 only starts the map. The test builds MapActivity itself from the captured intent
		// and confirms a typed address, and settle lets the result reach step 2's location text.
		Intent map = nextStarted();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		MapActivity m = start(MapActivity.class, map);
		((EditText) m.findViewById(R.id.address_et)).setText("北京市东城区南锣鼓巷8号");
		click(m, R.id.confirm_tv);
		settle();
		assertEquals("北京市东城区南锣鼓巷8号", ((TextView) a.findViewById(R.id.fragment_course_release_step2_location_txt)).getText().toString());
		click(a, R.id.control_date_container);
		settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so the middle argument is one less than the month
		// shown. Only the year and day are checked later, on the edit screen.
		picker.updateDate(2030, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// opening the picker again and cancelling keeps that date
		click(a, R.id.control_date_container);
		settle();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		click(a, R.id.fragment_course_release_step2_next_btn);

		// step 3: the crowdfunding price from the saved price and people (50 x 8 x 0.9)
		waitFor(() -> shown(a, R.id.fragment_course_release_step3_price_txt)
				&& "360".equals(((TextView) a.findViewById(R.id.fragment_course_release_step3_price_txt)).getText().toString()));
		click(a, R.id.fragment_course_release_step3_next_btn);

		// step 4 and the success dialog: an unverified teacher is offered verification
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("FragmentCourseReleaseSuccess") != null
				&& ((FragmentCourseReleaseSuccess) a.getSupportFragmentManager().findFragmentByTag("FragmentCourseReleaseSuccess")).getView() != null);
		// The step 4 title joins the two subjects picked in step 1 with a middle dot.
		assertEquals("亲子·手工", ((TextView) a.findViewById(R.id.fragment_course_release_step4_title_txt)).getText().toString());
		View dialog = a.getSupportFragmentManager().findFragmentByTag("FragmentCourseReleaseSuccess").getView();
		assertTrue(dialog.findViewById(R.id.fragment_course_release_success_goto_verify_btn).getVisibility() == View.VISIBLE);
		dialog.findViewById(R.id.fragment_course_release_success_close_btn).performClick();
		// Closing the dialog starts CourseDetailActivity with the new course's id, which the edit
		// part below reuses. A value of 0 would mean the extra was absent.
		Intent detail = nextStarted();
		assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		int courseId = detail.getIntExtra("courseid", 0);
		assertTrue(courseId > 0);

		// editing it from the course page loads what step 2 saved
		final CourseReleaseActivity edit = start(CourseReleaseActivity.class, editIntent(courseId));
		// Waiting on the price means the course has come back from the server and filled step 2
		// before the other fields are read.
		waitFor(() -> "50".equals(number(edit, R.id.fragment_course_release_step2_price_edit)));
		assertEquals("8", number(edit, R.id.fragment_course_release_step2_people_limition_edit));
		assertEquals("北京市东城区南锣鼓巷8号", ((TextView) edit.findViewById(R.id.fragment_course_release_step2_location_txt)).getText().toString());
		// The saved date comes back split over separate year and day texts of the date control.
		assertEquals("2030", ((TextView) edit.findViewById(R.id.control_date_year_txt)).getText().toString());
		assertEquals("6", ((TextView) edit.findViewById(R.id.control_date_day_txt)).getText().toString());
	}

	/**
	 * An existing series course opened edit-only: its filled values are disabled, and Next saves
	 * and finishes the activity instead of moving to step 3. Reopening shows that the address went
	 * back with the save.
	 */
	@Test
	public void editOnlyLocksTheSavedValuesAndClosesAfterSaving() throws Exception {
		login("13800000002", "123456");
		final CourseReleaseActivity a = start(CourseReleaseActivity.class, editIntent(101));
		waitFor(() -> "88".equals(number(a, R.id.fragment_course_release_step2_price_edit)));
		// a three-lesson series whose dates are set, at the course's address
		assertEquals("为系列课程", ((TextView) a.findViewById(R.id.fragment_course_release_step2_is_course_list_txt)).getText().toString());
		assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.frgment_course_release_step2_course_time_list_container)).getChildCount());
		// The lock is checked on the inner EditText that takes the typing.
		assertFalse(a.findViewById(R.id.fragment_course_release_step2_price_edit).findViewById(R.id.number_text).isEnabled());
		assertEquals("北京市朝阳区酒仙桥路4号798艺术区B座", ((TextView) a.findViewById(R.id.fragment_course_release_step2_location_txt)).getText().toString());
		// the address goes back with the other values, and edit-only ends here
		click(a, R.id.fragment_course_release_step2_next_btn);
		// An edit-only save ends the activity, and no further step appears, so isFinishing is the
		// signal to wait for.
		waitFor(() -> a.isFinishing());
		final CourseReleaseActivity again = start(CourseReleaseActivity.class, editIntent(101));
		waitFor(() -> "88".equals(number(again, R.id.fragment_course_release_step2_price_edit)));
		assertEquals("北京市朝阳区酒仙桥路4号798艺术区B座", ((TextView) again.findViewById(R.id.fragment_course_release_step2_location_txt)).getText().toString());
	}

	/**
	 * As the test above, but after the activity is destroyed and rebuilt from its saved state. The
	 * edit-only flag and the loaded course must both survive in that state.
	 */
	@Test
	public void editOnlyRecreatedStillClosesAfterSaving() throws Exception {
		login("13800000002", "123456");
		ActivityController<CourseReleaseActivity> controller = Robolectric.buildActivity(CourseReleaseActivity.class, editIntent(101)).setup();
		waitFor(() -> "88".equals(number(controller.get(), R.id.fragment_course_release_step2_price_edit)));
		// turned, say: the activity is made again from its saved state
		controller.recreate();
		// recreate replaces the instance, so the new one is fetched from the controller; the old
		// reference points at the destroyed activity.
		final CourseReleaseActivity a = controller.get();
		waitFor(() -> "88".equals(number(a, R.id.fragment_course_release_step2_price_edit)));
		click(a, R.id.fragment_course_release_step2_next_btn);
		waitFor(() -> a.isFinishing());
	}

	/**
	 * Rebuilds only the step 2 fragment from the Bundle it saved, without recreating the activity,
	 * and checks that the lock is restored from that state.
	 */
	@Test
	public void editOnlyStep2MadeAgainFromItsStateStaysLocked() throws Exception {
		login("13800000002", "123456");
		final CourseReleaseActivity a = start(CourseReleaseActivity.class, editIntent(101));
		waitFor(() -> "88".equals(number(a, R.id.fragment_course_release_step2_price_edit)));
		// the step is made again from what it saved, as the system does
		FragmentManager fm = a.getSupportFragmentManager();
		FragmentCourseReleaseStep2 again = new FragmentCourseReleaseStep2();
		// The live fragment's saved state is handed to a fresh instance before the replace.
		// Anything step 2 keeps only in fields, and not in that state, would be lost here.
		again.setInitialSavedState(fm.saveFragmentInstanceState(fm.findFragmentById(R.id.activity_course_release_container)));
		// commitNow runs the replace at once, so the new fragment's views exist before the next
		// wait.
		fm.beginTransaction().replace(R.id.activity_course_release_container, again).commitNow();
		waitFor(() -> "88".equals(number(a, R.id.fragment_course_release_step2_price_edit)));
		assertFalse(a.findViewById(R.id.fragment_course_release_step2_price_edit).findViewById(R.id.number_text).isEnabled());
	}

	/**
	 * With isEditEmptyOnly turned off, the price is editable. Leaving for the map and coming back
	 * with no result must not reload the course over the typed value.
	 */
	@Test
	public void step2KeepsEditsAfterTheMapIsLeftWithoutAPick() throws Exception {
		login("13800000002", "123456");
		Intent intent = editIntent(101).putExtra("isEditEmptyOnly", false);
		ActivityController<CourseReleaseActivity> controller = Robolectric.buildActivity(CourseReleaseActivity.class, intent).setup();
		final CourseReleaseActivity a = controller.get();
		waitFor(() -> "88".equals(number(a, R.id.fragment_course_release_step2_price_edit)));
		number(a, R.id.fragment_course_release_step2_price_edit, "99");
		click(a, R.id.fragment_course_release_step2_location_view);
		// The map is only started, never run, so no result comes back. The pause, stop, restart
		// and resume below are what the activity goes through when the map is left.
		assertEquals(MapActivity.class.getName(), nextStarted().getComponent().getClassName());
		// back from the map with no place picked
		controller.pause().stop().restart().resume();
		assertEquals("99", number(a, R.id.fragment_course_release_step2_price_edit));
	}

	/**
	 * A place picked on the map must survive switching teach-way away and back, and a second map
	 * visit left without a pick. Next then saves it, as reopening for edit shows.
	 */
	@Test
	public void step2KeepsThePickedPlace() throws Exception {
		login("13800000002", "123456");
		Intent intent = editIntent(101).putExtra("isEditEmptyOnly", false);
		final CourseReleaseActivity a = start(CourseReleaseActivity.class, intent);
		waitFor(() -> "88".equals(number(a, R.id.fragment_course_release_step2_price_edit)));
		click(a, R.id.fragment_course_release_step2_location_view);
		// Unlike the test above, the map runs and confirms here, so its result reaches step 2.
		MapActivity m = start(MapActivity.class, nextStarted());
		((EditText) m.findViewById(R.id.address_et)).setText("北京市东城区南锣鼓巷8号");
		click(m, R.id.confirm_tv);
		// another teach-way, then the fixed place again
		click(a, R.id.fragment_course_release_step2_location2_txt);
		click(a, R.id.fragment_course_release_step2_location1_txt);
		assertEquals("北京市东城区南锣鼓巷8号", ((TextView) a.findViewById(R.id.fragment_course_release_step2_location_txt)).getText().toString());
		// the map opened again and left without a pick
		click(a, R.id.fragment_course_release_step2_location_view);
		assertEquals(MapActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The wait on the step 3 price marks that step 2's values have gone to the server before
		// the course is reopened.
		click(a, R.id.fragment_course_release_step2_next_btn);
		waitFor(() -> shown(a, R.id.fragment_course_release_step3_price_txt));
		final CourseReleaseActivity edit = start(CourseReleaseActivity.class, editIntent(101));
		waitFor(() -> "88".equals(number(edit, R.id.fragment_course_release_step2_price_edit)));
		assertEquals("北京市东城区南锣鼓巷8号", ((TextView) edit.findViewById(R.id.fragment_course_release_step2_location_txt)).getText().toString());
	}

	/**
	 * Checks step 1's rules. Next with no subject raises a toast. A third pick drops the oldest,
	 * so at most two stay. Coming back from step 2 shows the saved course's subjects first and
	 * selected.
	 */
	@Test
	public void stepsGoBackToTheSavedCourseAndKeepTwoSubjects() throws Exception {
		login("13800000002", "123456");
		final CourseReleaseActivity a = start(CourseReleaseActivity.class, intent(CourseReleaseActivity.class));
		final GridView grid = (GridView) a.findViewById(R.id.fragment_course_release_step1_tags_list);
		waitFor(() -> grid.getAdapter().getCount() == 5);
		click(a, R.id.fragment_course_release_step1_next_btn);
		assertEquals("请选择1-2个分类", ShadowToast.getTextOfLatestToast());
		// a third pick drops the first
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 2, 2);
		// After picks 0, 1 and 2, the first is dropped, so the two later picks are what go on to
		// step 2.
		click(a, R.id.fragment_course_release_step1_next_btn);
		waitFor(() -> shown(a, R.id.fragment_course_release_step2_next_btn));
		// back from step 2: step 1 reloads the course and shows its subjects selected first
		a.onBackPressed();
		// Back recreates the step 1 fragment, so its grid is looked up again instead of reusing
		// the old reference. The wait covers the reload of five subjects with the first one marked
		// isselected.
		waitFor(() -> shown(a, R.id.fragment_course_release_step1_tags_list)
				&& ((GridView) a.findViewById(R.id.fragment_course_release_step1_tags_list)).getAdapter().getCount() == 5
				&& ((JSONObject) ((GridView) a.findViewById(R.id.fragment_course_release_step1_tags_list)).getAdapter().getItem(0)).optInt("isselected") == 1);
		// The adapter items are the server's JSON objects, and their subjectname fields give the
		// order after the reload.
		GridView again = (GridView) a.findViewById(R.id.fragment_course_release_step1_tags_list);
		assertEquals("户外", ((JSONObject) again.getAdapter().getItem(0)).optString("subjectname"));
		assertEquals("手工", ((JSONObject) again.getAdapter().getItem(1)).optString("subjectname"));
		assertEquals("亲子", ((JSONObject) again.getAdapter().getItem(2)).optString("subjectname"));
		assertTrue(shown(a, R.id.fragment_course_release_step1_next_btn));
	}

	/**
	 * Without a currentStep extra the wizard opens course 101 at step 1, where a search is sent
	 * from the keyboard's Done action.
	 */
	@Test
	public void editingStep1SearchesTheTextDoneSends() throws Exception {
		login("13800000002", "123456");
		Intent intent = intent(CourseReleaseActivity.class);
		intent.putExtra("isUpdate", true);
		intent.putExtra("courseid", 101);
		final CourseReleaseActivity a = start(CourseReleaseActivity.class, intent);
		final GridView grid = (GridView) a.findViewById(R.id.fragment_course_release_step1_tags_list);
		waitFor(() -> grid.getAdapter().getCount() == 5);
		// the course's two subjects stay first, then what the search found
		EditText search = (EditText) a.findViewById(R.id.fragment_course_release_step1_search_edit);
		search.setText("音乐");
		// Calling onEditorAction with IME_ACTION_DONE sends the action the soft keyboard would;
		// the search runs from that action.
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		// Three items: the course's two subjects plus the one match.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("音乐", ((JSONObject) grid.getAdapter().getItem(2)).optString("subjectname"));
	}

	/**
	 * With nobody logged in, opening the wizard finishes it, shows a toast and starts
	 * LoginActivity.
	 */
	@Test
	public void anExpiredSessionGoesToLogIn() throws Exception {
		final CourseReleaseActivity a = start(CourseReleaseActivity.class, intent(CourseReleaseActivity.class));
		waitFor(() -> a.isFinishing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * Step 3 is opened directly for course 101 with the server unreachable, so the course request
	 * never completes. The fragment's saved state must still carry the course id and update flag
	 * it got from the activity.
	 */
	@Test
	public void step3SavesItsStateWhileStillLoading() throws Exception {
		// the server cannot be reached, so step 3's course never loads
		TelteTroRequestManager.setServer("http://127.0.0.1:9");
		Intent intent = intent(CourseReleaseActivity.class);
		intent.putExtra("isUpdate", true);
		intent.putExtra("currentStep", 3);
		intent.putExtra("courseid", 101);
		CourseReleaseActivity a = start(CourseReleaseActivity.class, intent);
		settle();
		Bundle state = new Bundle();
		// onSaveInstanceState is called on the fragment directly, into a fresh Bundle, so the test
		// reads exactly what the fragment writes without a recreation.
		a.getSupportFragmentManager().findFragmentById(R.id.activity_course_release_container).onSaveInstanceState(state);
		assertEquals(101, state.getInt("courseid"));
		assertTrue(state.getBoolean("isUpdate"));
	}
}
