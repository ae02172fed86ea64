/*
 * Login result handler for the EaseMob chat SDK: on success it loads all groups and conversations
 * and logs it, on error it logs the message, and progress is ignored.
 */
package sm.xue.callback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.teltetro.uitls.BLog;

public class EMLoginCallBack implements EMCallBack {

	@Override
	public void onSuccess() {
		// 加载所有群组
		EMGroupManager.getInstance().loadAllGroups();
		EMChatManager.getInstance().loadAllConversations();
		BLog.e("main", "chat 登陆聊天服务器成功！");
	}

	@Override
	public void onProgress(int progress, String status) {

	}

	@Override
	public void onError(int code, String message) {
		BLog.e("main", "chat 登陆聊天服务器失败！" + message);
	}

}
