package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service (not served here). It keeps the owned purchases,
 * which only addPurchase adds (the service itself sells nothing): getBuyIntent answers a
 * PendingIntent for the buy screen (ACTION_BUY with the sku and payload); getPurchases lists the
 * owned purchases; consumePurchase drops an owned one, or answers ITEM_NOT_OWNED.
 */
public class PlayStoreBilling extends IInAppBillingService.Stub {

	public static final String ACTION_BUY = "com.android.vending.billing.BUY";
	public static final String EXTRA_SKU = "sku";
	public static final String EXTRA_PAYLOAD = "developerPayload";
	public static final int OK = 0;
	public static final int ITEM_NOT_OWNED = 8;

	private final Context context;
	/** Owned purchases, by purchase token. */
	private final LinkedHashMap<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

	public PlayStoreBilling(Context context) {
		this.context = context;
	}

	/** Adds an owned purchase of sku, as the buy screen would after payment; gives its JSON. */
	public synchronized String addPurchase(String sku, String payload) {
		try {
			JSONObject purchase = new JSONObject();
			purchase.put("productId", sku);
			purchase.put("purchaseToken", UUID.randomUUID().toString());
			purchase.put("developerPayload", payload);
			owned.put(purchase.getString("purchaseToken"), purchase);
			return purchase.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The signature this service gives a purchase: a hex SHA-256 digest of its JSON. */
	public static String sign(String purchaseJson) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseJson.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent intent = new Intent(ACTION_BUY);
		intent.putExtra(EXTRA_SKU, sku);
		intent.putExtra(EXTRA_PAYLOAD, developerPayload);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			skus.add(purchase.optString("productId"));
			data.add(purchase.toString());
			signatures.add(sign(purchase.toString()));
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}
}
