/*
 * Checks the publish form and the invite screen after logging in. Publish requests are read
 * straight from the private `leads` list inside the `db` field of `BackendServer` through
 * reflection. Empty fields must be refused by the form, while a malformed phone number is refused
 * only after the request reaches the server. Neither refusal may store anything, and one valid
 * submission stores exactly the typed fields plus the user id.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.teltetro.activities.RecommendActivity;

import sm.xue.activities.IWillReleaseActivity;

/** "I want to publish" and inviting a friend with my referral code. */
public class ReleaseInviteTest extends AppTest {

	/** The publish requests the stand-in stored. */
	@SuppressWarnings("unchecked")
	private List<JSONObject> storedLeads() throws Exception {
		// Both lookups use `getDeclaredField` with `setAccessible`, because `db` and `leads` are
		// private. Renaming either field breaks this helper.
		Field db = BackendServer.class.getDeclaredField("db");
		db.setAccessible(true);
		Object store = db.get(server);
		Field leads = store.getClass().getDeclaredField("leads");
		leads.setAccessible(true);
		return (List<JSONObject>) leads.get(store);
	}

	private static void submit(IWillReleaseActivity release, String name, String phone, String introduction) {
		((EditText) release.findViewById(R.id.name_edittext)).setText(name);
		((EditText) release.findViewById(R.id.phone_edittext)).setText(phone);
		((EditText) release.findViewById(R.id.introduction_edittext)).setText(introduction);
		// Clearing toasts before each click means the latest toast can only come from this
		// submission.
		ShadowToast.reset();
		release.findViewById(R.id.submit_textview).performClick();
	}

	@Test
	public void aPublishRequestIsSentAndStoredAndEmptyFieldsAreRefused() throws Exception {
		login("13800000001", "123456");
		IWillReleaseActivity release = Robolectric.buildActivity(IWillReleaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IWillReleaseActivity.class)).setup().get();
		assertTrue(texts(release).contains("我要发布"));
		// Each row gives name, phone and introduction with one of them empty, followed by the
		// toast expected for that empty field.
		String[][] refused = { { "", "13800000009", "亲子陶艺工作室", "请输入姓名或机构名称" },
				{ "陶艺工作室", "", "亲子陶艺工作室", "请输入联系电话" },
				{ "陶艺工作室", "13800000009", "", "请输入个人或机构简介" } };
		for (String[] r : refused) {
			submit(release, r[0], r[1], r[2]);
			assertEquals(r[3], ShadowToast.getTextOfLatestToast());
		}
		// "12345" passes the form's own checks; the rejection comes back from the server, so the
		// test waits for it and then expects nothing stored.
		submit(release, "陶艺工作室", "12345", "亲子陶艺工作室"); // the server checks the phone
		waitFor(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(storedLeads().isEmpty());

		submit(release, "陶艺工作室", "13800000009", "亲子陶艺工作室");
		waitFor(() -> "提交成功，我们会尽快与您联系".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject lead = storedLeads().get(0);
		assertEquals("陶艺工作室", lead.getString("name"));
		assertEquals("13800000009", lead.getString("mobile"));
		assertEquals("亲子陶艺工作室", lead.getString("intro"));
		// The stored lead records the logged-in account as user 1.
		assertEquals(1, lead.getInt("user"));
	}

	@Test
	public void inviteAFriendShowsMyReferralCodeAndOffersItToWeChat() throws Exception {
		login("13800000001", "123456");
		RecommendActivity invite = Robolectric.buildActivity(RecommendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class)).setup().get();
		String info = ((TextView) invite.findViewById(R.id.info_textview)).getText().toString();
		// The code is expected with a space on each side, and `info` is passed as the assertion
		// message so a failure shows the actual text.
		assertTrue(info, info.contains(" XUE10001 "));
		assertTrue(texts(invite).contains("推荐给好友"));
		invite.findViewById(R.id.weixin_textview).performClick();
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		// Resetting between the two share buttons makes the second assertion depend on the second
		// click alone.
		ShadowToast.reset();
		invite.findViewById(R.id.friend_zone_textview).performClick();
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}
}
