/*
 * A TextView whose text is drawn rotated about its centre by the angle set through setDegrees. The
 * rotation affects drawing only, not the measured size.
 */
package sm.xue.v3_3_0.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn rotated about its centre, e.g. setDegrees(45) for a corner badge.
 */
public class RotateTextView extends TextView {

	private int degrees = 0;

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDegrees(int degrees) {
		this.degrees = degrees;
		// Calling invalidate redraws the view with the new angle.
		invalidate();
	}

	public int getDegrees() {
		return degrees;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring the canvas confines the rotation to this view's drawing, so later
		// drawing on the canvas is not rotated.
		canvas.save();
		canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
