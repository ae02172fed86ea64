/*
 * Builds a text message flagged as a robot message and adds it to the receiver's local
 * conversation. It then sends the message through the chat manager, which reports the outcome to
 * the given callback.
 */
package com.teltetro.uitls;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class ECUtil {

	public static void sendTxtMessage(String receiptName,String content, int chatType,EMCallBack call) {
		// 获取到与聊天人的会话对象。参数receiptName为聊天人的userid或者groupid
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(receiptName);
		// 创建一条文本消息
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

		// 2 为群聊，3 为聊天室，其余默认是单聊
		if (chatType == 2) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == 3) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}

		// The attribute is set before sending so it goes out with the message.
		message.setAttribute("em_robot_message", true);
		// 设置消息body
		TextMessageBody txtBody = new TextMessageBody(content);
		message.addBody(txtBody);
		// 设置接收人
		message.setReceipt(receiptName);
		// 把消息加入到此会话对象中
		conversation.addMessage(message);
		// 发送消息
		EMChatManager.getInstance().sendMessage(message, call);
	}
}
