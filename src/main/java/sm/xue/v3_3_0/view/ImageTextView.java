/*
 * Builds one view for an ArticleContent block, choosing by content.type when the object is
 * constructed. Type 1 splits a rich-text string on [font: and :font] markers. Each piece that is a
 * JSON object with "img" becomes an image view, one with "text" becomes a styled span, and
 * anything else is taken as plain text. Consecutive text pieces are merged into one TextView by
 * tracking lastType and lastView, so the pieces must be handled in order. Type 2 wraps a course
 * card, type 3 inflates a teacher card, and any other type leaves getView() returning null.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teltetro.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.v3_3_0.bean.ArticleContent;

public class ImageTextView {

	private Context context;

	private View view;

	private ArticleContent content;

	/**
	 * lastType is compared by reference against these fields, so it must only ever be assigned
	 * from them.
	 */
	String TYPE_TEXT = "text";
	String TYPE_IMG = "img";

	/**
	 * Kind and view of the most recently built piece. While lastType is TYPE_TEXT, later text is
	 * appended to lastView; an image resets it so the next text starts a new TextView.
	 */
	String lastType;
	View lastView;

	/**
	 * Pixel size for styled TextViews and the divisor for a piece's "size" value: a size of "45"
	 * gives a relative scale of 45 / 30 = 1.5.
	 */
	float textSize = 30;

	/**
	 * Top and bottom margin of each image, 3% of the screen width: 720 px gives 21.6, truncated to
	 * 21 px when applied.
	 */
	float padding = 0;

	public ImageTextView(Context context,ArticleContent content) {
		this.context = context;
		this.content = content;
		// Must be computed before initView, because getContentIV reads it while the pieces are
		// built.
		padding = MyApplication.getScreenWidth() * 0.03f;
		
		initView();
	}

	private void initView() {
		switch (content.type) {
		case 1:
			// split the content on the [font: and :font] markers
			String[] contents = content.cell.content.split("(\\[font:)|(:font\\])");
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			for (int i = 0; i < contents.length; i++) {
				if (!TextUtils.isEmpty(contents[i])) {
					// A null result means the piece was appended to the previous TextView or could
					// not be parsed, so there is nothing new to add.
					View v = getContentView(context, contents[i]);
					if (v != null) {
						layout.addView(v);
					}
				}
			}
			view = layout;
			break;
		case 2:
			HotCourseView courseView = new HotCourseView(context);
			courseView.setDate(content.course);
			courseView.setLineVisible(View.VISIBLE);
			view = courseView.getView();
			// Adds a fixed 50 px above and below the course card to separate it from neighbouring
			// blocks.
			view.setPadding(0, 50, 0, 50);
			break;
		case 3:
			// view is still null at this point, so the teacher layout is inflated with no parent
			// and is not attached.
			view = LayoutInflater.from(context).inflate(R.layout.item_teacher,
					(ViewGroup) view, false);
			ImageLoader.getInstance().displayImage("http://img.cdn.example/"+content.teacher.photo,
					(ImageView) view.findViewById(R.id.img_iv),
					AnimateFirstDisplayListener.getOptions(),
					AnimateFirstDisplayListener.getListener());
			((TextView) view.findViewById(R.id.name_tv)).setText(content.teacher.nickName);
			((TextView) view.findViewById(R.id.info_tv)).setText(content.teacher.oneAbstract);
			view.setPadding(0, 50, 0, 50);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns a new view for one piece, or null. Only strings that start with {" and end with "}
	 * are parsed as JSON. Null comes back when the text was merged into the previous TextView,
	 * when the JSON fails to parse, or when the object has neither "img" nor "text".
	 */
	private View getContentView(Context context, String newContent) {
		View view = null;
		try {
			JSONObject obj = null;
			if (newContent.startsWith("{\"") && newContent.endsWith("\"}")) {
				obj = new JSONObject(newContent);
				if (obj.has("img")) {
					view = getContentIV(obj);
				} else if (obj.has("text")) {
					view = getContentTV(obj);
				}
			} else {
				// Plain text that follows text is appended to the existing TextView and null is
				// returned, so the layout gains no extra view.
				if (lastType == TYPE_TEXT) {
					((TextView) lastView).append(newContent);
				} else {
					TextView tv = new TextView(context);
					view = tv;
					tv.setText(newContent);
					// Plain text gets a fixed 40 px size, while styled pieces use textSize.
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
					tv.setClickable(true);

					lastView = tv;
					lastType = TYPE_TEXT;
				}
			}
		} catch (JSONException e) {
			view = null;
		}
		return view;
	}

	/**
	 * Builds an image view with vertical margins. Its height starts as MATCH_PARENT and is
	 * replaced once the bitmap has loaded. When the object has "url", a tap opens it with
	 * ACTION_VIEW.
	 */
	private ImageView getContentIV(final JSONObject obj) {
		final ImageView iv = new ImageView(context);
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layout.topMargin = (int) padding;
		layout.bottomMargin = (int) padding;
		iv.setLayoutParams(layout);
		iv.setScaleType(ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage("http://img.cdn.example/"+obj.optString("img"),
				iv, AnimateFirstDisplayListener.getOptions(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							final Bitmap loadedImage) {
						// Posting defers the resize until the view has been laid out, so MyRun
						// reads a real width.
						view.post(new MyRun((ImageView) view, loadedImage));
					}
				});

		if (obj.has("url")) {
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(obj.optString("url")));
					context.startActivity(intent);
				}
			});
		}

		// Recording the image as last makes the next text piece start a new TextView instead of
		// appending to an ImageView.
		lastType = TYPE_IMG;
		lastView = iv;

		return iv;
	}

	/**
	 * Keeps the bitmap's aspect ratio: a 600x400 bitmap in a 900 px wide view gives 400/600 ≈
	 * 0.667 and a height of 600.
	 */
	private int getIvHeight(int ivWidth, Bitmap bitmap) {
		float scale = bitmap.getHeight() / Float.parseFloat("" + bitmap.getWidth());
		int ivHeight = (int) (ivWidth * scale);
		return ivHeight;
	}

	// resizes the image view to the bitmap's aspect ratio once it is laid out
	class MyRun implements Runnable {
		ImageView iv;
		Bitmap bt;

		public MyRun(ImageView iv, Bitmap bt) {
			this.iv = iv;
			this.bt = bt;
		}

		@Override
		public void run() {
			// Height comes from the view's current laid-out width and the bitmap's proportions;
			// the bitmap is set only after the new height is applied.
			int height = getIvHeight(iv.getWidth(), bt);
			LayoutParams params = (LayoutParams) iv.getLayoutParams();
			params.height = height;
			iv.setLayoutParams(params);
			iv.setImageBitmap(bt);
		}
	}

	/**
	 * Wraps "text" in spans that cover its whole length: a size span from "size", a colour span
	 * from "color" given as hex without '#', and a clickable span that opens "url". If text came
	 * just before, the spans are appended to lastView and null is returned; otherwise a new
	 * TextView is returned.
	 */
	private TextView getContentTV(JSONObject obj) {
		String color = obj.optString("color", "");
		String size = obj.optString("size", "");
		String text = obj.optString("text", "");
		final String url = obj.optString("url", "");

		SpannableString sp = new SpannableString(text);

		if (!TextUtils.isEmpty(size)) {
			int sizeI = Integer.parseInt(size);
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(sizeI / textSize);
			sp.setSpan(sizeSpan, 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (!TextUtils.isEmpty(color)) {
			ForegroundColorSpan foreSpan = new ForegroundColorSpan(
					Color.parseColor("#" + color));
			sp.setSpan(foreSpan, 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (!TextUtils.isEmpty(url)) {
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					android.content.Intent intent = new android.content.Intent(
							android.content.Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
				}
			};
			sp.setSpan(clickableSpan, 0, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		TextView tv = null;
		if (lastType == TYPE_TEXT) {
			((TextView) lastView).append(sp);
			// ClickableSpan only receives taps with LinkMovementMethod, so the reused view gets it
			// when this piece has a url.
			if (!TextUtils.isEmpty(url)) {
				((TextView) lastView).setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else {
			tv = new TextView(context);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
			tv.append(sp);
			// A new view always gets the link movement method, so a link appended to it later is
			// clickable too.
			tv.setMovementMethod(LinkMovementMethod.getInstance());

			lastView = tv;
			lastType = TYPE_TEXT;
		}
		return tv;
	}

	public View getView() {
		return view;
	}
}
