package sm.xue.v3_3_0.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gap of a given size and colour after every item of a RecyclerView: below each item for
 * VERTICAL, to the right of each item for HORIZONTAL.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

	private final int orientation;
	private final int size;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL.
	 * @param size        the gap in px.
	 * @param color       the gap's colour (a colour value, not a resource).
	 */
	public RecycleViewDivider(Context context, int orientation, int size, int color) {
		if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
			throw new IllegalArgumentException("orientation must be VERTICAL or HORIZONTAL");
		}
		this.orientation = orientation;
		this.size = Math.max(0, size);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, size);
		} else {
			outRect.set(0, 0, size, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (size == 0) {
			return;
		}
		int childCount = parent.getChildCount();
		if (orientation == LinearLayoutManager.VERTICAL) {
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
				c.drawRect(left, top, right, top + size, paint);
			}
		} else {
			int top = parent.getPaddingTop();
			int bottom = parent.getHeight() - parent.getPaddingBottom();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
				c.drawRect(left, top, left + size, bottom, paint);
			}
		}
	}
}
