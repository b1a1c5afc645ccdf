/*
 * Hosts an Egret game engine inside a full-screen Android activity. onCreate shows a loading
 * layout and hands its progress bar and text to HotUpdate; runGameAfterHotUpdate later configures,
 * initializes and shows the engine view, with a splash overlay on top. The game script calls back
 * through named runtime callbacks registered in setInterfaces, and the Init callback answers with
 * device details, launch-link parameters and a push token as JSON. Device identifiers come from a
 * private SharedPreferences file read on a timer thread and, when missing, are filled by other
 * threads or by the phone-state permission flow, so those shared fields change asynchronously.
 */
package com.prinotor.cardclub;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONObject;

import sdk.kts.BuglyInterface;
import sdk.kts.EgretInterface;
import sdk.kts.GooglePlayService;
import sdk.kts.KochavaInterface;
import sdk.kts.XGPushInterface;

/**
 * 应用的activity，用于实现与egret的交互
 */
public class egret extends Activity
{

    public static final String TAG = "[JS]-Java";
    /**
     * Reassigned in every onCreate from the application's debuggable flag, so its initial false
     * only holds before the first onCreate.
     */
    public static boolean ISDEBUG = false;
    public static final boolean LOGSWITCH = false;
    private static final boolean USE_CUSTOM_HOTUPDATE = true;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int REQUEST_PHONE_STATE = 1;

    /**
     * Passed to the engine as the publishZip option, and used as the loader URL by the default
     * case of setLoaderUrl.
     */
    private static final String EGRET_PUBLISH_ZIP = "game_code_1000057.zip";
    private static final String EGRET_ROOT = "egret";

    private EgretGameEngine gameEngine;
    /**
     * Set only after game_engine_init has run, so that onPause and onResume do not forward to an
     * engine that was constructed in onCreate but not yet initialized.
     */
    private boolean engineInited = false;
    private String egretRoot;
    private String gameId;
    private String loaderUrl;
    private String updateUrl;
    private HotUpdate hotUpdate = null;
    /**
     * Name of the private SharedPreferences file that caches the ad ID, IMEI, phone number and SIM
     * serial between launches.
     */
    private final String KEY_DEVICE_INFO = "key_device_info";
    /**
     * These four start empty and are written from the timer thread, the ad-ID executor thread and
     * the UI thread; the Init callback sends whatever values they hold when it runs.
     */
    private String sharedADID = "";
    private String sharedIMEI = "";
    private String sharedPHONE = "";
    private String sharedSERIAL = "";
    /**
     * Filled from the launch URI's query parameters in initSchemeParam; a parameter missing from
     * the URI leaves its field null rather than empty.
     */
    private String paramShareFrom = "";
    private String paramInviteId = "";
    private String paramRoomId = "";
    private String paramShareCourtType = "";

    /**
     * Static so that SetXGPushToken can store a token without a reference to the activity; the
     * Init callback reads it when building the device info.
     */
    private static String sharedXGPushToken = "";

    /**
     * Created lazily by showSplash and then only hidden, never removed, so a second show call does
     * not recreate them.
     */
    private ImageView splashBg = null;
    private ImageView splashLogo = null;
    /**
     * Marks that this activity itself started a permission request, so onRequestPermissionsResult
     * handles only those results and clears the flag each time.
     */
    private boolean _requestPermissions = false;

    /**
     * Stores the push token for later; if it arrives after the Init callback has run, the token
     * already sent to the game stays empty.
     */
    public static void SetXGPushToken(String token)
    {
        sharedXGPushToken = token;
    }

