// Stand-in for the EaseMob chat SDK (not served); small working replacement: told of chat events
// on this device (a message received).
package com.easemob;

import com.easemob.chat.EMNotifierEvent;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
