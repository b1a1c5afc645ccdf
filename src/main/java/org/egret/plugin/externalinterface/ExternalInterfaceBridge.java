/*
 * Connects JavaScript calls to Java callbacks registered by function name and keeps per-name call
 * counts for the engine. Incoming plugin messages carry functionName and value as JSON, and the
 * value is dispatched to the callback registered under that name. initCounts seeds the static
 * callCounts map at zero from the registered names, minus a fixed exclusion list. Each change
 * republishes the whole table through EGTJniShell.setFuncInfo. The instance is created lazily;
 * release unhooks it from PluginHelper and drops it, while callCounts is kept.
 */
package org.egret.plugin.externalinterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.egret.android.util.l;
import org.egret.egretframeworknative.EGTJniShell;
import org.egret.egretframeworknative.egretjni.PluginHelper;
import org.egret.egretframeworknative.k;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExternalInterfaceBridge implements PluginHelper.PluginListener {

	/**
	 * A later registration under an existing name replaces the earlier one, except "nest", which
	 * keeps its first.
	 */
	private HashMap callbacks;
	private static HashMap callCounts = new HashMap();
	
	private static ExternalInterfaceBridge instance;

	/**
	 * After release the next call builds a fresh instance with an empty callback map.
	 */
	public static ExternalInterfaceBridge getInstance() {
		if(instance == null) {
			instance = new ExternalInterfaceBridge();
		}
		return instance;
	}
	
	public static void release() {
		PluginHelper.removePluginLlistener(ExternalInterfaceBridge.instance);
		ExternalInterfaceBridge.instance = null;
	}
	
	/**
	 * Names absent from callCounts, whether excluded or registered after initCounts ran, are never
	 * counted.
	 */
	public static void incrementCount(String functionName) {
		if(callCounts.containsKey(functionName)) {
			int count = Integer.parseInt((callCounts.get(functionName).toString()));
			callCounts.put(functionName, count + 1);
			pushFuncInfo();
		}
	}
	
	
	public static void initCounts() {
		HashMap callbacks = ExternalInterfaceBridge.getInstance().callbacks;
		Set<Map.Entry> set = callbacks.entrySet();
		for (Map.Entry entry : set) {
			String functionName = (String) entry.getKey();
			
			// 以下函数不计入调用次数
			if("nest".equals(functionName) && callbacks.containsKey(functionName)){
				continue;
			}
			if("newWebViewInstance".equals(functionName)){
				continue;
			}
			if("egret.networkInfo".equals(functionName)
					|| "egret.deviceInfo".equals(functionName)){
				continue;
			}
			if("runKeyEventListener".equals(functionName)){
				continue;
			}
			if("EgretWebView".equals(functionName)){
				continue;
			}
			
			callCounts.put(functionName, 0);
		}
		pushFuncInfo();
	}
	
	private static void pushFuncInfo() {
		// Format is "|" and the entry count, then "|name|count" per entry: {a=2, b=0} gives
		// "|2|a|2|b|0", or b first, as HashMap order is not fixed.
		String str = "|" + callCounts.size();
		Set<Map.Entry> set = callCounts.entrySet();
		for (Map.Entry entry : set) {
			String functionName = (String) entry.getKey();
			int count = Integer.parseInt((entry.getValue().toString()));
			str += "|" + functionName + "|" + count;
		}
		EGTJniShell.setFuncInfo(str);
	}
	
	public ExternalInterfaceBridge() {
		super();
		
		callbacks = new HashMap();
	}

	/**
	 * Non-JSON input, or a missing functionName or value, ends the call silently; an unregistered
	 * name is logged.
	 */
	@Override
	public void a(String message) {
		String functionName;
		String value;
		final String CALLBACK_METHOD = "callback";
		
		try {
			JSONObject json = new JSONObject(new JSONTokener(message));
			functionName = json.getString("functionName");
			value = json.getString("value");
			
			if (functionName == null) {
				return;
			}
			
			if (value == null) {
				return;
			}
		} catch (JSONException e) {
			return;
		}
		Object callback = this.callbacks.get(functionName);
		if (callback == null) {
			k.e("ExternalInterface", "Egret调用了Runtime没有注册的方法:" + functionName);
			return;
		}
		// The callback is invoked through its callback(String) method, and the count goes up only
		// after that call returns.
		l.a(callback, CALLBACK_METHOD,
				new Class[] { String.class }, new Object[] { value });
		incrementCount(functionName);
	}

	/**
	 * Builds the same {functionName, value} shape that a() reads; a failed put is printed and the
	 * object is still posted.
	 */
	public void sendToJS(String functionName, String value) {
		JSONObject json = new JSONObject();
		try {
			json.put("functionName", functionName);
			json.put("value", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PluginHelper.postInfoToJS(json.toString());
	}

	public boolean registerCallback(String functionName, Object callback) {
		// 判断callback是否拥有callback方法，如果有，就将它注册
		if (l.a(callback, "callback", new Class[] { String.class })) {
			// nest只允许注册一份
			if("nest".equals(functionName) && callbacks.containsKey(functionName)){
				return true;
			}
			this.callbacks.put(functionName, callback);
			return true;
		}
		return false;
	}

	public void attachListener() {
		PluginHelper.addPluginLlistener(this);
	}
}
