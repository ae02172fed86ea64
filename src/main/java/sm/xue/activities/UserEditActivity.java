/*
 * Shows and edits the user's profile: avatar, nickname, signature, sex, birthday, description, and
 * a horizontal strip of uploaded videos and pictures. On creation it either restores the last
 * profile result from saved state or fetches it, and onRefresh copies that result into the views.
 * Adding an avatar or picture runs through a chain of activity results: camera or gallery copy
 * into mFileTemp, then the crop screen, then a multipart upload whose success refetches the
 * profile; videos skip cropping. The static Common.typeWindow records whether the avatar or the
 * strip started the flow and steers request codes and upload handling. Saving posts the edited
 * fields, reloads user-center data, stores it locally, logs in to chat and finishes.
 */
package sm.xue.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.MyApplication;
import com.teltetro.activities.ViewPagerActivity;
import com.teltetro.activities.fragments.DateFragment;
import com.teltetro.bean.ImageInfoBean;
import com.teltetro.common.Common;
import com.teltetro.common.InternalStorageContentProvider;
import com.teltetro.controls.graphy.CircleImageView;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroMultipartRequest;
import com.teltetro.volley.TelteTroRequestManager;
import com.umeng.analytics.MobclickAgent;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;
import sm.xue.callback.EMLoginCallBack;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.ToUserCenterModel;
import sm.xue.model.UploadImageModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.ToUserCenterResult;
import sm.xue.result.UserRemarkResult;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.view.DatePopupWindow;
import sm.xue.view.MyIV;
import sm.xue.view.SelectPicPopupWindow;
import sm.xue.view.SexPopupWindow;

