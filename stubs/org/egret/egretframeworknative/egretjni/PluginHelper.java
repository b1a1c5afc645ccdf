package org.egret.egretframeworknative.egretjni;

import org.egret.egretframeworknative.k;

import java.util.ArrayList;

/**
 * Stand-in for the Egret runtime's plug-in channel. The script side is not run here: a message from
 * the script reaches each listener's a(String), and a message to the script is logged under
 * "PluginHelper", where a run or a test reads it.
 */
public class PluginHelper {

	public interface PluginListener {
		void a(String message);
	}

	private static final ArrayList<PluginListener> listeners = new ArrayList<PluginListener>();

	public static void addPluginLlistener(PluginListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removePluginLlistener(PluginListener listener) {
		listeners.remove(listener);
	}

	public static void postInfoToJS(String message) {
		k.b("PluginHelper", message);
	}
}
