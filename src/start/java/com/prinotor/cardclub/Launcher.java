/*
 * Runs a single Robolectric test that boots the app and prints what happens, and main lets it run
 * from a plain JVM. The test sets device identifiers, serves two game files, opens the splash and
 * follows its intent into the egret activity. It then pumps the main looper until the loading text
 * view is gone, sends Init through the bridge and dumps three log tags. The server is stopped in
 * finally, so a failed step does not leave it running.
 */
package com.prinotor.cardclub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import gameserver.GameServer;

import org.egret.plugin.externalinterface.ExternalInterfaceBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Starts the app with Robolectric as its host, as a device would: the launcher activity, then the
 * game activity it opens, the hot update from the game server's stand-in, the engine, and the
 * script's "Init". Prints the loading texts, what the screen shows, and what the app sends to the
 * script.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    public static void main(String[] args)
    {
        // Runs the test class without an external runner; each failure's trace is printed before
        // the exit.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures())
        {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when every test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // The device's part: what every device has, and the player allowing the phone state.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07b86e5");
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setDeviceId("860000000000001");
        phone.setLine1Number("13800000000");
        phone.setSimSerialNumber("89860000000000000001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // LinkedHashMap keeps index.html ahead of main.js whenever the map is iterated.
        Map<String, String> game = new LinkedHashMap<String, String>();
        game.put("index.html", "<script src=\"main.js\"></script>");
        game.put("main.js", "egret.runEgret();");
        // The server is given the same address the app reads as R.string.update_url, so
        // HotUpdate.download fetches these files.
        GameServer server = new GameServer(app.getString(R.string.update_url), game);
        try
        {
            SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
            // One second of virtual time lets the splash's delayed start fire; GameTest shows it
            // is absent at 900 ms and present at 1000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent intent = shadowOf(splash).getNextStartedActivity();
            System.out.println("SplashActivity opens " + intent.getComponent().getClassName());

            // The activity is only created, not started, so the listener below is attached to the
            // loading text before start and resume run.
            ActivityController<egret> controller = Robolectric.buildActivity(egret.class, intent).create();
            egret activity = controller.get();
            ((TextView) activity.findViewById(R.id.text)).addTextChangedListener(new TextWatcher()
            {
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                public void afterTextChanged(Editable s)
                {
                    // Prints each loading text, such as the download and unpack percentages, in
                    // the order the UI thread applies them.
                    System.out.println("loading: " + s);
                }
            });
            controller.start().postCreate(null).resume().visible();
            // Runs in 10 ms steps until the view with id text is gone, for at most 1000 steps.
            // idle() runs what the update thread posted to the main looper, and the sleep gives
            // that thread real time to work.
            for (int i = 0; i < 1000 && activity.findViewById(R.id.text) != null; i++)
            {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The stored identifiers are read 100 ms after the start, off the UI thread.
            for (int i = 0; i < 50; i++)
            {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Lists the top-level views; GameTest expects the engine's GL view first, then two
            // views that HideSplash later hides.
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            for (int i = 0; i < content.getChildCount(); i++)
            {
                View view = content.getChildAt(i);
                System.out.println("screen: " + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
            }

            // Delivers a message as the script would: functionName Init, with a value that is JSON
            // carried as a string, hence the doubled escaping.
            ExternalInterfaceBridge.getInstance().a("{\"functionName\":\"Init\",\"value\":\"{\\\"fbLoginBehavior\\\":\\\"WEB_ONLY\\\"}\"}");
            // Runs what Init posted to the main looper before the logs are read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        finally
        {
            // Runs even when a step throws, so the server does not outlive the test.
            server.stop();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
        {
            // Only the engine, bridge and app tags are printed; PluginHelper holds the messages
            // the app sends to the script, which Game.sent also parses.
            if (item.tag.equals("EgretGameEngine") || item.tag.equals("PluginHelper") || item.tag.equals(egret.TAG))
            {
                System.out.println(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
    }
}
