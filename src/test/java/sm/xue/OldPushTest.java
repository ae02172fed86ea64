/*
 * Tests that the push receiver turns a pass-through payload into a started screen. push fills the
 * broadcast extras as the push SDK would: the action code, the payload bytes and task and message
 * ids. It calls onReceive directly on a new receiver and returns the next started Intent, or null
 * when nothing opened. The test covers payload types 1, 3, 4 and 5 to 7, plus type 2 and text that
 * is not JSON, neither of which opens anything.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import android.content.Intent;
import android.os.Bundle;

import com.teltetro.MyApplication;
import com.teltetro.activities.CourseDetailActivity;
import com.teltetro.activities.CourseListActivity;
import com.teltetro.activities.MessageSystemActivity;
import com.teltetro.uitls.PushDemoReceiver;

/** A Getui pass-through message opens the screen its type names. */
public class OldPushTest extends AppTest {

	/** Delivers a payload as the Getui SDK's broadcast would, and returns what it opened. */
	private static Intent push(String payload) {
		Bundle extras = new Bundle();
		extras.putInt("action", 10001);
		// getBytes uses the default charset; every payload here is ASCII, so the bytes do not
		// depend on it.
		extras.putByteArray("payload", payload.getBytes());
		extras.putString("taskid", "t1");
		extras.putString("messageid", "m1");
		Intent broadcast = new Intent(MyApplication.getContext(), PushDemoReceiver.class);
		broadcast.putExtras(extras);
		// Calling onReceive directly runs the receiver at once, so any Intent it starts is already
		// recorded when nextStarted reads it.
		new PushDemoReceiver().onReceive(MyApplication.getContext(), broadcast);
		return nextStarted();
	}

	@Test
	public void eachPayloadTypeOpensItsScreen() {
		assertEquals(MessageSystemActivity.class.getName(), push("{\"type\":1}").getComponent().getClassName());

		Intent course = push("{\"type\":3,\"courseid\":102}");
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(102, course.getIntExtra("courseid", 0));
		// Type 3 has no lesson; the default of -1 proves the receiver still sets "lession", to 0.
		assertEquals(0, course.getIntExtra("lession", -1));

		// The payload key "lesson" ends up in the extra "lession".
		Intent lesson = push("{\"type\":4,\"courseid\":101,\"lesson\":2}");
		assertEquals(101, lesson.getIntExtra("courseid", 0));
		assertEquals(2, lesson.getIntExtra("lession", 0));

		// Indexed by type - 5: type 5 gives list type 1, and types 6 and 7 give 0. For example,
		// type 6 reads index 1, which is 0.
		int[] listTypes = { 1, 0, 0 };
		for (int type = 5; type <= 7; type++) {
			Intent list = push("{\"type\":" + type + "}");
			assertEquals(CourseListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(listTypes[type - 5], list.getIntExtra("type", -1));
			// The list is started from the receiver's context, outside any activity, so the
			// new-task flag must be set; masking checks that bit alone.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, list.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// A type with no screen and a payload that fails to parse must both start nothing, and
		// must not throw out of onReceive.
		assertNull(push("{\"type\":2}"));
		assertNull(push("not json"));
	}
}
