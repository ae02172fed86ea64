/*
 * Loads one dissertation by the id in its arguments and lists its cells. Creating the view shows a
 * progress dialog and requests the data; a successful response becomes result through
 * FindDissertationModel, fills the list and sets the host's title. Tapping a row opens either an
 * act detail screen or a web page, depending on the cell's type. share() shows a popup whose item
 * taps load the dissertation's small photo and then share the title, shortened contents and a link
 * to the chosen target.
 */
package com.teltetro.activities.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.SpecialActivity;
import com.teltetro.uitls.BUtilities;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.umeng.analytics.MobclickAgent;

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

public class SpecialFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private View view;
	private String dissertationid;
	private ListView listview;
	IRecommendServlet iRecommendServletRequest;
	SpecialAdapter adapter;

	/**
	 * Stays null until a successful response; itemsOnClick returns early while it is null, and the
	 * list has no adapter before then.
	 */
	FindDissertationResult result;

	ProgressDialog pglog;
	/**
	 * One Intent reused for every web-page tap; each tap overwrites its target class and extras.
	 */
	Intent intent;
	FriendAndZoneShare friendZoneShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are set by SpecialActivity.changeFragment; onCreate needs them present.
		dissertationid = getArguments().getString("dissertationid");
		iRecommendServletRequest = new IRecommendServlet();
		intent = new Intent();
		pglog = new ProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_special, container, false);

		initView();

		// The request is sent every time the view is created, not only once per fragment.
		getInfo();

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 opens nothing; row n maps to list index n-1, so position 3 opens
		// dissertationCellList entry 2.
		int index = position - 1;
		if (index >= 0) {
			int type = result.dissertationCellList.get(index).dissertationCellType;
			// Type 0 needs a numeric address, since parseInt throws on anything else; type 1
			// passes the address as a URL with the dissertation title; other types are ignored.
			if (type == 0) {
				ActDetailActivity.startActivity(getActivity(),
						Integer.parseInt(result.dissertationCellList.get(index).dissertationCellAddress));
			} else if (type == 1) {
				intent.setClass(getActivity(), BWebActivity.class);
				intent.putExtra("title", result.dissertationTitle);
				intent.putExtra("url", result.dissertationCellList.get(index).dissertationCellAddress);
				startActivity(intent);
			}
		}
	}

	private void initView() {
		findViewById();
	}

	private void setupListView() {
		adapter = new SpecialAdapter(this.getActivity(), result);
		listview.setAdapter(adapter);
	}

	private void findViewById() {
		listview = (ListView) view.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
	}

	private void getInfo() {
		Utils.showProgressDialog(pglog);
		IRecommendServlet.findDissertation(dissertationid,
				findDissertationListener, errorListener);
	}

	private Response.Listener<JSONObject> findDissertationListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("findDissertationListener : " + response);
			// If the fragment is no longer attached, only the dialog is dismissed and the response
			// is dropped.
			if (getActivity() == null) {
				Utils.dissmissProgressDialog(pglog);
				return;
			}
			if ("success".equals(response.optString("code"))) {
				FindDissertationModel model = new FindDissertationModel(
						response);
				result = model.getResult();
				setupListView();
				((SpecialActivity) getActivity())
						.setupMidTitle(result.dissertationTitle);
			} else {
				BUtilities.showToast(getActivity(),
						response.optString("description"));
			}
			Utils.dissmissProgressDialog(pglog);
		}
	};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		// On network failure the list stays empty and a fixed message is shown.
		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.showToast(getActivity(), "服务器异常，请稍后再试");
			Utils.dissmissProgressDialog(pglog);
		}
	};

	/**
	 * Requires the fragment's view to exist, since the popup is anchored to R.id.main inside it,
	 * at the bottom center.
	 */
	public void share() {
		SharePopupWindow shareWindow = new SharePopupWindow(getActivity(),
				itemsOnClick);
		shareWindow.showAtLocation(view.findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (result == null) {
				return;
			}
			// The shared link is built from the argument id, not from anything in the response.
			String url = "http://www.weekend-app.example/list/feature.html?dissertationid="
					+ dissertationid;
			String title = "【" + result.dissertationTitle + "】";
			String info = result.dissertationContents;
			// Contents longer than 33 characters are cut to the first 33; a 50-character text
			// shares 33 characters, and a 20-character one is unchanged.
			if (info.length() > 33) {
				info = info.substring(0, 33);
			}

			ImageLoader imageLoader = ImageLoader.getInstance();
			// Fetched once before the switch and shared by all three share targets; the share
			// runs once the image has loaded, or without it if loading fails.
			final String shareInfo = info;
			imageLoader.loadImage(result.dissertationSmallPhoto, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					shareWith(v, title, shareInfo, url, loadedImage);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					shareWith(v, title, shareInfo, url, null);
				}
			});
		}

		private void shareWith(View v, String title, String info, String url, Bitmap bitmap) {
			// The image callback can arrive after the fragment has been detached; then nothing is
			// shared.
			if (getActivity() == null) {
				return;
			}
			switch (v.getId()) {
			// Sends title, shortened contents and link with sendUrlLinkReq(1); the friend_zone
			// case below sends an empty description with sendUrlLinkReq(0).
			case R.id.weixin_textview: {
				friendZoneShare = new FriendAndZoneShare(getActivity(), false);
				friendZoneShare.setInformation(title, info, url);
				friendZoneShare.setBitmap(bitmap);
				friendZoneShare.sendUrlLinkReq(1);
			}
				break;
			case R.id.friend_zone_textview: {
				friendZoneShare = new FriendAndZoneShare(getActivity(), false);
				friendZoneShare.setInformation(title, "", url);
				friendZoneShare.setBitmap(bitmap);
				friendZoneShare.sendUrlLinkReq(0);
			}
				break;
			case R.id.sina_textview: {
				// Creates the Weibo API with the app key and registers it before checking whether
				// the Weibo client is installed.
				IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(
						getActivity(), "YOUR_SINA_APP_KEY");

				mWeiboShareAPI.registerApp(); // 将应用注册到新浪微博客户端

				if (mWeiboShareAPI.isWeiboAppInstalled()) {
					SinaShare shareWeibo = new SinaShare(getActivity(),
							mWeiboShareAPI);
					// The first three text slots all receive title + contents + link joined
					// together, and the last receives the link alone.
					shareWeibo.setInformation(title + info + url, title + info
							+ url, title + info + url, url);
					shareWeibo.setBitmap(bitmap);
					shareWeibo.sendMultiMessage();
				} else {
					BUtilities.showToast(getActivity(),
							"您还未安装新浪微博App");
				}
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Page-level analytics keyed by the class name, ended in onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
}
