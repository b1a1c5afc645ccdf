package com.prinotor.cardclub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

import org.egret.plugin.externalinterface.ExternalInterfaceBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helper: starts the game activity as the launcher does (the hot update served by the game
 * server's stand-in) and plays the script's side of the bridge.
 */
public class Game
{
    public static final String ANDROID_ID = "3f2a9c41d07b86e5";

    /** The last start's activity controller, and its loading bar and text. */
    public static ActivityController<egret> controller;
    public static ProgressBar bar;
    public static TextView text;

    /** Starts egret with the intent and waits until the engine runs (or the update fails). */
    public static egret start(Intent intent) throws Exception
    {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        Map<String, String> files = new HashMap<String, String>();
        files.put("index.html", "<script src=\"js/main.js\"></script>");
        files.put("js/main.js", "egret.runEgret();");
        GameServer server = new GameServer(RuntimeEnvironment.getApplication().getString(R.string.update_url), files);
        try
        {
            controller = Robolectric.buildActivity(egret.class, intent).create();
            egret activity = controller.get();
            bar = (ProgressBar) activity.findViewById(R.id.bar);
            text = (TextView) activity.findViewById(R.id.text);
            controller.start().postCreate(null).resume().visible();
            for (int i = 0; i < 500 && activity.findViewById(R.id.text) != null; i++)
            {
                idle(10);
            }
            return activity;
        }
        finally
        {
            server.stop();
        }
    }

    public static egret start() throws Exception
    {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Lets the main looper and the app's own threads run for about ms milliseconds. */
    public static void idle(int ms) throws InterruptedException
    {
        for (int i = 0; i < ms / 10; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a message from the script, as the game does. */
    public static void send(String functionName, Object value) throws Exception
    {
        JSONObject message = new JSONObject().put("functionName", functionName).put("value", value.toString());
        ExternalInterfaceBridge.getInstance().a(message.toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The values that the app sent to the script under the name, oldest first. */
    public static List<String> sent(String functionName) throws Exception
    {
        List<String> values = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginHelper"))
        {
            JSONObject message = new JSONObject(item.msg);
            if (functionName.equals(message.getString("functionName")))
            {
                values.add(message.getString("value"));
            }
        }
        return values;
    }

    /** The last value that the app sent under the name, or null. */
    public static String last(String functionName) throws Exception
    {
        List<String> values = sent(functionName);
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }
}
