/*
 * Drives the profile editor end to end under Robolectric after a fresh login, checking both the
 * screen and what the backend `server` ends up storing. Most tests reach the editor through
 * `openProfile`, which clicks through `MainActivity` the way a user would, while the refusal test
 * builds the editor directly from an intent. Sheets, gallery and crop results, and delete
 * confirmations are answered by hand through shadows, so each step must run in the order the
 * screen asks for them. The `main` field carries the main screen from `openProfile` to the save
 * test's final check.
 */
package sm.xue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltetro.MyApplication;
import com.teltetro.activities.ViewPagerActivity;

import eu.janmuller.android.simplecropimage.CropImage;
import sm.xue.activities.MainActivity;
import sm.xue.activities.UserEditActivity;
import sm.xue.model.LocalUserInfo;
import sm.xue.view.MyIV;

/** Edit the profile (photo, photo wall, videos and fields). */
public class ProfileEditTest extends AppTest {

	private static final String MOBILE = "13800000001";

	/**
	 * Set only by `openProfile`; the save test pauses and resumes it to see whether the mine tab
	 * picks up the edited nickname.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void loggedIn() throws Exception {
		// Cleared before logging in so a session left by an earlier test cannot leak into this
		// one.
		LocalUserInfo.getInstance().clean(MyApplication.getContext());
		login(MOBILE, "123456");
	}

	@Test
	public void theProfileLoadsFromTheServer() throws Exception {
		UserEditActivity edit = openProfile().get();
		assertEquals("小明", text(edit, R.id.name_edittext));
		assertEquals("周末爱出门的程序员", text(edit, R.id.sign_edittext));
		assertEquals("男", text(edit, R.id.sex_edittext));
		// The birthday field shows dates as year-month-day with zero-padded parts.
		assertEquals("1990-05-20", text(edit, R.id.birthday_edittext));
		assertEquals("喜欢户外和手工，周末常带孩子参加活动。", text(edit, R.id.description_edittext));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.top_back_iv).getVisibility());
		// One tile already on the wall besides the add tile.
		assertEquals(1, tiles(edit));
	}

	@Test
	public void fieldsAreSavedAndTheMineTabShowsTheNewNickname() throws Exception {
		UserEditActivity edit = openProfile().get();
		type(edit, R.id.name_edittext, "小明明");
		type(edit, R.id.sign_edittext, "爱爬山");
		type(edit, R.id.description_edittext, "周末去爬山");
		edit.findViewById(R.id.sex_edittext).performClick();
		View sex = popup();
		((RadioButton) sex.findViewById(R.id.sex_female_rb)).setChecked(true);
		sex.findViewById(R.id.sex_confirm_textview).performClick();
		assertEquals("女", text(edit, R.id.sex_edittext));
		edit.findViewById(R.id.birthday_edittext).performClick();
		View date = popup();
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(1992, 6, 5);
		date.findViewById(R.id.confirm_textview).performClick();
		assertEquals("1992-07-05", text(edit, R.id.birthday_edittext));

		edit.findViewById(R.id.save_tv).performClick();
		// Saving finishes the editor, so the test waits on `isFinishing` before reading the result
		// code and the server copy.
		waitFor(() -> edit.isFinishing());
		assertEquals(2, shadowOf(edit).getResultCode());
		JSONObject kept = server.user(MOBILE);
		assertEquals("小明明", kept.getString("nickname"));
		assertEquals("爱爬山", kept.getString("oneabstract"));
		assertEquals("周末去爬山", kept.getString("remark"));
		assertEquals("1992-07-05", kept.getString("birthday"));
		// The female option was chosen, so the stored sex code must have moved off 1.
		assertNotEquals(1, kept.getInt("sex"));
		// Pausing and resuming lets the main screen reload, which is when the mine tab shows the
		// new nickname.
		main.pause().resume();
		assertEquals("小明明", ((TextView) main.get().findViewById(R.id.name_tv)).getText().toString());
	}

	@Test
	public void anEmptyNicknameAndALongSignatureAreRefused() throws Exception {
		UserEditActivity edit = profileLoaded(new Intent(MyApplication.getContext(), UserEditActivity.class)
				.putExtra("type", UserEditActivity.TYPE_USER_EDIT));
		// The signature is thirty ten-character groups plus one more character, 31 in all, one
		// over the 30-character limit in the expected toast.
		type(edit, R.id.sign_edittext, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		edit.findViewById(R.id.save_tv).performClick();
		assertEquals("个性签名不能超过30个字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(edit, R.id.sign_edittext, "爱爬山");
		type(edit, R.id.name_edittext, "");
		edit.findViewById(R.id.save_tv).performClick();
		// The empty-nickname refusal may show up later than the first toast, so the test waits for
		// it instead of asserting at once.
		waitFor(() -> "昵称不能为空".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// A refused save leaves the editor open and the server's nickname and signature unchanged.
		assertFalse(edit.isFinishing());
		assertEquals("小明", server.user(MOBILE).getString("nickname"));
		assertEquals("周末爱出门的程序员", server.user(MOBILE).getString("oneabstract"));
	}

	@Test
	public void aHeadPhotoFromTheGalleryIsCroppedAndUploaded() throws Exception {
		UserEditActivity edit = openProfile().get();
		String before = server.user(MOBILE).getString("photo");
		edit.findViewById(R.id.head_imageview).performClick();
		byte[] image = pickFromGallery(edit);
		// The head photo counts as uploaded only once the server's `photo` value differs from the
		// one read before the click.
		waitFor(() -> !before.equals(server.user(MOBILE).getString("photo")));
		String photo = server.user(MOBILE).getString("photo");
		assertArrayEquals(image, server.storedFile(photo));
		// The local user info picks up the new photo after the upload, possibly later, hence the
		// wait.
		waitFor(() -> photo.equals(LocalUserInfo.getInstance().getUserPhoto()));
	}

	@Test
	public void aWallPhotoIsAddedViewedAndDeleted() throws Exception {
		UserEditActivity edit = openProfile().get();
		edit.findViewById(R.id.add_photo_layout).performClick();
		byte[] image = pickFromGallery(edit);
		waitFor(() -> tiles(edit) == 2);
		JSONArray pics = server.user(MOBILE).getJSONArray("pics");
		assertEquals(2, pics.length());
		// The new picture is the second entry in `pics`, and its `big` file must hold exactly the
		// cropped bytes.
		assertArrayEquals(image, server.storedFile(pics.getJSONObject(1).getString("big")));

		// `tile(edit, 1)` is the second wall tile, so the viewer should report position 2 of 2.
		tile(edit, 1).performClick();
		Intent viewer = shadowOf(edit).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, viewer).setup().get();
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.index_tv)).getText().toString());

		delete(tile(edit, 1));
		waitFor(() -> tiles(edit) == 1);
		assertEquals(1, server.user(MOBILE).getJSONArray("pics").length());
	}

	@Test
	public void aVideoIsAddedKeptInTheSavedStateAndDeleted() throws Exception {
		ActivityController<UserEditActivity> controller = openProfile();
		UserEditActivity edit = controller.get();
		edit.findViewById(R.id.add_photo_layout).performClick();
		popup().findViewById(R.id.btn_video).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals("video/*", picker.intent.getType());
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4");
		// Twelve bytes written to a .mp4 file in the cache directory serve as the picked video;
		// the server copy is compared byte for byte.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		waitFor(() -> tiles(edit) == 2);
		JSONObject kept = server.user(MOBILE).getJSONArray("videos").getJSONObject(0);
		assertArrayEquals(Files.readAllBytes(video.toPath()), server.storedFile(kept.getString("url")));

		// the saved state (with the video) goes through a parcel, as when the system keeps it
		Bundle state = new Bundle();
		// After saving, the state is written to a `Parcel` and read back from position 0.
		// `setDataPosition(0)` is needed because writing leaves the cursor at the end, and the
		// test's class loader is set on the restored bundle before the second editor is built from
		// it.
		controller.saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		restored.setClassLoader(getClass().getClassLoader());
		UserEditActivity again = Robolectric.buildActivity(UserEditActivity.class, edit.getIntent())
				.setup(restored).get();
		// The restored editor may rebuild its wall through posted work, so the main looper is
		// idled before counting tiles.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, tiles(again));

		// The clicks from here on go to the first editor, `edit`, not to the restored one.
		tile(edit, 0).performClick();
		Intent play = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// Clicking a video tile starts a view intent whose URI ends with the stored video `url`.
		assertTrue(play.getData().toString().endsWith(kept.getString("url")));
		delete(tile(edit, 0));
		waitFor(() -> tiles(edit) == 1);
		assertEquals(0, server.user(MOBILE).getJSONArray("videos").length());
	}

	// ---- helpers ----

	/** The profile as the mine tab's profile entry opens it for a logged-in user, loaded. */
	private ActivityController<UserEditActivity> openProfile() throws Exception {
		// Assigning `main` here is what lets the save test resume the same main screen later.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		main.get().findViewById(R.id.mine_tv).performClick();
		settle();
		main.get().findViewById(R.id.personal_layout).performClick();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(UserEditActivity.class.getName(), started.getComponent().getClassName());
		// The default of -1 makes a missing `type` extra fail the check instead of passing by
		// chance.
		assertEquals(UserEditActivity.TYPE_USER_EDIT, started.getIntExtra("type", -1));
		ActivityController<UserEditActivity> c = Robolectric.buildActivity(UserEditActivity.class, started).setup();
		// The editor counts as loaded only when the server nickname is shown and at least one wall
		// tile exists, so tests start from a filled wall.
		waitFor(() -> "小明".equals(text(c.get(), R.id.name_edittext)) && tiles(c.get()) > 0);
		return c;
	}