public class UserEditActivity extends BaseActivity implements View.OnClickListener,
		DateFragment.DateChangedListener {

	private CircleImageView headIV;
	private EditText nameET, signET, desET;
	private EditText sexET;
	private TextView dateTV;
	HorizontalScrollView photoScrollView;
	private LinearLayout photosLayout;
	private FrameLayout addPhotoLayout;
	private Handler handler;
	SelectPicPopupWindow menuWindow;
	DatePopupWindow dateWindow;
	SexPopupWindow sexWindow;
	/**
	 * Single scratch file shared by capture, gallery copy, crop and upload; each new pick
	 * overwrites it, so only one image flow can be in progress at a time.
	 */
	private File mFileTemp;
	Calendar calendar;
	String birthday = "";

	private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * Codes 1 to 3 serve the avatar flow and 5 to 7 the photo-strip flow; code 4 is the video
	 * pick, which has no crop step.
	 */
	private static final int REQUEST_CODE_GALLERY = 1;
	private static final int REQUEST_CODE_TAKE_PICTURE = 2;
	private static final int REQUEST_CODE_CROP_IMAGE = 3;
	private static final int REQUEST_CODE_VIDEO = 4;
	private static final int REQUEST_CODE_PHOTO_TAKE_PICTURE = 5;
	private static final int REQUEST_CODE_PHTOT_CROP_IMAGE = 6;
	private static final int REQUEST_CODE_PHOTO_GALLERY = 7;

	/**
	 * Read from the "type" extra; within this class its only effect is whether the back button is
	 * visible.
	 */
	public static final int TYPE_REGIST = 0;
	public static final int TYPE_USER_EDIT = 1;
	private int type = TYPE_REGIST;

	private ProgressDialog pglog;
	UserRemarkResult result;
	/**
	 * Full picture URLs in strip order, handed whole to the pager viewer; cleared and refilled on
	 * each strip rebuild so it stays aligned with tile indices.
	 */
	private ArrayList<String> urllist;

	/**
	 * Stored in Common.typeWindow when a popup opens and read back by later callbacks, including
	 * the upload response.
	 */
	private final int TYPE_WINDOW_HEAD = 0x01;
	private final int TYPE_WINDOW_PHOTO = 0x02;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit);
		// Uses external storage when mounted, otherwise the app's private files directory;
		// takePicture repeats the same mounted check when choosing the camera output.
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		calendar = Calendar.getInstance();
		// Must be read before initView, because findViewById uses it to set back-button
		// visibility.
		type = getIntent().getIntExtra("type", TYPE_REGIST);
		// Converts a dip gap to pixels; with 0 dip this is 0, so the tile-width formula reduces to
		// a quarter of the scroll view width.
		photoMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, getResources()
						.getDisplayMetrics());
		photoParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pglog = new ProgressDialog(this);
		urllist = new ArrayList<String>();
		initView();
		// Restoring the saved result avoids a network fetch after recreation; photoWidth is
		// restored too so tiles keep their earlier measured size.
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable("remarkResult") != null) {
			result = (UserRemarkResult) savedInstanceState
					.getSerializable("remarkResult");
			photoWidth = savedInstanceState.getInt("photoWidth");
			L.e(getClass().getName() + "------> : onRefresh 0");
			this.onRefresh();
		} else {
			L.e(getClass().getName() + "------> : onRefresh 1");
			// The dialog is dismissed by toUserRemarkListener or errorListener when the fetch
			// completes.
			Utils.showProgressDialog(pglog);
			iUserCenterV2ServletRequest.toUserRemark(toUserRemarkListener,
					errorListener);
		}
	}

	/**
	 * Falls back to a date 20 years before today when the server has none. Calendar months start
	 * at 0, so month index 2 becomes "03"; a day of 7 becomes "07", giving a yyyy-MM-dd string.
	 */
	private void initBirthday() {
		if (TextUtils.isEmpty(result.userBirthday)) {
			StringBuffer sb = new StringBuffer();
			sb.append(calendar.get(Calendar.YEAR) - 20);
			sb.append("-");
			sb.append(calendar.get(Calendar.MONTH) + 1 < 10 ? "0"
					+ (calendar.get(Calendar.MONTH) + 1) : (calendar
					.get(Calendar.MONTH) + 1));
			sb.append("-");
			sb.append(calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
					+ calendar.get(Calendar.DAY_OF_MONTH) : calendar
					.get(Calendar.DAY_OF_MONTH));
			birthday = sb.toString();
		} else {
			birthday = result.userBirthday;
		}
	}

	private void initView() {
		findViewById();
	}

	public void onRefresh() {
		initBirthday();
		setupUserInfo();
	}

	private void setupUserInfo() {
		setupHeadIV();
		nameET.setText(result.userNickname);
		signET.setText(result.userOneabstract);
		// A userSex of 1 shows 男 and any other value 女; getSex maps the text back to "1" or "0".
		sexET.setText(result.userSex == 1 ? "男" : "女");
		dateTV.setText(birthday);
		setupPhotosLayout();
		desET.setText(result.userRemark);
	}

	private void setupHeadIV() {
		// The stored photo value is a relative path, so the image host prefix is prepended before
		// loading.
		ImageLoader.getInstance().displayImage(
				"http://img.media.example/" + result.userPhoto, headIV,
				AnimateFirstDisplayListener.getHeadOptions(),
				AnimateFirstDisplayListener.getListener());
	}

	private int photoMargin;
	private int photoWidth = 0;
	private LinearLayout.LayoutParams photoParams;

	private void setupPhotosLayout() {
		// Posted so it runs after layout, when getWidth returns the measured width; called earlier
		// it could read 0.
		photoScrollView.post(new Runnable() {
			@Override
			public void run() {
				// Computed once and then reused. Example: a 1080 px scroll view with a 10 px
				// margin gives (1080 - 30) / 4 = 262 px square tiles.
				if (photoWidth == 0)
					photoWidth = (photoScrollView.getWidth() - photoMargin * 3) / 4;
				photoParams.width = photoWidth;
				photoParams.height = photoWidth;
				photoParams.setMargins(photoMargin, 0, 0, 0);
				// Full rebuild: old tiles and URLs are dropped so repeated refreshes do not
				// duplicate entries.
				photosLayout.removeAllViews();
				urllist.clear();
				addPhotoLayout.setLayoutParams(new LinearLayout.LayoutParams(
						photoWidth, photoWidth));
				// Order in the strip is the add tile, then every video, then every picture.
				photosLayout.addView(addPhotoLayout);
				// i runs from 1 to the video count; i - 1 is the element index, also stored on the
				// tile so the click handler finds its video.
				for (int i = 1; i < result.videolist.size() + 1; i++) {
					final MyIV iv = new MyIV(UserEditActivity.this);
					iv.setLayoutParams(photoParams);
					iv.setType(2);
					iv.setIV(result.videolist.get(i - 1).videopicurl);
					iv.setDelListener(new DelListener(
							result.videolist.get(i - 1).videoid));
					iv.setIndex(i - 1);
					photosLayout.addView(iv);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(TelteTroRequestManager.rewrite("http://img.media.example/"
									+ result.videolist.get(iv.getIndex()).videovidurl)),
									"video/*");
							startActivity(intent);
						}
					});
				}
				// Picture tiles start after the add tile and videos; index counts within piclist
				// and is the position the pager opens at.
				int startLength = result.videolist.size() + 1;
				for (int i = startLength, index = 0; i < result.piclist.size()
						+ startLength; i++, index++) {
					final MyIV iv = new MyIV(UserEditActivity.this);
					iv.setLayoutParams(photoParams);
					iv.setIV(result.piclist.get(index).picbigurl);
					iv.setDelListener(new DelListener(
							result.piclist.get(index).picid));
					iv.setIndex(index);
					urllist.add("http://img.media.example/"
							+ result.piclist.get(index).picbigurl);
					photosLayout.addView(iv);
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserEditActivity.this,
									ViewPagerActivity.class);
							Bundle b = new Bundle();
							b.putInt("index", iv.getIndex());
							// The pager receives the full picture list plus the tapped index.
							b.putStringArrayList("imgs", urllist);
							intent.putExtra("bundle", b);
							startActivity(intent);
						}
					});
				}
				// Returns the rebuilt strip to its start.
				photoScrollView.scrollTo(0, 0);
			}
		});
	}

	private void findViewById() {
		headIV = (CircleImageView) this.findViewById(R.id.head_imageview);
		nameET = (EditText) this.findViewById(R.id.name_edittext);
		signET = (EditText) this.findViewById(R.id.sign_edittext);
		desET = (EditText) this.findViewById(R.id.description_edittext);
		sexET = (EditText) this.findViewById(R.id.sex_edittext);
		dateTV = (TextView) this.findViewById(R.id.birthday_edittext);
		photoScrollView = (HorizontalScrollView) this
				.findViewById(R.id.photo_scroll_layout);
		photosLayout = (LinearLayout) this.findViewById(R.id.photos_layout);
		addPhotoLayout = (FrameLayout) this.findViewById(R.id.add_photo_layout);
		addPhotoLayout.setOnClickListener(this);
		dateTV.setOnClickListener(this);
		headIV.setOnClickListener(this);
		sexET.setOnClickListener(this);
		((TextView) this.findViewById(R.id.top_title_tv))
				.setText(R.string.personal_setup);
		// Hidden with INVISIBLE, so in registration mode the button keeps its layout space.
		findViewById(R.id.top_back_iv).setVisibility(
				type == TYPE_USER_EDIT ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.skip_textview:
			finish();
			break;
		case R.id.head_imageview:
			// Set before the popup opens so the later pick, crop and upload steps know this is the
			// avatar flow.
			Common.typeWindow = TYPE_WINDOW_HEAD;
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation(this.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.save_tv:
			// Nothing is sent unless the signature passes check; the dialog stays up until the
			// user-center step ends.
			if (check()) {
				Utils.showProgressDialog(pglog);
				IUserCenterServlet iUserCenterV2ServletRequest = new IUserCenterServlet();
				iUserCenterV2ServletRequest.sendSetUserRemark(getName(),
						getSign(), getSex(), getBirthday(), getRemark(),
						setUserRemarkListener, errorListener);
			}
			break;
		case R.id.add_photo_layout:
			Common.typeWindow = TYPE_WINDOW_PHOTO;
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.setType(2);
			menuWindow.showAtLocation(this.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.sex_edittext:
			sexWindow = new SexPopupWindow(this, itemsOnClick, result.userSex);
			sexWindow.showAtLocation(this.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.birthday_edittext:
			dateWindow = new DatePopupWindow(this, itemsOnClick, birthday);
			dateWindow.showAtLocation(this.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.top_back_iv:
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * One listener serves the picture, sex and date popups; each case dismisses only the popup
	 * that produced it.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				menuWindow.dismiss();
				takePicture();
				break;
			case R.id.btn_video:
				menuWindow.dismiss();
				Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
				intent1.setType("video/*");
				intent1.putExtra("return-data", true);
				startActivityForResult(intent1, REQUEST_CODE_VIDEO);
				break;
			case R.id.btn_pick_photo:
				menuWindow.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Choosing the request code here routes the result to the strip crop (code 6) or
				// the avatar crop (code 3).
				if (Common.typeWindow == TYPE_WINDOW_PHOTO)
					startActivityForResult(intent, REQUEST_CODE_PHOTO_GALLERY);
				else
					startActivityForResult(intent, REQUEST_CODE_GALLERY);
				break;
			case R.id.confirm_textview:
				// Builds yyyy-MM-dd, padding month and day below 10 with a leading zero, and
				// updates both the field used by the next popup and the display.
				StringBuffer sb = new StringBuffer();
				sb.append(dateWindow.getYear());
				sb.append("-");
				if (dateWindow.getMonth() < 10)
					sb.append("0");
				sb.append(dateWindow.getMonth());
				sb.append("-");
				if (dateWindow.getDay() < 10)
					sb.append("0");
				sb.append(dateWindow.getDay());
				birthday = sb.toString();
				dateTV.setText(birthday);
				dateWindow.dismiss();
				break;
			case R.id.sex_confirm_textview:
				// Only the display changes; result.userSex keeps the loaded value, which is what
				// the sex popup opens with next time.
				sexET.setText(sexWindow.getSex() == 1 ? "男" : "女");
				sexWindow.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The camera writes to a file Uri of mFileTemp when storage is mounted, otherwise to the
	 * internal provider's Uri; the crop step then reads mFileTemp.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mImageCaptureUri = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mImageCaptureUri = Uri.fromFile(mFileTemp);
		} else
			mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		intent.putExtra("return-data", true);
		if (Common.typeWindow == TYPE_WINDOW_PHOTO)
			startActivityForResult(intent, REQUEST_CODE_PHOTO_TAKE_PICTURE);
		else
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
	}

	/**
	 * Each branch needs RESULT_OK; a canceled or failed pick matches nothing and does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// The camera has already written mFileTemp, so cropping can start directly.
		if ((requestCode == REQUEST_CODE_TAKE_PICTURE)
				&& resultCode == RESULT_OK) {
			startCropImage(requestCode);
		} else if ((requestCode == REQUEST_CODE_PHOTO_TAKE_PICTURE)
				&& resultCode == RESULT_OK) {
			startCropImage(requestCode);
		} else if ((requestCode == REQUEST_CODE_GALLERY)
				&& resultCode == RESULT_OK) {
			// Gallery content may not be a file, so it is copied into mFileTemp to give the crop
			// screen a path; any exception stops the flow before cropping.
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				inputStream = getContentResolver().openInputStream(
						imageReturnedIntent.getData());
				fileOutputStream = new FileOutputStream(
						mFileTemp);
				copyStream(inputStream, fileOutputStream);
				// Closed explicitly so the copy is complete before cropping; the finally block's
				// second close is harmless.
				fileOutputStream.close();
				inputStream.close();

				startCropImage(requestCode);

			} catch (Exception e) {

			} finally {
				closeQuietly(fileOutputStream);
				closeQuietly(inputStream);
			}
		} else if ((requestCode == REQUEST_CODE_PHOTO_GALLERY)
				&& resultCode == RESULT_OK) {
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				inputStream = getContentResolver().openInputStream(
						imageReturnedIntent.getData());
				fileOutputStream = new FileOutputStream(
						mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();

				startCropImage(requestCode);

			} catch (Exception e) {

			} finally {
				closeQuietly(fileOutputStream);
				closeQuietly(inputStream);
			}
		} else if ((requestCode == REQUEST_CODE_CROP_IMAGE)
				&& resultCode == RESULT_OK) {
			// The path is only tested for null; the upload sends mFileTemp, which was passed to
			// the crop screen as its image path.
			String path = imageReturnedIntent.getStringExtra("image-path");
			if (path != null) {
				sendRequestUpdloadImage(mFileTemp, requestCode);
			}
		} else if ((requestCode == REQUEST_CODE_PHTOT_CROP_IMAGE)
				&& resultCode == RESULT_OK) {
			String path = imageReturnedIntent.getStringExtra("image-path");
			if (path != null) {
				sendRequestUpdloadImage(mFileTemp, requestCode);
			}
		} else if ((requestCode == REQUEST_CODE_VIDEO) && resultCode == RESULT_OK) {
			// Resolves the picked video Uri to a filesystem path through the media DATA column.
			Uri uri = imageReturnedIntent.getData();
			Cursor cursor = null;
			String filePath = null;
			try {
				String []proj={MediaStore.Images.Media.DATA};
				cursor=getContentResolver().query(uri,proj, null, null, null);
				cursor.moveToFirst();
				int column_index =  cursor.getColumnIndex(proj[0]);
				// A null or empty DATA value leaves filePath null, so the Uri's own path is used
				// below.
				if(cursor.getString(column_index)==null||"".equals(cursor.getString(column_index))){
					
				}else {
					filePath=cursor.getString(column_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			if(uri!=null){
				File file ;
				// The DATA column path from the query is used; when the picker gives no DATA
				// column (a file Uri), the Uri's own path is used.
				if (filePath != null) {
					file = new File(filePath);
				}else {
					file  = new File(uri.getPath());
				}
				L.e(TAG+"----->count : "+(file==null)+" | "+uri+" | "+filePath);
				sendRequestUpdloadVideo(file);
			}else {
				Utils.showToast("上传失败");
			}
		}
	}

	/**
	 * Posts the file as the "file" part with a servicestr JSON of {"type":"teacher"} in the query;
	 * the response goes to uploadListener, shared with image uploads.
	 */
	private synchronized void sendRequestUpdloadVideo(File file) {
		try {
			Utils.showProgressDialog(pglog, "正在上传视频或图片,由于文件较大,请耐心等待. 图片和视频尽量在50MB以内.");
			RequestQueue queue = TelteTroRequestManager.getInstance()
					.getRequestQueue();
			// 上传文件
			HashMap<String, File> filePart = new HashMap<String, File>();
			filePart.put("file", file);
			// 创建发送的json
			JSONObject json = new JSONObject();
			json.put("type", "teacher");

			String url = "http://203.0.113.10:7521/UploadVideoServlet?method=uploadVideo&servicestr="
					+ json.toString();
			TelteTroMultipartRequest uploadRequest = new TelteTroMultipartRequest(
					url, uploadListener, uploadErrorListener, filePart, null);
			queue.add(uploadRequest);
			L.e("url-----> : " + url);
		} catch (Exception e) {

		}
	}

	/**
	 * Requests a square 1:1 crop; is_auto_size is true only for a strip camera shot, not a strip
	 * gallery pick. Strip codes 5 and 7 lead to result code 6, anything else to 3.
	 */
	private void startCropImage(int requestCode) {
		boolean count = (requestCode == REQUEST_CODE_PHOTO_TAKE_PICTURE);
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);

		intent.putExtra(CropImage.ASPECT_X, 1);
		intent.putExtra(CropImage.ASPECT_Y, 1);
		intent.putExtra("is_auto_size", count);
		if (requestCode == REQUEST_CODE_PHOTO_TAKE_PICTURE)
			startActivityForResult(intent, REQUEST_CODE_PHTOT_CROP_IMAGE);
		else if (requestCode == REQUEST_CODE_PHOTO_GALLERY)
			startActivityForResult(intent, REQUEST_CODE_PHTOT_CROP_IMAGE);
		else
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * imgType is "teacherPicVideo" after a strip crop (code 6) and "head" otherwise; method and
	 * servicestr travel in the URL query.
	 */
	private synchronized void sendRequestUpdloadImage(File file,
			int requestCode) {
		try {
			Utils.showProgressDialog(pglog);
			RequestQueue queue = TelteTroRequestManager.getInstance()
					.getRequestQueue();
			// 图片文件数组
			HashMap<String, File> filePart = new HashMap<String, File>();
			filePart.put("file", file);
			// 创建发送的json
			JSONObject json = new JSONObject();
			if (requestCode == REQUEST_CODE_PHTOT_CROP_IMAGE)
				json.put("imgType", "teacherPicVideo");
			else {
				json.put("imgType", "head");
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "uploadPic");
			params.put("servicestr", json.toString());
			String url = "http://203.0.113.10:7521/UploadVideoServlet?method=uploadPic&servicestr="
					+ json.toString();
			TelteTroMultipartRequest uploadRequest = new TelteTroMultipartRequest(
					url, uploadListener, uploadErrorListener, filePart, null);
			queue.add(uploadRequest);
			L.e("url----->" + url + params + filePart);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a success code, the avatar flow stores the returned picture path locally; in both flows
	 * the profile is refetched and the dialog stays open until that fetch ends.
	 */
	Response.Listener<String> uploadListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			L.e("uploadListener 1 : " + Common.typeWindow + " | " + response);
			try {
				JSONObject json = new JSONObject(response);
				L.e("uploadListener 2 : " + json);
				if ("success".equals(json.optString("code"))) {
					UploadImageModel model = new UploadImageModel(json);
					ImageInfoBean info = model.getInfo();
					if (Common.typeWindow == TYPE_WINDOW_HEAD) {
						LocalUserInfo.getInstance().setUserPhoto(info.picPath);
					} else if (Common.typeWindow == TYPE_WINDOW_PHOTO) {

					}
					L.e(getClass().getName() + "------> : onRefresh 3");
					Utils.showToast(json.optString("description"));
					iUserCenterV2ServletRequest.toUserRemark(
							toUserRemarkListener, errorListener);
				} else {
					// Failure paths dismiss the dialog here because no refetch follows.
					Utils.showToast("上传失败");
					Utils.dissmissProgressDialog(pglog);
				}
			} catch (JSONException e) {
				Utils.dissmissProgressDialog(pglog);
			}
		}
	};

	/**
	 * Network failure of either upload: shows the network-error toast and closes the dialog.
	 */
	Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.showToaseNetError();
			Utils.dissmissProgressDialog(pglog);
		}
	};

	/**
	 * Only the signature is validated, through BUtilities.isSign; a failure shows a toast and
	 * blocks saving.
	 */
	private boolean check() {
		boolean result = true;
		if (!BUtilities.isSign(getSign())) {
			result = false;
			Utils.showToast(getString(R.string.wrong_sign));
		}
		return result;
	}

	private String getName() {
		return nameET.getText().toString();
	}

	private String getSign() {
		return signET.getText().toString();
	}

	private String getSex() {
		return sexET.getText().toString().equals("男") ? "1" : "0";
	}

	/**
	 * Holds either the initBirthday value or the last popup choice, already in yyyy-MM-dd form.
	 */
	private String getBirthday() {
		return dateTV.getText().toString();
	}

	private String getRemark() {
		return desET.getText().toString();
	}

	@Override
	public void onDateChanged(int year, int month, int day) {
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; it closes neither stream, so the caller
	 * owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Null is ignored and close errors are swallowed, so it can run in finally after an explicit
	 * close.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Returns null for null bytes; options are used only when given.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Reads the whole stream into memory and closes the caller's input stream before returning.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * End point of every refetch: initial load, upload success and delete success. It replaces
	 * result, redraws all fields and the strip, and dismisses the dialog in both outcomes.
	 */
	private Response.Listener<JSONObject> toUserRemarkListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("toUserRemarkListener : " + response);
			if (response != null
					&& "success".equals(response
							.optString("code"))) {
				result = new UserRemarkResult();
				result.parse(response);
				onRefresh();
			} else {
				Utils.showToast(response.optString("description"));
			}
			Utils.dissmissProgressDialog(pglog);
		}
	};
	/**
	 * 设置用户个人信息
	 * 
	 */
	private Response.Listener<JSONObject> setUserRemarkListener = new Response.Listener<JSONObject>() {
		// On success the save chains to the user-center fetch and keeps the dialog open; only
		// failure dismisses it here.
		public void onResponse(JSONObject response) {
			if (response != null
					&& "success".equals(response
							.optString("code"))) {
				IUserCenterServlet.sendToUserCenter(toUserCenterListener,
						errorListener);
			} else {
				Utils.dissmissProgressDialog(pglog);
				Utils.showToast(response.optString("description"));
			}
		};
	};
	
	/**
	 * Launch helper; type should be TYPE_REGIST or TYPE_USER_EDIT.
	 */
	public static void startActivity(Context context, int type) {
		Intent intent = new Intent(context, UserEditActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * Final step of saving: stores the fresh user-center data, logs in to chat with the stored
	 * credentials, returns result code 2, closes registration screens and finishes.
	 */
	private Response.Listener<JSONObject> toUserCenterListener = new Response.Listener<JSONObject>() {
		public void onResponse(JSONObject response) {
			if (response != null
					&& "success".equals(response
							.optString("code"))) {
				BLog.e("", "toUserCenterListener : " + response);
				ToUserCenterModel model = new ToUserCenterModel(response);
				ToUserCenterResult result = model.getResult();
				// Password and mobile are read back from the local store so saving the new result
				// keeps them.
				LocalUserInfo.getInstance().save(UserEditActivity.this, result,
						LocalUserInfo.getInstance().getPassword(),
						LocalUserInfo.getInstance().getMobile());
				// 登陆环信
				EMChatManager.getInstance().login(
						LocalUserInfo.getInstance().getUserHuanxinUsername(),
						LocalUserInfo.getInstance().getUserHuanxinPassword(),
						new EMLoginCallBack());
				UserEditActivity.this.setResult(2);
				MyApplication.exitRegistActivity();
				finish();
			} else {
				Utils.showToast(response.optString("description"));
			}
			Utils.dissmissProgressDialog(pglog);
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page start and end are paired across onResume and onPause, keyed by class
		// simple name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	/**
	 * A successful delete refetches the profile so the strip is rebuilt without the removed item;
	 * the dialog stays open until that fetch ends.
	 */
	private Response.Listener<JSONObject> deletePicVideoListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (response != null
					&& "success".equals(response
							.optString("code"))) {
				L.e(getClass().getName() + "------> : onRefresh 2");
				iUserCenterV2ServletRequest.toUserRemark(toUserRemarkListener,
						errorListener);
			} else {
				Utils.showToast(response.optString("description"));
				Utils.dissmissProgressDialog(pglog);
			}
		}
	};

	/**
	 * Shared by the profile, save, user-center and delete requests: dismisses the dialog and shows
	 * a network-error toast.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.dissmissProgressDialog(pglog);
			Utils.showToaseNetError();
		}
	};
	/**
	 * A field initializer, so it exists before onCreate uses it for the first fetch.
	 */
	IUserCenterServlet iUserCenterV2ServletRequest = new IUserCenterServlet();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.e(getClass().getName() + "-----> onDestory");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		L.e(getClass().getName() + "-----> newConfig");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// result is still null if the first fetch has not returned; onCreate then takes the fetch
		// path instead of restoring.
		outState.putSerializable("remarkResult", result);
		outState.putInt("photoWidth", photoWidth);
		L.e(getClass().getName() + "-----> onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Bound to one video or picture by its server id; confirming sends the delete and
	 * deletePicVideoListener refreshes the strip.
	 */
	public class DelListener implements View.OnClickListener {

		private int id;

		public DelListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// Wraps the activity in the Holo light dialog theme so the dialog is styled
			// independently of the activity theme.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(UserEditActivity.this,
							android.R.style.Theme_Holo_Light_Dialog));
			builder.setMessage("是否删除");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Utils.showProgressDialog(pglog);
					IUserCenterServlet.deletePicVideo(id,
							deletePicVideoListener, errorListener);
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}
}
