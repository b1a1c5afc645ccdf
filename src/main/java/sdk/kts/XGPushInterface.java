/*
 * Registers the device for push notifications through a lazily created singleton, with SDK debug
 * output off. On successful registration the returned data is cast to String and handed to
 * egret.SetXGPushToken. Failures are ignored.
 */
package sdk.kts;

import android.app.Activity;

import com.prinotor.cardclub.egret;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class XGPushInterface
{
    private static XGPushInterface mInterface = null;

    public static XGPushInterface GetInstance()
    {
        if(mInterface == null)
        {
            mInterface = new XGPushInterface();
        }

        return mInterface;
    }

    public void Init(Activity activity)
    {
        XGPushConfig.enableDebug(activity, false);
        XGPushManager.registerPush(activity, new XGIOperateCallback()
        {
            @Override
            public void onSuccess(Object data, int flag)
            {
                egret.SetXGPushToken((String)data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg)
            {
            }
        });

        // Sets the tag right after requesting registration, without waiting for the registration
        // callback.
        XGPushManager.setTag(activity, "[JS]-XGPush");
    }
}
