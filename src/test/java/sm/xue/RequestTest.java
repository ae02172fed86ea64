/*
 * Checks the app's request layer against the test server. It covers four behaviours: request URLs
 * are rewritten onto the running server, a servlet call and a raw POST carry their method and
 * servicestr, a login session makes later user-center calls succeed, and a stopped server reaches
 * the error listener. Each call in these tests goes to one shared listener pair, which stores the
 * reply or the error in two atomic references. await polls until either is set, then takes and
 * clears the reply so the next call in the same test waits afresh.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.MyApplication;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import sm.xue.model.LocalUserInfo;
import sm.xue.model.ToUserCenterModel;
import sm.xue.request.IUserCenterServlet;

/** The request layer: the server setting, method and servicestr, the session, the error path. */
public class RequestTest extends AppTest {

	/**
	 * Set on Volley's delivery and read by the test's polling, hence an AtomicReference; await
	 * clears it after each read.
	 */
	private final AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
	/**
	 * Never cleared within a test, so once an error is set, every later await stops waiting at
	 * once and fails on a null reply that names this error.
	 */
	private final AtomicReference<VolleyError> error = new AtomicReference<VolleyError>();
	private final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			answer.set(response);
		}
	};
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError e) {
			error.set(e);
		}
	};

	private JSONObject await() throws Exception {
		waitFor(() -> answer.get() != null || error.get() != null);
		// getAndSet empties the slot so a reply left from the previous call cannot satisfy the
		// next await.
		JSONObject json = answer.getAndSet(null);
		// An error with no reply fails here, with the error's text in the message.
		assertNotNull("no answer: " + error.get(), json);
		return json;
	}

	@Test
	public void requestReachesTheConfiguredServerWithItsMethodAndServicestr() throws Exception {
		// The rewrite keeps path and query but swaps the origin: both the fixed address and the
		// named host land on the test server, while an unrelated host passes through unchanged.
		assertEquals(server.origin() + "/IUserCenterV2Servlet?a=1",
				TelteTroRequestManager.rewrite("http://203.0.113.10:7521/IUserCenterV2Servlet?a=1"));
		assertEquals(server.origin() + "/IUserServlet", TelteTroRequestManager.rewrite("http://www.app.example/IUserServlet"));
		assertEquals("http://www.baidu.com/", TelteTroRequestManager.rewrite("http://www.baidu.com/"));

		// User 1's detail reply must echo quest_userid 1 and carry a nonempty nickname.
		new IUserCenterServlet().sendQuestUserDetail(1, listener, errorListener);
		JSONObject json = await();
		assertEquals("success", json.getString("code"));
		assertEquals(1, json.getInt("quest_userid"));
		assertFalse(json.getString("quest_user_nickname").isEmpty());

		// An unknown method still gets a JSON reply rather than a Volley error, with a failure
		// code and the method name in its description.
		post("IUserCenterV2Servlet", "noSuchMethod", null);
		json = await();
		assertFalse("success".equals(json.getString("code")));
		assertTrue(json.getString("description").contains("noSuchMethod"));
	}

	@Test
	public void theSessionComesBackAndMakesTheUserLoggedIn() throws Exception {
		LocalUserInfo user = LocalUserInfo.getInstance();
		assertFalse(user.isLogin());
		IUserCenterServlet.sendToUserCenter(listener, errorListener);
		// Before any login the user-center call answers with a non-success code.
		assertFalse("success".equals(await().getString("code")));

		post("IUserServlet", "login", "{\"mobile\":\"13800000001\",\"password\":\"123456\"}");
		assertEquals("success", await().getString("code"));
		// The same call now succeeds, so the session from the login reply is carried on the later
		// request.
		IUserCenterServlet.sendToUserCenter(listener, errorListener);
		JSONObject json = await();
		assertEquals("success", json.getString("code"));
		// isLogin turns true only once the reply's result is saved; clean turns it back.
		user.save(MyApplication.getContext(), new ToUserCenterModel(json).getResult());
		assertTrue(user.isLogin());

		user.clean(MyApplication.getContext());
		assertFalse(user.isLogin());
	}

	@Test
	public void aFailedCallReachesTheErrorListener() throws Exception {
		// With the server stopped the call fails at the network, so only the error listener fires.
		server.stop();
		IUserCenterServlet.sendToUserCenter(listener, errorListener);
		// Waiting on either slot means a wrong success reply also ends the wait, and the assert
		// then fails.
		waitFor(() -> error.get() != null || answer.get() != null);
		assertNotNull(error.get());
	}

	/**
	 * Builds a form POST with method and an optional servicestr, addressed to the fixed address
	 * that rewrite maps onto the test server, and queues it on the app's shared queue; its reply
	 * reaches the shared listener pair.
	 */
	private void post(String servlet, String method, String servicestr) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		// A null servicestr leaves the parameter out instead of sending an empty value.
		if (servicestr != null) {
			params.put("servicestr", servicestr);
		}
		TelteTroJSONRequest request = new TelteTroJSONRequest(Method.POST, "http://203.0.113.10:7521/" + servlet,
				listener, errorListener);
		request.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(request);
	}
}
