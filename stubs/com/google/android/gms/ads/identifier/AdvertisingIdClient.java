package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-ID client (not served here): the advertising ID
 * is a name-based UUID of the device's Settings.Secure.ANDROID_ID; a device without one gives an
 * IOException.
 */
public class AdvertisingIdClient {

	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.isEmpty()) {
			throw new IOException("the device has no ANDROID_ID");
		}
		return new Info(UUID.nameUUIDFromBytes(("advertising-id:" + androidId).getBytes(StandardCharsets.UTF_8)).toString());
	}

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
