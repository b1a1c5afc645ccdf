/*
 * Runs the game's SDK requests end to end (login, share, payment, order checks, ads and reports)
 * through Game.send, and reads each "<name>Finish" reply back with Game.sent and Game.last.
 * Robolectric plays the other side. Started screens are answered with chosen results, and a
 * PlayStoreBilling instance is bound as the billing service, so its owned purchases decide what is
 * consumed. start sends Init and waits until the Tracker log says "configured". Tests then answer
 * screens in the order they were started. retailId 0 selects the Facebook paths and 1 the Google
 * ones.
 */
package sdk.kts;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_FIRST_USER;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.prinotor.cardclub.Game;
import com.prinotor.cardclub.egret;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.Collections;

import org.egret.plugin.externalinterface.ExternalInterfaceBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkTest
{
    /**
     * INIT's login behaviour is expected back on the Facebook login screen. FB and GP are the
     * smallest request values that route to each retailer.
     */
    private static final String INIT = "{\"fbLoginBehavior\":\"WEB_ONLY\"}", FB = "{\"retailId\":0}", GP = "{\"retailId\":1}";

    private egret game;
    private PlayStoreBilling billing;

    @Before
    public void start() throws Exception
    {
        // Grants the phone-state permission before the game starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = Game.start();
        billing = new PlayStoreBilling(RuntimeEnvironment.getApplication());
        // Binding the Play Store billing intent to the com.android.vending package now yields this
        // billing object, so every purchase the tests add is visible to the game.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "PlayStoreBilling"), billing);
        Game.send("Init", INIT);
        // Waits at most 500 rounds of Game.idle(10) for the "configured" tracker line; it stops
        // early once that line appears and does not fail if it never does.
        for (int i = 0; i < 500 && !tracked().contains("configured"); i++)
        {
            Game.idle(10);
        }
    }

    /**
     * Takes key and value pairs in turn; json("a", 1, "b", "x") gives {"a":1,"b":"x"}. An odd
     * count throws ArrayIndexOutOfBoundsException when it reads the last value.
     */
    private static String json(Object... pairs) throws Exception
    {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2)
        {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json.toString();
    }

    /**
     * Hands the {functionName, value} JSON to the bridge singleton directly. The ad test uses it
     * to send Init and two ShowAd calls before Game.idle(0).
     */
    private static void call(String name, String value) throws Exception
    {
        ExternalInterfaceBridge.getInstance().a(json("functionName", name, "value", value));
    }

    /**
     * ShadowLog is cleared first, and the tests rely on this so that Game.sent and Game.last see
     * only what this send produces; the CheckOrder test's assertNull depends on it.
     */
    private static void assertReplies(String name, String value, String... replies) throws Exception
    {
        ShadowLog.clear();
        Game.send(name, value);
        assertEquals(name + " " + value, Arrays.asList(replies), Game.sent(name + "Finish"));
    }

    /**
     * Takes the next screen started for a result and checks its action and request code. It then
     * delivers the result and runs the main looper so that the reply is sent. It throws if no such
     * screen was started, and returns the started intent for further checks.
     */
    private Intent answer(String action, int requestCode, int resultCode, Intent data)
    {
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        assertEquals(requestCode, screen.requestCode);
        shadowOf(game).receiveResult(screen.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.intent;
    }

    /**
     * Joins every Tracker log message, one per line, so that tests can search or regex the whole
     * text.
     */
    private static String tracked()
    {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
        {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /**
     * Always uses retailId 0. A shareType of 0 goes to the message dialog and any other value to
     * the share dialog, -1 included.
     */
    private static String share(int type) throws Exception
    {
        return json("retailId", 0, "shareType", type, "title", "Come play", "desc", "Cards", "link", "https://x.test/r", "imgUrl", "https://x.test/i.png");
    }

    /**
     * Builds the buy result the game reads. The signature uses the same hash as the billing
     * service, and the signature extra is null when there is no purchase data.
     */
    private static Intent purchase(int response, String data)
    {
        return new Intent().putExtra("RESPONSE_CODE", response).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", data == null ? null : PlayStoreBilling.sign(data));
    }

    @Test // Facebook login hands the token back as {"accesstoken"}; logout answers OK
    public void facebookLoginAndLogout() throws Exception
    {
        Game.send("Login", FB);
        Intent screen = answer(LoginManager.ACTION_LOGIN, LoginManager.REQUEST_CODE, RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token-1"));
        // The WEB_ONLY behaviour from Init reaches the login screen.
        assertEquals("WEB_ONLY", screen.getStringExtra(LoginManager.EXTRA_BEHAVIOR));
        assertEquals(Arrays.asList("public_profile"), screen.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        assertEquals(json("accesstoken", "fb-token-1"), Game.last("LoginFinish"));
        assertReplies("Logout", FB, "OK");
    }

    @Test // Google sign-in hands the server auth code back as {"code"}; logout answers OK
    public void googleLoginAndLogout() throws Exception
    {
        Game.send("Login", GP);
        // Google sign-in is expected with request code 0.
        answer(GoogleSignIn.ACTION_SIGN_IN, 0, RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "auth-code-1"));
        assertEquals(Arrays.asList(json("code", "auth-code-1")), Game.sent("LoginFinish"));
        assertReplies("Logout", GP, "OK");
    }

    @Test // shareType 0 shares through the message dialog, others through the share dialog; ShareImg answers ""
    public void shareUrlAndShareImg() throws Exception
    {
        Game.send("ShareUrl", share(1));
        Intent screen = answer(ShareDialog.ACTION_SHARE, ShareDialog.REQUEST_CODE, RESULT_OK, null);
        // For the share dialog, link becomes the content URL and title becomes the quote.
        assertEquals(Uri.parse("https://x.test/r"), screen.getParcelableExtra(ShareLinkContent.EXTRA_CONTENT_URL));
        assertEquals("Come play", screen.getStringExtra(ShareLinkContent.EXTRA_QUOTE));
        Game.send("ShareUrl", share(0));
        answer(MessageDialog.ACTION_MESSAGE, MessageDialog.REQUEST_CODE, RESULT_OK, null);
        assertEquals(Arrays.asList("OK", "OK"), Game.sent("ShareUrlFinish"));
        assertReplies("ShareImg", json("retailId", 0, "shareType", 0, "link", "shot.png"), "");
    }

    @Test // Payment opens the buy screen for the SKU; its purchase is reported, tracked and consumed once
    public void paymentReportsConsumesAndTracksThePurchase() throws Exception
    {
        // Fields map as follows: nonceStr is the payload, partnerId the SKU, signType the price in
        // cents and paySign the currency; 499 is tracked as 4.99 USD.
        Game.send("Payment", json("retailId", 1, "nonceStr", "payload-1", "partnerId", "gold_100", "signType", 499, "paySign", "USD"));
        ShadowActivity.IntentSenderRequest buy = shadowOf(game).getLastIntentSenderRequest();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayStoreBilling.ACTION_BUY, screen.getAction());
        assertEquals("gold_100", screen.getStringExtra(PlayStoreBilling.EXTRA_SKU));
        // Adds the purchase on the service's side, as a completed buy screen would.
        String bought = billing.addPurchase("gold_100", "payload-1");
        // The same result is delivered twice. Both produce PaymentFinish, but the second consume
        // finds the token gone (ITEM_NOT_OWNED), so ConsumeFinish appears once.
        game.onActivityResult(buy.requestCode, RESULT_OK, purchase(0, bought));
        game.onActivityResult(buy.requestCode, RESULT_OK, purchase(0, bought));
        shadowOf(Looper.getMainLooper()).idle();
        String reply = json("product", bought, "sign", PlayStoreBilling.sign(bought));
        assertEquals(Arrays.asList(reply, reply), Game.sent("PaymentFinish"));
        assertEquals(Arrays.asList(reply), Game.sent("ConsumeFinish"));
        // Pulls the price out of the tracked type 6 event line for gold_100.
        String event = tracked().replaceAll("(?s).*event type 6 name gold_100 price (\\S+) currency USD.*", "$1");
        assertEquals(4.99, Double.parseDouble(event), 1e-6);
    }

    @Test // CheckOrder answers OK and consumes what is owned; FinishOrder answers OK
    public void checkOrderConsumesOwnedPurchasesAndFinishOrder() throws Exception
    {
        // The purchase is owned before any CheckOrder, as if left over from an earlier session.
        String owned = billing.addPurchase("gem_5", "payload-2");
        Game.send("CheckOrder", GP);
        assertEquals(Arrays.asList("OK"), Game.sent("CheckOrderFinish"));
        assertEquals(Arrays.asList(json("product", owned, "sign", PlayStoreBilling.sign(owned))), Game.sent("ConsumeFinish"));
        // A second CheckOrder still answers OK, but the service now owns nothing, so nothing is
        // consumed.
        assertReplies("CheckOrder", GP, "OK");
        assertNull(Game.last("ConsumeFinish"));
        assertReplies("FinishOrder", GP, "OK");
    }

    @Test // ShowAd before the ads load is NotReady; interstitials close, rewarded videos reward, and both reload
    public void showAdNotReadyThenShowsAndReloads() throws Exception
    {
        // Init and two ShowAd calls are sent before Game.idle(0), so the ads have not loaded yet
        // and both answer NotReady.
        call("Init", INIT);
        call("ShowAd", json("retailId", 1, "type", 0));
        call("ShowAd", json("retailId", 1, "type", 1));
        Game.idle(0);
        // Two interstitials then two rewarded videos. Each second show only succeeds because the
        // ad reloaded after the first; a rewarded video replies Reward and then Closed.
        for (int type : new int[]{0, 0, 1, 1})
        {
            Game.send("ShowAd", json("retailId", 1, "type", type));
        }
        assertEquals(Arrays.asList("NotReady", "NotReady", "Closed", "Closed", "Reward", "Closed", "Reward", "Closed"), Game.sent("ShowAdFinish"));
    }

    @Test // Report "Login" sets Bugly's user id, other names become Kochava events, no value sends nothing
    public void reportGoesToBuglyOrKochava() throws Exception
    {
        Game.send("Report", json("name", "Login", "value", "user-42"));
        // Reporting "Login" sets the crash reporter's user id to the value.
        assertEquals("user-42", CrashReport.getUserId());
        Game.send("Report", json("name", "level_up", "value", "7"));
        Game.send("Report", json("name", "no_value"));
        assertTrue(tracked(), tracked().contains("event level_up: 7"));
        // Neither Login nor a report without a value appears among tracked events.
        assertFalse(tracked().contains("event Login") || tracked().contains("no_value"));
    }

    @Test // a login or share screen that is cancelled or fails, or a sign-in without a code, gives ""
    public void cancelledOrFailedScreensReplyEmpty() throws Exception
    {
        // Each round adds one Facebook login and two shares, so two rounds give 2 logins and 4
        // shares; the Google sign-in below adds the third login.
        for (int code : new int[]{RESULT_CANCELED, RESULT_FIRST_USER})
        {
            Game.send("Login", FB);
            answer(LoginManager.ACTION_LOGIN, LoginManager.REQUEST_CODE, code, null);
            Game.send("ShareUrl", share(0));
            answer(MessageDialog.ACTION_MESSAGE, MessageDialog.REQUEST_CODE, code, null);
            Game.send("ShareUrl", share(-1));
            answer(ShareDialog.ACTION_SHARE, ShareDialog.REQUEST_CODE, code, null);
        }
        Game.send("Login", GP);
        // A successful result without a server auth code still replies "".
        answer(GoogleSignIn.ACTION_SIGN_IN, 0, RESULT_OK, new Intent());
        assertEquals(Collections.nCopies(3, ""), Game.sent("LoginFinish"));
        assertEquals(Collections.nCopies(4, ""), Game.sent("ShareUrlFinish"));
    }

    @Test // a buy result with an error code or without purchase data gives PaymentFinish "" and consumes nothing
    public void paymentWithoutPurchaseDataRepliesEmpty() throws Exception
    {
        // The owned purchase is in place, yet neither an error code nor missing data leads to a
        // consume.
        String owned = billing.addPurchase("gold_100", "payload-3");
        Game.send("Payment", json("retailId", 1, "nonceStr", "payload-3", "partnerId", "gold_100"));
        int requestCode = shadowOf(game).getLastIntentSenderRequest().requestCode;
        game.onActivityResult(requestCode, RESULT_CANCELED, purchase(1, owned));
        game.onActivityResult(requestCode, RESULT_OK, purchase(0, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("", ""), Game.sent("PaymentFinish"));
        assertNull(Game.last("ConsumeFinish"));
    }

    @Test // a missing retailId or field, a retailer without the service or an unknown ad type gives an empty <name>Finish
    public void unroutableRequestsReplyEmpty() throws Exception
    {
        // Each service answers "" to an empty request, which has no retailId.
        for (String name : new String[]{"Login", "Logout", "ShareUrl", "ShareImg", "Payment", "CheckOrder", "FinishOrder", "ShowAd"})
        {
            assertReplies(name, "{}", "");
        }
        // Cases: retailId 2, which no retailer uses; a share with no retailId 0; a Facebook share
        // missing its fields; payments, order calls and ads sent to a retailer without that
        // service; and ad type 2.
        String[][] cases = {{"Login", "{\"retailId\":2}"}, {"Logout", "{\"retailId\":2}"}, {"ShareUrl", GP}, {"ShareUrl", "{\"retailId\":0,\"shareType\":1}"},
                {"Payment", FB}, {"Payment", GP}, {"CheckOrder", FB}, {"FinishOrder", FB}, {"ShowAd", FB},
                {"ShowAd", GP}, {"ShowAd", "{\"retailId\":1,\"type\":2}"}};
        for (String[] c : cases)
        {
            assertReplies(c[0], c[1], "");
        }
        // None of the routed-away requests opened a screen or a buy flow.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertNull(shadowOf(game).getLastIntentSenderRequest());
    }
}
