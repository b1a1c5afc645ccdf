/*
 * Connects the game engine to Google sign-in, AdMob interstitial and rewarded ads, and Play in-app
 * billing. Init builds the sign-in client, loads both ads and binds the billing service, whose
 * interface lands in mService only when the connection callback runs. Login and Payment start
 * activities whose results return through ActivityResult, which routes on request code to the
 * sign-in or purchase handler. Purchases flow from Payment to handlePurchaseResult to
 * ConsumeOrder, with mDicPayment keeping each request per product for tracking. CheckOrder
 * consumes purchases the store still lists. Outcomes reach the engine as named callEgretInterface
 * events, where an empty payload means failure.
 */
package sdk.kts;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayInterface extends BaseInterface
{
	private GoogleSignInClient 	mGoogleSignInClient;
	private InterstitialAd  	mInterstitialAd;
	private RewardedVideoAd    	mRewardedVideoAd;

	/**
	 * Passed to requestServerAuthCode, so the auth code returned at sign-in is issued for this
	 * client ID.
	 */
	private String				mServerClientId 				= "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
	/**
	 * ActivityResult dispatches only on RC_SIGN_IN (0) and RC_Purchase (1001), so the two
	 * must stay distinct. Any other activity result with code 0 would be handled as a sign-in.
	 */
	private int 				RC_SIGN_IN 						= 0;

	private String				mAdmobAppId 					= "YOUR_ADMOB_APP_ID";
	private String				mAdmobInterstitialUnitId		= "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	private String				mAdmobRewardedUnitId			= "YOUR_ADMOB_REWARDED_UNIT_ID";

	/**
	 * Null until onServiceConnected runs, and null again after a disconnect. Payment, CheckOrder
	 * and ConsumeOrder call it directly, so they need the binding to be live.
	 */
	private IInAppBillingService mService;
	/**
	 * Maps a product id (the partnerId of a Payment request) to that request's raw JSON. A later
	 * Payment for the same product replaces the entry. handlePurchaseResult reads it back to build
	 * the tracking event.
	 */
	private HashMap<String, String>			mDicPayment = new HashMap<String, String>();
	private int RC_Purchase = 1001;

	private ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@Override
	public void Init(Activity activity, String cbRes)
	{
		super.Init(activity, cbRes);

		// Requests the Drive app-data scope, a server auth code and the email address.
		// handleSignInResult forwards only the auth code to the engine.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
			.requestServerAuthCode(mServerClientId)
			.requestEmail()
			.build();

		mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

		// Initialize the Mobile Ads SDK.
		MobileAds.initialize(activity, mAdmobAppId);

		mInterstitialAd = new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId(mAdmobInterstitialUnitId);
		// Only onAdClosed acts: it starts a new load so the next ShowAd can find an ad ready, then
		// tells the engine the ad closed.
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
			}

			@Override
			public void onAdOpened()
			{
			}

			@Override
			public void onAdLeftApplication()
			{
			}

			@Override
			public void onAdClosed()
			{
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
				EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShowAdFinish", "Closed");
			}
		});
		// First load. Until it completes, ShowAd answers NotReady for interstitials.
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

		// Get an instance of the Mobile Ads SDK and set up a RewardedVideoAdListener.
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
		// onRewarded sends Reward and onRewardedVideoAdClosed sends Closed, so one rewarded
		// showing can produce both events. The other callbacks do nothing.
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
		{
			@Override
			public void onRewarded(RewardItem reward)
			{
				EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShowAdFinish", "Reward");
			}

			@Override
			public void onRewardedVideoAdLeftApplication()
			{
			}

			@Override
			public void onRewardedVideoAdClosed()
			{
				// Reloads with the same unit id so a later ShowAd has a fresh ad.
				mRewardedVideoAd.loadAd(mAdmobRewardedUnitId, new AdRequest.Builder().build());
				EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShowAdFinish", "Closed");
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode)
			{
			}

			@Override
			public void onRewardedVideoAdLoaded()
			{
			}

			@Override
			public void onRewardedVideoAdOpened() {
			}

			@Override
			public void onRewardedVideoStarted()
			{
			}

			@Override
			public void onRewardedVideoCompleted() {
			}
		});
		mRewardedVideoAd.loadAd(mAdmobRewardedUnitId, new AdRequest.Builder().build());

		// The explicit package limits the bind to the Play Store billing service. Binding is
		// asynchronous and completes in mServiceConnection.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void Resume()
	{
		// Resume and Pause forward the activity lifecycle to the rewarded ad. The null check
		// covers calls made before Init has created it.
		if (mRewardedVideoAd != null)
		{
			mRewardedVideoAd.resume(super.GetActivity());
		}
	}

	@Override
	public void Pause()
	{
		if (mRewardedVideoAd != null)
		{
			mRewardedVideoAd.pause(super.GetActivity());
		}
	}

	@Override
	public void Destroy()
	{
		mGoogleSignInClient = null;
		mInterstitialAd = null;

		mRewardedVideoAd.destroy(super.GetActivity());

		// Unbinds only while connected, that is, after onServiceConnected has set mService and
		// before a disconnect clears it.
		if (mService != null && mServiceConnection != null && super.GetActivity() != null)
		{
			super.GetActivity().unbindService(mServiceConnection);
		}
	}

	@Override
	public void ActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.ActivityResult(requestCode, resultCode, data);
		// Only request codes 0 and 1001 select a handler. Other codes go to the base class alone.
		if (requestCode == RC_SIGN_IN)
		{
			handleSignInResult(data);
		}
		else if (requestCode == RC_Purchase)
		{
			handlePurchaseResult(data);
		}
	}

	private void handleSignInResult(Intent data)
	{
		// getResult throws ApiException when sign-in failed or was canceled, which leads to an
		// empty LoginFinish.
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		try
		{
			GoogleSignInAccount account = task.getResult(ApiException.class);
			String authToken = account.getServerAuthCode();

			// The engine receives the server auth code as {"code":"<auth code>"}, not an ID or
			// access token.
			HashMap<String,String> dicRes = new HashMap<String, String>();
			dicRes.put("code", authToken);
			JSONObject jsonObject = new JSONObject(dicRes);
			EgretInterface.GetInstance().GetGameEngine().callEgretInterface("LoginFinish", jsonObject.toString());
		}
		catch (ApiException e)
		{
			e.printStackTrace();
			EgretInterface.GetInstance().GetGameEngine().callEgretInterface("LoginFinish", "");
			BuglyInterface.GetInstance().PostException(e);
		}
	}

	@Override
	public void Login(String cbRes)
	{
		super.Login(cbRes);

		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		// The result comes back through ActivityResult with RC_SIGN_IN.
		GetActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	@Override
	public void Logout(String cbRes)
	{
		super.Logout(cbRes);

		// LogoutFinish "OK" is sent once the task completes. The listener does not inspect whether
		// sign-out succeeded.
		mGoogleSignInClient.signOut()
		.addOnCompleteListener(this.GetActivity(), new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(@NonNull Task<Void> task)
			{
				EgretInterface.GetInstance().GetGameEngine().callEgretInterface("LogoutFinish", "OK");
			}
		});
	}

	@Override
	public void ShowAd(String cbRes)
	{
		super.ShowAd(cbRes);
		try
		{
			JSONObject	dicRes 	= new JSONObject(cbRes);
			int type 	= dicRes.getInt("type");

			// type is matched against EnumAdType ordinals, so reordering that enum changes which
			// number selects which ad. Results are NotReady when the ad has not loaded and an
			// empty string for an unknown type or bad JSON. Otherwise the engine later gets Reward
			// or Closed from the listeners.
			if (type == EnumAdType.AdmobInterstitial.ordinal())
			{
				if (mInterstitialAd.isLoaded())
				{
					mInterstitialAd.show();
				}
				else
				{
					EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShowAdFinish", "NotReady");
				}
			}
			else if (type == EnumAdType.AdmobRewarded.ordinal())
			{
				if (mRewardedVideoAd.isLoaded())
				{
					mRewardedVideoAd.show();
				}
				else
				{
					EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShowAdFinish", "NotReady");
				}
			}
			else
			{
				EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShowAdFinish", "");
			}
		}
		catch (JSONException e)
		{
			EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ShowAdFinish", "");
			e.printStackTrace();
			BuglyInterface.GetInstance().PostException(e);
		}
	}

	private void handlePurchaseResult(Intent data)
	{
		// A missing RESPONSE_CODE extra defaults to 0, the success code. The presence of purchase
		// data is what separates a purchase from an empty result.
		int response 			= data.getIntExtra("RESPONSE_CODE", 0);
		String   purchaseStr	= data.getStringExtra("INAPP_PURCHASE_DATA");
		String   signature		= data.getStringExtra("INAPP_DATA_SIGNATURE");

		if (response == 0 && purchaseStr != null)
		{
			try
			{
				JSONObject	dicRes 	= new JSONObject();
				// The engine gets the raw purchase JSON and its signature unchanged, e.g.
				// {"product":"{...}","sign":"..."}. The same pair is reused as the ConsumeFinish
				// payload.
				dicRes.put("product", purchaseStr);
				dicRes.put("sign", signature);
				EgretInterface.GetInstance().GetGameEngine().callEgretInterface("PaymentFinish", dicRes.toString());
				// PaymentFinish is sent before the purchase is consumed. The engine therefore
				// hears of the payment even if consumption later fails and sends no ConsumeFinish.
				ConsumeOrder(purchaseStr, signature);

				//KOCHAVA
				JSONObject		orderObj 		= new JSONObject(purchaseStr);
				String		productId 		= orderObj.getString("productId");
				// Looks up the request that Payment stored under the same product id. With no
				// stored request, no tracking event is sent.
				String		orderInfo 		= mDicPayment.get(productId);

				if (orderInfo != null)
				{
					JSONObject	orderInfoObj 	= new JSONObject(orderInfo);
					int 		signType	= orderInfoObj.getInt("signType");
					String		paySign 	= orderInfoObj.getString("paySign");
					// signType is treated as the price in hundredths, so 499 becomes 4.99f.
					KochavaInterface.GetInstance().SendEventPurchase(productId, signType / 100.0f, paySign);
				}
			}
			catch (JSONException e)
			{
				EgretInterface.GetInstance().GetGameEngine().callEgretInterface("PaymentFinish", "");
				e.printStackTrace();
				BuglyInterface.GetInstance().PostException(e);
			}
		}
		else
		{
			EgretInterface.GetInstance().GetGameEngine().callEgretInterface("PaymentFinish", "");
		}
	}

	private void ConsumeOrder(String purchaseStr, String sign)
	{
		try
		{
			final String      packageName = super.GetAppPackageName();
			JSONObject	dicRes = new JSONObject();
			dicRes.put("product", purchaseStr);
			dicRes.put("sign", sign);
			final String jsonStr = dicRes.toString();

			JSONObject		dicRecord 	= new JSONObject(purchaseStr);
			// Purchase JSON without purchaseToken throws here. The catch then only reports the
			// exception, and nothing is consumed or sent to the engine.
			final String		token 		= dicRecord.getString("purchaseToken");

			this.GetActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Starts as 1 so a RemoteException leaves a non-zero code. Only a return of 0
					// sends ConsumeFinish, and failures send nothing to the engine.
					int retCode = 1;
					try
					{
						retCode  = mService.consumePurchase(3, packageName, token);
					}
					catch (RemoteException e)
					{
						retCode = 1;
						e.printStackTrace();
						BuglyInterface.GetInstance().PostException(e);
					}
					if (retCode == 0)
					{
						EgretInterface.GetInstance().GetGameEngine().callEgretInterface("ConsumeFinish", jsonStr);
					}
				}
			});
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			BuglyInterface.GetInstance().PostException(e);
		}
	}

	@Override
	public void Payment(String cbRes)
	{
		super.Payment(cbRes);

		try
		{
			JSONObject		dicRecord 	= new JSONObject(cbRes);
			// nonceStr becomes the developer payload, and partnerId becomes the product id (sku)
			// sent to the store.
			String		developerPayload 	= dicRecord.getString("nonceStr");
			String		sku		= dicRecord.getString("partnerId");

			// Stored before the buy intent is requested, so handlePurchaseResult can find it when
			// the result returns.
			mDicPayment.put(sku, cbRes);
			try
			{
				// Requests a buy intent for a one-time in-app product. The purchase flow's result
				// returns through ActivityResult with RC_Purchase.
				PendingIntent pendingIntent = mService.getBuyIntent(3, super.GetAppPackageName(), sku, "inapp", developerPayload).getParcelable("BUY_INTENT");
				try
				{
					this.GetActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), RC_Purchase, new Intent(), 0, 0, 0);
				}
				catch (IntentSender.SendIntentException e)
				{
					EgretInterface.GetInstance().GetGameEngine().callEgretInterface("PaymentFinish", "");
					e.printStackTrace();
					BuglyInterface.GetInstance().PostException(e);
				}
			}
			catch (RemoteException e)
			{
				EgretInterface.GetInstance().GetGameEngine().callEgretInterface("PaymentFinish", "");
				e.printStackTrace();
				BuglyInterface.GetInstance().PostException(e);
			}
		}
		catch (JSONException e)
		{
			EgretInterface.GetInstance().GetGameEngine().callEgretInterface("PaymentFinish", "");
			e.printStackTrace();
			BuglyInterface.GetInstance().PostException(e);
		}
	}

	@Override
	public void CheckOrder(String cbRes)
	{
		super.CheckOrder(cbRes);
		try
		{
			Bundle bundle = mService.getPurchases(3, super.GetAppPackageName(), "inapp", null);
			String purchaseData;
			String sign;
			// On success the engine gets CheckOrderFinish OK first. Each listed purchase is then
			// consumed, and each successful consume produces its own ConsumeFinish.
			if (bundle.getInt("RESPONSE_CODE") == 0)
			{
				ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				EgretInterface.GetInstance().GetGameEngine().callEgretInterface("CheckOrderFinish", "OK");

				// The data and signature lists are read by the same index, so entry i of one
				// belongs with entry i of the other.
				for (int i = 0; i < purchaseDataList.size(); ++i)
				{
					purchaseData = purchaseDataList.get(i);
					sign = signatureList.get(i);

					ConsumeOrder(purchaseData, sign);
				}
			}
			else
			{
				EgretInterface.GetInstance().GetGameEngine().callEgretInterface("CheckOrderFinish", "");
			}
		}
		catch (RemoteException e)
		{
			EgretInterface.GetInstance().GetGameEngine().callEgretInterface("CheckOrderFinish", "");
			e.printStackTrace();
			BuglyInterface.GetInstance().PostException(e);
		}
	}

	@Override
	public void FinishOrder(String cbRes)
	{
		super.FinishOrder(cbRes);
		// Sends OK without touching the billing service. Consumption is done by ConsumeOrder.
		EgretInterface.GetInstance().GetGameEngine().callEgretInterface("FinishOrderFinish", "OK");
	}
}
