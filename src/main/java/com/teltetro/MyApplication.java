/*
 * Holds process-wide state that onCreate sets once: the application context, a main-thread handler
 * and the screen size. It also starts image loading, the map SDK and its location client, the chat
 * helper, push and the analytics setting. The static getters and postDelayed/removePost depend on
 * onCreate having run first. Four static lists group open activities by flow, so each group can be
 * finished together through finishAll.
 */
package com.teltetro;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.teltetro.controls.DemoHXSDKHelper;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.volley.TelteTroRequestManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 应用入口：全局上下文、屏幕尺寸、Activity 栈，以及图片加载、定位、聊天、推送的初始化
 */
public class MyApplication extends Application {

	private static Context context;
	private static int screenWidth;
	private static int screenHeight;
	private static Handler handler;
	/**
	 * Activities added through addActivity stay here until exitActivity finishes and clears them,
	 * so an activity that finishes on its own is still referenced until then. The pay, regist and
	 * login lists below work the same way for their own exit calls.
	 */
	private static final List<Activity> activityList = new ArrayList<Activity>();
	private static final List<Activity> payActivityList = new ArrayList<Activity>();
	private static final List<Activity> registActivityList = new ArrayList<Activity>();
	private static final List<Activity> loginActivityList = new ArrayList<Activity>();
	/**
	 * Per-instance flag, not static, so callers reach it through the Application object rather
	 * than the class.
	 */
	private boolean isCheckUpdate = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored statically so code without an Activity can reach a Context through getContext; it
		// stays null until this line runs.
		context = getApplicationContext();
		// Bound to the main looper, so runnables passed to postDelayed run on the UI thread
		// whichever thread posts them.
		handler = new Handler(Looper.getMainLooper());
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixel sizes are read only here, so a later rotation or display change does not update
		// what the getters return.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Every image URL goes through TelteTroRequestManager.rewrite before the connection opens,
		// and the opened connection goes through withSession before the loader reads from it.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
						return TelteTroRequestManager.withSession(super.createConnection(TelteTroRequestManager.rewrite(url), extra));
					}
				}).build();
		// ImageLoader must be initialised before any screen displays an image; doing it in the
		// Application covers every Activity.
		ImageLoader.getInstance().init(config);
		// The map SDK is set up before the location plugin is created and before any layout
		// holding a MapView is inflated.
		SDKInitializer.initialize(this);
		BaiduMapPlug baiduMapPlug = new BaiduMapPlug();
		baiduMapPlug.init(this);
		// Registered so other screens can fetch this same instance by class simple name, as
		// MapActivity does, and read its location.
		PluginManager.register(baiduMapPlug);
		baiduMapPlug.getmLocationClient().start();
		DemoHXSDKHelper.getInstance().onInit(this);
		PushManager.getInstance().initialize(this);
		MobclickAgent.setDebugMode(false);
	}

	public static Context getContext() {
		return context;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Returns the platform default typeface on every call.
	 */
	public static Typeface getTF() {
		return Typeface.DEFAULT;
	}

	/**
	 * Uses the handler set in onCreate; calling this earlier throws NullPointerException.
	 */
	public static void postDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	public static void removePost(Runnable r) {
		handler.removeCallbacks(r);
	}

	public boolean getIsCheckUpdate() {
		return isCheckUpdate;
	}

	public void setIsCheckUpdate(boolean isCheckUpdate) {
		this.isCheckUpdate = isCheckUpdate;
	}

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void exitActivity() {
		finishAll(activityList);
	}

	public static void addPayActivity(Activity activity) {
		payActivityList.add(activity);
	}

	public static void exitPayActivity() {
		finishAll(payActivityList);
	}

	public static void addRegistActivity(Activity activity) {
		registActivityList.add(activity);
	}

	public static void exitRegistActivity() {
		finishAll(registActivityList);
	}

	public static void addLoginActivity(Activity activity) {
		loginActivityList.add(activity);
	}

	public static void exitLoginActivity() {
		finishAll(loginActivityList);
	}

	/**
	 * Finishes each activity that is not already finishing, then empties the list so a later exit
	 * call does not touch them again.
	 */
	private static void finishAll(List<Activity> list) {
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		list.clear();
	}
}
