package sm.xue.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import sm.xue.listener.AnimateFirstDisplayListener;

/**
 * Tile of the profile photo wall: the picture (a video's cover with a play mark for type 2) and
 * a delete button in the top right corner. The tile keeps its index in the wall.
 */
public class MyIV extends FrameLayout {

	public static final int TYPE_VIDEO = 2;

	private static final String IMG_HOST = "http://img.media.example/";

	private ImageView imageView;
	private TextView playTV;
	private TextView delTV;
	private int index;

	public MyIV(Context context) {
		this(context, null);
	}

	public MyIV(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(0xffeeeeee);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		playTV = new TextView(context);
		playTV.setText("▶");
		playTV.setTextColor(Color.WHITE);
		playTV.setTextSize(24);
		playTV.setShadowLayer(4, 0, 0, Color.BLACK);
		playTV.setVisibility(View.GONE);
		addView(playTV, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		delTV = new TextView(context);
		delTV.setText("×");
		delTV.setGravity(Gravity.CENTER);
		delTV.setTextColor(Color.WHITE);
		delTV.setTextSize(14);
		delTV.setContentDescription("删除");
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xccff4f4f);
		delTV.setBackgroundDrawable(circle);
		int size = (int) (22 * density);
		addView(delTV, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * TYPE_VIDEO shows the play mark over the picture.
	 */
	public void setType(int type) {
		playTV.setVisibility(type == TYPE_VIDEO ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loads the picture; a relative path is taken from the image host.
	 */
	public void setIV(String url) {
		if (url == null) {
			imageView.setImageDrawable(null);
			return;
		}
		String full = url.startsWith("http://") || url.startsWith("https://") ? url : IMG_HOST + url;
		ImageLoader.getInstance().displayImage(full, imageView, AnimateFirstDisplayListener.getOptions(),
				AnimateFirstDisplayListener.getListener());
	}

	public void setDelListener(View.OnClickListener listener) {
		delTV.setOnClickListener(listener);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
