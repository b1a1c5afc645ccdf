package com.kochava.base;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Kochava tracker (not served here): configure keeps the configuration, and each
 * event sent afterwards is recorded in the log under the tag "Tracker", at the configured log
 * level taken as an android.util.Log priority. An event sent before configure is dropped, with a
 * warning.
 */
public class Tracker {

	private static final String TAG = "Tracker";

	private static Configuration configuration;

	public static void configure(Configuration config) {
		configuration = config;
		Log.i(TAG, "configured for app " + config.appGuid + " in " + config.packageName);
	}

	public static void sendEvent(Event event) {
		record("event type " + event.type + " name " + event.name + " price " + event.price + " currency " + event.currency);
	}

	public static void sendEvent(String name, String info) {
		record("event " + name + ": " + info);
	}

	private static void record(String message) {
		if (configuration == null) {
			Log.w(TAG, "not configured, dropped " + message);
			return;
		}
		int priority = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, configuration.logLevel));
		Log.println(priority, TAG, configuration.appGuid + " " + message);
	}

	public static class Configuration {
		private final String packageName;
		private String appGuid;
		private int logLevel = Log.INFO;

		public Configuration(Context context) {
			packageName = context.getPackageName();
		}

		public Configuration setAppGuid(String appGuid) {
			this.appGuid = appGuid;
			return this;
		}

		public Configuration setLogLevel(int logLevel) {
			this.logLevel = logLevel;
			return this;
		}
	}

	public static class Event {
		private final int type;
		private String name;
		private double price;
		private String currency;

		public Event(int type) {
			this.type = type;
		}

		public Event setName(String name) {
			this.name = name;
			return this;
		}

		public Event setPrice(double price) {
			this.price = price;
			return this;
		}

		public Event setCurrency(String currency) {
			this.currency = currency;
			return this;
		}
	}
}
