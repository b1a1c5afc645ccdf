/*
 * Wraps a tracking SDK in a lazily created singleton. Init configures the tracker with this app's
 * GUID, and SendEventPurchase and SendEventCustom then forward events to it.
 */
package sdk.kts;

import android.app.Activity;

import com.kochava.base.Tracker;

public class KochavaInterface
{
    private static KochavaInterface mInterface = null;
    private String mGUID = "YOUR_KOCHAVA_APP_GUID";
    private Activity			mActivity	= null;

    public static KochavaInterface GetInstance()
    {
        if(mInterface == null)
        {
            mInterface = new KochavaInterface();
        }

        return mInterface;
    }

    public void Init(Activity activity)
    {
        mActivity = activity;
        Tracker.configure(new Tracker.Configuration(mActivity)
            .setAppGuid(mGUID)
            .setLogLevel(2));
    }

    /**
     * handlePurchaseResult passes paySign as the currency.
     */
    public void SendEventPurchase(String productId, float price, String currency)
    {
        // Price arrives already in currency units, because handlePurchaseResult converts from
        // hundredths before calling.
        Tracker.sendEvent(new Tracker.Event(6)
            .setName(productId)
            .setPrice(price)
            .setCurrency(currency));
    }

    public void SendEventCustom(String name, String info)
    {
        Tracker.sendEvent(name, info);
    }
}
