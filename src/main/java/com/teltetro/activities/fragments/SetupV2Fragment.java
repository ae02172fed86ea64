/*
 * Runs a settings screen with cache size and clearing, a coupon-reminder switch, the user's city,
 * and privacy, password, feedback, about and logout entries. When the view is created it reads the
 * cache size, then either starts login or, for a logged-in user, fetches the settings from the
 * server. The reminder switch is kept in step with the server through the isCheck flag, which
 * swallows the one switch callback caused by syncing the UI to server state. Location and about
 * taps are passed to a Handler that the host supplies through setHandler, and onActivityResult
 * either refetches the settings or closes the host.
 */
package com.teltetro.activities.fragments;

import android.app.AlertDialog;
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.ChangePasswordActivity;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.TosetModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.request.IUserServlet;
import sm.xue.result.TosetResult;
import sm.xue.v3_3_0.activity.PrivacyActivity;

public class SetupV2Fragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

    private View view;
	private TextView cacheTV;
	private SwitchButton remindSwitch;
	private TextView cityTV;
	private String city;
	/**
	 * Shown until the asynchronous size query replaces it.
	 */
	private String cacheStr = "0.00 MB";

	Intent intent = new Intent();

	/**
	 * Settings from the last successful fetch. It stays null until then, yet the reminder
	 * listeners and setupCouponsRemindSwitch read it.
	 */
	TosetResult result;
	IUserCenterServlet iUserCenterV2ServletRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iUserCenterV2ServletRequest = new IUserCenterServlet();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setup_v2, container, false);

		initView();

		// A logged-out user is sent to login first, and onActivityResult continues from its
		// result.
		if (!LocalUserInfo.getInstance().isLogin()) {
			LoginOrRegistActivity.startActivityForResult(getActivity());
		} else {
			getTosetInfo();
		}


		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the city text on each resume; it stays blank until the settings response sets
		// city.
		setupCityTV();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_layout:
			Message msg = new Message();
			// Message 21 carries the current city to the host's handler; the about entry uses
			// message 22.
			msg.what = 21;
			msg.obj = city;

			getHandler().sendMessage(msg);
			break;

		case R.id.coupons_remind_switch:

			// The progress dialog is dismissed by whichever reminder listener answers.
			BUtilities.showProgressDialog(getActivity(), "");

			iUserCenterV2ServletRequest.sendCouponsRemind(
					remindSwitch.isChecked(), couponsReindListener,
					couponsReindErrorListener);

			break;
		case R.id.private_layout:
            PrivacyActivity.startActivity(getActivity());

			break;
		case R.id.change_password_layout:
			ChangePasswordActivity.startActivity(getActivity());
			break;

		case R.id.cache_layout:
			// cleanCacheSize sets cacheCleaned synchronously. True only means the request was
			// handed to the system, so the label is set to zero without measuring again.
			cleanCacheSize();
			if (cacheCleaned) {
				cacheTV.setText("0.00 MB");
				BUtilities.showToast(getActivity(), "缓存已清除");
			} else {
				BUtilities.showToast(getActivity(), "缓存清除失败");
			}
			break;
		case R.id.feedback_layout:
			BWebActivity.startActivity(getActivity(), 1, "http://www.app.example/about/feedback.html", getString(R.string.info_feedback));


			break;
		case R.id.about_layout:
            getHandler().sendEmptyMessage(22);

			break;
		case R.id.logout_textview:

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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

                    // The server logout and the chat logout both start on confirm. The fragment
                    // closes only when logoutListener sees success.
                    BUtilities.showProgressDialog(getActivity(), "");

                    IUserServlet.sendLoginOut(logoutListener,
                            errorListener);

                    // Runs whatever the server logout later returns.
                    EMChatManager.getInstance().logout();
                }
            });
            builder.show();

			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		BLog.e("", "isCheck onCheckedChanged : " + isCheck + " | " + isChecked);

		// When isCheck is true, this change came from setChecked while syncing to server state, so
		// the flag is cleared and no request is sent. Otherwise the user flipped the switch and
		// the new state goes to the server.
		if (isCheck) {
			isCheck = false;
		} else {
			BUtilities.showProgressDialog(getActivity(), "");
			iUserCenterV2ServletRequest.sendCouponsRemind(isChecked,
					couponsReindListener, couponsReindErrorListener);
		}

	}

	private void initView() {

		findViewById();
		// The size query is asynchronous, so setupCacheTV below first shows the default text, and
		// catchHandler updates it later.
		getCacheSize();
		setupCacheTV();

	}

	private void onRefresh() {
		setupCouponsRemindSwitch();
		setupCityTV();
	}

	private void setupCouponsRemindSwitch() {
		BLog.e("", "isCheck setupCouponsRemindSwitch : " + isCheck + " | "
				+ remindSwitch.isChecked());
		// setChecked fires onCheckedChanged only when the state really changes; tosetListener sets
		// isCheck to match that before calling here.
		remindSwitch.setChecked(result.voucherIswarn == 1);
	}

	private void setupCityTV() {
		if (BUtilities.stringIsNotNull(city)) {
			cityTV.setText(city);
		}
	}

	private void setupCacheTV() {
		cacheTV.setText(cacheStr);
	}

	private void findViewById() {

		cacheTV = (TextView) view.findViewById(R.id.catch_textview);
		remindSwitch = (SwitchButton) view
				.findViewById(R.id.coupons_remind_switch);
		cityTV = (TextView) view.findViewById(R.id.location_textview);
		((RelativeLayout) view.findViewById(R.id.private_layout))
				.setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.cache_layout))
				.setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.about_layout))
				.setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.location_layout))
				.setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.feedback_layout))
				.setOnClickListener(this);
		((RelativeLayout) view.findViewById(R.id.change_password_layout))
				.setOnClickListener(this);
		((TextView) view.findViewById(R.id.logout_textview))
				.setOnClickListener(this);
		// Registered after the layout is bound; later state comes from setupCouponsRemindSwitch.
		remindSwitch.setOnCheckedChangeListener(this);

	}

	// reads the app's cache size through the hidden PackageManager API
	private void getCacheSize() {
		try {
			PackageManager pm = getActivity().getPackageManager();

			Method method = pm.getClass().getMethod("getPackageSizeInfo",
					String.class, IPackageStatsObserver.class);

			method.invoke(pm, getActivity().getPackageName(),
					new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats pStats,
								boolean succeeded) throws RemoteException {

							// Converts bytes to MB and rounds half up to two places. For example,
							// 5,400,000 bytes is about 5.1498 MB, which shows as "5.15 MB".
							float cacheSize = pStats.cacheSize / 1024f / 1024f;

							BigDecimal b = new BigDecimal(cacheSize)
									.setScale(2, BigDecimal.ROUND_HALF_UP);
							
							cacheStr = b + " MB";

							// The text is not set inside the stats callback; it is posted through
							// catchHandler so the view is updated on that handler's thread.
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

	private Handler catchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setupCacheTV();
		}
	};

	// true when the last freeing request was handed to the system without an error
	private boolean cacheCleaned;

	// asks the system to free almost all storage, which clears app caches
	private void cleanCacheSize() {
		// Reset before each attempt, so any exception leaves it false.
		cacheCleaned = false;
		try {
			PackageManager pm = getActivity().getPackageManager();
			Method localMethod = pm.getClass().getMethod(
					"freeStorageAndNotify",
					new Class[] { Long.TYPE, IPackageDataObserver.class });
			// The requested free amount is the data partition's total size from getEnvironmentSize
			// minus one byte.
			Long localLong1 = Long.valueOf(getEnvironmentSize() - 1L);
			Object[] arrayOfObject = new Object[2];
			arrayOfObject[0] = localLong1;
			arrayOfObject[1] = new IPackageDataObserver.Stub() {
				@Override
				public void onRemoveCompleted(String packageName,
						boolean succeeded)
						throws RemoteException {

				}

			};
			localMethod.invoke(pm, arrayOfObject);
			// Set only after invoke returns. The observer passed in does nothing, so the real
			// outcome of the freeing is never reported here.
			cacheCleaned = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Total bytes of the data partition equal block size times block count. For example, 4096 ×
	 * 1,000,000 = 4,096,000,000, and since l2 is a long the product cannot overflow int.
	 */
	private long getEnvironmentSize() {
		File localFile = Environment.getDataDirectory();
		String str = localFile.getPath();
		StatFs localStatFs = new StatFs(str);
		long l2 = localStatFs.getBlockSize();
		long l1 = l2 * localStatFs.getBlockCount();
		return l1;
	}

	private Response.Listener<JSONObject> tosetListener = new Response.Listener<JSONObject>() {
		@Override
        public void onResponse(JSONObject response) {
			BLog.e("", "tosetListener : " + response);
			// Only code "success" applies the settings; any other code shows the server's
			// description.
			if ("success".equals(response.optString("code"))) {

				TosetModel model = new TosetModel(response);
				result = model.getResult();
				city = result.usercity;

				// If the switch already matches the server value, onRefresh's setChecked fires no
				// callback, so isCheck is cleared. Otherwise one callback follows and isCheck
				// makes it silent. For example, switch off and server value 1 gives isCheck true,
				// then setChecked(true) fires, and the flag is cleared with no request sent.
				if (remindSwitch.isChecked() == (result.voucherIswarn == 1)) {
					isCheck = false;
				} else {
					isCheck = true;
				}

				BLog.e("", "isCheck tosetListener : " + isCheck + " | "
						+ remindSwitch.isChecked());

				onRefresh();

			} else {
				BUtilities.showToast(getActivity(),
						response.optString("description"));
			}
			BUtilities.dissmissDialog();
		}
	};

	private void getTosetInfo() {
		iUserCenterV2ServletRequest.sendToset(tosetListener, errorListener);
	}

	// skips the server request for the next switch change when it only comes from syncing the UI
	private boolean isCheck = true;

	private Response.Listener<JSONObject> couponsReindListener = new Response.Listener<JSONObject>() {
		@Override
        public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				// Success records the switch's current state. Failure records the opposite, so
				// onRefresh flips the switch back.
				result.voucherIswarn = remindSwitch.isChecked() ? 1 : 0;
			} else {
				result.voucherIswarn = remindSwitch.isChecked() ? 0 : 1;
				BUtilities.showToast(getActivity(),
						response.optString("description"));
			}

			onRefresh();

			BUtilities.dissmissDialog();
		}
	};

	private Response.ErrorListener couponsReindErrorListener = new Response.ErrorListener() {
		@Override
        public void onErrorResponse(VolleyError arg0) {
			// Stores the opposite of the switch and sets isCheck, so flipping the switch back
			// through onRefresh sends no new request.
			result.voucherIswarn = remindSwitch.isChecked() ? 0 : 1;
			isCheck = true;
			onRefresh();
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
			BUtilities.dissmissDialog();

		}
	};

	private Response.Listener<JSONObject> logoutListener = new Response.Listener<JSONObject>() {
		@Override
        public void onResponse(JSONObject response) {

			if ("success".equals(response.optString("code"))) {

                // On success the local user data is cleared and the host receives result code 6
                // before it finishes. The server's description is shown either way.
                LocalUserInfo.getInstance().clean(getActivity());

                getActivity().setResult(6);

                getActivity().finish();

			}

            BUtilities.showToast(getActivity(), response.optString("description"));

            BUtilities.dissmissDialog();
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
        public void onErrorResponse(VolleyError arg0) {
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
			BUtilities.dissmissDialog();
		}
	};

	private Handler handler;

	/**
	 * The host must call setHandler before location or about is tapped, since those taps send
	 * messages 21 and 22 to this handler.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1, result code 2 refetches the settings, and any other result closes
		// the host activity.
		if (requestCode == 1) {
			if (resultCode == 2) {
				getTosetInfo();
			} else {
				getActivity().finish();
			}
		}
	}

}
