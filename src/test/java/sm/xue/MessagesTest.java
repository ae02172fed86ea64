/*
 * Robolectric tests walk the message centre from the home screen's top-bar icon through the chat
 * list, a chat screen, the news feed and the notices, against the backend server held in the
 * shared server field. Each test first logs in by phone number and then logs the chat manager in
 * under the user's chat name. incoming then makes that manager receive text messages as the chat
 * server would deliver them. openMessages keeps both activity controllers in fields, so later
 * steps can check the home screen or pause and resume the list. Rows are compared as their texts
 * joined with "|", for example a name, a time and the last message.
 */
package sm.xue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import backend.BackendServer;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.ChatActivity;
import com.teltetro.activities.DynamicActivity;
import com.teltetro.activities.MessageV2Activity;
import com.teltetro.activities.MyQuestV2Activity;
import com.teltetro.activities.OtherPersonActivity;
import com.teltetro.activities.SystemMessageV2Activity;
import com.teltetro.volley.TelteTroRequestManager;

import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.MainActivity;
import sm.xue.activities.MessageActivity;
import sm.xue.model.LocalUserInfo;

/** The message centre (top bar's message icon), chats, news feed and notices. */
@Config(qualifiers = "w400dp-h1400dp")
public class MessagesTest extends AppTest {

	/**
	 * Kept after openMessages so a test can still check the home screen's views, such as the red
	 * dot that appears when a message arrives.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * Kept so a test can pause and resume the list screen, which makes it build its conversations
	 * again.
	 */
	private ActivityController<MessageActivity> messages;

	/** Logs in as the log-in screen does, the chat included. */
	private void loginWithChat(String mobile) throws Exception {
		login(mobile, "123456");
		// The chat user name is read from LocalUserInfo, so this call only works once the app
		// log-in above has stored the user; it passes an empty password and no callback.
		EMChatManager.getInstance().login(LocalUserInfo.getInstance().getUserHuanxinUsername(), "", null);
	}

	/** A message from that chat user arrives, as the chat server delivers it. */
	private static void incoming(String from, String text) throws Exception {
		// A short pause keeps back-to-back messages from sharing a time, and the tests rely on the
		// list showing the newest conversation first.
		Thread.sleep(5);
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setFrom(from);
		// The assertion fails the test if the chat manager does not take the message.
		assertTrue(EMChatManager.getInstance().receiveMessage(message));
	}

	/** From the app's start: the top bar's message icon. */
	private MessageActivity openMessages() throws Exception {
		// setup runs the activity through create, start and resume, so the top bar can be clicked
		// at once.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.message_iv).performClick();
		// The click only records the start request; the intent is taken from that record and used
		// to build the screen by hand.
		Intent intent = nextStarted();
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		messages = Robolectric.buildActivity(MessageActivity.class, intent).setup();
		// Waits for the list's loads, such as the conversation names fetched from the server,
		// before the caller reads rows.
		settle();
		return messages.get();
	}

