/*
 * Static registry of plugins keyed by plugName(); registering the same name again replaces the
 * earlier plugin, and unknown names return null.
 */
package com.teltetro.localplugin;

import java.util.HashMap;

/**
 * 本地插件的登记与查找（按插件名）
 */
public class PluginManager {

	private static final HashMap<String, BasePlug> plugs = new HashMap<String, BasePlug>();

	public static void register(BasePlug plug) {
		plugs.put(plug.plugName(), plug);
	}

	public static BasePlug getPlugin(String name) {
		return plugs.get(name);
	}
}
