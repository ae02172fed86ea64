/*
 * Clips a centre-cropped ImageView to a rounded rectangle inside its padding. onDraw paints the
 * image into an offscreen layer and then erases everything outside a rounded path, using a DST_OUT
 * paint on an inverse-filled path, before the layer is composited back.
 */
package com.teltetro.controls.graphy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners (6dp unless setCornerRadius says otherwise); the image is
 * centre-cropped.
 */
public class RoundedImageView extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();
	private final RectF rect = new RectF();
	private float cornerRadius;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
		// Default radius in pixels: 6dp, for example 18px at density 3.
		cornerRadius = 6 * getResources().getDisplayMetrics().density;
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// INVERSE_WINDING fills everything outside the path, so drawing it with DST_OUT clears
		// only the area beyond the rounded rectangle.
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	/**
	 * Takes pixels, not dp; invalidate redraws with the new radius.
	 */
	public void setCornerRadius(float radiusPx) {
		this.cornerRadius = radiusPx;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// An empty view, no drawable or a radius of zero or less falls back to a plain ImageView
		// draw.
		if (getWidth() <= 0 || getHeight() <= 0 || getDrawable() == null || cornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		maskPath.reset();
		// Rebuilt on every draw so the path follows size and padding changes.
		maskPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		// Draw the image into a layer, then erase everything outside the rounded rectangle.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// Drawn after the image so it erases only inside the layer; restoreToCount then composites
		// the clipped result onto the canvas.
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(layer);
	}
}
