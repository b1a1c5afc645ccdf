package sdk.kts;

import android.app.Activity;

import com.kochava.base.Tracker;

/**
 * Lazily created singleton without synchronization, so GetInstance should be called from one
 * thread.
 */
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

    public void Init(Activity actvity)
    {
        mActivity = actvity;
        Tracker.configure(new Tracker.Configuration(mActivity)
            .setAppGuid(mGUID)
            .setLogLevel(2));
    }

    /**
     * The third argument becomes the event currency. handlePurchaseResult passes paySign here.
     */
    public void SendEventPurchase(String productId, float price, String signType)
    {
        Tracker.sendEvent(new Tracker.Event(6)
            .setName(productId)
            .setPrice(price)
            .setCurrency(signType));
    }

    public void SendEventCustom(String name, String info)
    {
        Tracker.sendEvent(name, info);
    }
}
