package sdk.kts;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

/**
 * Reads the device's advertising ID from Google Play services. The lookup blocks, so it must not
 * run on the UI thread.
 */
public class GooglePlayService
{
	private Context	mContext;

	public GooglePlayService(Context context)
	{
		mContext = context;
	}

	public String getGoogleAdId() throws IOException
	{
		return AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
	}
}
