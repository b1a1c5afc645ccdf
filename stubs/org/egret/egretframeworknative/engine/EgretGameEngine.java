package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.view.View;

import org.egret.egretframeworknative.GL2JNIView;
import org.egret.egretframeworknative.k;
import org.egret.plugin.externalinterface.ExternalInterfaceBridge;

import java.util.HashMap;

/**
 * Stand-in for the Egret runtime's game engine (the engine itself is not rebuilt here). It keeps
 * the options, shows a plain game view, and joins the runtime interfaces through
 * ExternalInterfaceBridge: a message from the script goes to the bridge's a(String), and
 * callEgretInterface is the bridge's sendToJS.
 */
public class EgretGameEngine {

	private static final String TAG = "EgretGameEngine";

	private HashMap<String, Object> options = new HashMap<String, Object>();
	private GL2JNIView view;

	public void game_engine_set_options(HashMap<String, Object> options) {
		this.options = options;
	}

	public void setRuntimeInterface(String name, Object handler) {
		ExternalInterfaceBridge.getInstance().registerCallback(name, handler);
	}

	public void game_engine_init(Context context) {
		view = new GL2JNIView(context);
		k.a("ui_handler", view);
		ExternalInterfaceBridge.getInstance().attachListener();
		ExternalInterfaceBridge.initCounts();
		k.b(TAG, "game_engine_init " + options);
	}

	public View game_engine_get_view() {
		return view;
	}

	public void callEgretInterface(String name, String value) {
		ExternalInterfaceBridge.getInstance().sendToJS(name, value);
	}

	public void game_engine_onPause() {
		k.b(TAG, "game_engine_onPause");
	}

	public void game_engine_onResume() {
		k.b(TAG, "game_engine_onResume");
	}

	public void game_engine_onStop() {
		k.b(TAG, "game_engine_onStop");
		ExternalInterfaceBridge.release();
	}
}
