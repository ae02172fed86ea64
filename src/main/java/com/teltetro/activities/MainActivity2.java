/*
 * Hosts the app's main screen: a reside-style side menu with a left menu fragment, and a content
 * area that holds the course list, profile or setup fragment. Menu fragments report taps through
 * onFragmentMessage, which either swaps the content fragment or starts another activity. The home
 * course list gets its filter (type plus optional id) from the launching intent on first start,
 * from SearchActivity results, or reset to type 2. On creation, unless the application-wide flag
 * says a check already ran, it posts a version query and starts CheckUpdate when the server
 * version string differs from the local one.
 */
package com.teltetro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;
import com.teltetro.MyApplication;
import com.teltetro.activities.fragments.FragmentCourseList;
import com.teltetro.activities.fragments.FragmentLeftMenu;
import com.teltetro.activities.fragments.FragmentProfile;
import com.teltetro.activities.fragments.SetupFragment;
import com.teltetro.common.BAppHelper;
import com.teltetro.common.BUser;
import com.teltetro.common.IFragmentHost;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.CheckUpdate;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;
import com.special.ResideMenu.ResideMenu;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

/**
 * 
 * 主界面
 * 
 */
public class MainActivity2 extends BaseActivity implements ResideMenu.OnMenuListener,
		IFragmentHost, Response.Listener<JSONObject>, Response.ErrorListener {

	/**
	 * Message codes that menu fragments pass to onFragmentMessage; codes 1, 11 to 13 and 21 to 25
	 * select screens, while 31 to 33 open the menu, search or setup.
	 */
	public static final int FRAGMENT_TYPE_LEARN_SOMETHING_SEARCH = 21;
	public static final int FRAGMENT_TYPE_LEARN_SOMETHING_COURSE_HOT = 22;
	public static final int FRAGMENT_TYPE_LEARN_SOMETHING_COURSE_LEARNING = 23;
	public static final int FRAGMENT_TYPE_LEARN_SOMETHING_COURSE_FAVORITE = 24;
	public static final int FRAGMENT_TYPE_LEARN_SOMETHING_HELP = 25;
	public static final int FRAGMENT_TYPE_PROFILE = 1;
	public static final int FRAGMENT_TYPE_TEACH_SOMETHING_ADD = 11;
	public static final int FRAGMENT_TYPE_TEACH_SOMETHING_COURSE_TEACHING = 12;
	public static final int FRAGMENT_TYPE_TEACH_SOMETHING_HELP = 13;
	public static final int FRAGMENT_TYPE_SETUP = 33;
	public static final int FRAGMENT_TYPE_MENU_LEFT = 31;
	public static final int FRAGMENT_TYPE_MENU_RIGHT = 32;

	/**
	 * Request code for SearchActivity; onActivityResult matches on it to apply the chosen filter.
	 */
	public static final int ACTIVITY_RESULT_SEARCH = 100;

	private ResideMenu resideMenu;
	private Fragment leftFragment;

	/**
	 * Filter type for the home list; 2 is also the value used to reset the list (hot courses, back
	 * press, and the search-result fallback).
	 */
	int type = 2;// 默认类型
	String id;
	/**
	 * Guards onStart so the launch filter is applied once, not on every return to the foreground.
	 */
	boolean dataHasLoaded;
	FragmentCourseList fragmentHome;
	MyApplication app;
	/**
	 * Both fields are filled from the version response before CheckUpdate is built with the
	 * address.
	 */
	String serverVersion;// 服务器版本号
	String address;// 下载路径

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		PushManager.getInstance().initialize(getApplicationContext());

		// The menu must exist before changeToFragment runs, because that method clears the menu's
		// ignored-view list.
		setUpMenu();
		fragmentHome = new FragmentCourseList();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 for a missing key, so extras without a "type" entry replace
			// the default 2 with 0.
			type = bundle.getInt("type");
			id = bundle.getString("id");
		}
		changeToFragment(fragmentHome);
		app = (MyApplication) this.getApplication();
		// The flag lives on the application object, so a check already made in this process is not
		// repeated when the activity is recreated.
		boolean isCheckUpdate = app.getIsCheckUpdate();
		if (!isCheckUpdate) {
			sendRequest();// 发送请求检查更新
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BLog.d(TAG, "onActivityResult");
		switch (requestCode) {
		case ACTIVITY_RESULT_SEARCH:
			// Only a RESULT_OK search updates the filter; a missing "type" extra falls back to 2,
			// and the new type and id are kept in the fields as well.
			if (resultCode == RESULT_OK) {
				type = data.getIntExtra("type", 2);
				id = data.getStringExtra("id");
				fragmentHome.setFilter(type, id);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		BLog.d(TAG, "onStart");
		// The first start applies the filter taken from the launch intent; later starts keep
		// whatever the list shows.
		if (!dataHasLoaded) {
			dataHasLoaded = true;
			fragmentHome.setFilter(type, id);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		BLog.d(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		BLog.d(TAG, "onResume");
	}

	/**
	 * The left menu's content is a fragment, and right-side swiping is turned off, so only the
	 * left menu can be revealed.
	 */
	private void setUpMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.bg);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(this);
		resideMenu.setScaleValue(0.5f);
		// create menu items;
		leftFragment = new FragmentLeftMenu();
		resideMenu.addMenuItem(leftFragment, ResideMenu.DIRECTION_LEFT);
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes through the reside menu first, and its return value is what the
		// activity reports.
		return resideMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; otherwise it checks by instance whether the home list is
		// among the fragments the manager holds.
		if (resideMenu.isOpened()) {
			resideMenu.closeMenu();
		} else {
			boolean isCourseList = false;
			List<Fragment> fragments = this.getSupportFragmentManager()
					.getFragments();
			for (Fragment fragment : fragments) {
				if (fragment == fragmentHome) {
					isCourseList = true;
				}
			}
			// On the home list, back leaves through BAppHelper.exit; on any other content fragment
			// it returns home with the reset filter (type 2, no id).
			if (isCourseList) {
				BAppHelper.exit(MainActivity2.this, false);
			} else {
				changeToFragment(fragmentHome);
				fragmentHome.setFilter(2, null);
			}
		}
	}

	@Override
	public void openMenu() {

	}

	@Override
	public void closeMenu() {

	}

	/**
	 * Dispatches on the message code; branches that change content or start a screen close the
	 * menu, except the login redirects for the learning and teaching lists, which leave it open.
	 */
	@Override
	public void onFragmentMessage(int what, Object data) {
		// 接收Fragment消息
		switch (what) {
		case FRAGMENT_TYPE_PROFILE:
			// 个人信息
			if (BUser.isLogined()) {
				changeToFragment(new FragmentProfile());
			} else {
				// 登录
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			resideMenu.closeMenu();
			break;

		case FRAGMENT_TYPE_LEARN_SOMETHING_SEARCH:
			// The home list is swapped in before search starts, so the search result's filter
			// lands on the visible list.
			changeToFragment(fragmentHome);
			// 进入搜索
			Intent intent = new Intent(this, SearchActivity.class);
			startActivityForResult(intent, ACTIVITY_RESULT_SEARCH);
			resideMenu.closeMenu();
			break;

		case FRAGMENT_TYPE_LEARN_SOMETHING_COURSE_HOT:
			changeToFragment(fragmentHome);
			fragmentHome.setFilter(2, null);
			resideMenu.closeMenu();
			break;

		case FRAGMENT_TYPE_LEARN_SOMETHING_COURSE_FAVORITE:
			// 跳转到我的收藏页面
			Intent myCollectActivity = new Intent(this,
					MyCollectionActivity.class);
			startActivity(myCollectActivity);
			resideMenu.closeMenu();

			break;
		case FRAGMENT_TYPE_LEARN_SOMETHING_COURSE_LEARNING:
			// 我是在学
			if (BUser.isLogined()) {
				Intent intent1 = new Intent(this, CourseListActivity.class);
				intent1.putExtra("type", 0);
				startActivity(intent1);
				resideMenu.closeMenu();
			} else {
				Intent intent1 = new Intent(this, LoginActivity.class);
				// The login screen gets a follow-up code, 103 here and 104 for the teaching list,
				// telling which list was requested.
				intent1.putExtra("to_nxet_code", 103);
				startActivity(intent1);
			}

			break;
		case FRAGMENT_TYPE_LEARN_SOMETHING_HELP:
			// 学东西——如何使用
			Intent bWebActivity1 = new Intent(this, BWebActivity.class);
			bWebActivity1.putExtra("title", "如何使用");
			bWebActivity1.putExtra("url", "http://course-app.example/about/howUser.html?top=0");
			startActivity(bWebActivity1);
			resideMenu.closeMenu();

			break;

		case FRAGMENT_TYPE_TEACH_SOMETHING_ADD:
			Intent courseReleaseActivity = new Intent(this,
					CourseReleaseActivity.class);
			startActivity(courseReleaseActivity);
			resideMenu.closeMenu();
			break;
		case FRAGMENT_TYPE_TEACH_SOMETHING_COURSE_TEACHING:
			if (BUser.isLogined()) {
				Intent intent1 = new Intent(this, CourseListActivity.class);
				intent1.putExtra("type", 1);
				startActivity(intent1);
				resideMenu.closeMenu();
			} else {
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.putExtra("to_nxet_code", 104);
				startActivity(intent1);
			}
			break;
		case FRAGMENT_TYPE_TEACH_SOMETHING_HELP:
			// 我要教——如何发布
			Intent bWebActivity3 = new Intent(this, BWebActivity.class);
			bWebActivity3.putExtra("title", "如何发布");
			bWebActivity3.putExtra("url",
					"http://www.course-app.example/about/howRelease.html?top=0");
			startActivity(bWebActivity3);
			resideMenu.closeMenu();
			break;
		case FRAGMENT_TYPE_MENU_LEFT:
			// 打开左侧边栏
			resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			break;
		case FRAGMENT_TYPE_MENU_RIGHT:
			// 进入搜索
			Intent intent1 = new Intent(this, SearchActivity.class);
			startActivityForResult(intent1, ACTIVITY_RESULT_SEARCH);
			resideMenu.closeMenu();
			break;
		case FRAGMENT_TYPE_SETUP:
			Bundle b = new Bundle();
			b.putString("from", "MainActivity2");
			SetupFragment setupFragment = new SetupFragment();
			setupFragment.setArguments(b);
			changeToFragment(setupFragment);
			resideMenu.closeMenu();
			break;
		default:
			break;
		}

	}

	/**
	 * Every content switch replaces whatever sits in the fragment container with a fade; the
	 * commit only schedules the transaction, so it runs after the current message is handled.
	 */
	public void changeToFragment(Fragment targetFragment) {
		// Views the outgoing fragment asked the menu to ignore are dropped so they do not affect
		// swipes on the new content.
		resideMenu.clearIgnoredViewList();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.activity_main_fragment, targetFragment, "fragment")
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	// 更新请求回调
	@Override
	public void onErrorResponse(VolleyError error) {
		// 错误回调
	}

	// 更新请求回调
	@Override
	public void onResponse(JSONObject response) {
		// 正确回调
		if ("success".equals(response.optString("code"))) {
			// Runs only when the response code is "success"; errors are silently ignored, leaving
			// the application flag unset so the next onCreate checks again.
			String localVersion = getResources().getString(R.string.app_version);// 当前版本
			serverVersion = response.optString("versions");// 判断版本
			address = response.optString("address");
			// Plain string inequality, so any difference prompts an update: local "1.2" against
			// server "1.3" prompts, and so would server "1.1".
			if (!localVersion.equals(serverVersion)) {
				CheckUpdate mchech = new CheckUpdate(MainActivity2.this,
						address);
				mchech.checkUpdateInfo();

				// The flag is set only when an update was offered; matching versions leave it
				// unset, so the check repeats on the next creation of this activity.
				app.setIsCheckUpdate(true);// 更改标志位
			}

		}
	}

	/**
	 * Posts form parameters method=getAPPVersions and servicestr={"type":1} on the shared Volley
	 * queue; this activity is both the success and error listener.
	 */
	public void sendRequest() {
		TelteTroJSONRequest telteTroJSONRequest = new TelteTroJSONRequest(
				Request.Method.POST,
				"http://www.course-app.example/IUserCenterServlet", MainActivity2.this,
				MainActivity2.this);
		HashMap<String, String> params = new HashMap<String, String>();
		String method = "getAPPVersions";
		params.put("method", method);

		JSONObject json = new JSONObject();
		try {
			json.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String servicestr = json.toString();
		params.put("servicestr", servicestr);
		telteTroJSONRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue()
				.add(telteTroJSONRequest);

	}

}
