/*
 * Bridges Facebook login and link sharing to the game engine. Init reads a login-behavior option
 * from a JSON string, initializes the SDK, and registers callbacks for login, the share dialog and
 * the message dialog against one shared CallbackManager. Login, ShareUrl and Logout start the SDK
 * flows. ActivityResult must forward activity results into that manager, because the registered
 * callbacks only fire once it sees them. Each outcome goes back to the engine as a named
 * callEgretInterface event, with an empty payload on cancel or failure. Init must run before the
 * other calls, since it creates the dialogs they use.
 */
package sdk.kts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInterface extends BaseInterface
{
    /**
     * Shared by the login manager and both dialogs. Destroy clears it, after which ActivityResult
     * stops forwarding results.
     */
    private CallbackManager	mCallbackManager = null;
    private ShareDialog		mShareDialog;
    private MessageDialog	mMessageDialog;

    @Override
    public void Init(Activity activity, String cbRes)
    {
        super.Init(activity, cbRes);

        // Stays empty when cbRes is not valid JSON or lacks fbLoginBehavior. In that case no
        // branch below matches and the login manager keeps its default behavior.
        String	fbLoginBehavior = "";
        try
        {
            JSONObject	dicRes = new JSONObject(cbRes);
            fbLoginBehavior = dicRes.getString("fbLoginBehavior");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            BuglyInterface.GetInstance().PostException(e);
        }

        //初始化FB SDK
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        FacebookSdk.setIsDebugEnabled(false);

        mCallbackManager = CallbackManager.Factory.create();

        // Only these four exact strings change the behavior. Any other value, such as lower-case
        // "native_only", leaves the default in place.
        if("NATIVE_ONLY".equals(fbLoginBehavior))
        {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_ONLY);
        }
        else if("WEB_ONLY".equals(fbLoginBehavior))
        {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        }
        else if("WEB_VIEW_ONLY".equals(fbLoginBehavior))
        {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        }
        else if("DEVICE_AUTH".equals(fbLoginBehavior))
        {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.DEVICE_AUTH);
        }

        // A success sends LoginFinish with JSON like {"accesstoken":"<token>"}. Cancel and error
        // both send an empty payload, so the engine cannot tell them apart from the event alone.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                String userToken = loginResult.getAccessToken().getToken();
                HashMap<String,String> dicRes = new HashMap<String, String>();
                dicRes.put("accesstoken", userToken);
                JSONObject jsonObject = new JSONObject(dicRes);
                EgretInterface.GetInstance().GetGameEngine().callEgretInterface("LoginFinish", jsonObject.toString());
            }

            @Override
            public void onCancel()
            {
                EgretInterface.GetInstance().GetGameEngine().callEgretInterface("LoginFinish", "");
            }

            @Override
            public void onError(FacebookException exception)
            {
                EgretInterface.GetInstance().GetGameEngine().callEgretInterface("LoginFinish", "");
                BuglyInterface.GetInstance().PostException(exception);
            }
        });

        // Both dialogs report through the same ShareUrlFinish event: "OK" on success and an empty
        // string on cancel or error.
        mShareDialog = new ShareDialog(activity);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>()
        {
            @Override
            public void onSuccess(Sharer.Result result)
            {
                EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShareUrlFinish", "OK");
            }

            @Override
            public void onCancel()
            {
                EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShareUrlFinish", "");
            }

            @Override
            public void onError(FacebookException e)
            {
                EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShareUrlFinish", "");
                BuglyInterface.GetInstance().PostException(e);
            }
        });

        mMessageDialog = new MessageDialog(activity);
        mMessageDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>()
        {
            @Override
            public void onSuccess(Sharer.Result result)
            {
                EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShareUrlFinish", "OK");
            }

            @Override
            public void onCancel()
            {
                EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShareUrlFinish", "");
            }

            @Override
            public void onError(FacebookException e)
            {
                EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShareUrlFinish", "");
                BuglyInterface.GetInstance().PostException(e);
            }
        });
    }

    @Override
    public void Destroy()
    {
        mCallbackManager 	= null;
        mShareDialog		= null;
        mMessageDialog		= null;
    }

    @Override
    public void ActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.ActivityResult(requestCode, resultCode, data);

        // Null after Destroy, so results arriving then are ignored instead of dispatched.
        if(mCallbackManager != null)
        {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void Login(String cbRes)
    {
        super.Login(cbRes);

        // Asks only for the public_profile read permission. The outcome arrives later, via
        // ActivityResult, in the callback registered in Init.
        LoginManager.getInstance().logInWithReadPermissions(super.GetActivity(), Arrays.asList("public_profile"));
    }

    @Override
    public void Logout(String cbRes)
    {
        super.Logout(cbRes);

        // LogoutFinish is sent right after the local logout call, with no asynchronous result to
        // wait for.
        LoginManager.getInstance().logOut();
        EgretInterface.GetInstance().GetGameEngine().callEgretInterface("LogoutFinish", "OK");
    }

    @Override
    public void ShareUrl(String cbRes)
    {
        super.ShareUrl(cbRes);
        try
        {
            // All five keys are required. A missing key or bad JSON skips the dialog, sends an
            // empty ShareUrlFinish and reports the exception.
            JSONObject	dicRes = new JSONObject(cbRes);
            int		shareType = dicRes.getInt("shareType");
            String	titleStr = dicRes.getString("title");
            String	descStr = dicRes.getString("desc");
            String	linkStr = dicRes.getString("link");
            String	imgStr = dicRes.getString("imgUrl");

            // The title is used both as the content title and as the quote text.
            ShareLinkContent linkContent 	= new ShareLinkContent.Builder()
                .setContentTitle(titleStr)
                .setContentDescription(descStr)
                .setImageUrl(Uri.parse(imgStr))
                .setContentUrl(Uri.parse(linkStr))
                .setQuote(titleStr)
                .build();

            // shareType 0 opens the message dialog. Any other value, such as 1 or -1, opens the
            // share dialog.
            if(shareType == 0)
            {
                mMessageDialog.show(linkContent);
            }
            else
            {
                mShareDialog.show(linkContent);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShareUrlFinish", "");
            BuglyInterface.GetInstance().PostException(e);
        }
    }

    @Override
    public void ShareImg(String cbRes)
    {
        super.ShareImg(cbRes);
        try
        {
            JSONObject	dicRes = new JSONObject(cbRes);
            // shareType and link must still parse. A missing key takes the catch path, which sends
            // the same empty ShareImgFinish and also reports the exception.
            int		shareType = dicRes.getInt("shareType");
            String	linkStr = dicRes.getString("link");
            String	imgPath = super.GetSDCardPath() + "/" + linkStr;

            // Image sharing is not supported; always report no result
            EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShareImgFinish", "");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShareImgFinish", "");
            BuglyInterface.GetInstance().PostException(e);
        }
    }

    /**
     * Scans every installed package for the exact package name of the Facebook app. A null package
     * list counts as not installed.
     */
    private boolean IsInstalledFacebook()
    {
        PackageManager pm = super.GetActivity().getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null)
        {
            for (int i = 0; i < pinfo.size(); i++)
            {
                String pn = pinfo.get(i).packageName;

                if (pn.equals("com.facebook.katana"))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
