/*
 * Shrinks the text of a TextView until the whole string's drawn width fits the view's width less
 * its padding. Each setText first restores the size seen on the first call, then refitText lowers
 * it in one-pixel steps. onMeasure and onSizeChanged keep the width field current for that fit.
 */
package com.teltetro.controls;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.teltetro.uitls.BLog;

public class ScaleTextView extends TextView {
	private Paint testPaint;
	private float cTextSize;
	int width;
	private float originalSize;

	public ScaleTextView(Context context) {
		super(context);
		init(context);
	}

	public ScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Before any layout pass, width is still zero, so the view measures itself here to get a
		// width to fit against.
		if(width <= 0) {
			measure(MeasureSpec.makeMeasureSpec(-1, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(-1, MeasureSpec.AT_MOST));
			width = getMeasuredWidth();
		}
		// The first text size seen is kept as the upper bound, so a shorter text later can grow
		// back instead of keeping the last shrunk size.
		if(originalSize == 0) originalSize = getTextSize();
		setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize);
		refitText(this.getText().toString(), width);
	}
	
	private void init(Context context) {
	}
	
	private void refitText(String text, int textWidth) {
		testPaint = new Paint();
	    testPaint.set(this.getPaint());
	    int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
	    float[] widths = new float[text.length()];
	    Rect bounds = new Rect();
	    testPaint.getTextBounds(text, 0, text.length(), bounds);
	    int w = bounds.width();
	    float size = this.getTextSize();
	    
	    // shrink the text one pixel at a time until it fits the available width
	    cTextSize = size;
	    // Example: at 40 px, with the text 300 px wide and a 250 px target, the loop steps down
	    // until the summed character widths are at most 250; it stops at 1 px if nothing fits.
	    while(w>targetWidth && cTextSize > 1) {
	        cTextSize -= 1;
	        testPaint.setTextSize(cTextSize);
	        testPaint.getTextWidths(text, widths);
	        float total = 0;
	        for (float charWidth : widths) total += charWidth;
	        w = (int) total;
	    }
	    setTextSize(TypedValue.COMPLEX_UNIT_PX, cTextSize);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		BLog.d("ScaleTextView", "onMeasure");
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		BLog.d("ScaleTextView", "onSizeChanged");
	}
}
