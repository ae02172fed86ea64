/*
 * Draws the 26 letters in equal vertical slots and maps the finger's y position to one of those
 * slots. The field choose holds the highlighted slot, or -1 for none. onTouchEvent sets choose and
 * calls the listener only when the slot under the finger changes. An up or cancel clears choose
 * and the grey background, and onDraw paints the chosen letter bold in the accent colour.
 */
package sm.xue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A–Z index beside a sorted list. Touching or dragging over it reports the letter under
 * the finger each time it changes.
 */
public class MyLetterSortView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterSortView(Context context) {
		this(context, null);
	}

	public MyLetterSortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getHeight() == 0) {
			return;
		}
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xff00c8c8 : 0xff666666);
			paint.setFakeBoldText(i == choose);
			// Baseline that centres the glyph in its slot: ascent is negative, so subtracting half
			// of descent plus ascent moves the baseline down from the slot's middle.
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The slot comes from the y fraction of the height. For example, height 520 and y 130 give
		// 130/520*26 = 6.5, truncated to 6, which is "G". A finger below the view gives 26 or
		// more, which the range check drops.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			setBackgroundColor(0x00000000);
			invalidate();
			break;
		default:
			setBackgroundColor(0x22000000);
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		}
		// Returning true claims the gesture from its down event on, so the later move and up
		// events come here too.
		return true;
	}
}
