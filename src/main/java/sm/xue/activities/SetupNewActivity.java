/*
 * Shows the settings screen. It loads the user's settings from the server into a TosetResult and
 * mirrors them in a city label and a coupon-reminder switch, while each row tap opens another
 * screen or sends a request. The package cache size comes from a reflected PackageManager call,
 * whose callback stores a string and posts to catchHandler so the label changes on the main
 * thread. The isCheck flag is shared by onCheckedChanged and the response listeners, so switch
 * changes made by code are swallowed and only user toggles reach the server. Child screens report
 * back through onActivityResult, which reloads settings, updates the city or closes the screen.
 */
package sm.xue.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.teltetro.activities.BWebActivity;
import com.teltetro.uitls.BUtilities;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.TosetModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.request.IUserServlet;
import sm.xue.result.TosetResult;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.activity.PrivacyActivity;

/**
 * 设置
 *
 */
public class SetupNewActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private TextView cacheTV;
	private TextView cityTV;
	/**
	 * Filled from the server's usercity or from the city picker's result; the label is only
	 * overwritten while this is non-empty.
	 */
	private String city;
	private SwitchButton remindSwitch;
	private String cacheStr = "0.00 MB";

	/**
	 * Null until the first successful settings response, so every reader checks it first.
	 */
	TosetResult result;

	Intent intent = new Intent();
	/**
	 * Starts true, so the first onCheckedChanged call is swallowed without a request; it is set
	 * true again whenever code is about to flip the switch.
	 */
	private boolean isCheck = true;
	/**
	 * Created with the activity, so its messages run on the main thread even though the size
	 * callback arrives on another thread.
	 */
	private Handler catchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			setupCacheTV();
		}
	};

	private ProgressDialog pglog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup_new);
		pglog = new ProgressDialog(this);
		initView();
		// When logged out, the settings load is skipped; onActivityResult runs it later for
		// request 1 with result 2, or request 10099 with RESULT_OK.
		if (!LocalUserInfo.getInstance().isLogin()) {
			LoginOrRegistActivity.startActivityForResult(this);
			return;
		}
		Utils.showNoDismissProgressDialog(pglog);
		getTosetInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a stored city is shown again without a reload.
		setupCityTV();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_layout:
			CityActivity.startActivityForResult(this, city);
			break;

		case R.id.coupons_remind_switch:
			BUtilities.showProgressDialog(this, "");
			IUserCenterServlet.sendCouponsRemind(remindSwitch.isChecked(),
					couponsReindListener, couponsReindErrorListener);
			
			break;

		case R.id.private_layout:
			PrivacyActivity.startActivity(this);
			break;

		case R.id.three_bind_layout:
			// The bind screen needs the binding flag and name from the settings response, so the
			// tap does nothing before that response arrives.
			if (result != null) {
				ThreeBindActivity.startActivityForResult(this, result.wxBind,
						result.wxName);
			}

			break;

		case R.id.change_password_layout:
			RegistAndSetupPwdAndBoundActivity.startActivityForResult(this, 6);
			break;

		case R.id.cache_layout:
			// The label is reset at once without waiting for the clear to finish; a reflection
			// failure says so instead.
			cleanCacheSize();
			if (cacheCleaned) {
				cacheTV.setText("0.00 MB");
				BUtilities.showToast(this, "缓存已清除");
			} else {
				BUtilities.showToast(this, "缓存清除失败");
			}
			break;

		case R.id.feedback_layout:
			BWebActivity
					.startActivity(this, 1,
							"http://www.appmaker.example/about/feedback.html",
							getString(R.string.info_feedback));
			break;

		case R.id.about_layout:
			AboutActivity.startAcitivity(this);

			break;

		case R.id.logout_textview:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("退出登录？");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BUtilities.showProgressDialog(SetupNewActivity.this, "");
					IUserServlet.sendLoginOut(logoutListener, errorListener);
					// The chat client is logged out at once, whatever the server answers to the
					// logout request.
					EMChatManager.getInstance().logout();
				}
			});
			builder.show();
			break;

		case R.id.top_back_iv:
			finish();
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Example: the switch is off and the server says voucherIswarn 1, so isCheck is set true;
		// onRefresh turns the switch on, and that change lands here and only clears the flag.
		if (isCheck) {
			isCheck = false;
		} else {
			BUtilities.showProgressDialog(this, "");
			IUserCenterServlet.sendCouponsRemind(isChecked,
					couponsReindListener, couponsReindErrorListener);
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		findViewById();
		getCacheSize();
		setupCacheTV();
	}

	/**
	 * Pushes the stored reminder value and city into the views; called after every settings or
	 * reminder response.
	 */
	private void onRefresh() {
		setupCouponsRemindSwitch();
		setupCityTV();
	}

	/**
	 * 设置
	 */
	private void setupCouponsRemindSwitch() {
		if (result != null) {
			// Only the value 1 turns the switch on; any other value turns it off.
			remindSwitch.setChecked(result.voucherIswarn == 1 ? true : false);
		}
	}

	/**
	 * 设置
	 */
	private void setupCityTV() {
		if (!TextUtils.isEmpty(city)) {
			cityTV.setText(city);
		}
	}

	private void setupCacheTV() {
		cacheTV.setText(cacheStr);
	}

	/**
	 * 初始化组件
	 */
	private void findViewById() {
		((TextView) findViewById(R.id.top_title_tv))
				.setText(R.string.info_setup);
		cacheTV = (TextView) findViewById(R.id.catch_textview);
		remindSwitch = (SwitchButton) findViewById(R.id.coupons_remind_switch);
		cityTV = (TextView) findViewById(R.id.location_textview);
		remindSwitch.setOnCheckedChangeListener(this);
	}

	private void getCacheSize() {
		try {
			PackageManager pm = getPackageManager();
			// Reached by reflection; if the method is missing or the call fails, the stack trace
			// is printed and the label keeps its current text.
			Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
					String.class, IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, getPackageName(),
					new IPackageStatsObserver.Stub() {

						@Override
						public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
								throws RemoteException {

							float sizeCache = pStats.cacheSize;
							// Example: a cacheSize of 1,572,864 bytes is 1.5 after two divisions
							// by 1024, which rounds half-up at two places to "1.50 MB".
							float trueCache = sizeCache / 1024 / 1024;
							BigDecimal bd = new BigDecimal((double) trueCache)
									.setScale(2, BigDecimal.ROUND_HALF_UP);
							cacheStr = bd + " MB";
							// Only the stored string is set here; the handler applies it to
							// cacheTV.
							catchHandler.sendEmptyMessage(0);
						}
					});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	// true when the last freeing request was handed to the system without an error
	private boolean cacheCleaned;

	private void cleanCacheSize() {
		cacheCleaned = false;
		try {
			PackageManager pm = getPackageManager();
			Method method = pm.getClass().getMethod("freeStorageAndNotify", long.class,
					IPackageDataObserver.class);
			// Requests as free space nearly the whole data partition, one byte less than its total
			// size.
			long size = getEnvironmentSize() - 1;
			method.invoke(pm, size, new IPackageDataObserver.Stub() {

				@Override
				public void onRemoveCompleted(String packageName, boolean succeeded)
						throws RemoteException {
				}
			});
			// Marks only that the reflected call returned; the observer's own succeeded flag is
			// ignored.
			cacheCleaned = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long getEnvironmentSize() {

		File path = Environment.getDataDirectory();

		String field = path.getPath();
		StatFs stat = new StatFs(field);
		long blockSize = stat.getBlockSize();
		// Example: 4096-byte blocks × 1,000,000 blocks gives 4,096,000,000 bytes.
		long totalSize = blockSize * stat.getBlockCount();

		return totalSize;

	}

	private void getTosetInfo() {
		IUserCenterServlet.sendToset(tosetListener, errorListener);
	}

	private Response.Listener<JSONObject> tosetListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// On any other code, result and city stay as they were and the server's description is
			// shown; the progress dialog is closed either way.
			if ("success".equals(response.optString("code"))) {
				TosetModel model = new TosetModel(response);
				result = model.getResult();
				city = result.usercity;
				// Set true exactly when the switch differs from the server value, because only
				// then will onRefresh change it and fire onCheckedChanged.
				isCheck = !(remindSwitch.isChecked() == (result.voucherIswarn == 1));
				onRefresh();
			} else {
				Utils.showToast(response.optString("description"));
			}
			Utils.dissmissProgressDialog(pglog);
		}
	};

	private Response.Listener<JSONObject> couponsReindListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				if (result != null) {
					// Success stores the switch's new state, so the onRefresh call below leaves
					// the switch where the user put it.
					result.voucherIswarn = remindSwitch.isChecked() ? 1 : 0;
				}
			} else {
				// On failure the stored value is the opposite of the switch, so onRefresh flips
				// the switch back to its previous state; isCheck keeps that flip from being sent.
				isCheck = true;
				if (result != null) {
					result.voucherIswarn = remindSwitch.isChecked() ? 0 : 1;
				} else {
					// Without a stored result, the switch is flipped back directly; isCheck, set
					// just above, swallows the resulting callback.
					remindSwitch.setChecked(!remindSwitch.isChecked());
				}
				BUtilities.showToast(SetupNewActivity.this, response.optString("description"));
			}
			onRefresh();
			BUtilities.dissmissDialog();
		}
	};

	private Response.ErrorListener couponsReindErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Same rollback as a failed response code, followed by a generic server-error toast.
			isCheck = true;
			if (result != null) {
				result.voucherIswarn = remindSwitch.isChecked() ? 0 : 1;
			} else {
				remindSwitch.setChecked(!remindSwitch.isChecked());
			}
			onRefresh();
			BUtilities.showToast(SetupNewActivity.this, "服务器异常，请稍后再试");
			BUtilities.dissmissDialog();
		}
	};

	private Response.Listener<JSONObject> logoutListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				// Local user data is cleared and result 6 is passed back only on success; the
				// description toast is shown in both cases.
				LocalUserInfo.getInstance().clean(SetupNewActivity.this);
				setResult(6);
				finish();
			}
			BUtilities.showToast(SetupNewActivity.this, response.optString("description"));
			BUtilities.dissmissDialog();
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Shared by the settings load and logout requests, so it closes both kinds of progress
			// dialog.
			Utils.showToaseNetError();
			BUtilities.dissmissDialog();
			Utils.dissmissProgressDialog(pglog);
		}
	};

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private Handler handler;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Any result other than 2 for request 1 closes the settings screen.
			if (resultCode == 2) {
				getTosetInfo();
			} else {
				finish();
			}
		} else if (requestCode == 9) {
			if (resultCode == 10) {
				// The picker's extras must hold "city"; a result of 10 with no data would fail
				// here.
				city = data.getExtras().getString("city");
				setupCityTV();
			}
		} else if (requestCode == 5) {
			if (resultCode == 6) {
				// Passes result 6 on to whoever opened this screen, the same result a successful
				// logout sets.
				setResult(6);
				finish();
			}
		}else if (requestCode == 10099) {
			if (resultCode == Activity.RESULT_OK) {
				Utils.showNoDismissProgressDialog(pglog);
				getTosetInfo();
			}
		}
	}

	public static void startActivityForResult(Context context) {
		// The caller must be an Activity; opens with request code 5.
		Intent intent = new Intent(context, SetupNewActivity.class);
		((Activity) context).startActivityForResult(intent, 5);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
	}
}
