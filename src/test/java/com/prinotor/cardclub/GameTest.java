/*
 * Checks the app through Robolectric: the splash delay, the hot update and engine start, and the
 * Init reply with its device fields. It also covers script commands, the back dialog, the
 * phone-state permission paths, the network type and the loading view's texts. Most tests start
 * the game with Game.start, act with Game.send and read the app's replies with Game.last from the
 * PluginHelper log. The engine is observed only through the EgretGameEngine tag: its first message
 * carries the start-up options, and later ones carry the lifecycle calls.
 */
package com.prinotor.cardclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

import org.egret.egretframeworknative.GL2JNIView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameTest
{
    /**
     * Robolectric gives each test a fresh application, so preferences and granted permissions do
     * not carry across tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noPushToken()
    {
        // Clears the push token before each test. The tests below still expect a non-empty
        // XGPushToken in Init's reply, so an empty token here is not what Init sends.
        egret.SetXGPushToken("");
    }

    private static String engineLog()
    {
        // Returns the first EgretGameEngine message, or null if the engine never logged; tests
        // read the start-up options from it.
        return ShadowLog.getLogsForTag("EgretGameEngine").isEmpty() ? null : ShadowLog.getLogsForTag("EgretGameEngine").get(0).msg;
    }

    private static JSONObject init() throws Exception
    {
        // Waits 300 ms first, since the app reads its stored identifiers about 100 ms after the
        // start on another thread and Init's reply should include them.
        Game.idle(300);
        Game.send("Init", "{\"fbLoginBehavior\":\"WEB_ONLY\"}");
        // The reply's value is itself JSON text, parsed here into fields such as UDID and ADID.
        return new JSONObject(Game.last("InitFinish"));
    }

    @Test
    public void splashOpensTheGameAfterOneSecond()
    {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // With nothing started at 900 ms and a start after 100 ms more, the delay is pinned
        // between 900 and 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(egret.class.getName(), intent.getComponent().getClassName());
        // The splash opens the game in a new, cleared task, with exactly these two flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void hotUpdateUnpacksTheGameAndStartsIt() throws Exception
    {
        egret activity = Game.start();
        // Game.start's plain intent gives gameId local, so the files unpack under
        // filesDir/egret/local.
        File game = new File(activity.getFilesDir(), "egret/local");
        // js/main.js checks that nested entry paths unpack into subfolders.
        assertEquals("egret.runEgret();", new String(Files.readAllBytes(new File(game, "js/main.js").toPath()), "UTF-8"));
        assertTrue(new File(game, "index.html").isFile());
        // The archive is gone after a successful update.
        assertFalse(new File(activity.getFilesDir(), "egret/local.zip").exists());
        // Unpacking ends at 100% because the last entry makes done equal total.
        assertEquals(100, Game.bar.getProgress());
        assertEquals("解压资源成功", Game.text.getText().toString());
        // loaderUrl must be empty: the pattern needs a comma or a closing brace right after the
        // equals sign.
        assertTrue(engineLog(), engineLog().matches(".*egret\\.runtime\\.loaderUrl=[,}].*"));
        // updateUrl is the unpacked folder's file URI with the trailing slash that HotUpdate adds.
        assertTrue(engineLog(), engineLog().contains("egret.runtime.updateUrl=" + Uri.fromFile(game) + "/"));
    }

    @Test
    public void failedDownloadShowsTheFailureAndStartsNothing() throws Exception
    {
        // setup() alone begins the update, and with no server listening the download throws.
        egret activity = Robolectric.buildActivity(egret.class).setup().get();
        Game.idle(1000);
        assertEquals("解压资源失败", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        // The engine logged nothing, because a failed update never starts the game.
        assertNull(engineLog());
    }

    @Test
    public void engineStartsWithInterfacesViewAndSplash() throws Exception
    {
        egret activity = Game.start();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Child 0 is the engine's GL view; children 1 and 2 are the splash views that HideSplash
        // later sets to GONE.
        assertTrue(content.getChildAt(0) instanceof GL2JNIView);
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, content.getChildAt(2).getVisibility());
        // The first EGTJniShell message lists the registered script functions, each written as
        // |name|0.
        String funcInfo = ShadowLog.getLogsForTag("EGTJniShell").get(0).msg;
        for (String name : new String[]{"Init", "HideSplash", "OpenUrl", "ClipBoard", "ApplicationScore"})
        {
            assertTrue(funcInfo, funcInfo.contains("|" + name + "|0"));
        }
        assertTrue(engineLog().contains("egret.runtime.gameId=local"));
    }

    @Test
    public void initSendsTheDeviceInfo() throws Exception
    {
        Game.start();
        JSONObject info = init();
        // UDID is the name-based (version 3) UUID of the ANDROID_ID's UTF-8 bytes.
        assertEquals(UUID.nameUUIDFromBytes(Game.ANDROID_ID.getBytes("utf8")).toString(), info.getString("UDID"));
        assertEquals("1.0", info.getString("Version"));
        assertEquals(Build.MODEL, info.getString("Model"));
        // ADID must equal the value stored under sharedADID, so the reply carries the stored
        // value.
        assertEquals(app.getSharedPreferences("key_device_info", 0).getString("sharedADID", null), info.getString("ADID"));
        assertFalse(info.getString("ADID").isEmpty());
        assertFalse(info.getString("XGPushToken").isEmpty());
        // ShareFrom is an empty string, not absent, when no link opened the app.
        assertEquals("", info.getString("ShareFrom"));
    }

    @Test
    public void deepLinkParametersReachInit() throws Exception
    {
        // The link's query parameters shareFrom, roomId and sct map to ShareFrom, RoomId and
        // ShareCourtType.
        Game.start(new Intent(Intent.ACTION_VIEW, Uri.parse("cardclub://open?shareFrom=a&roomId=7&sct=2")));
        JSONObject info = init();
        assertEquals("a", info.getString("ShareFrom"));
        assertEquals("7", info.getString("RoomId"));
        assertEquals("2", info.getString("ShareCourtType"));
        // A parameter missing from the link comes back as JSON null, unlike ShareFrom's empty
        // default.
        assertTrue(info.isNull("InviteId"));
    }

    @Test
    public void scriptCommandsReachTheActivity() throws Exception
    {
        egret activity = Game.start();
        // HideSplash sets both splash children to GONE and answers OK under HideSplashFinish.
        Game.send("HideSplash", "");
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        assertEquals(View.GONE, content.getChildAt(2).getVisibility());
        assertEquals("OK", Game.last("HideSplashFinish"));

        Game.send("OpenUrl", "https://example.com/rules");
        // OpenUrl starts an activity that views the URL exactly as given.
        assertEquals("https://example.com/rules", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("OK", Game.last("OpenUrlFinish"));

        // ClipBoard puts the text on the primary clip and, as the last assertion shows, sends no
        // ClipBoardFinish reply.
        Game.send("ClipBoard", "room 7");
        assertEquals("room 7", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        Game.send("ApplicationScore", "market://details?id=com.prinotor.cardclub");
        // ApplicationScore opens the market link with the intent's package set to the store app
        // and FLAG_ACTIVITY_NEW_TASK set.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(Game.last("ClipBoardFinish"));
    }

    @Test
    public void openUrlThatNothingHandlesAnswersEmpty() throws Exception
    {
        Game.start();
        // With activity checking on, starting an intent that nothing resolves throws inside the
        // app; OpenUrl then answers an empty string instead of OK.
        shadowOf(app).checkActivities(true);
        try
        {
            Game.send("OpenUrl", "nothing://here");
        }
        finally
        {
            // Reset even if send throws.
            shadowOf(app).checkActivities(false);
        }
        assertEquals("", Game.last("OpenUrlFinish"));
    }

    @Test
    public void backAsksFirstAndPauseResumeReachTheEngine() throws Exception
    {
        egret activity = Game.start();
        Game.controller.pause().resume();
        // Log entry 0 holds the start options, so pause and resume are entries 1 and 2.
        assertEquals("game_engine_onPause", ShadowLog.getLogsForTag("EgretGameEngine").get(1).msg);
        assertEquals("game_engine_onResume", ShadowLog.getLogsForTag("EgretGameEngine").get(2).msg);

        // Back is consumed and opens a confirm dialog instead of closing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button stops the engine (log entry 3) and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("game_engine_onStop", ShadowLog.getLogsForTag("EgretGameEngine").get(3).msg);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPhoneStateIsStoredAndSent() throws Exception
    {
        // The permission and phone values are set before the start, so they are in place before
        // the app reads them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800000000");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("89860000000000000001");
        Game.start();
        JSONObject info = init();
        SharedPreferences prefs = app.getSharedPreferences("key_device_info", 0);
        // The IMEI is stored in the key_device_info preferences as sharedIMEI, and Init sends
        // IMEI, PHONE and SERIAL.
        assertEquals("860000000000001", prefs.getString("sharedIMEI", null));
        assertEquals("13800000000", info.getString("PHONE"));
        assertEquals("89860000000000000001", info.getString("SERIAL"));
        assertEquals("860000000000001", info.getString("IMEI"));
    }

    @Test
    public void deniedPhoneStateStoresNothing() throws Exception
    {
        egret activity = Game.start();
        Game.idle(300);
        // Without the permission, the start requests READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 and result -1 (denied) are passed by hand, since no system dialog runs
        // here.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertNull(app.getSharedPreferences("key_device_info", 0).getString("sharedIMEI", null));
        // Init still answers with a push token after a denial.
        assertFalse(init().getString("XGPushToken").isEmpty());
    }

    @Test
    public void rationaleDialogAsksForThePermission() throws Exception
    {
        // When a rationale should be shown, the app shows its own dialog first and requests
        // nothing until the positive button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        egret activity = Game.start();
        Game.idle(300);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(init().getString("XGPushToken").isEmpty());
    }

    @Test
    public void unusableAndroidIdFallsBackToTheStoredImei() throws Exception
    {
        // A stored IMEI is preset, and the ANDROID_ID is changed only after Game.start. Init's
        // UDID must then be that stored IMEI, so the ID is read after the start and this value is
        // not accepted.
        app.getSharedPreferences("key_device_info", 0).edit().putString("sharedIMEI", "860000000000002").commit();
        Game.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("860000000000002", init().getString("UDID"));
    }

    @Test
    public void networkTypeNamesTheConnection()
    {
        // Built but not created; getNetworkType needs no lifecycle step.
        egret activity = Robolectric.buildActivity(egret.class).get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi gives WIFI; mobile gives a generation from the telephony network type (LTE gives
        // 4G, EDGE gives 2G); no active network gives NONE.
        assertEquals("WIFI", activity.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4G", activity.getNetworkType());
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", activity.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", activity.getNetworkType());
    }

    @Test
    public void loadingViewWordsEachStep()
    {
        GameLoadingView view = new GameLoadingView(app);
        // Children 2 and 3 of the loading view are its bar and its text.
        android.widget.ProgressBar bar = (android.widget.ProgressBar) view.getChildAt(2);
        TextView text = (TextView) view.getChildAt(3);
        assertEquals("更新资源中...", text.getText().toString());
        // Download progress is truncated, not rounded: 99.9 shows as 99 in both the text and the
        // bar.
        view.onProgress(99.9f);
        assertEquals("下载资源中...99%", text.getText().toString());
        assertEquals(99, bar.getProgress());
        view.onGameZipUpdateProgress(40);
        assertEquals("解压资源中...40%", text.getText().toString());
        // An error changes only the text; the bar keeps 40.
        view.onGameZipUpdateError();
        assertEquals("解压资源失败", text.getText().toString());
        assertEquals(40, bar.getProgress());
        view.onGameZipUpdateSuccess();
        assertEquals("解压资源成功", text.getText().toString());
    }
}
