// Stand-in for the Getui push SDK (not served); plain stand-in: no push server, so this device
// gets no client id and no pushes.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	/** No push server has registered this device: the client id is empty. */
	public String getClientid(Context context) {
		return "";
	}

	/** There is no server to take the receipt. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return false;
	}
}
