package sm.xue.v3_3_0.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for lists placed inside other scrolling views (horizontal strips in rows,
 * a list in a ScrollView). It measures to its content when the RecyclerView is wrap_content,
 * which the support LinearLayoutManager does through auto-measure.
 */
public class MyLayoutManager extends LinearLayoutManager {

	public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}
}
