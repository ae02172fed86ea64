// Stand-in for the GestureImageView library (not served); small working replacement: an
// ImageView showing its image fitted (no pinch zoom), with the size and position getters the app
// reads.
package com.polites.android;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Width in px of the image as drawn; 0 with no image. */
	public int getScaledWidth() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return 0;
		}
		RectF drawn = new RectF(drawable.getBounds());
		getImageMatrix().mapRect(drawn);
		return Math.round(drawn.width());
	}

	/** X of the image's centre in the view; the image is never moved, so it is the view's centre. */
	public float getImageX() {
		return getWidth() / 2f;
	}
}
