/*
 * Process-wide singleton that, once onInit has run, turns EaseMob new-message events into an
 * ACTION_NEW_MESSAGE broadcast limited to this package and sent from the stored application
 * context. The event listener is created and registered only on the first onInit; later calls only
 * replace the context. isLogined reports the chat manager's connection state.
 */
package com.teltetro.controls;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;
import com.teltetro.uitls.BLog;

/**
 * 环信（EaseMob）聊天的应用级帮助类：应用启动时 onInit 注册新消息监听，收到新消息时发送
 * {@link #ACTION_NEW_MESSAGE} 广播（MessageActivity 据此刷新会话列表）。
 */
public class DemoHXSDKHelper {

	/** 新消息广播 */
	public static final String ACTION_NEW_MESSAGE = "sm.xue.newmsg";

	private static DemoHXSDKHelper instance;

	private Context appContext;

	private EMEventListener eventListener;

	private DemoHXSDKHelper() {
	}

	public static synchronized DemoHXSDKHelper getInstance() {
		if (instance == null) {
			instance = new DemoHXSDKHelper();
		}
		return instance;
	}

	/**
	 * 初始化：注册新消息监听。由 Application.onCreate 调用；再次调用只换用新的应用上下文（广播从它发出）
	 */
	public synchronized void onInit(Context context) {
		// Falls back to the given context when it has no application context, so appContext is
		// non-null after any call.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Keeps a second listener from being registered, which would send every broadcast twice.
		if (eventListener != null) {
			return;
		}
		eventListener = new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
					onNewMessage((EMMessage) event.getData());
				}
			}
		};
		EMChatManager.getInstance().registerEventListener(eventListener);
	}

	/** 收到新消息：广播给正在显示的消息界面 */
	private void onNewMessage(EMMessage message) {
		BLog.d("DemoHXSDKHelper", "new message from " + (message == null ? "" : message.getFrom()));
		Intent intent = new Intent(ACTION_NEW_MESSAGE);
		// Setting the package limits delivery to receivers inside this app.
		intent.setPackage(appContext.getPackageName());
		if (message != null) {
			intent.putExtra("from", message.getFrom());
		}
		appContext.sendBroadcast(intent);
	}

	/**
	 * 是否已登录聊天服务器
	 */
	public boolean isLogined() {
		return EMChatManager.getInstance().isConnected();
	}
}