	private UserEditActivity profileLoaded(Intent intent) throws Exception {
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class, intent).setup().get();
		// Waits only for the nickname; unlike `openProfile`, no wall tile is required.
		waitFor(() -> "小明".equals(text(edit, R.id.name_edittext)));
		return edit;
	}

	/**
	 * "从相册选择" in the open picture sheet: the gallery answers with an image file the test makes,
	 * the crop screen crops it, and the result goes back. Answers the image's bytes.
	 */
	private byte[] pickFromGallery(UserEditActivity edit) throws Exception {
		popup().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// A 120 by 120 RGB image, all black since nothing is drawn, is saved as PNG and handed
		// back as the gallery result.
		ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", file);
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// The crop screen is only created, not started or resumed, and must already have set
		// RESULT_OK, which is passed back to the editor.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		// Returns the bytes at the crop intent's `IMAGE_PATH`, which the callers compare with the
		// file the server stored.
		return Files.readAllBytes(new File(crop.intent.getStringExtra(CropImage.IMAGE_PATH)).toPath());
	}

	/** Deletes the tile through its delete mark and the confirmation. */
	private static void delete(MyIV tile) {
		// Clicks every child whose content description equals the delete label, then confirms with
		// the positive button of the latest dialog.
		for (int i = 0; i < tile.getChildCount(); i++) {
			if ("删除".contentEquals(String.valueOf(tile.getChildAt(i).getContentDescription()))) {
				tile.getChildAt(i).performClick();
			}
		}
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The content of the sheet the screen opened last. */
	private static View popup() {
		// Ten milliseconds of main-looper time let the click's posted work show the sheet before
		// it is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Photo and video tiles on the wall (the add tile left out). */
	private static int tiles(Activity a) {
		// Child 0 of `photos_layout` is the add tile, so an empty wall gives 0; `tile` adds 1 to
		// its index for the same reason.
		return ((ViewGroup) a.findViewById(R.id.photos_layout)).getChildCount() - 1;
	}

	private static MyIV tile(Activity a, int index) {
		return (MyIV) ((LinearLayout) a.findViewById(R.id.photos_layout)).getChildAt(index + 1);
	}

	private static String text(Activity a, int id) {
		// Reads the view's text as a `String`, giving an empty string for an empty field.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
