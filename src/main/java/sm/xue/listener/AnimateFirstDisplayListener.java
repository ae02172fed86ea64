/*
 * Holds shared Universal Image Loader settings and one shared listener. Callers pass one of the
 * three option sets together with getListener to displayImage. The listener fades an image in only
 * the first time its URI finishes loading in this process, and it tracks those URIs in a static
 * set.
 */
package sm.xue.listener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载的显示选项，以及第一次显示时淡入的监听
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	/**
	 * URIs are never removed, so the set grows for the life of the process and each URI fades in
	 * at most once.
	 */
	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());
	private static final AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();

	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	private static final DisplayImageOptions headOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(1000)).build();
	private static final DisplayImageOptions optionsNoCache = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(false).build();

	public static DisplayImageOptions getOptions() {
		return options;
	}

	/** 头像：圆形 */
	public static DisplayImageOptions getHeadOptions() {
		return headOptions;
	}

	/** 验证码等每次都要重新取的图片 */
	public static DisplayImageOptions getOptionsNoCache() {
		return optionsNoCache;
	}

	public static ImageLoadingListener getListener() {
		return listener;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add returns false for a URI already in the set, so repeat loads skip the 500 ms fade. A
		// null bitmap or a view that is not an ImageView also skips it.
		if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
		}
	}
}
