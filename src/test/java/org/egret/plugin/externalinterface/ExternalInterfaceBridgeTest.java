/*
 * Checks how script messages pass through ExternalInterfaceBridge to the handlers that Game
 * registers, and how the bridge counts calls per function. Those counts are read back from the
 * latest log line under the EGTJniShell tag, in the form "|name|count". A second test uses a fresh
 * bridge to show which objects registerCallback takes and that a repeated name keeps its first
 * object.
 */
package org.egret.plugin.externalinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinotor.cardclub.Game;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExternalInterfaceBridgeTest
{
    /**
     * Gives the newest EGTJniShell log message; it throws if that tag has no logs yet.
     */
    private static String lastFuncInfo()
    {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EGTJniShell");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void scriptMessagesReachTheirHandlersAndAreCounted() throws Exception
    {
        Game.start();
        Game.send("HideSplash", "");
        Game.send("HideSplash", "");
        assertEquals(2, Game.sent("HideSplashFinish").size());
        // HideSplash was called twice, and OpenUrl is listed with 0 calls.
        assertTrue(lastFuncInfo(), lastFuncInfo().contains("|HideSplash|2"));
        assertTrue(lastFuncInfo(), lastFuncInfo().contains("|OpenUrl|0"));

        Game.send("Init", "{}");
        // Counts the EGTJniShell log lines so that the next assert can show Login adds none.
        int pushes = ShadowLog.getLogsForTag("EGTJniShell").size();
        Game.send("Login", "{\"retailId\":9}");
        // retailId 9 matches no retailer, so the reply is empty.
        assertEquals("", Game.last("LoginFinish"));
        assertEquals("handlers registered after the counts are seeded are not counted", pushes, ShadowLog.getLogsForTag("EGTJniShell").size());

        Game.send("NoSuchFunction", "");
        // An unregistered name is logged once under the ExternalInterface tag, with the function
        // name at the end.
        assertEquals("Egret调用了Runtime没有注册的方法:NoSuchFunction", ShadowLog.getLogsForTag("ExternalInterface").get(0).msg);
        // Neither a message without a value nor text that is not JSON adds a HideSplashFinish
        // reply; the count stays 2.
        ExternalInterfaceBridge.getInstance().a("{\"functionName\":\"HideSplash\"}");
        ExternalInterfaceBridge.getInstance().a("not json");
        assertEquals(2, Game.sent("HideSplashFinish").size());
    }

    @Test
    public void onlyObjectsWithACallbackRegisterAndTheFirstNestStays() throws Exception
    {
        ExternalInterfaceBridge bridge = new ExternalInterfaceBridge();
        // An Object with no callback method is refused.
        assertFalse(bridge.registerCallback("plain", new Object()));
        Nest first = new Nest();
        assertTrue(bridge.registerCallback("nest", first));
        // Registering the same name again still returns true, yet the call below reaches first,
        // not this second Nest.
        assertTrue(bridge.registerCallback("nest", new Nest()));
        bridge.a("{\"functionName\":\"nest\",\"value\":\"v\"}");
        assertEquals("v", first.value);
    }

    /**
     * Has the public callback(String) method, which the test shows is what lets registerCallback
     * accept an object.
     */
    public static class Nest
    {
        String value;

        public void callback(String value)
        {
            this.value = value;
        }
    }
}
