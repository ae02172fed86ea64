/*
 * Chat screen for one conversation. onCreate reads the peer id, title and chat type, closes at
 * once when the id is missing, and otherwise builds the views and loads messages. refresh reloads
 * all of the conversation's messages from the chat manager into the shared messages list that
 * ChatAdapter reads, then scrolls to the last one. It runs at start, on every resume, after each
 * send result and whenever the new-message broadcast arrives. Sending goes through
 * ECUtil.sendTxtMessage, and its callbacks are moved onto the UI thread before they touch views. A
 * second list offers canned phrases that fill the input box.
 */
package com.teltetro.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.teltetro.controls.DemoHXSDKHelper;
import com.teltetro.uitls.BUtilities;
import com.teltetro.uitls.ECUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import sm.xue.R;
import sm.xue.activities.BaseActivity;
import sm.xue.adapters.DefChatAdapter;
import sm.xue.util.L;

/**
 * 环信聊天界面：列出与某个用户（或群）的会话消息，发送文字。
 * 启动参数 "username" 为对方（或群）的环信用户名，"title" 为标题，"chattype" 1 单聊、2 群聊。
 * 新消息到达时应用发出 "sm.xue.newmsg" 广播，本页收到即刷新。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private String hxUserName;
	private String title;
	/**
	 * Defaults to single chat when the extra is missing; the value is passed unchanged to
	 * sendTxtMessage.
	 */
	private int chatType = CHATTYPE_SINGLE;

	private ListView listview;
	private ListView defChatLV;
	private EditText contentET;
	private ChatAdapter adapter;
	/**
	 * Shared by refresh and ChatAdapter. It is changed only on the UI thread and each change is
	 * followed by notifyDataSetChanged.
	 */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	/**
	 * Kept so registration happens once and onDestroy can unregister the same instance.
	 */
	private NewMessageBroadcastReceiver newMsgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		hxUserName = getIntent().getStringExtra("username");
		title = getIntent().getStringExtra("title");
		chatType = getIntent().getIntExtra("chattype", CHATTYPE_SINGLE);
		// 没有对方就无从聊起
		if (!BUtilities.stringIsNotNull(hxUserName)) {
			// Returning here keeps initView and refresh from running; refresh would otherwise use
			// an adapter that was never created.
			finish();
			return;
		}
		initView();
		refresh();
	}

	private void initView() {
		TextView titleTV = (TextView) findViewById(R.id.topbar_mid_textview);
		titleTV.setText(BUtilities.stringIsNotNull(title) ? title : hxUserName);
		findViewById(R.id.topbar_left_textview).setOnClickListener(this);
		findViewById(R.id.chat_send_textview).setOnClickListener(this);
		findViewById(R.id.chat_def_textview).setOnClickListener(this);

		contentET = (EditText) findViewById(R.id.chat_edittext);
		listview = (ListView) findViewById(R.id.chat_listview);
		adapter = new ChatAdapter();
		listview.setAdapter(adapter);

		defChatLV = (ListView) findViewById(R.id.def_chat_listview);
		defChatLV.setAdapter(new DefChatAdapter(this));
		defChatLV.setOnItemClickListener(this);
	}

	/**
	 * 重新读出会话的全部消息（旧的在前），滚到最后一条。
	 */
	private void refresh() {
		// The conversation is looked up by hxUserName for both single and group chats; a null
		// conversation leaves the list empty.
		EMConversation conversation = EMChatManager.getInstance().getConversation(hxUserName);
		messages.clear();
		if (conversation != null) {
			messages.addAll(conversation.getAllMessages());
		}
		adapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			// Jumps to the newest message, which is last because messages come oldest first.
			listview.setSelection(messages.size() - 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_textview:
			finish();
			break;
		case R.id.chat_def_textview:
			// The canned-phrase list toggles between shown and gone on each tap.
			defChatLV.setVisibility(defChatLV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.chat_send_textview:
			// Trimmed, so text made only of whitespace is not sent.
			String content = contentET.getText().toString().trim();
			if (BUtilities.stringIsNotNull(content)) {
				defChatLV.setVisibility(View.GONE);
				// The input box is not cleared here but only in onSuccess, so the text stays for a
				// retry after a failed send.
				sendText(content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 常用语：填进输入框，由用户点发送
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String text = (String) parent.getAdapter().getItem(position);
		contentET.setText(text);
		// Puts the cursor after the inserted phrase so the user can keep typing.
		contentET.setSelection(text.length());
		defChatLV.setVisibility(View.GONE);
	}

	private void sendText(final String content) {
		ECUtil.sendTxtMessage(hxUserName, content, chatType, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						contentET.setText("");
						// Reloads the conversation so the list matches what the chat manager holds
						// after the send.
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				L.e("ChatActivity send error " + code + " : " + message);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Refreshes on failure too, so the list shows whatever state the chat
						// manager kept for the message.
						refresh();
						BUtilities.showToast(ChatActivity.this, "发送失败，请稍后再试");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver stays registered from the first resume until onDestroy, so broadcasts also
		// refresh the list while the screen is paused. The null check stops a second registration
		// on later resumes.
		registerNewMsgReceiver();
		// Catches messages that arrived while the screen was away or before the receiver existed.
		refresh();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is null when onCreate finished early and onResume never ran; unregistering
		// a receiver that was never registered would throw.
		if (newMsgReceiver != null) {
			unregisterReceiver(newMsgReceiver);
			newMsgReceiver = null;
		}
	}

	private void registerNewMsgReceiver() {
		if (newMsgReceiver == null) {
			newMsgReceiver = new NewMessageBroadcastReceiver();
			registerReceiver(newMsgReceiver, new IntentFilter(DemoHXSDKHelper.ACTION_NEW_MESSAGE));
		}
	}

	/**
	 * 收到新消息的广播：刷新本会话
	 */
	class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	}

	class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two row layouts, so recycled rows can be matched to received (left) and sent (right)
			// messages.
			return 2;
		}

		/** 0 收到的（左），1 发出的（右） */
		@Override
		public int getItemViewType(int position) {
			return messages.get(position).direct == EMMessage.Direct.RECEIVE ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The layout is chosen only when a row is first inflated; a reused convertView
				// keeps its layout because ListView hands back rows of the same view type.
				convertView = getLayoutInflater().inflate(
						getItemViewType(position) == 0 ? R.layout.item_chat_left : R.layout.item_chat_right, parent, false);
				holder = new ViewHolder();
				holder.timeTV = (TextView) convertView.findViewById(R.id.item_chat_time_txt);
				holder.bodyTV = (TextView) convertView.findViewById(R.id.item_chat_body_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EMMessage message = messages.get(position);
			TextMessageBody body = message.getBody();
			// A null body is drawn as empty text.
			holder.bodyTV.setText(body == null ? "" : body.getMessage());
			// 与上一条相隔五分钟以上才显示时间
			long time = message.getMsgTime();
			// Example: the previous message at 10:00:00 and this one at 10:05:01 give a gap of
			// 301000 ms, above 300000, so the time shows; at 10:04:59 it stays hidden. The first
			// row always shows its time.
			if (position == 0 || time - messages.get(position - 1).getMsgTime() > 5 * 60 * 1000) {
				holder.timeTV.setVisibility(View.VISIBLE);
				holder.timeTV.setText(BUtilities.getDate(time, "M月d日 HH:mm"));
			} else {
				holder.timeTV.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView timeTV;
		TextView bodyTV;
	}

	/**
	 * @param hxUserName 对方（或群）的环信用户名
	 * @param title 标题，一般是对方的昵称
	 * @param chatType 1 单聊，2 群聊
	 */
	public static void startActivity(Context context, String hxUserName, String title, int chatType) {
		// No FLAG_ACTIVITY_NEW_TASK is added, so a non-Activity context makes startActivity throw.
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("username", hxUserName);
		intent.putExtra("title", title);
		intent.putExtra("chattype", chatType);
		context.startActivity(intent);
	}
}
