/*
 * Shows the signed-in user's privacy settings in a list and saves any changed settings when the
 * user leaves. onCreate either sends the user to login first or fetches the settings at once, and
 * a successful login also triggers that fetch. The fetch listener parses the reply into the shared
 * result object and only then builds the PrivacyAdapter over it. onBack compares the adapter's
 * collect and order values with the fetched ones, copies the chat value into a static field, then
 * finishes. The progress dialog is shown before each fetch and dismissed in both the success and
 * the error listener.
 */
package sm.xue.v3_3_0.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.adapters.PrivacyAdapter;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.GetUserPrivacyResult;
import sm.xue.util.L;
import sm.xue.util.Utils;

public class PrivacyActivity extends sm.xue.activities.BaseActivity implements View.OnClickListener
{
	private ListView listview;
	private PrivacyAdapter adapter;
	/**
	 * Filled by result.parse on a successful fetch; onBack compares its collect and order values
	 * with the adapter's current ones to detect edits.
	 */
	GetUserPrivacyResult result = new GetUserPrivacyResult();

	private ProgressDialog pgLog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview_1);
		pgLog = new ProgressDialog(this);
		initView();
		// When not signed in no fetch is sent here; onActivityResult starts it after a successful
		// login or closes the screen.
		if (!LocalUserInfo.getInstance().isLogin())
		{
			LoginOrRegistActivity.startActivityForResult(this);
		} else
		{
			Utils.showProgressDialog(pgLog);
			IUserCenterServlet.getUserPrivacy(getUserPrivacyListener, errorListener);
		}
	}

	private Response.Listener<JSONObject> getUserPrivacyListener = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject response)
		{
			L.e("getUserPrivacyListener : " + response);
			if ("success".equals(response.optString("code")))
			{
				result.parse(response);
				// The adapter exists only after a successful parse, so if the fetch fails adapter
				// stays null and onBack sends no save.
				setupListView();
			} else
			{
				Utils.showToast(response.optString("description"));
			}
			Utils.dissmissProgressDialog(pgLog);
		}
	};

	private Response.Listener<JSONObject> setUserPrivacyListener = new Response.Listener<JSONObject>()
	{

		@Override
		public void onResponse(JSONObject response)
		{
			// onBack calls finish right after sending this request, so only a failure reply is
			// reported to the user.
			if ("success".equals(response.optString("code")))
			{
			} else
			{
				Utils.showToast(response.optString("description"));
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener()
	{

		@Override
		public void onErrorResponse(VolleyError error)
		{
			Utils.dissmissProgressDialog(pgLog);
			Utils.showToaseNetError();
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.top_back_iv:
				onBack();
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBack()
	{
		// Example: fetched collect 1, user switches it to 0, so the values differ and one save
		// carries both current values; if neither value changed, nothing is sent.
		if (adapter != null && (result.privacyCollect != adapter.getCollect() || result.privacyOrder != adapter.getOrder()))
		{
			IUserCenterServlet.setUserPrivacy(adapter.getCollect(), adapter.getOrder(), setUserPrivacyListener, errorListener);
		}
		if (adapter != null)
		{
			// Chat is not part of the save request; it is kept in a static field of
			// GetUserPrivacyResult so other code can read it after this screen closes.
			GetUserPrivacyResult.privacyChat = adapter.getChat();
		}
		finish();
	}

	private void initView()
	{
		findViewById();
	}

	private void setupListView()
	{
		adapter = new PrivacyAdapter(this, result);
		listview.setAdapter(adapter);
	}

	private void findViewById()
	{
		listview = (ListView) findViewById(R.id.list_view);
		TextView titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.info_private);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1 is handled; any result other than 2 closes the screen, since the
		// settings cannot be shown without a login.
		if (requestCode == 1)
		{
			if (resultCode == 2)
			{// 登录成功
				Utils.showProgressDialog(pgLog);
				IUserCenterServlet.getUserPrivacy(getUserPrivacyListener, errorListener);
			} else
			{
				finish();
			}
		}
	}

	public static void startActivity(Context context)
	{
		Intent intent = new Intent(context, PrivacyActivity.class);
		context.startActivity(intent);
	}
}
