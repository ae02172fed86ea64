/*
 * Screen showing the app version from a string resource, a back button and two links that open the
 * about and terms pages in BWebActivity. Umeng page timing starts in onResume and ends in onPause.
 */
package sm.xue.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltetro.activities.BWebActivity;
import com.umeng.analytics.MobclickAgent;

import sm.xue.R;

/**
 * 关于：应用名称、版本号，以及关于我们、服务条款两个网页
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.version_tv)).setText("版本 " + getString(R.string.app_version));
		findViewById(R.id.top_back_tv).setOnClickListener(this);
		findViewById(R.id.about_web_tv).setOnClickListener(this);
		findViewById(R.id.service_web_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_tv:
			finish();
			break;
		case R.id.about_web_tv:
			// The hard-coded page address goes to BWebActivity with the about_our string as the
			// page title.
			BWebActivity.startActivity(this, BWebActivity.TYPE_NORMAL, "http://www.app.example/about/about.html?top=0",
					getString(R.string.about_our));
			break;
		case R.id.service_web_tv:
			BWebActivity.startActivity(this, BWebActivity.TYPE_NORMAL, "http://www.app.example/about/service.html?top=0",
					"服务条款");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the page timer, which onPause ends under the same simple class name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	/** 方法名的拼写照调用方 SetupNewActivity */
	public static void startAcitivity(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		// A non-Activity context has no task to start into, so NEW_TASK is required there.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
