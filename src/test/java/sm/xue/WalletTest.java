/*
 * These tests drive WalletActivity and WithdrawActivity under Robolectric against the server
 * inherited from AppTest, logging in first and then reading what the screens show. openWallet
 * builds the wallet and waits for its first rows, openWithdraw starts the activity the withdraw
 * click asked for, and fill types the four fields and presses submit. One test reseeds the server
 * with extra transactions to check paging, refreshing and the reload on resume; the others check
 * parsing a record-less answer, a successful withdrawal, and the refusals shown as toasts.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.bean.WalletInfoBean;
import com.teltetro.volley.TelteTroRequestManager;
import com.teltetro.activities.fragments.WithdrawSuccessFragment;

import sm.xue.activities.WalletActivity;
import sm.xue.activities.WithdrawActivity;

/** The wallet (paged records) and withdrawing to Alipay, with its rules. */
public class WalletTest extends AppTest {

	/**
	 * The wait for at least one row means the first page has arrived before callers read sums or
	 * counts, so a wallet with no records on the server would never satisfy it.
	 */
	private static ActivityController<WalletActivity> openWallet() throws Exception {
		ActivityController<WalletActivity> c = Robolectric.buildActivity(WalletActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)).setup();
		waitFor(() -> records(c.get()) > 0);
		return c;
	}

	/**
	 * Counts the wrapped adapter, because HeaderViewListAdapter's own count also includes header
	 * and footer views.
	 */
	private static int records(WalletActivity wallet) {
		PullToRefreshListView list = (PullToRefreshListView) wallet.findViewById(R.id.wallet_listview);
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	private static WithdrawActivity openWithdraw(WalletActivity wallet) throws Exception {
		wallet.findViewById(R.id.withdraw_textview).performClick();
		// The click only records the intent under Robolectric, so the test builds WithdrawActivity
		// itself from the intent nextStarted returns.
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, nextStarted()).setup().get();
		// 120 is the balance the server holds for this user (the last test reads the same 120
		// back), and seeing it means the wallet answer arrived before any field is filled.
		waitFor(() -> texts(withdraw).contains("￥120"));
		return withdraw;
	}

	/**
	 * Every call sets all four fields and then submits, so each call is one complete attempt; an
	 * empty string leaves that field blank to trip its check.
	 */
	private static void fill(WithdrawActivity withdraw, String money, String account, String name, String password) {
		((EditText) withdraw.findViewById(R.id.input_money_edittext)).setText(money);
		((EditText) withdraw.findViewById(R.id.alipay_account_edittext)).setText(account);
		((EditText) withdraw.findViewById(R.id.alipay_name_edittext)).setText(name);
		((EditText) withdraw.findViewById(R.id.password_edittext)).setText(password);
		withdraw.findViewById(R.id.withdraw_textview).performClick();
	}

	@Test
	public void walletShowsTheServersSumsAndPagesItsRecords() throws Exception {
		// 12 records: a page of 10, then 2 more
		server = MyOrderTest.reseed(server, seed -> {
			// With the three records the seeded user must already hold, these nine make the 12 the
			// paging checks expect.
			JSONArray records = seed.getJSONArray("users").getJSONObject(0).getJSONArray("transactions");
			// The rows get amounts 10 to 18 and descriptions 消费0 to 消费8; for i = 8 that gives 消费8
			// with 18, the pair checked on row 11.
			for (int i = 0; i < 9; i++) {
				records.put(new JSONObject().put("type", 3).put("transaction", 10 + i).put("in_days", -20 - i)
						.put("description", "消费" + i));
			}
		});
		login("13800000001", "123456");
		ActivityController<WalletActivity> c = openWallet();
		WalletActivity wallet = c.get();
		List<String> shown = texts(wallet);
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("钱包", "￥120", "收入    80", "返款    20",
				"充值", "20")));
		// Only the first page of 10 is loaded, not all 12.
		assertEquals(10, records(wallet));
		// a pull-up that fails on the network asks for the same page the next time
		TelteTroRequestManager.setServer("http://127.0.0.1:1");
		wallet.onPullUpToRefresh(null);
		// Lets the failing request finish before the origin is restored, so it cannot reach the
		// real server.
		settle();
		TelteTroRequestManager.setServer(server.origin());
		// Had the failed pull-up advanced the page, this would ask for page 3, which is empty (it
		// would start at row 20 of 12), and the count would stay at 10.
		wallet.onPullUpToRefresh(null);
		waitFor(() -> records(wallet) == 12);
		android.widget.ListAdapter rows = ((HeaderViewListAdapter) ((PullToRefreshListView) wallet
				.findViewById(R.id.wallet_listview)).getRefreshableView().getAdapter()).getWrappedAdapter();
		// Row 11 is the last of 12; in its texts, index 0 is the description and index 2 the
		// amount.
		List<String> oldest = texts(rows.getView(11, null, null));
		assertEquals("消费8", oldest.get(0));
		assertEquals("18", oldest.get(2));
		wallet.onPullDownToRefresh(null);
		// The pull-down replaces the list with page 1, so the count drops from 12 to 10 instead of
		// growing.
		waitFor(() -> records(wallet) == 10);

		// coming back to the wallet reloads its first page, once
		wallet.onPullUpToRefresh(null);
		waitFor(() -> records(wallet) == 12);
		// Pausing and resuming stands for leaving the wallet and coming back, which must drop the
		// second page.
		c.pause().resume();
		waitFor(() -> records(wallet) == 10);
		// After pending requests settle, the count must still be 10.
		settle();
		assertEquals(10, records(wallet));
	}

	@Test
	public void aWalletAnswerWithoutRecordsHasNoRecords() throws Exception {
		// A success answer with a sum but no record array must still give a non-null, empty list.
		WalletInfoBean wallet = new WalletInfoBean().getWalletInfo(new JSONObject("{\"code\":\"success\",\"sum\":120}"));
		assertEquals(120, wallet.sum);
		assertTrue(wallet.walletList.isEmpty());
	}

	@Test
	public void aValidWithdrawalLowersTheBalanceAndShowsTheSuccessDialog() throws Exception {
		login("13800000001", "123456");
		ActivityController<WalletActivity> c = openWallet();
		WithdrawActivity withdraw = openWithdraw(c.get());
		// The wallet is paused while WithdrawActivity is on top; its resume at the end brings the
		// reload that shows the new balance.
		c.pause();
		// Taken before the submit but read after it, so the check relies on this list reflecting
		// requests sent later.
		List<String> urls = urlsSent();
		fill(withdraw, "100", "xiaoming@example.com", "小明", "123456");
		waitFor(() -> "提现申请已提交，预计1-3个工作日到账".equals(ShadowToast.getTextOfLatestToast()));
		// the password and the account go over https
		assertTrue(urls.toString(), urls.contains("https://203.0.113.10:7521/IUserCenterServlet"));
		// Runs the pending transaction so the dialog's fragment is attached before getFragments is
		// read.
		withdraw.getSupportFragmentManager().executePendingTransactions();
		WithdrawSuccessFragment success = null;
		// Each fragment is cast, so any other kind fails the test; the last one is kept.
		for (Fragment f : withdraw.getSupportFragmentManager().getFragments()) {
			success = (WithdrawSuccessFragment) f;
		}
		String said = ((android.widget.TextView) success.getView().findViewById(R.id.withdraw_success_description_txt))
				.getText().toString();
		assertTrue(said, said.startsWith("您已成功提现100元\n提现至支付宝账号：xiaoming@example.com"));
		assertFalse(withdraw.isFinishing()); // the dialog stays until it is closed
		success.getView().findViewById(R.id.withdraw_success_close_imageview).performClick();
		withdraw.getSupportFragmentManager().executePendingTransactions();
		assertTrue(withdraw.isFinishing());

		c.resume();
		// 120 − 100 = 20, the balance the reloaded wallet must show.
		waitFor(() -> texts(c.get()).contains("￥20"));
		assertTrue(texts(c.get()).contains("提现到支付宝 xiaoming@example.com"));
	}

	@Test
	public void withdrawalsTheCodeOrTheServerRefuse() throws Exception {
		login("13800000001", "123456");
		WithdrawActivity withdraw = openWithdraw(openWallet().get());
		// Columns: amount, account, name, password, expected toast. 121 is one more than the
		// balance of 120, and 654321 is not the login password.
		String[][] refused = {
				// the code's checks, in its order
				{ "", "a@example.com", "小明", "123456", "请输入提现金额" },
				{ "50", "", "小明", "123456", "请输入支付宝账号" },
				{ "50", "a@example.com", "", "123456", "请输入支付宝户名" },
				{ "0", "a@example.com", "小明", "123456", "您输入的金额有误" },
				{ "50", "a@example.com", "小明", "", "您输入密码" },
				// the server's
				{ "121", "a@example.com", "小明", "123456", "可提现金额不足" },
				{ "50", "a@example.com", "小明", "654321", "密码错误" } };
		for (String[] r : refused) {
			// Clears the previous toast so the wait below only sees this attempt's answer.
			ShadowToast.reset();
			fill(withdraw, r[0], r[1], r[2], r[3]);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(r[4], ShadowToast.getTextOfLatestToast());
			// A refusal must not add the success dialog.
			assertTrue(withdraw.getSupportFragmentManager().getFragments().isEmpty());
		}
		assertFalse(withdraw.isFinishing());
		// Asking the server directly shows that none of the refused attempts changed the balance
		// of 120.
		JSONObject still = MineTabTest.call((l, e) -> sm.xue.request.IUserCenterServlet.towithdraw(l, e));
		assertEquals(120, still.getInt("money"));
	}
}
