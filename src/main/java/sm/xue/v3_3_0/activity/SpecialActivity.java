/*
 * Shows one dissertation (a list of cells) fetched by id, and lets the user open a cell or share
 * the dissertation. The id, a placeholder title and an entry mode come either from a deep-link
 * URI's query parameters or from intent extras set by the two startActivity helpers. getInfo sends
 * the request; on success the parsed result backs a SpecialAdapter and replaces the title. Tapping
 * a row opens either an activity detail page or a web page, depending on the cell type. Sharing
 * opens a popup whose buttons load the thumbnail, then send the title, truncated text and page
 * link to the chosen channel.
 */
package sm.xue.v3_3_0.activity;

import sm.xue.activities.BaseActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teltetro.activities.BWebActivity;
import com.teltetro.uitls.BUtilities;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.adapters.SpecialAdapter;
import sm.xue.model.FindDissertationModel;
import sm.xue.request.IRecommendServlet;
import sm.xue.result.FindDissertationResult;
import sm.xue.share.FriendAndZoneShare;
import sm.xue.share.SinaShare;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.view.SharePopupWindow;

/** 专辑列表 */
public class SpecialActivity extends BaseActivity implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	private ListView listview;
	private TextView shareTV;
	private SpecialAdapter adapter;
	/**
	 * Null until the first successful fetch; the share handler checks for this and does nothing
	 * until data has arrived.
	 */
	private FindDissertationResult result;
	private String dissertationId;
	private String title;
	private TextView titleTV;
	/**
	 * Entry mode: 1 makes back() open MainActivity before finishing, any other value just
	 * finishes.
	 */
	private int inWay = 0;
	public static final String DISSERTATION_ID = "dissertationid";
	public static final String DISSERTATION_TITLE = "title";
	public static final String IN_WAY = "inway";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		// A non-null URI means the screen was opened from a link, so its query parameters take the
		// place of the extras.
		Uri uri = getIntent().getData();
		if (uri != null) {
			dissertationId = uri.getQueryParameter(DISSERTATION_ID);
			title = uri.getQueryParameter(DISSERTATION_TITLE);
			// A deep link without a numeric inway keeps the default of 0.
			try {
				inWay = Integer.parseInt(uri.getQueryParameter(IN_WAY));
			} catch (NumberFormatException e) {
				inWay = 0;
			}
		} else {
			// Without a URI the extras must be present, as both startActivity helpers guarantee.
			dissertationId = getIntent().getExtras().getString(
					DISSERTATION_ID);
			title = getIntent().getExtras().getString(
					DISSERTATION_TITLE);
			inWay = getIntent().getExtras().getInt(IN_WAY, 0);
		}
		initView();
		getInfo();
	}

	private void getInfo() {
		showProgressDialog();
		IRecommendServlet
				.findDissertation(dissertationId, findDissertationListener, errorListener);
	}

	private Response.Listener<JSONObject> findDissertationListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("findDissertationListener : " + response);
			if ("success".equals(response.optString("code"))) {
				FindDissertationModel model = new FindDissertationModel(
						response);
				result = model.getResult();
				setupListView();
				// The title from the extras or URI is only a placeholder until the server's
				// dissertation title arrives here.
				titleTV.setText(result.dissertationTitle);
			} else {
				Utils.showToast(response.optString("description"));
			}
			dismissProgressDialog();
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.showToaseNetError();
			dismissProgressDialog();
		}
	};

	private void initView() {
		titleTV = (TextView) findViewById(R.id.topbar_mid_textview);
		titleTV.setText(title);
		shareTV = (TextView) findViewById(R.id.topbar_right_textview);
		shareTV.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.img_share_green, 0, 0, 0);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
	}

	private void setupListView() {
		adapter = new SpecialAdapter(this, result);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_right_textview:
			share();
			break;
		case R.id.topbar_left_textview:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final int FOR_WHAT_ACT = 0;
		final int FOR_WHAT_URL = 1;
		// Position 0 opens nothing; each later row maps to dissertationCellList[position - 1],
		// e.g. position 3 opens cell 2.
		int index = position - 1;
		if (index >= 0) {
			int type = result.dissertationCellList.get(index).dissertationCellType;
			// Type 0 treats the cell address as a numeric activity id; type 1 opens the address in
			// a web view titled with the dissertation title; other types do nothing.
			if (type == FOR_WHAT_ACT) {
				ActDetailActivity.startActivity(this, Integer
						.parseInt(result.dissertationCellList.get(index).dissertationCellAddress));
			} else if (type == FOR_WHAT_URL) {
				BWebActivity.startActivity(this, 0,
						result.dissertationCellList.get(index).dissertationCellAddress,
						result.dissertationTitle);
			}
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (result == null) {
				return;
			}
			String surl = "http://www.appsite.example/list/" + "feature.html?"
					+ DISSERTATION_ID + "=" + dissertationId;
			// Example: a 50-character description is cut to its first 33 characters, and the title
			// is wrapped in 【 】 brackets.
			String stitle = "【" + result.dissertationTitle + "】";
			String scontent = result.dissertationContents;
			if (scontent.length() > 33) {
				scontent = scontent.substring(0, 33);
			}
			// The thumbnail is loaded off the main thread; the share runs once it has loaded, or
			// without it if loading fails.
			final String content = scontent;
			ImageLoader.getInstance().loadImage(result.dissertationSmallPhoto, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					shareWith(v, stitle, content, surl, loadedImage);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					shareWith(v, stitle, content, surl, null);
				}
			});
		}

		// Picks the channel from the popup button that was tapped; a null thumb means the image
		// failed to load and the share goes out without one.
		private void shareWith(View v, String stitle, String scontent, String surl, Bitmap thumb) {
			switch (v.getId()) {
			// WeChat chat and Moments both use FriendAndZoneShare and differ in the argument to
			// sendUrlLinkReq; the Moments share also leaves the content text empty.
			case R.id.weixin_textview:
				FriendAndZoneShare friendAndZoneShare = new FriendAndZoneShare(
						SpecialActivity.this, false);
				friendAndZoneShare.setInformation(stitle, scontent, surl);
				friendAndZoneShare.setBitmap(thumb);
				friendAndZoneShare
						.sendUrlLinkReq(1);
				break;
			case R.id.friend_zone_textview:
				FriendAndZoneShare friendAndZoneShare1 = new FriendAndZoneShare(
						SpecialActivity.this, false);
				friendAndZoneShare1.setInformation(stitle, "", surl);
				friendAndZoneShare1.setBitmap(thumb);
				friendAndZoneShare1
						.sendUrlLinkReq(0);
				break;
			// Weibo needs the client app: the API is registered first, and if the app is missing a
			// toast is shown instead of sharing.
			case R.id.sina_textview:
				IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(
						SpecialActivity.this, "YOUR_WEIBO_APP_KEY");
				mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
				if (mWeiboShareAPI.isWeiboAppInstalled()) {
					SinaShare sinaShare = new SinaShare(SpecialActivity.this,
							mWeiboShareAPI);
					// Weibo gets the whole message as one string, title plus text plus link,
					// repeated in three of its fields.
					sinaShare.setInformation(stitle + scontent + surl, stitle
							+ scontent + surl, stitle + scontent + surl, surl);
					sinaShare.setBitmap(thumb);
					sinaShare.sendMultiMessage();
				} else {
					BUtilities.showToast(SpecialActivity.this,
							"您还未安装新浪微博App");
				}
				break;
			default:
				break;
			}

		}
	};

	private void share() {
		SharePopupWindow shareSharePopupWindow = new SharePopupWindow(this,
				itemsOnClick);
		shareSharePopupWindow.showAtLocation(
				this.findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	private void back() {
		if (inWay == 1) {
			Intent intent = new Intent(this, sm.xue.activities.MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Opens the screen in entry mode 0, so back() only finishes.
	 */
	public static void startActivity(Context context, String dissertationId,
			String title) {
		Intent intent = new Intent(context, SpecialActivity.class);
		intent.putExtra(DISSERTATION_ID, dissertationId);
		intent.putExtra(DISSERTATION_TITLE, title);
		intent.putExtra(IN_WAY, 0);
		context.startActivity(intent);
	}

	/**
	 * Callers pass inWay 1 to make back() return to MainActivity.
	 */
	public static void startActivity(Context context, String dissertationId,
			String title, int inWay) {
		Intent intent = new Intent(context, SpecialActivity.class);
		intent.putExtra(DISSERTATION_ID, dissertationId);
		intent.putExtra(DISSERTATION_TITLE, title);
		intent.putExtra(IN_WAY, inWay);
		context.startActivity(intent);
	}
}