    private void initSharedPreferences()
    {
        // This runs once on the Timer's own thread, 100 ms after scheduling, not on the UI thread,
        // and then cancels the Timer so that its thread ends. The fields it fills are read later by
        // the Init callback.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                // An empty string is the default for each key, so the checks below treat a key
                // that was never stored the same as an empty stored value.
                SharedPreferences prefs = getSharedPreferences(KEY_DEVICE_INFO, Context.MODE_PRIVATE);
                sharedADID = prefs.getString("sharedADID", "");
                sharedIMEI = prefs.getString("sharedIMEI", "");
                sharedPHONE = prefs.getString("sharedPHONE", "");
                sharedSERIAL = prefs.getString("sharedSERIAL", "");

                // With no cached ad ID, a background lookup is started; its result reaches
                // sharedADID later and is stored for the next launch.
                if ("".equals(sharedADID))
                {
                    checkForGooglePlayService();
                }
                // If the permission is denied, nothing is stored, so the IMEI stays empty and the
                // permission flow runs again on the next launch. The check runs on the UI thread,
                // where its rationale dialog can show.
                if ("".equals(sharedIMEI))
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            checkForPhoneStatePermission();
                        }
                    });
                }

                // These SDK wrappers are initialized from the timer thread after the cached values
                // are loaded, each with this activity as context.
                XGPushInterface.GetInstance().Init(egret.this);
                BuglyInterface.GetInstance().Init(egret.this);
                KochavaInterface.GetInstance().Init(egret.this);

                // Cancelling both the task and the Timer leaves no further runs scheduled and lets
                // the Timer's thread exit.
                this.cancel();
                timer.cancel();
            }
        }, 100);
    }

    /**
     * Reads share parameters only when the activity was opened by an ACTION_VIEW intent that
     * carries a URI; any other launch leaves the four fields as empty strings.
     */
    private void initSchemeParam()
    {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action))
        {
            // 获取intent里的data
            Uri data = intent.getData();
            if (data != null)
            {
                // 获取data里的参数
                paramShareFrom = data.getQueryParameter("shareFrom");
                paramInviteId = data.getQueryParameter("inviteId");
                paramRoomId = data.getQueryParameter("roomId");
                paramShareCourtType = data.getQueryParameter("sct");
            }
        }
    }

    /**
     * Only shows the loading screen and starts the hot-update load; the engine is constructed here
     * but configured and initialized later in runGameAfterHotUpdate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs first so the link parameters are in place before anything that later reads them.
        initSchemeParam();

        // Window features must be requested before any setContentView call, which is why these
        // precede the loading layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //手机全屏幕
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ISDEBUG = isApkInDebug(this);

        // The engine root is the egret folder under the app's internal files directory, passed to
        // the engine as egretRoot.
        File rootFile = new File(getFilesDir(), EGRET_ROOT);

        this.egretRoot = rootFile.getAbsolutePath();
        this.gameId = "local";

        this.gameEngine = new EgretGameEngine();
        setContentView(R.layout.loading_view);
        // HotUpdate gets the activity and the local game ID, then the loading view's bar and text
        // so it can show progress before doLoadGame starts.
        hotUpdate = new HotUpdate(this, gameId);
        ProgressBar bar = findViewById(R.id.bar);
        hotUpdate.setProgressBar(bar);
        TextView txt = findViewById(R.id.text);
        hotUpdate.setTextView(txt);
        hotUpdate.doLoadGame();
    }

    /**
     * Hashes each signing certificate of the package with SHA (SHA-1) and Base64-encodes the
     * digest with the DEFAULT flags; on a lookup failure it logs and returns an empty string.
     */
    private String getFBKeyHash()
    {
        String hash = "";
        PackageManager pm = getPackageManager();
        String pkg_name = "com.prinotor.cardclub";
        PackageInfo pi = null;
        try
        {
            pi = pm.getPackageInfo(pkg_name, PackageManager.GET_SIGNATURES);
            Signature[] signs = pi.signatures;
            MessageDigest messageDigest;
            // A new digest is made per signature and hash is overwritten each pass, so with
            // several signatures only the last one's hash is returned.
            for (Signature sign : signs)
            {
                messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(sign.toByteArray());
                hash = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
            }

        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, e.toString());
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(TAG, e.toString());
        }
        return hash;
    }

    /**
     * Produces the SHA-1 fingerprint of the first signing certificate as colon-separated
     * upper-case hex, by parsing the signature bytes as an X.509 certificate and hashing its
     * encoding.
     */
    private String getCertificateSHA1()
    {
        String numberstring = "";

        PackageManager packageManager = getPackageManager();
        String packageName = this.getPackageName();
        PackageInfo packageInfo = null;

        try
        {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        // Only the first signature is used, even when the package has more than one.
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try
        {
            cf = CertificateFactory.getInstance("X509");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try
        {
            c = (X509Certificate) cf.generateCertificate(input);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // Hashing the re-encoded certificate, for example a 20-byte SHA-1 digest, yields 20
            // hex pairs joined by 19 colons.
            numberstring = byte2HexFormatted(MessageDigest.getInstance("SHA1").digest(c.getEncoded()));
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (CertificateEncodingException e)
        {
            e.printStackTrace();
        }
        return numberstring;
    }

    /**
     * Formats each byte as two upper-case hex digits joined by colons; for example bytes 0x0A and
     * 0xFF give "0A:FF".
     */
    private String byte2HexFormatted(byte[] arr)
    {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++)
        {
            // Integer.toHexString sign-extends negative bytes, so -1 becomes "ffffffff", and small
            // values give one digit, such as 10 giving "a".
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            // Keeps the last two digits of a sign-extended value, so "ffffffff" becomes "ff"; a
            // single digit was already padded to "0a" above.
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            // No colon is added after the last byte, so n bytes give n-1 separators.
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags, returning false if reading the flags
     * throws.
     */
    private boolean isApkInDebug(Context context)
    {
        try
        {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Forwards each activity result to EgretInterface after the framework has handled it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        EgretInterface.GetInstance().ActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches from the loading screen to the game: loaderUrl is cleared and the given URL becomes
     * the update URL before the options map is built from them.
     */
    public void runGameAfterHotUpdate(String url)
    {
        loaderUrl = "";
        updateUrl = url;
        HashMap<String, Object> gameOptions = getGameOptions();
        // Options and runtime callbacks are set before game_engine_init, so the engine starts with
        // them in place.
        gameEngine.game_engine_set_options(gameOptions);
        setInterfaces();
        gameEngine.game_engine_init(this);
        // Set before the engine view replaces the layout, so lifecycle calls from this point
        // forward reach the engine.
        engineInited = true;
        // The engine view replaces the loading layout; the splash images are then added on top of
        // it with addContentView.
        setContentView(gameEngine.game_engine_get_view());

        /* 显示Splash*/
        showSplash(true);

        // Device-info loading starts only now, after the engine and its Init callback are
        // registered.
        initSharedPreferences();
    }

    /**
     * 显示/隐藏 Splash
     *
     * @param show true 显示,false 隐藏
     */
    private void showSplash(boolean show)
    {
        // Showing adds each image only if it has not been created yet; hiding sets both to GONE
        // without removing them, so once hidden a later show call leaves them hidden.
        if (show)
        {
            if (null == splashBg)
            {
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                p.gravity = Gravity.CENTER;
                splashBg = new ImageView(this);
                splashBg.setScaleType(ImageView.ScaleType.FIT_XY);
                splashBg.setImageResource(R.drawable.splash_bg);
                // Full-size background stretched with FIT_XY, added before the logo so the logo
                // draws above it.
                this.addContentView(splashBg, p);
            }
            if (null == splashLogo)
            {
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.CENTER;
                splashLogo = new ImageView(this);
                splashLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                splashLogo.setImageResource(R.drawable.splash_logo);
                this.addContentView(splashLogo, p);
            }
        }
        else
        {
            // Each image is checked for null, so hiding before any show does nothing.
            if (null != splashBg)
            {
                splashBg.setVisibility(View.GONE);
            }
            if (null != splashLogo)
            {
                splashLogo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers the five names the game script can call; Init, HideSplash and OpenUrl answer
     * through callEgretInterface with the same name plus "Finish", while ClipBoard and
     * ApplicationScore send no reply.
     */
    private void setInterfaces()
    {
        // Passes the script's argument to EgretInterface first, then returns the collected device
        // data to the game as the InitFinish event.
        gameEngine.setRuntimeInterface("Init", new IRuntimeInterface()
                {
                    @Override
                    public void callback(String value)
                    {
                        EgretInterface.GetInstance().Init(gameEngine, egret.this, value);

                        java.util.Map<String, String> deviceInfo = new HashMap<String, String>();
                        // The UID stays empty unless the Android ID yields one or the fallback
                        // IMEI is non-empty.
                        String uid = "";

                        try
                        {
                            final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            // Any Android ID other than this fixed string becomes a name-based
                            // UUID, so the same ID always yields the same UID; for this string the
                            // cached IMEI is used instead.
                            if (!"9774d56d682e549c".equals(androidId))
                            {
                                // nameUUIDFromBytes builds a version 3 UUID from the MD5 of the
                                // UTF-8 bytes, giving the usual 36-character hyphenated form.
                                uid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                            }
                            else
                            {
                                if (sharedIMEI != null && !"".equals(sharedIMEI))
                                {
                                    uid = sharedIMEI;
                                }
                            }
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            Log.e(TAG, "setInterfaces Init udid", e);
                        }
                        // These values reflect what the background work has stored so far; an
                        // identifier not yet fetched or refused is sent as empty.
                        deviceInfo.put("IMEI", sharedIMEI);
                        deviceInfo.put("PHONE", sharedPHONE);
                        deviceInfo.put("SERIAL", sharedSERIAL);
                        deviceInfo.put("UDID", uid);
                        deviceInfo.put("ADID", sharedADID);
                        deviceInfo.put("Network", getNetworkType());
                        deviceInfo.put("Version", getVersionName());
                        deviceInfo.put("Model", Build.MODEL);
                        deviceInfo.put("Brand", Build.BRAND);
                        deviceInfo.put("OsVersion", Build.VERSION.RELEASE);
                        deviceInfo.put("XGPushToken", sharedXGPushToken);
                        deviceInfo.put("ShareFrom", paramShareFrom);
                        deviceInfo.put("InviteId", paramInviteId);
                        deviceInfo.put("RoomId", paramRoomId);
                        deviceInfo.put("ShareCourtType", paramShareCourtType);
                        // The map becomes one JSON object whose keys match the put calls above,
                        // sent as a single string.
                        JSONObject objDeviceInfo = new JSONObject(deviceInfo);

                        gameEngine.callEgretInterface("InitFinish", objDeviceInfo.toString());
                    }
                }
        );
        // Hides the splash images and acknowledges with "OK", letting the script decide when the
        // splash ends.
        gameEngine.setRuntimeInterface("HideSplash", new IRuntimeInterface()
                {
                    @Override
                    public void callback(String value)
                    {
                        showSplash(false);
                        gameEngine.callEgretInterface("HideSplashFinish", "OK");
                    }
                }
        );
        // Opens the given string as a VIEW intent; success answers "OK", while any exception, such
        // as no activity able to handle the URI, answers an empty string.
        gameEngine.setRuntimeInterface("OpenUrl", new IRuntimeInterface()
                {
                    @Override
                    public void callback(String value)
                    {
                        try
                        {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(value);
                            intent.setData(uri);
                            startActivity(intent);
                            gameEngine.callEgretInterface("OpenUrlFinish", "OK");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            gameEngine.callEgretInterface("OpenUrlFinish", "");
                        }
                    }
                }
        );
        // Copies the given text to the system clipboard under the label ClipBoard, replacing the
        // current clip.
        gameEngine.setRuntimeInterface("ClipBoard", new IRuntimeInterface()
                {
                    @Override
                    public void callback(String value)
                    {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("ClipBoard", value);
                        clipboard.setPrimaryClip(clip);
                    }
                }
        );
        // Opens the given URI in a VIEW intent restricted to the Play Store package, with
        // FLAG_ACTIVITY_NEW_TASK set.
        gameEngine.setRuntimeInterface("ApplicationScore", new IRuntimeInterface()
                {
                    @Override
                    public void callback(String value)
                    {
                        Uri uri = Uri.parse(value);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.android.vending");//加上这句话，可以直接跳转进入应用市场
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        egret.this.startActivity(intent);
                    }
                }
        );
    }

    /**
     * Maps the active connection to WIFI, 2G, 3G, 4G or NONE; no connection, an unlisted
     * connection type or any exception gives NONE.
     */
    public String getNetworkType()
    {
        String result = "NONE";
        try
        {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
            {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected())
                {
                    int type = info.getType();
                    // Only Wi-Fi and mobile connections are classified; other connection types
                    // fall to NONE below.
                    if (type == ConnectivityManager.TYPE_WIFI)
                    {
                        result = "WIFI";
                    }
                    else if (type == ConnectivityManager.TYPE_MOBILE)
                    {
                        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (manager != null)
                        {
                            // The mobile subtype picks the label, for example NETWORK_TYPE_HSPA
                            // gives "3G" and NETWORK_TYPE_LTE gives "4G".
                            switch (manager.getNetworkType())
                            {
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                    result = "2G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                    result = "3G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    result = "4G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                default:
                                    result = "NONE";
                                    break;
                            }
                        }
                        else
                        {
                            result = "NONE";
                        }
                    }
                    else
                    {
                        result = "NONE";
                    }
                }
                else
                {
                    result = "NONE";
                }
            }
            else
            {
                result = "NONE";
            }
        }
        catch (Exception e)
        {
            result = "NONE";
        }
        return result;
    }

    /**
     * Returns the installed package's versionName, or an empty string when it is null, empty or
     * the lookup throws.
     */
    public String getVersionName()
    {
        String versionName = "";
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null)
            {
                versionName = packageInfo.versionName;
            }
            // A null or empty versionName is normalized to "", so callers never get null.
            if (versionName != null && versionName.length() > 0)
            {
                return versionName;
            }
            else
            {
                versionName = "";
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "getVersionName Exception", e);
        }
        return versionName;
    }

    /**
     * Called from the timer thread only when no ad ID was cached; the lookup result replaces
     * sharedADID directly.
     */
    private void checkForGooglePlayService()
    {
        // The ad ID lookup runs on its own single-thread executor, off the calling thread; the
        // executor is shut down after the lookup, so its thread ends. On any exception nothing is
        // stored, so the lookup is tried again on the next launch.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    GooglePlayService service = new GooglePlayService(getApplicationContext());
                    // The value is stored in both the field and preferences; a later launch reads
                    // it from preferences and skips this lookup.
                    sharedADID = service.getGoogleAdId();

                    SharedPreferences prefs = getSharedPreferences(KEY_DEVICE_INFO, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("sharedADID", sharedADID);
                    // commit writes synchronously, which is acceptable here because this runs on
                    // the executor thread.
                    editor.commit();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Below Android M the permission is granted at install, so the values are read directly; from
     * M on, a missing grant starts either a rationale dialog or a direct request.
     */
    private void checkForPhoneStatePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                // When the system says a rationale should be shown, the dialog explains first and
                // requests only after the user presses its button.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                {
                    showPermissionMessage();
                }
                else
                {
                    // The flag is set just before requesting, so the matching result is recognized
                    // as this activity's own request.
                    _requestPermissions = true;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
                }
            }
            else
            {
                getPhoneState(true);
            }
        }
        else
        {
            getPhoneState(true);
        }
    }

    /**
     * Shows the rationale dialog; only its positive button is defined, and pressing it sets the
     * flag and requests READ_PHONE_STATE.
     */
    private void showPermissionMessage()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.permission_btn, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        _requestPermissions = true;
                        ActivityCompat.requestPermissions(egret.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
                    }
                })
                .create()
                .show();
    }

    /**
     * Handles only REQUEST_PHONE_STATE results that this activity started, reading the phone
     * values on a grant and passing false on a denial or an empty result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PHONE_STATE)
        {
            if (_requestPermissions)
            {
                _requestPermissions = false;

                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    getPhoneState(true);
                }
                else
                {
                    getPhoneState(false);
                }
            }
        }
    }

    /**
     * With getState false it does nothing; with true it reads the IMEI, line number and SIM serial
     * and caches them, re-entering the permission flow if the grant is missing.
     */
    public void getPhoneState(boolean getState)
    {
        if (getState)
        {
            try
            {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null)
                {
                    // Re-checking here means a direct call without the grant starts the request
                    // flow instead of reading.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                    {
                        checkForPhoneStatePermission();
                        return;
                    }

                    // Each call may return null; the null is stored in preferences, and a later
                    // launch reads it back as an empty default.
                    sharedIMEI = tm.getDeviceId();
                    sharedPHONE = tm.getLine1Number();
                    sharedSERIAL = tm.getSimSerialNumber();

                    SharedPreferences prefs = getSharedPreferences(KEY_DEVICE_INFO, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("sharedIMEI", sharedIMEI);
                    editor.putString("sharedPHONE", sharedPHONE);
                    editor.putString("sharedSERIAL", sharedSERIAL);
                    // commit writes synchronously on the calling thread, which is the UI thread in
                    // this flow.
                    editor.commit();

                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "getPhoneState Exception", e);
            }
        }
    }

    /**
     * Callback shape for runtime interfaces: the engine passes the string argument sent by the
     * game script.
     */
    private interface IRuntimeInterface
    {
        void callback(String arg);
    }

    /**
     * Builds the option map read by game_engine_set_options from the current root, game ID, loader
     * and update URLs plus the publish zip name, so those fields must be set first.
     */
    private HashMap<String, Object> getGameOptions()
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("egret.runtime.egretRoot", egretRoot);
        map.put("egret.runtime.gameId", gameId);
        map.put("egret.runtime.loaderUrl", loaderUrl);
        map.put("egret.runtime.updateUrl", updateUrl);
        map.put("egret.runtime.publishZip", EGRET_PUBLISH_ZIP);
        return map;
    }

    /**
     * Cases 1 and 2 both clear both URLs; any other type makes the publish zip the loader URL and
     * clears the update URL.
     */
    private void setLoaderUrl(int type)
    {

        switch (type)
        {
            case 1:
                loaderUrl = "";
                updateUrl = "";
                break;
            case 2:
                loaderUrl = "";
                updateUrl = "";
                break;
            default:
                loaderUrl = EGRET_PUBLISH_ZIP;
                updateUrl = "";
                break;
        }
    }

    /**
     * setIntent makes getIntent return the newest intent, but initSchemeParam runs only in
     * onCreate, so share parameters from a new intent are not re-read here.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * The engine pauses before the framework's onPause; EgretInterface is paused even before the
     * engine exists.
     */
    @Override
    public void onPause()
    {
        if (engineInited && this.gameEngine != null)
        {
            gameEngine.game_engine_onPause();
        }
        EgretInterface.GetInstance().Pause();
        super.onPause();
    }

    /**
     * Resumes the engine once initialized, then EgretInterface, before the framework's onResume.
     */
    @Override
    public void onResume()
    {
        if (engineInited && this.gameEngine != null)
        {
            gameEngine.game_engine_onResume();
        }
        EgretInterface.GetInstance().Resume();
        super.onResume();
    }

    /**
     * Returns true for the back key so the system does not close the activity; every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back only opens a confirm dialog; the cancel button does nothing and leaves the
            // dialog to close.
            case KeyEvent.KEYCODE_BACK:
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.back_text)
                        .setNegativeButton(R.string.back_btn_cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .setPositiveButton(R.string.back_btn_enter, new DialogInterface.OnClickListener()
                        {
                            // On confirm the engine is stopped before finish closes the activity.
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (gameEngine != null)
                                {
                                    gameEngine.game_engine_onStop();
                                }
                                finish();
                            }
                        })
                        .show();
                break;
            case KeyEvent.KEYCODE_MENU:
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * EgretInterface is torn down before the framework's onDestroy runs.
     */
    @Override
    public void onDestroy()
    {
        EgretInterface.GetInstance().Destroy();
        super.onDestroy();
    }

}
