package org.egret.egretframeworknative;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the Egret runtime's helper: logging, running on the UI thread, and the objects that
 * the engine registers by name (the game view as "ui_handler").
 */
public class k {

	private static final HashMap<String, Object> objects = new HashMap<String, Object>();

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void b(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void a(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void a(String name, Object object) {
		objects.put(name, object);
	}

	public static Object a(String name) {
		return objects.get(name);
	}
}
