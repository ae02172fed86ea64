// Stand-in for the EaseMob chat SDK (not served); small working replacement: groups live nowhere
// but in their conversations on this device, so there is nothing to load.
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public void loadAllGroups() {
	}
}
