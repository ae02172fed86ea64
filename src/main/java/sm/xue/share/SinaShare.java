/*
 * Builds one Weibo multi-message from the fields set by setInformation and setBitmap: the post
 * text, the bitmap as an image when one is set, and a web-page card. It then hands the message to
 * the Weibo client. Both setters must run before sendMultiMessage.
 */
package sm.xue.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

import sm.xue.R;
import sm.xue.util.Utils;

/**
 * 新浪微博分享：文字、图片（可选）与网页链接，一条多内容消息发给微博客户端
 */
public class SinaShare {

	private Context context;
	private IWeiboShareAPI weiboShareAPI;
	private String title;
	private String description;
	private String text;
	private String url;
	private Bitmap bitmap;

	public SinaShare(Context context, IWeiboShareAPI weiboShareAPI) {
		this.context = context;
		this.weiboShareAPI = weiboShareAPI;
	}

	/**
	 * 设置分享内容
	 * 
	 * @param title 链接标题
	 * @param description 链接描述
	 * @param text 微博正文
	 * @param url 链接地址
	 */
	public void setInformation(String title, String description, String text, String url) {
		this.title = title;
		this.description = description;
		this.text = text;
		this.url = url;
	}

	/**
	 * 设置分享图片
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * 发送微博
	 */
	public void sendMultiMessage() {
		// A null API object is handled like a missing app, so the user sees the same toast.
		if (weiboShareAPI == null || !weiboShareAPI.isWeiboAppInstalled()) {
			Utils.showToast("您还未安装新浪微博App");
			return;
		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		TextObject textObject = new TextObject();
		textObject.text = text;
		weiboMessage.textObject = textObject;

		// The image part is optional. Without a bitmap only the text and the link card are sent.
		if (bitmap != null) {
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(bitmap);
			weiboMessage.imageObject = imageObject;
		}

		WebpageObject webpage = new WebpageObject();
		// The current time in milliseconds serves as the card identifier and, below, as the
		// transaction id.
		webpage.identify = String.valueOf(System.currentTimeMillis());
		webpage.title = title;
		webpage.description = description;
		webpage.actionUrl = url;
		webpage.defaultText = text;
		// The card's thumbnail uses the set bitmap or else the app icon. It is scaled to 150×150
		// px regardless of aspect ratio.
		Bitmap thumb = bitmap != null ? bitmap
				: BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		if (thumb != null) {
			webpage.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
		}
		weiboMessage.mediaObject = webpage;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// Failure shows a toast only and is not reported to the caller.
		if (!weiboShareAPI.sendRequest(request)) {
			Utils.showToast("分享失败");
		}
	}
}
