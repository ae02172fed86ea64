/*
 * Shows one web page in a WebView with a title bar, a progress bar and an optional share button.
 * The static startActivity methods pack type, url, title and des into the Intent, and onCreate
 * reads them back. setupWebView loads the URL after passing it through
 * TelteTroRequestManager.rewrite, and later http or https navigation inside the page goes through
 * the same rewrite. Back steps through the WebView history before it closes the screen.
 */
package com.teltetro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltetro.volley.TelteTroRequestManager;
import com.umeng.analytics.MobclickAgent;

import sm.xue.R;
import sm.xue.view.SharePopupWindow;

/**
 * 网页：显示给定的标题与网址。type 0 为广告、专题等可分享的页面（des 为分享说明），1 为普通页面。
 */
public class BWebActivity extends BaseActivity implements View.OnClickListener {

	public static final int TYPE_SHARE = 0;
	public static final int TYPE_NORMAL = 1;

	private WebView webView;
	private ProgressBar progressBar;
	private int type;
	private String url;
	private String title;
	private String des;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bweb);
		Intent intent = getIntent();
		// 旧界面只放 "title" 与 "url"，没有 type：按普通页面处理
		type = intent.getIntExtra("type", TYPE_NORMAL);
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		des = intent.getStringExtra("des");

		((TextView) findViewById(R.id.top_title_tv)).setText(title == null ? "" : title);
		findViewById(R.id.top_back_tv).setOnClickListener(this);
		View shareIV = findViewById(R.id.share_iv);
		shareIV.setOnClickListener(this);
		// Share appears only for TYPE_SHARE with a non-empty url; INVISIBLE rather than GONE keeps
		// the icon's space in the layout.
		shareIV.setVisibility(type == TYPE_SHARE && !TextUtils.isEmpty(url) ? View.VISIBLE : View.INVISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		setupWebView();
	}

	private void setupWebView() {
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
				// Only http and https links are taken over: they are rewritten and loaded here,
				// and returning true stops the WebView from also loading the original. Any other
				// scheme returns false and is left to the WebView.
				if (newUrl != null && (newUrl.startsWith("http://") || newUrl.startsWith("https://"))) {
					view.loadUrl(TelteTroRequestManager.rewrite(newUrl));
					return true;
				}
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Hidden once progress reaches 100, and shown again when a new load reports less.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		// With a null or empty url nothing is loaded and the page stays blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(TelteTroRequestManager.rewrite(url));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_tv:
			finish();
			break;
		case R.id.share_iv:
			share();
			break;
		default:
			break;
		}
	}

	private void share() {
		// Uses des as the share text, or title when des is null or empty. Example: title "A", des
		// null, url "u" gives the Sina content "A - A u".
		String content = TextUtils.isEmpty(des) ? title : des;
		SharePopupWindow sharePopupWindow = new SharePopupWindow(this);
		sharePopupWindow.setShareUrl(url);
		sharePopupWindow.setShareWxFriendTitle(title);
		sharePopupWindow.setShareWxFriendContent(content);
		sharePopupWindow.setShareWxFriendZoneTitle(title);
		sharePopupWindow.setShareSinaBlogTitle(title);
		sharePopupWindow.setShareSinaBlogContent(title + " - " + content + " " + url);
		sharePopupWindow.show(findViewById(R.id.main_layout));
	}

	@Override
	public void onBackPressed() {
		// The null check covers a back press arriving before setupWebView has assigned the view.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page analytics are keyed by the class simple name, so each start here is paired with the
		// end in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Destroyed before super.onDestroy so the WebView is released while the activity still
			// holds it.
			webView.destroy();
		}
		super.onDestroy();
	}

	public static void startActivity(Context context, int type, String url, String title) {
		startActivity(context, type, url, title, null);
	}

	public static void startActivity(Context context, int type, String url, String title, String des) {
		Intent intent = new Intent(context, BWebActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("des", des);
		// A non-Activity context, such as the Application, has no task to join, so
		// FLAG_ACTIVITY_NEW_TASK is needed or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
