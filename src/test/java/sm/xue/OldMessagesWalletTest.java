/*
 * Logs in through AppTest, opens the message list and the wallet with Robolectric, and checks what
 * they show against the test server's data. Static helpers build an activity from its class, find
 * a dialog fragment's view by tag, read or type a text by id, and tap a message row and wait for
 * its thread. The message tests read a thread and reply to it. They also check that a thread which
 * failed to load keeps its dialog open. The wallet test uses a friend's code once, then withdraws
 * the whole balance after a local and a server refusal.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.MyApplication;
import com.teltetro.activities.MessageSystemActivity;
import com.teltetro.activities.WalletActivity;
import com.teltetro.volley.TelteTroRequestManager;

/** Private messages and the older wallet. */
public class OldMessagesWalletTest extends AppTest {

	static <T extends Activity> T start(Class<T> cls) {
		// Built with setup, so the activity is resumed and its views can be found as soon as this
		// returns.
		return Robolectric.buildActivity(cls, new Intent(MyApplication.getContext(), cls)).setup().get();
	}

	static View dialog(FragmentActivity a, String tag) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		// Null covers both no fragment under this tag and a fragment without a view yet; callers
		// treat both as not shown.
		return f == null ? null : f.getView();
	}

	static String text(Activity a, int id) {
		// Cast unchecked: only ids of TextView, or of its subclasses such as EditText, may be
		// passed.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps a message row, then waits for its thread to show this text. */
	static View openThread(final MessageSystemActivity a, int row, final String text) throws Exception {
		// The pull-to-refresh widget wraps the real ListView, and clicks must go to that inner
		// list.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.activity_message_system_list)).getRefreshableView();
		// Header rows take positions too, so data row n sits at getHeaderViewsCount() + n; a null
		// view and id 0 are passed with the click.
		list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
		// The fragment is looked up afresh on each check, because it may only appear after the
		// thread has loaded.
		waitFor(() -> dialog(a, "MessageDetailFragment") != null && texts(dialog(a, "MessageDetailFragment")).contains(text));
		return dialog(a, "MessageDetailFragment");
	}

	@Test
	public void readAThreadAndReply() throws Exception {
		login("13800000001", "123456");
		final MessageSystemActivity a = start(MessageSystemActivity.class);
		// The first message must be shown before any row is tapped.
		waitFor(() -> texts(a).contains("欢迎来参加陶艺课！"));
		// The empty-list text stays hidden while messages are listed.
		assertEquals(View.GONE, a.findViewById(R.id.no_message_textview).getVisibility());
		View thread = openThread(a, 0, "欢迎来参加陶艺课！");
		// The thread also shows its sender's name from the server's data.
		assertTrue(texts(thread).contains("王老师"));

		// reply: the button turns into send, an empty text is refused
		thread.findViewById(R.id.reply_button).performClick();
		// The first tap only turns the button into send; the second tap below sends.
		assertEquals("发送", ((TextView) thread.findViewById(R.id.reply_button)).getText().toString());
		thread.findViewById(R.id.reply_button).performClick();
		// Asserted right after the click, without waiting, so the empty text is refused before any
		// request goes out.
		assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
		((EditText) thread.findViewById(R.id.input_edittext)).setText("好的，周末见");
		thread.findViewById(R.id.reply_button).performClick();
		// A sent reply closes the dialog, and the list reloads with the reply in it.
		waitFor(() -> dialog(a, "MessageDetailFragment") == null && texts(a).contains("好的，周末见"));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// the newest row is the reply; its thread holds both
		View again = openThread(a, 0, "好的，周末见");
		assertTrue(texts(again).contains("欢迎来参加陶艺课！"));
	}

	@Test
	public void walletFriendCodeAndWithdraw() throws Exception {
		login("13800000001", "123456");
		final WalletActivity a = start(WalletActivity.class);
		// startsWith accepts any decimals or unit after the balance of 120.
		waitFor(() -> a.findViewById(R.id.sum_textview) != null && text(a, R.id.sum_textview).startsWith("120"));
		// Lets the history rows draw before they are read.
		settle();
		// The history holds a cash-back entry.
		assertTrue(texts(a).contains("返现"));

		// recharge with a friend's code: once only
		a.findViewById(R.id.recharge_button).performClick();
		// The pay button can be found only once the recharge page is showing.
		waitFor(() -> a.findViewById(R.id.pay_button) != null);
		assertTrue(texts(a).contains("充值"));
		type(a, R.id.input_edittext, "XUE10002");
		a.findViewById(R.id.pay_button).performClick();
		// Worked number: each side gains 20, so the balance of 120 becomes the 140 waited for
		// below.
		waitFor(() -> "充值成功，您和好友各获得20元".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.pay_button).performClick();
		// The same code a second time is refused.
		waitFor(() -> "您已使用过好友的优惠代码".equals(ShadowToast.getTextOfLatestToast()));
		// The back arrow returns to the wallet, which loads the new balance.
		a.findViewById(R.id.common_title_left_img).performClick();
		waitFor(() -> a.findViewById(R.id.sum_textview) != null && text(a, R.id.sum_textview).startsWith("140"));
		settle();
		// A referral reward entry has joined the history.
		assertTrue(texts(a).contains("推荐好友奖励"));

		// withdraw: more than the balance is refused, the whole balance goes
		a.findViewById(R.id.withdraw_button).performClick();
		// The withdraw page offers the whole balance of 140.
		waitFor(() -> a.findViewById(R.id.withdraw_money_textview) != null && text(a, R.id.withdraw_money_textview).contains("140"));
		type(a, R.id.input_money_edittext, "500");
		type(a, R.id.alipay_account_edittext, "xiaoming@example.com");
		a.findViewById(R.id.withdraw_button).performClick();
		// 500 is over the balance, but the missing account name is caught first and without a
		// request, so the toast is checked at once.
		assertEquals("请输入支付宝户名", ShadowToast.getTextOfLatestToast());
		type(a, R.id.alipay_name_edittext, "王小明");
		a.findViewById(R.id.withdraw_button).performClick();
		// With the form complete, the refusal for too large an amount has to wait for the server.
		waitFor(() -> "可提现金额不足".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.all_withdraw_textview).performClick();
		// The withdraw-all text puts the balance in as a plain 140.
		assertEquals("140", text(a, R.id.input_money_edittext));
		a.findViewById(R.id.withdraw_button).performClick();
		// Both must hold: the success dialog is shown and the balance has dropped to 0.
		waitFor(() -> dialog(a, "WithdrawSuccessFragment") != null
				&& a.findViewById(R.id.sum_textview) != null && text(a, R.id.sum_textview).startsWith("0"));
		String said = ((TextView) dialog(a, "WithdrawSuccessFragment").findViewById(R.id.withdraw_success_description_txt)).getText().toString();
		assertTrue(said, said.contains("140") && said.contains("xiaoming@example.com"));
	}

	@Test
	public void aReplyInAThreadThatDidNotLoadSendsNothing() throws Exception {
		login("13800000001", "123456");
		final MessageSystemActivity a = start(MessageSystemActivity.class);
		waitFor(() -> texts(a).contains("欢迎来参加陶艺课！"));
		// the thread fails on the network, so its sender is not known
		TelteTroRequestManager.setServer("http://127.0.0.1:1");
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.activity_message_system_list)).getRefreshableView();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// Any toast shows the failure has been reported.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The real server is back before the reply, so a reply could reach it if one were sent.
		TelteTroRequestManager.setServer(server.origin());
		View thread = dialog(a, "MessageDetailFragment");
		thread.findViewById(R.id.reply_button).performClick();
		((EditText) thread.findViewById(R.id.input_edittext)).setText("好的，周末见");
		thread.findViewById(R.id.reply_button).performClick();
		settle();
		// A sent reply would close the dialog, as in readAThreadAndReply; here it is still open.
		assertNotNull(dialog(a, "MessageDetailFragment"));
	}
}