	/** Each row's texts, joined with "|", built from the list's adapter. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The null check returns an empty list while no adapter is set, so waitFor conditions can
		// call rows before loading ends; getView with a null convertView builds a new row for each
		// position, not the one on screen.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(String.join("|", texts(adapter.getView(i, null, list))));
		}
		return out;
	}

	private static ListView list(android.app.Activity activity, int id) {
		View view = activity.findViewById(id);
		// A pull-to-refresh list wraps a plain ListView; the inner one is returned because it
		// holds the adapter, and that adapter also counts the pull header and footer, which
		// explains the "+ 2" in later row counts.
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	private static Intent clickRow(ListView list, int position) {
		// The position doubles as the row id; the returned intent is null when the click starts no
		// screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted();
	}

	/** Starts a test's own server whose seed has 11 more records in each list (key, then record; # counts). */
	private void reseed(String... keyAndRecord) throws Exception {
		// Each call starts from the default seed file, so changes from an earlier reseed do not
		// add up.
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_SEED)), "UTF-8"));
		// Arguments come in key and record pairs; an odd count throws on keyAndRecord[k + 1], and
		// a key that is not an array in the seed throws a JSONException.
		for (int k = 0; k < keyAndRecord.length; k += 2) {
			JSONArray records = seed.getJSONArray(keyAndRecord[k]);
			for (int i = 0; i < 11; i++) {
				// Every "#" becomes the copy's index 0 to 10, so "通知#" gives "通知0" to "通知10", and
				// "in_days":-2# gives -20, -21 and on up to -210.
				JSONObject record = new JSONObject(keyAndRecord[k + 1].replace("#", String.valueOf(i)));
				// The copies take ids 100 to 110, whatever id the record text holds.
				record.put("id", 100 + i);
				records.put(record);
			}
		}
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
		// The old server is stopped before a new one starts, and the request manager is pointed at
		// the new origin; without that step the app would keep calling the stopped server.
		server.stop();
		server = BackendServer.start(file.getPath());
		TelteTroRequestManager.setServer(server.origin());
	}

	/**
	 * Logs in as the first user, delivers two messages from two users, then checks the list's
	 * order and deletes one conversation with a long press.
	 */
	@Test
	public void listShowsTheFixedRowsAndMyChatsAndALongPressDeletesOne() throws Exception {
		loginWithChat("13800000001");
		incoming("xue_2", "明天上课记得带围裙");
		incoming("xue_5", "一起去吗？");
		MessageActivity activity = openMessages();
		ListView list = list(activity, R.id.listview);
		// Six rows means the four fixed rows plus one row for each of the two conversations.
		waitFor(() -> list.getAdapter().getCount() == 6);
		List<String> rows = rows(list);
		assertEquals("动态", rows.get(0));
		assertEquals("通知", rows.get(1));
		assertTrue(rows.get(2), rows.get(2).startsWith("发现周末小秘书"));
		assertEquals("私信", rows.get(3));
		// newest first, named from the server, with the last message and its time
		assertTrue(rows.get(4), rows.get(4).matches("小红\\|.+\\|一起去吗？"));
		assertTrue(rows.get(5), rows.get(5).matches("王老师\\|.+\\|明天上课记得带围裙"));

		// a long press on a fixed row offers nothing; on 王老师's row it deletes that conversation
		int dialogs = ShadowDialog.getShownDialogs().size();
		// getChildAt needs every row laid out, which the tall screen size set in @Config ensures;
		// the third row is a fixed one, so the dialog count must not change.
		list.getChildAt(2).performLongClick();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		list.getChildAt(5).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		// The long-press menu's second item is the delete entry, so position 1 is clicked.
		assertEquals("删除会话", rows(items).get(1));
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		rows = rows(list);
		assertEquals(5, rows.size());
		assertTrue(rows.get(4), rows.get(4).startsWith("小红|"));
		// The deletion must reach the chat manager as well as the list: only the deleted user's
		// conversation is gone.
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey("xue_2"));
		assertTrue(EMChatManager.getInstance().getAllConversations().containsKey("xue_5"));
	}

	/**
	 * Clicks each of the four fixed rows in turn and checks the screen each one starts.
	 */
	@Test
	public void fixedRowsOpenTheNewsFeedTheNoticesAndTheHelperChat() throws Exception {
		loginWithChat("13800000001");
		ListView list = list(openMessages(), R.id.listview);
		assertEquals(DynamicActivity.class.getName(), clickRow(list, 0).getComponent().getClassName());
		assertEquals(MessageV2Activity.class.getName(), clickRow(list, 1).getComponent().getClassName());
		Intent helper = clickRow(list, 2);
		assertEquals(ChatActivity.class.getName(), helper.getComponent().getClassName());
		assertEquals("发现周末小秘书", helper.getStringExtra("title"));
		// The fourth fixed row is only a heading and starts nothing, so nextStarted returns null.
		assertNull(clickRow(list, 3));
	}

	@Test
	public void chatSendsATextThatBecomesTheConversationsLastMessage() throws Exception {
		loginWithChat("13800000001");
		incoming("xue_2", "明天上课记得带围裙");
		incoming("xue_5", "一起去吗？");
		ListView list = list(openMessages(), R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 6);
		// Row 5 is the older conversation, because the list puts the newest first.
		Intent intent = clickRow(list, 5);
		assertEquals("xue_2", intent.getStringExtra("username"));
		// The chat screen reads its partner from "username" and its chat type from "chattype",
		// which must be 1 here.
		assertEquals(1, intent.getIntExtra("chattype", 0));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// The title shows the partner's name from the server, not the chat user name in the
		// intent.
		assertEquals("王老师", ((TextView) chat.findViewById(R.id.topbar_mid_textview)).getText().toString());
		((TextView) chat.findViewById(R.id.chat_edittext)).setText("好的，谢谢");
		chat.findViewById(R.id.chat_send_textview).performClick();
		settle();
		List<String> shown = rows((ListView) chat.findViewById(R.id.chat_listview));
		// Two rows: the received message and the one just sent.
		assertEquals(2, shown.size());
		assertTrue(shown.get(1), shown.get(1).endsWith("好的，谢谢"));
		// The input field is cleared once the text is sent.
		assertEquals("", ((TextView) chat.findViewById(R.id.chat_edittext)).getText().toString());
		assertEquals("好的，谢谢", EMChatManager.getInstance().getConversation("xue_2").getLastMessage().getBody().getMessage());

		// back in the list: that conversation is now the newest, with the sent text
		messages.pause().resume();
		// The list reloads when it resumes, so the test waits for the sent conversation to move to
		// row 4, the newest place.
		waitFor(() -> rows(list).get(4).startsWith("王老师|"));
		assertTrue(rows(list).get(4).endsWith("|好的，谢谢"));
	}

	@Test
	public void anIncomingMessageIsBroadcastAndShownInTheListAndTheOpenChat() throws Exception {
		loginWithChat("13800000001");
		incoming("xue_2", "明天上课记得带围裙");
		ListView list = list(openMessages(), R.id.listview);
		// Five rows: the four fixed ones plus the one conversation delivered before the list
		// opened.
		waitFor(() -> list.getAdapter().getCount() == 5);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, clickRow(list, 4)).setup().get();

		incoming("xue_4", "周六见");
		incoming("xue_2", "别迟到");
		// The shadow application records every broadcast; the last one must carry the app's
		// new-message action.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("sm.xue.newmsg", sent.get(sent.size() - 1).getAction());
		// The second user's message adds a conversation, bringing the list to six rows.
		waitFor(() -> list.getAdapter().getCount() == 6);
		// The home screen's red dot shows even though the message centre is on top.
		assertEquals(android.view.View.VISIBLE, main.get().findViewById(R.id.red_iv).getVisibility());
		assertTrue(rows(list).get(4), rows(list).get(4).matches("王老师\\|.+\\|别迟到"));
		assertTrue(rows(list).get(5), rows(list).get(5).matches("陈老师\\|.+\\|周六见"));
		List<String> shown = rows((ListView) chat.findViewById(R.id.chat_listview));
		// The open chat with the first user gains only that user's new message; the other user's
		// message does not appear.
		assertEquals(2, shown.size());
		assertTrue(shown.get(1), shown.get(1).endsWith("别迟到"));
	}

	@Test
	public void newsFeedPagesThroughTheFeedAndItsItemsOpenThePersonOrCourse() throws Exception {
		// Adds 11 follow records owned by user 2, and the test then logs in as that user; their
		// days from now run -20 to -210.
		reseed("dynamics", "{\"owner\":2,\"actor\":3,\"type\":1,\"course\":0,\"context\":\"关注了你\",\"islook\":0,\"in_days\":-2#}");
		loginWithChat("13800000002");
		Intent intent = clickRow(list(openMessages(), R.id.listview), 0);
		DynamicActivity feed = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
		assertEquals("动态", ((TextView) feed.findViewById(R.id.topbar_mid_textview)).getText().toString());
		ListView list = list(feed, R.id.listview);
		// A first page holds 10 records; the 2 extra rows are the pull header and footer.
		waitFor(() -> rows(list).size() == 10 + 2);
		PullToRefreshListView pull = (PullToRefreshListView) feed.findViewById(R.id.listview);
		// Pulling up fetches the next page and adds 3 rows; pulling down loads the first page
		// again and drops back to 10.
		feed.onPullUpToRefresh(pull);
		waitFor(() -> rows(list).size() == 13 + 2);
		feed.onPullDownToRefresh(pull);
		waitFor(() -> rows(list).size() == 10 + 2);

		// rows after the list's header: 小红 booked a course (newest), 小明 followed
		int first = list.getHeaderViewsCount();
		// Row positions are offset by the list's header count, so this row is the first feed
		// entry.
		View booked = list.getAdapter().getView(first, null, list);
		assertTrue(texts(booked).toString(), texts(booked).contains("小红"));
		// Tapping the entry's tag opens that course's detail with its id in "courseid".
		booked.findViewById(R.id.tag_textview).performClick();
		Intent course = nextStarted();
		assertEquals(ActDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(101, course.getIntExtra("courseid", 0));
		View followed = list.getAdapter().getView(first + 1, null, list);
		assertTrue(texts(followed).contains("小明"));
		// Tapping the head image opens that person's page with their id in "userid".
		followed.findViewById(R.id.head_imageview).performClick();
		Intent person = nextStarted();
		assertEquals(OtherPersonActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(1, person.getIntExtra("userid", 0));
	}

	/**
	 * Seeds 11 extra notices and 11 extra questions, then pages through both lists under the
	 * notices screen and checks that its unread count clears once they are viewed.
	 */
	@Test
	public void noticesPageThroughMyQuestionsAndTheSystemMessages() throws Exception {
		reseed("system_messages", "{\"user\":1,\"content\":\"通知#\",\"nickname\":\"学点啥小助手\",\"photo\":\"\",\"in_days\":-4#}",
				"quests", "{\"course\":102,\"user\":1,\"content\":\"问题#\",\"in_days\":-4#}");
		loginWithChat("13800000001");
		Intent intent = clickRow(list(openMessages(), R.id.listview), 1);
		MessageV2Activity notices = Robolectric.buildActivity(MessageV2Activity.class, intent).setup().get();
		ListView rows = list(notices, R.id.listview);
		// The notices screen has two rows: questions first, then system messages.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// The system-message row ends with an unread badge of "+13" before anything has been
		// viewed.
		assertTrue(rows(rows).get(1), rows(rows).get(1).endsWith("|+13"));

		assertEquals(MyQuestV2Activity.class.getName(), clickRow(rows, 0).getComponent().getClassName());
		// The question screen is built without the click's intent; its list is loaded by a
		// fragment in the content area.
		MyQuestV2Activity quests = Robolectric.buildActivity(MyQuestV2Activity.class).setup().get();
		ListView questList = list(quests, R.id.listview);
		waitFor(() -> rows(questList).size() == 10 + 2);
		assertTrue(rows(questList).get(1).contains("建议四岁以上哦。"));
		((PullToRefreshBase.OnRefreshListener2<?>) quests.getSupportFragmentManager().findFragmentById(R.id.content))
				.onPullUpToRefresh(null);
		// The fragment's pull-up loads the next page; a null view is passed because the fragment
		// does not use it.
		waitFor(() -> rows(questList).size() == 12 + 2);

		Intent system = clickRow(rows, 1);
		assertEquals(SystemMessageV2Activity.class.getName(), system.getComponent().getClassName());
		SystemMessageV2Activity systemMessages = Robolectric.buildActivity(SystemMessageV2Activity.class, system).setup().get();
		ListView systemList = list(systemMessages, R.id.listview);
		waitFor(() -> rows(systemList).size() == 10 + 2);
		Fragment fragment = systemMessages.getSupportFragmentManager().findFragmentById(R.id.content);
		((PullToRefreshBase.OnRefreshListener2<?>) fragment).onPullUpToRefresh(null);
		// Three more system messages arrive; position 13 is the last of the 13 records after the
		// header and holds the last seeded notice.
		waitFor(() -> rows(systemList).size() == 13 + 2);
		assertTrue(rows(systemList).get(13).contains("通知10"));

		// read now: the notices no longer count them
		MessageV2Activity again = Robolectric.buildActivity(MessageV2Activity.class).setup().get();
		// A new notices screen loads the counts again; after the lists above were opened, the
		// badge no longer has a "+".
		ListView againRows = list(again, R.id.listview);
		waitFor(() -> againRows.getAdapter() != null && againRows.getAdapter().getCount() == 2);
		assertFalse(rows(againRows).get(1).contains("+"));
	}
}
