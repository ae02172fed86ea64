/*
 * Robolectric tests for the older profile screens: editing one's own profile and uploading
 * pictures and a video, submitting identity and degree verification, and viewing a teacher's
 * public page. The static helpers build screens, read texts and horizontal lists, and find dialog
 * fragments by tag. next skips unrelated started Intents until one for the wanted class appears.
 * pickAndCrop answers the image picker and then the crop screen, writing the cropped file the
 * screen expects. After an upload the profile screen finishes and starts a new copy of itself, so
 * the test builds that copy from the next started Intent. VideoStore serves the video path for the
 * gallery pick.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltetro.MyApplication;
import com.teltetro.activities.AddAuthenticationActivity;
import com.teltetro.activities.CommentListActivity;
import com.teltetro.activities.LoginActivity;
import com.teltetro.activities.PVPreviewActivity;
import com.teltetro.activities.ProfileDetailActivity;
import com.teltetro.activities.ProfileDetailEditActivity;
import com.teltetro.activities.ProfileOtherActivity;
import com.teltetro.common.BUser;
import com.teltetro.controls.BHorizontalListView;

/** Own profile, verification and a teacher's page (older screens). */
public class OldTeacherPagesTest extends AppTest {

	/** Stands in for the gallery's video store: one video, at the path given as the uri's last segment. */
	public static class VideoStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Returns one DATA column with one row: the uri's last segment, decoded. The test
			// encodes a whole file path into that segment, so "%2Fcache%2Flesson.mp4" comes back
			// as "/cache/lesson.mp4".
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA });
			c.addRow(new Object[] { Uri.decode(uri.getLastPathSegment()) });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as an mp4 video, whatever it names.
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report no rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the screen up to resumed, so its views are ready for clicks.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Intent intent(Class<?> cls) {
		// An explicit component, so that next can match the Intent by class name.
		return new Intent(MyApplication.getContext(), cls);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next activity started for this class (others started before it are skipped). */
	static Intent next(Class<?> cls) {
		// nextStarted returns null once no started Intent is left, which ends the loop. Intents
		// skipped on the way are consumed and cannot be read again.
		for (Intent i = nextStarted(); i != null; i = nextStarted()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	static View item(Activity a, int listId, int index) {
		// The horizontal list holds its item views in one inner ViewGroup, its first child; index
		// picks among those views.
		return ((ViewGroup) ((BHorizontalListView) a.findViewById(listId)).getChildAt(0)).getChildAt(index);
	}

	static int count(Activity a, int listId) {
		BHorizontalListView list = (BHorizontalListView) a.findViewById(listId);
		// A list with no adapter yet counts as empty.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static View dialogView(FragmentActivity a, String tag) {
		android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		// Null when no fragment has the tag, for example before it is added or after it is
		// dismissed.
		return f == null ? null : f.getView();
	}

	/** Answers the picker the screen opened, then the crop screen with a written image. */
	static void pickAndCrop(Activity a) throws Exception {
		// Order matters: the picker result with a fixed media uri makes the screen start the crop
		// screen. The test writes bytes to the crop's EXTRA_OUTPUT path so the file exists before
		// the crop result is delivered.
		ShadowActivity sa = shadowOf(a);
		ShadowActivity.IntentForResult chooser = sa.getNextStartedActivityForResult();
		sa.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream os = new FileOutputStream(out.getPath());
		// The bytes are not an image; the upload only needs the file to exist.
		os.write("cropped image".getBytes("UTF-8"));
		os.close();
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void ownProfileEditsUploadsAndPreviews() throws Exception {
		login("13800000002", "123456");
		// Only create() runs here, so the click below comes before the profile has loaded.
		ActivityController<ProfileDetailActivity> opening = Robolectric.buildActivity(ProfileDetailActivity.class, intent(ProfileDetailActivity.class)).create();
		// the name edit tapped before the profile has loaded opens nothing
		opening.get().findViewById(R.id.activity_profile_detail_title_edit_btn).performClick();
		assertNull(shadowOf(opening.get()).getNextStartedActivityForResult());
		// Finishes the lifecycle; the profile then loads from the test server.
		final ProfileDetailActivity a = opening.start().postCreate(null).resume().visible().get();
		waitFor(() -> "王老师".equals(text(a, R.id.activity_profile_detail_name_txt)));
		assertEquals("十年陶艺教学经验", text(a, R.id.activity_profile_detail_title_txt));
		assertEquals("13800000002", text(a, R.id.activity_profile_detail_tel_txt));
		assertEquals("已验证", text(a, R.id.activity_profile_detail_card_txt));
		assertEquals("未验证", text(a, R.id.activity_profile_detail_edu_txt));
		int list = R.id.activity_profile_other_picture_listview;
		// two upload places, the video, the picture, the end place
		assertEquals(5, count(a, list));
		// Index 2 is the first media item after the two upload places, so the preview opens at
		// index 0 of the two media.
		item(a, list, 2).performClick();
		Intent preview = next(PVPreviewActivity.class);
		assertEquals(2, new JSONArray(preview.getStringExtra("pvList")).length());
		assertEquals(0, preview.getIntExtra("index", -1));

		// edit nickname, title and description
		a.findViewById(R.id.activity_profile_detail_title_edit_btn).performClick();
		// The edit screen is opened for a result. The test builds it from that Intent and later
		// feeds its result back by hand.
		ShadowActivity.IntentForResult editing = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("王老师", editing.intent.getStringExtra("nickname"));
		final ProfileDetailEditActivity e = start(ProfileDetailEditActivity.class, editing.intent);
		((EditText) e.findViewById(R.id.activity_profile_detail_edit_name_txt)).setText("王陶陶");
		((EditText) e.findViewById(R.id.activity_profile_detail_edit_title_edit)).setText("陶艺工作室主理人");
		// The list of sent urls is taken before the save and read after it, to check that the save
		// reached the user center servlet.
		java.util.List<String> urls = urlsSent();
		e.findViewById(R.id.activity_profile_detail_edit_save_btn).performClick();
		waitFor(() -> e.isFinishing());
		assertTrue(urls.toString(), urls.contains("https://www.media.example/IUserCenterServlet"));
		// Handing back the edit screen's result code and Intent updates the name and title on the
		// first screen without a reload.
		shadowOf(a).receiveResult(editing.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("王陶陶", text(a, R.id.activity_profile_detail_name_txt));
		assertEquals("陶艺工作室主理人", text(a, R.id.activity_profile_detail_title_txt));

		// a picture: the first place opens the upload choice, then picker, crop, upload, reload
		item(a, list, 0).performClick();
		// Lets the upload-choice dialog fragment be added before its view is looked up.
		settle();
		dialogView(a, "UploadCenterFileFragment").findViewById(R.id.fragment_center_uploadImgBtn).performClick();
		pickAndCrop(a);
		// The finished upload closes the screen; the copy started in its place lists one more
		// item, 6 instead of 5.
		waitFor(() -> a.isFinishing());
		final ProfileDetailActivity b = start(ProfileDetailActivity.class, next(ProfileDetailActivity.class));
		waitFor(() -> "王陶陶".equals(text(b, R.id.activity_profile_detail_name_txt)));
		assertEquals(6, count(b, list));

		// a video: picked from the gallery's store and uploaded as it is
		File video = new File(b.getCacheDir(), "lesson.mp4");
		FileOutputStream os = new FileOutputStream(video);
		// 2048 zero bytes: only a real file at that path is needed.
		os.write(new byte[2048]);
		os.close();
		// Registers VideoStore under the authority that the picked uri below uses.
		Robolectric.setupContentProvider(VideoStore.class, "profile.videos");
		item(b, list, 0).performClick();
		settle();
		dialogView(b, "UploadCenterFileFragment").findViewById(R.id.fragment_center_uploadVedioBtn).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(b).getNextStartedActivityForResult();
		// 964 is the request code the screen uses when it asks for a video.
		assertEquals(964, chooser.requestCode);
		shadowOf(b).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://profile.videos/" + Uri.encode(video.getPath()))));
		waitFor(() -> b.isFinishing());
		final ProfileDetailActivity c = start(ProfileDetailActivity.class, next(ProfileDetailActivity.class));
		// One more than the 6 after the picture upload.
		waitFor(() -> count(c, list) == 7);
		// videos come first, so the new one is the third item and shows the play mark
		assertEquals(View.VISIBLE, item(c, list, 3).findViewById(R.id.play).getVisibility());

		// turned while the upload choice shows: the screen comes back without it
		ActivityController<ProfileDetailActivity> d = Robolectric.buildActivity(ProfileDetailActivity.class, c.getIntent()).setup();
		waitFor(() -> count(d.get(), list) == 7);
		item(d.get(), list, 0).performClick();
		settle();
		assertNotNull(dialogView(d.get(), "UploadCenterFileFragment"));
		// recreate() rebuilds the activity as a configuration change would; the upload choice must
		// not be restored with it.
		d.recreate();
		settle();
		assertNull(dialogView(d.get(), "UploadCenterFileFragment"));
	}

	@Test
	public void verificationPhotosAreUploadedSubmittedAndShownBack() throws Exception {
		// This account starts with nothing verified.
		login("13800000004", "123456");
		final AddAuthenticationActivity a = start(AddAuthenticationActivity.class, intent(AddAuthenticationActivity.class));
		final Spinner spinner = (Spinner) a.findViewById(R.id.auth_spinner);
		// The spinner offers four verification kinds; the test also waits for the ID card layout
		// to be inflated.
		waitFor(() -> spinner.getAdapter().getCount() == 4 && a.findViewById(R.id.auth_photo_left_layout) != null);
		final Button submit = (Button) a.findViewById(R.id.auth_relation_button);
		assertEquals("去认证", submit.getText().toString());
		// Submitting without both ID card photos is refused with a toast.
		submit.performClick();
		assertEquals("请上传身份证正反面照片", ShadowToast.getTextOfLatestToast());

		// both sides of the ID card
		a.findViewById(R.id.auth_photo_left_layout).performClick();
		pickAndCrop(a);
		// The prompt text on each side empties once that photo has been uploaded.
		waitFor(() -> text(a, R.id.auth_photo_left_textview).isEmpty());
		a.findViewById(R.id.auth_photo_right_layout).performClick();
		pickAndCrop(a);
		waitFor(() -> text(a, R.id.auth_photo_right_textview).isEmpty());
		submit.performClick();
		// After submitting, the button shows the checking state and is disabled.
		waitFor(() -> "认证中".equals(submit.getText().toString()));
		assertFalse(submit.isEnabled());
		// the ID card cannot be changed while it is checked
		a.findViewById(R.id.auth_photo_left_layout).performClick();
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		// the degree: the photo first, the name typed afterwards
		spinner.setSelection(1);
		// Selecting the second kind swaps in the degree layout and enables the button again for
		// that kind.
		waitFor(() -> a.findViewById(R.id.add_photo_layout) != null && submit.isEnabled());
		a.findViewById(R.id.add_photo_layout).performClick();
		pickAndCrop(a);
		waitFor(() -> text(a, R.id.add_photo_info_textview).isEmpty());
		((EditText) a.findViewById(R.id.degree_input_edittext)).setText("北京大学 本科");
		submit.performClick();
		waitFor(() -> "认证中".equals(submit.getText().toString()));

		// a new visit shows both as being checked, with the degree's name
		final AddAuthenticationActivity b = start(AddAuthenticationActivity.class, intent(AddAuthenticationActivity.class));
		final Spinner types = (Spinner) b.findViewById(R.id.auth_spinner);
		waitFor(() -> types.getAdapter().getCount() == 4 && b.findViewById(R.id.auth_photo_left_layout) != null);
		// The first spinner row shows the ID card as pending review.
		View row = types.getAdapter().getView(0, null, types);
		assertEquals("审核中", ((TextView) row.findViewById(R.id.state_textview)).getText().toString());
		types.setSelection(1);
		waitFor(() -> b.findViewById(R.id.auth_degree_info_textview) != null);
		assertEquals("认证项目：北京大学 本科", text(b, R.id.auth_degree_info_textview));
		b.findViewById(R.id.common_title_left_img).performClick();
		// The title's back image closes the screen.
		assertTrue(b.isFinishing());
	}

	@Test
	public void aTeachersPage() throws Exception {
		login("13800000001", "123456");
		// Sets the logged-in user's id to "1", so that it differs from the page's user 2.
		BUser.getUser().setField("userid", "1");
		Intent intent = intent(ProfileOtherActivity.class);
		intent.putExtra("userid", 2);
		final ProfileOtherActivity a = start(ProfileOtherActivity.class, intent);
		waitFor(() -> "王老师".equals(text(a, R.id.activity_profile_other_name_txt)));
		assertEquals("3", text(a, R.id.activity_profile_other_teaching_count_txt));

		// one chip a lesson (after a spacer); the first is chosen and lists its course
		int times = R.id.activity_profile_other_time_listview;
		// A spacer plus six lesson chips; item 6 is the last chip.
		assertEquals(7, count(a, times));
		final ListView courses = (ListView) a.findViewById(R.id.activity_profile_other_course_list);
		waitFor(() -> courses.getVisibility() == View.VISIBLE);
		// The course list adapter holds JSONObject items; the first chip is selected on load.
		assertEquals("胡同美食探店", ((JSONObject) courses.getAdapter().getItem(0)).optString("coursetitle"));
		// Clicking the last chip reloads the course list for that lesson.
		item(a, times, 6).performClick();
		waitFor(() -> "周末亲子陶艺体验".equals(((JSONObject) courses.getAdapter().getItem(0)).optString("coursetitle")));

		// the photos: the end spacer opens nothing, the first item is the first preview
		int pv = R.id.activity_profile_other_picture_listview;
		// Item 3 is the end spacer and starts nothing; item 1 is the first photo and opens the
		// preview at index 0.
		item(a, pv, 3).performClick();
		assertNull(nextStarted());
		item(a, pv, 1).performClick();
		Intent preview = next(PVPreviewActivity.class);
		assertEquals(0, preview.getIntExtra("index", -1));
		JSONArray shown = new JSONArray(preview.getStringExtra("pvList"));
		assertEquals(2, shown.length());
		// The second preview entry must hold a value, not JSON null.
		assertFalse(shown.isNull(1));

		// follow
		final ImageButton follow = (ImageButton) a.findViewById(R.id.activity_profile_other_following_btn);
		follow.performClick();
		// Following swaps the button's image to the cancel-follow selector; the drawable's shadow
		// reports which resource it came from.
		waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.cancelfollow_text_selector);

		// comments
		a.findViewById(R.id.activity_profile_other_recommend_count_txt).performClick();
		// The comment list opens for the page's teacher, 2.
		assertEquals(2, next(CommentListActivity.class).getIntExtra("teacherId", 0));

		// a private message
		a.findViewById(R.id.activity_profile_other_send_message_btn).performClick();
		settle();
		// The message dialog is a fragment found by its tag once shown.
		View dialog = dialogView(a, "MessageDetailFragment");
		assertEquals("发送", ((Button) dialog.findViewById(R.id.reply_button)).getText().toString());
		// nothing loads here, so no spinner covers the input
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof android.app.ProgressDialog && d.isShowing());
		}
		((EditText) dialog.findViewById(R.id.input_edittext)).setText("周六的课还有名额吗？");
		dialog.findViewById(R.id.reply_button).performClick();
		// A successful send dismisses the dialog and shows a toast.
		waitFor(() -> dialogView(a, "MessageDetailFragment") == null);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// logged out, following asks to log in
		BUser.update(null);
		follow.performClick();
		next(LoginActivity.class);
	}
}
