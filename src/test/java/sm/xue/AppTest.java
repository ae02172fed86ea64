package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.teltetro.MyApplication;
import com.teltetro.common.BUser;
import com.teltetro.common.Common;
import com.teltetro.uitls.SharedPreferencesUtil;
import com.teltetro.volley.TelteTroRequestManager;

import sm.xue.model.LocalUserInfo;
import sm.xue.model.ToUserCenterModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.request.IUserServlet;

/** Base of the app's tests: the backend stand-in runs, and the app's server setting points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = BackendServer.start();
		TelteTroRequestManager.setServer(server.origin());
		// a new queue for each test's application
		Field instance = TelteTroRequestManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// the users kept in memory, the app's flags, its preferences and the chat stand-in's store
		// outlive one test's application
		Field user = LocalUserInfo.class.getDeclaredField("instance");
		user.setAccessible(true);
		user.set(null, null);
		Field oldUser = BUser.class.getDeclaredField("user");
		oldUser.setAccessible(true);
		oldUser.set(null, null);
		for (Field flag : Common.class.getDeclaredFields()) {
			flag.set(null, flag.getType() == boolean.class ? (Object) false : flag.getType() == int.class ? (Object) 0 : null);
		}
		MyApplication.getContext().getSharedPreferences(SharedPreferencesUtil.PREFERENCES_NAME, 0).edit().clear().commit();
		EMChatManager.getInstance().logout();
		Field kept = EMChatManager.class.getDeclaredField("conversationsByUser");
		kept.setAccessible(true);
		((java.util.Map<?, ?>) kept.get(EMChatManager.getInstance())).clear();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// this test's request threads
		Field instance = TelteTroRequestManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			TelteTroRequestManager.getInstance().getRequestQueue().stop();
		}
	}

	/**
	 * Runs the main looper until the condition holds (the server answers on Volley's threads). A
	 * condition that throws (a view or adapter not there yet) is asked again until the time is up.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The URL of each request the app makes from now on, as the code names it (before the server setting). */
	protected static List<String> urlsSent() {
		final List<String> urls = new ArrayList<String>();
		TelteTroRequestManager.getInstance().getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				urls.add(request.getUrl());
			}
		});
		return urls;
	}

	/** Lets the requests in flight finish and runs what they post, delayed posts included. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	/** Logs the app in as a seeded user, as the log-in screen does (log in, user centre, saved locally). */
	protected void login(String mobile, String password) throws Exception {
		final AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				answer.set(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				throw new AssertionError(error);
			}
		};
		IUserServlet.sendLogin(MyApplication.getContext(), mobile, password, listener, errorListener);
		waitFor(() -> answer.get() != null);
		assertEquals("success", answer.getAndSet(null).getString("code"));
		IUserCenterServlet.sendToUserCenter(listener, errorListener);
		waitFor(() -> answer.get() != null);
		LocalUserInfo.getInstance().save(MyApplication.getContext(), new ToUserCenterModel(answer.get()).getResult(), password, mobile);
	}

	/** The texts a person sees under the view, in order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The first visible view under root showing exactly this text. */
	protected static TextView withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The activity the app asked to start next (null when none). */
	protected static Intent nextStarted() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
