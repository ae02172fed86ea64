package sm.xue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.teltetro.MyApplication;
import com.teltetro.uitls.SharedPreferencesUtil;

import sm.xue.activities.MainActivity;

/**
 * The start command (README): MyApplication and the launcher activity under Robolectric, with the
 * backend stand-in running; prints what the home screen holds. Not part of the test run.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		String city = System.getProperty("xue.city", "beijing");
		SharedPreferencesUtil.saveStringSharedPreference(MyApplication.getContext(), "city", city);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		final RecyclerView feed = (RecyclerView) activity.findViewById(R.id.recommend_rv);
		waitFor(() -> feed.getAdapter().getItemCount() > 0);
		feed.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(100000, android.view.View.MeasureSpec.AT_MOST));
		feed.layout(0, 0, 480, feed.getMeasuredHeight());
		System.out.println("==== 小学 (sm.xue) — the home screen (MainActivity), server " + server.origin() + " ====");
		for (String text : texts(activity)) {
			System.out.println(text);
		}
	}
}
