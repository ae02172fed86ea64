/*
 * Static helpers shared by the screens: toasts, one app-wide progress dialog, string checks, date
 * and count formatting, text spans, device info, photo file paths and crop intents, two preference
 * flags, and reflection-based JSON. The progress dialog lives in one static field. Each
 * Context-taking show method first dismisses and drops the old dialog, and dissmissDialog closes
 * whatever is held, so only the latest dialog can be closed that way. Dialog display and
 * mobile-number checks are handed to Utils, and the flags are read through SharedPreferencesUtil.
 */
package com.teltetro.uitls;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.Toast;

import sm.xue.util.Utils;

/**
 * 常用工具：提示、进度框、字符串校验、日期格式、文字样式、设备信息、拍照裁剪
 */
public class BUtilities {

	/**
	 * Holds only dialogs created by the Context overloads; the overloads that take a
	 * ProgressDialog never read or set it.
	 */
	private static ProgressDialog progressDialog;

	public static void showToast(Context context, String msg) {
		if (context != null) {
			// A null context skips the toast without error; a null or empty msg is replaced by the
			// default waiting text.
			Toast.makeText(context, TextUtils.isEmpty(msg) ? "请稍候" : msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** 显示进度框，由 {@link #dissmissDialog()} 关闭 */
	public static void showProgressDialog(Context context, String msg) {
		// Closes any earlier dialog before the field is overwritten, so no shown dialog is left
		// without a reference.
		dissmissDialog();
		progressDialog = new ProgressDialog(context);
		Utils.showProgressDialog(progressDialog, msg);
	}

	public static void showProgressDialog(ProgressDialog dialog, String msg) {
		Utils.showProgressDialog(dialog, msg);
	}

	/** 显示不能取消的进度框 */
	public static void showProgressDialog1(Context context, String msg) {
		dissmissDialog();
		progressDialog = new ProgressDialog(context);
		Utils.showNoDismissProgressDialog(progressDialog, msg);
	}

	public static void dissmissDialog() {
		if (progressDialog != null) {
			try {
				Utils.dissmissProgressDialog(progressDialog);
			} catch (IllegalArgumentException e) {
				// 窗口已随 Activity 关闭
			}
			// Cleared even when dismissing threw, so the next call does not touch the dead window
			// again.
			progressDialog = null;
		}
	}

	public static void dissmissProgressDialog(ProgressDialog dialog) {
		Utils.dissmissProgressDialog(dialog);
	}

	public static boolean stringIsNull(String str) {
		// Whitespace-only strings and the exact text "null" count as empty; " null" with spaces
		// does not, because only the length check uses trim.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean stringIsNotNull(String str) {
		return !stringIsNull(str);
	}

	public static boolean isMobile(String mobile) {
		return Utils.isMobile(mobile);
	}

	/** 密码：6 到 16 位字母或数字 */
	public static boolean isPassword(String password) {
		// matches must cover the whole string: "abc12" (5 chars) and a 17-char string fail, as
		// does any character outside ASCII letters and digits.
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	/** 个性签名：不超过 30 个字 */
	public static boolean isSign(String sign) {
		// null is accepted; length counts UTF-16 units, so 30 Chinese characters pass and 31 fail.
		return sign == null || sign.length() <= 30;
	}

	public static String getDate(long time) {
		return getDate(time, "yyyy-MM-dd");
	}

	public static String getDate(long time, String pattern) {
		// A new SimpleDateFormat on each call avoids sharing one formatter between threads; it
		// formats in the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** 刷新时间：今天的只显示时分 */
	public static String dateShortString(long time) {
		String day = getDate(time);
		// Compares whole day strings, so a time from yesterday at the same hour still falls
		// through to the "MM-dd HH:mm" form.
		if (day.equals(getDate(System.currentTimeMillis()))) {
			return "今天 " + getDate(time, "HH:mm");
		}
		return getDate(time, "MM-dd HH:mm");
	}

	/** 喜欢数：过万显示为“x.x万” */
	public static String getLikeStr(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// Example: 12345 becomes 1.2345 and prints "1.2万"; 99999 rounds up to "10.0万".
		return String.format(Locale.CHINA, "%.1f万", count / 10000f);
	}

	public static SpannableString getSpanString(String str, int start, int end, float relativeSize,
			boolean bold, int color, int backgroundColor) {
		return getSpanString(str, start, end, relativeSize, bold, false, color, backgroundColor);
	}

	/**
	 * 给 [start, end) 的文字设置样式：relativeSize 为 0 时不改字号，color 为 0 或 -1 时不改颜色，
	 * backgroundColor 为 0 时不加背景
	 */
	public static SpannableString getSpanString(String str, int start, int end, float relativeSize,
			boolean bold, boolean underline, int color, int backgroundColor) {
		SpannableString sp = new SpannableString(str);
		// EXCLUSIVE_EXCLUSIVE stops text inserted at either edge of [start, end) from taking the
		// style.
		int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
		if (relativeSize != 0) {
			sp.setSpan(new RelativeSizeSpan(relativeSize), start, end, flags);
		}
		if (bold) {
			sp.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
		}
		if (underline) {
			sp.setSpan(new UnderlineSpan(), start, end, flags);
		}
		// -1 is opaque white as an ARGB int, so opaque white cannot be applied through this
		// parameter.
		if (color != 0 && color != -1) {
			sp.setSpan(new ForegroundColorSpan(color), start, end, flags);
		}
		if (backgroundColor != 0) {
			sp.setSpan(new BackgroundColorSpan(backgroundColor), start, end, flags);
		}
		return sp;
	}

	/** 老师类型标签：文字和边框同色，每种类型一种颜色 */
	public static void setTextViewBg(TextView textView, String teacherType) {
		int[] colors = { 0xFF00C8C8, 0xFFFF8A00, 0xFF4A90E2, 0xFFE94B6A };
		// String.valueOf maps a null type to "null", so every type text, null included, always
		// gets the same one of the four colors.
		int color = colors[Math.abs(String.valueOf(teacherType).hashCode()) % colors.length];
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.TRANSPARENT);
		// The stroke width (2) and corner radius (6) are raw pixels, not dp.
		border.setStroke(2, color);
		border.setCornerRadius(6);
		textView.setBackgroundDrawable(border);
		textView.setTextColor(color);
	}

	public static String getPhoneInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
	}

	/**
	 * The context is not used; the result is the same as the no-argument form.
	 */
	public static String getPhoneInfo(Context context) {
		return getPhoneInfo();
	}

	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the window's visible frame sits just under the status bar, so its y value is
		// taken as the bar height.
		return frame.top;
	}

	/** 拍照或裁剪用的图片文件路径 */
	public static String getPhotoFileName(Context context, boolean crop) {
		// Uses external cache when it is available, otherwise the internal cache directory.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		// The timestamp has one-second resolution, so two calls within the same second with the
		// same crop flag return the same path.
		String name = (crop ? "crop_" : "IMG_") + getDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg";
		return new File(dir, name).getAbsolutePath();
	}

	/** 系统裁剪：outputX/outputY、aspectX/aspectY 为 0 时不限定 */
	public static Intent getCropIntent(Uri input, Uri output, int outputX, int outputY, int aspectX, int aspectY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(input, "image/*");
		intent.putExtra("crop", "true");
		// Aspect ratio and output size are each added only when both of their values are positive.
		if (aspectX > 0 && aspectY > 0) {
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}
		if (outputX > 0 && outputY > 0) {
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		// With return-data false, the cropper writes the image to the output Uri instead of
		// returning it in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);
		return intent;
	}

	public static boolean isClassChatPush(Context context) {
		// Defaults to true until a value has been saved under this key.
		return SharedPreferencesUtil.getBooleanSharedPreference(context, "isClassChatPush", true);
	}

	public static boolean isMyFarovUpdateReming(Context context) {
		return SharedPreferencesUtil.getBooleanSharedPreference(context, "isMyFarovUpdateReming", true);
	}

	/** 对象的公开和私有字段转为 JSON 字符串 */
	public static String objToJsonString(Object obj) {
		JSONObject json = new JSONObject();
		// Walks from the runtime class up to, but not including, Object; subclass fields are
		// visited first, so json.has keeps a subclass value over a same-named superclass field.
		// obj must not be null.
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || json.has(field.getName())) {
					continue;
				}
				try {
					field.setAccessible(true);
					// org.json removes the key when the value is null, so null fields do not
					// appear in the output.
					json.put(field.getName(), field.get(obj));
				} catch (Exception e) {
					// 跳过不能读取的字段
				}
			}
		}
		return json.toString();
	}
}
