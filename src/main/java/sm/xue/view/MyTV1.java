package sm.xue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltetro.MyApplication;

/**
 * TextView in the app's display font (MyApplication.getTF()), used for order dates and numbers.
 */
public class MyTV1 extends TextView {

	public MyTV1(Context context) {
		super(context);
		init();
	}

	public MyTV1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyTV1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (!isInEditMode() && MyApplication.getTF() != null) {
			setTypeface(MyApplication.getTF());
		}
	}
}
