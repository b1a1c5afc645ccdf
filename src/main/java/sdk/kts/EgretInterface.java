/*
 * Registers the game engine's named runtime calls and routes each request to the Facebook or
 * Google Play wrapper chosen by its retailId. Init stores the engine and Activity, creates and
 * initialises both wrappers, and only then registers the handlers that use them. Every handler
 * parses its argument as JSON. When retailId is not supported for that call, or parsing fails, it
 * answers at once with "<Name>Finish" and an empty string, except Report, which never replies. The
 * lifecycle methods forward Activity events to whichever wrappers exist.
 */
package sdk.kts;

import android.app.Activity;
import android.content.Intent;

import com.prinotor.cardclub.egret;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class EgretInterface {

	private static EgretInterface mInterface = null;

	public static EgretInterface GetInstance() {
		if (mInterface == null) {
			mInterface = new EgretInterface();
		}
		return mInterface;
	}

	private EgretGameEngine mGameEngine = null;
	private Activity mActivity = null;
	private egret mEgret = null;

	private FacebookInterface mFacebookInterface = null;
	private GooglePlayInterface mGooglePlayInterface = null;

	public EgretGameEngine GetGameEngine() {
		return mGameEngine;
	}

	public Activity GetActivity() {
		return mActivity;
	}

	/**
	 * activity has to be an egret, or the cast throws ClassCastException before any wrapper is
	 * built or handler registered.
	 */
	public void Init(EgretGameEngine engine, Activity activity, String fbAppId) {
		mGameEngine = engine;
		mActivity = activity;
		mEgret = (egret) mActivity;

		// 初始化Facebook
		mFacebookInterface = new FacebookInterface();
		mFacebookInterface.Init(mActivity, fbAppId);

		// 初始化GooglePlay
		mGooglePlayInterface = new GooglePlayInterface();
		mGooglePlayInterface.Init(mActivity, fbAppId);

		// Login
		mGameEngine.setRuntimeInterface("Login", new SDKLogin());

		// Logout
		mGameEngine.setRuntimeInterface("Logout", new SDKLogout());

		// 分享链接
		mGameEngine.setRuntimeInterface("ShareUrl", new SDKShareUrl());

		// 分享图片
		mGameEngine.setRuntimeInterface("ShareImg", new SDKShareImg());

		// 支付
		mGameEngine.setRuntimeInterface("Payment", new SDKPayment());

		// 广告
		mGameEngine.setRuntimeInterface("ShowAd", new SDKShowAd());

		// CheckOrder
		mGameEngine.setRuntimeInterface("CheckOrder", new IRuntimeInterface() {
			@Override
			public void callback(String data) {
				try {
					JSONObject data_json = new JSONObject(data);
					int retailId = data_json.getInt("retailId");

					// retailId is compared with EnumRetail ordinals, so the enum's declaration
					// order has to match the numbers the game sends. Only GooglePlay handles
					// orders; any other value gets an empty CheckOrderFinish at once.
					if (retailId == EnumRetail.GooglePlay.ordinal()) {
						mGooglePlayInterface.CheckOrder(data);
					} else {
						mGameEngine.callEgretInterface("CheckOrderFinish", "");
					}
				} catch (JSONException e) {
					mGameEngine.callEgretInterface("CheckOrderFinish", "");
					e.printStackTrace();
					BuglyInterface.GetInstance().PostException(e);
				}
			}
		});

		// FinishOrder
		mGameEngine.setRuntimeInterface("FinishOrder", new IRuntimeInterface() {
			@Override
			public void callback(String data) {
				try {
					JSONObject data_json = new JSONObject(data);
					int retailId = data_json.getInt("retailId");

					if (retailId == EnumRetail.GooglePlay.ordinal()) {
						mGooglePlayInterface.FinishOrder(data);
					} else {
						mGameEngine
								.callEgretInterface("FinishOrderFinish", "");
					}
				} catch (JSONException e) {
					mGameEngine.callEgretInterface("FinishOrderFinish", "");
					e.printStackTrace();
					BuglyInterface.GetInstance().PostException(e);
				}
			}
		});
		
		// Report
		mGameEngine.setRuntimeInterface("Report", new IRuntimeInterface() {

			@Override
			public void callback(String data) {
				try {
					JSONObject data_json = new JSONObject(data);
					String name = data_json.getString("name");
					String value = data_json.getString("value");
					
					if (name == null
							|| value == null) {
						return ;
					}
					
					if ("Login".equals(name)) {
						BuglyInterface.GetInstance().SetUserId(value);
					} else {
						KochavaInterface.GetInstance().SendEventCustom(name, value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					BuglyInterface.GetInstance().PostException(e);
				}
			}
		});
	}

	/**
	 * Every result goes to both wrappers whatever the requestCode; the null checks make this and
	 * the other lifecycle methods no-ops before Init.
	 */
	public void ActivityResult(int requestCode, int resultCode, Intent data) {
		if (mFacebookInterface != null) {
			mFacebookInterface.ActivityResult(requestCode, resultCode, data);
		}
		if (mGooglePlayInterface != null) {
			mGooglePlayInterface.ActivityResult(requestCode, resultCode, data);
		}
	}

	public void Destroy() {
		if (mFacebookInterface != null) {
			mFacebookInterface.Destroy();
		}
		if (mGooglePlayInterface != null) {
			mGooglePlayInterface.Destroy();
		}
	}

	/**
	 * Only the Google Play wrapper receives resume and pause.
	 */
	public void Resume() {
		if (mGooglePlayInterface != null) {
			mGooglePlayInterface.Resume();
		}
	}

	public void Pause() {
		if (mGooglePlayInterface != null) {
			mGooglePlayInterface.Pause();
		}
	}

	// 登陆
	class SDKLogin implements IRuntimeInterface {
		@Override
		public void callback(String data) {
			try {
				JSONObject data_json = new JSONObject(data);
				int retailId = data_json.getInt("retailId");

				// Login and Logout accept Facebook and GooglePlay; any other retailId gets an
				// empty LoginFinish or LogoutFinish.
				if (retailId == EnumRetail.Facebook.ordinal()) {
					mFacebookInterface.Login(data);
				} else if (retailId == EnumRetail.GooglePlay.ordinal()) {
					mGooglePlayInterface.Login(data);
				} else {
					mGameEngine.callEgretInterface("LoginFinish", "");
				}
			} catch (JSONException e) {
				mGameEngine.callEgretInterface("LoginFinish", "");
				e.printStackTrace();
				BuglyInterface.GetInstance().PostException(e);
			}
		}
	}

	// 登出
	class SDKLogout implements IRuntimeInterface {
		@Override
		public void callback(String data) {
			try {
				JSONObject data_json = new JSONObject(data);
				int retailId = data_json.getInt("retailId");

				if (retailId == EnumRetail.Facebook.ordinal()) {
					mFacebookInterface.Logout(data);
				} else if (retailId == EnumRetail.GooglePlay.ordinal()) {
					mGooglePlayInterface.Logout(data);
				} else {
					mGameEngine.callEgretInterface("LogoutFinish", "");
				}
			} catch (JSONException e) {
				mGameEngine.callEgretInterface("LogoutFinish", "");
				e.printStackTrace();
				BuglyInterface.GetInstance().PostException(e);
			}
		}
	}

	// 分享链接
	class SDKShareUrl implements IRuntimeInterface {
		@Override
		public void callback(String data) {
			try {
				JSONObject data_json = new JSONObject(data);
				int retailId = data_json.getInt("retailId");

				// Link sharing is Facebook-only here.
				if (retailId == EnumRetail.Facebook.ordinal()) {
					mFacebookInterface.ShareUrl(data);
				} else {
					mGameEngine.callEgretInterface("ShareUrlFinish", "");
				}
			} catch (JSONException e) {
				mGameEngine.callEgretInterface("ShareUrlFinish", "");
				e.printStackTrace();
				BuglyInterface.GetInstance().PostException(e);
			}
		}
	}

	// 分享图片
	class SDKShareImg implements IRuntimeInterface {
		@Override
		public void callback(String data) {
			try {
				JSONObject data_json = new JSONObject(data);
				// No platform shares images here, so ShareImgFinish with an empty string is sent
				// at once whatever the request holds; a parse failure only adds a BuglyInterface
				// report.
				int retailId = data_json.getInt("retailId");

				mGameEngine.callEgretInterface("ShareImgFinish", "");
			} catch (JSONException e) {
				mGameEngine.callEgretInterface("ShareImgFinish", "");
				e.printStackTrace();
				BuglyInterface.GetInstance().PostException(e);
			}
		}
	}

	// 支付
	class SDKPayment implements IRuntimeInterface {
		@Override
		public void callback(String data) {
			try {
				JSONObject data_json = new JSONObject(data);
				int retailId = data_json.getInt("retailId");

				// Payment and ShowAd are GooglePlay-only; any other retailId gets its Finish reply
				// with an empty string immediately.
				if (retailId == EnumRetail.GooglePlay.ordinal()) {
					mGooglePlayInterface.Payment(data);
				} else {
					mGameEngine.callEgretInterface("PaymentFinish", "");
				}
			} catch (JSONException e) {
				mGameEngine.callEgretInterface("PaymentFinish", "");
				e.printStackTrace();
				BuglyInterface.GetInstance().PostException(e);
			}
		}
	}

	// 广告
	class SDKShowAd implements IRuntimeInterface {
		@Override
		public void callback(String data) {
			try {
				JSONObject data_json = new JSONObject(data);
				int retailId = data_json.getInt("retailId");

				if (retailId == EnumRetail.GooglePlay.ordinal()) {
					mGooglePlayInterface.ShowAd(data);
				} else {
					mGameEngine.callEgretInterface("ShowAdFinish", "");
				}
			} catch (JSONException e) {
				mGameEngine.callEgretInterface("ShowAdFinish", "");
				e.printStackTrace();
				BuglyInterface.GetInstance().PostException(e);
			}
		}
	}

	/**
	 * Single-method contract that each handler here implements; Init registers each under its name
	 * with setRuntimeInterface.
	 */
	private interface IRuntimeInterface {
		void callback(String data);
	}
}
