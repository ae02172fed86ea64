// Stand-in for the EaseMob chat SDK (not served); small working replacement: result of a chat
// call (the replacement calls it synchronously).
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
