/*
 * Shows a bottom sheet of three share targets and either forwards the tapped target's click or
 * performs the share itself. Both public constructors reach the private one, which wires the
 * targets and cancel; the Context-only constructor passes a null listener, and that null is what
 * puts onClick into self-sharing mode. In that mode onClick builds a WeChat or Weibo share from
 * the link and texts the setters stored, so the setters must run before the user taps. Each target
 * tap closes the sheet first.
 */
package sm.xue.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import sm.xue.R;
import sm.xue.share.FriendAndZoneShare;
import sm.xue.share.SinaShare;
import sm.xue.util.Utils;

/**
 * Bottom sheet with three share targets (weixin_textview, friend_zone_textview, sina_textview).
 * Built with a click listener, it hands each target's click to that listener (the caller shares
 * and places it with showAtLocation). Built with a Context alone, it shares itself the link and
 * texts given through the setters, and is placed with show(anchor).
 */
public class SharePopupWindow extends BottomPopupWindow implements View.OnClickListener {

	/**
	 * Passed to createWeiboAPI on every Weibo tap; no API object is kept between taps.
	 */
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

	private Context context;
	private View.OnClickListener itemsOnClick;

	/**
	 * These default to an empty string so an unset text is shared as empty rather than null;
	 * shareSinaBlogTitle alone starts null, and onClick reads that null as "use the content as the
	 * title".
	 */
	private String shareUrl = "";
	private String shareWxFriendTitle = "";
	private String shareWxFriendContent = "";
	private String shareWxFriendZoneTitle = "";
	private String shareSinaBlogTitle;
	private String shareSinaBlogContent = "";

	public SharePopupWindow(Context context) {
		// Only the private constructor accepts a plain Context, so this passes a null listener,
		// which selects self-sharing in onClick.
		this(context, null);
	}

	public SharePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		// Without the cast, overload resolution would pick this same constructor again; the cast
		// routes the call to the private one.
		this((Context) context, itemsOnClick);
	}

	private SharePopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.popup_share);
		this.context = context;
		this.itemsOnClick = itemsOnClick;
		View view = getContentView();
		view.findViewById(R.id.weixin_textview).setOnClickListener(this);
		view.findViewById(R.id.friend_zone_textview).setOnClickListener(this);
		view.findViewById(R.id.sina_textview).setOnClickListener(this);
		view.findViewById(R.id.share_cancel_textview).setOnClickListener(dismissListener());
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setShareWxFriendTitle(String shareWxFriendTitle) {
		this.shareWxFriendTitle = shareWxFriendTitle;
	}

	public void setShareWxFriendContent(String shareWxFriendContent) {
		this.shareWxFriendContent = shareWxFriendContent;
	}

	public void setShareWxFriendZoneTitle(String shareWxFriendZoneTitle) {
		this.shareWxFriendZoneTitle = shareWxFriendZoneTitle;
	}

	public void setShareSinaBlogTitle(String shareSinaBlogTitle) {
		this.shareSinaBlogTitle = shareSinaBlogTitle;
	}

	public void setShareSinaBlogContent(String shareSinaBlogContent) {
		this.shareSinaBlogContent = shareSinaBlogContent;
	}

	@Override
	public void onClick(View v) {
		// The sheet closes before either branch runs, so the caller's listener always finds it
		// already dismissed.
		dismiss();
		// With a caller listener the switch is skipped entirely and the setter values go unused.
		if (itemsOnClick != null) {
			itemsOnClick.onClick(v);
			return;
		}
		switch (v.getId()) {
		case R.id.weixin_textview: {
			FriendAndZoneShare share = new FriendAndZoneShare(context, false);
			share.setInformation(shareWxFriendTitle, shareWxFriendContent, shareUrl);
			share.sendUrlLinkReq(FriendAndZoneShare.TYPE_FRIEND);
			break;
		}
		case R.id.friend_zone_textview: {
			FriendAndZoneShare share = new FriendAndZoneShare(context, false);
			// The moments share sends no description, only the zone title and the link.
			share.setInformation(shareWxFriendZoneTitle, "", shareUrl);
			share.sendUrlLinkReq(FriendAndZoneShare.TYPE_FRIEND_ZONE);
			break;
		}
		case R.id.sina_textview: {
			IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(context, WEIBO_APP_KEY);
			weiboShareAPI.registerApp();
			// If Weibo is not installed, only a toast appears and nothing is sent.
			if (weiboShareAPI.isWeiboAppInstalled()) {
				// Falls back only on null: a title set to "" through the setter is kept as an
				// empty title.
				String title = shareSinaBlogTitle == null ? shareSinaBlogContent : shareSinaBlogTitle;
				SinaShare sinaShare = new SinaShare(context, weiboShareAPI);
				sinaShare.setInformation(title, shareSinaBlogContent, shareSinaBlogContent, shareUrl);
				sinaShare.sendMultiMessage();
			} else {
				Utils.showToast("您还未安装新浪微博App");
			}
			break;
		}
		default:
			break;
		}
	}
}
