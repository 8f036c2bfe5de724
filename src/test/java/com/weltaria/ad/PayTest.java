/*
 * Drives PayManager through sign-in, purchase, signature checks, consumption and lifecycle, with
 * the Iap, HuaweiIdAuthManager, BuoyClient and PlayersClient classes answering inside the test and
 * a local PayServer reached through manifest meta-data. setUp clears the static singletons by
 * reflection, creates a new RSA key pair for the store, and registers a callback that records paid
 * or failed for each order before init. Every flow starts a screen for result, which started reads
 * back by action and request code, and the test answers it through pay.onActivityResult with the
 * matching code, idling the main looper after each step.
 */
package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.jos.games.BuoyClient;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.pay.DBTHuaweiPayHelper;
import com.huawei.pay.SignatureVerifier;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.managers.CertificationManager;
import com.weltaria.common.managers.DBTClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Request codes of the sign-in screen: 3000 when the game's login opens it, 4001 when a
     * purchase needs a sign-in first.
     */
    private static final int SIGN_IN = 3000;
    private static final int NOT_SIGNED_IN = 4001;

    /**
     * One entry per order, "paid <order>" or "failed <order>", in the order the callback fires.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private PayManager pay;
    private PayServer server;
    /**
     * Its private key signs purchases once passed to Iap.payWith, and its public key is what
     * trustStoreKey gives the pay helper.
     */
    private KeyPair storeKey;

    /**
     * Reads a declared field by reflection; owner is null for static fields.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Writes a declared field by reflection, even a private one; owner is null for static fields.
     */
    private static void setField(Object owner, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    @Before
    public void setUp() throws Exception {
        // Process-wide state of the SDK and of the stand-ins starts anew for each test.
        setField(null, PayManager.class, "payManager", null);
        setField(null, PaySqliteHelper.class, "instance", null);
        setField(null, HuaweiIdAuthManager.class, "account", null);
        ((List<?>) field(null, Iap.class, "owned")).clear();
        // No signing key by default: tests that never call payWith see their purchase fail its
        // order.
        Iap.payWith(null);
        Iap.setTermsAgreed(true);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        storeKey = generator.generateKeyPair();

        server = new PayServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle meta = new Bundle();
        // The server's URL reaches PayManager through the PayServerUrl meta-data, which must be
        // set before init.
        meta.putString("PayServerUrl", server.url());
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        pay = PayManager.getInstance();
        pay.setPayCallback(new PayManagerTemplate.PayCallback() {
            public void onPaySuccess(String orderNo, String platOrderNo) { results.add("paid " + orderNo); }
            public void onPayFailed(String orderNo, String msg) { results.add("failed " + orderNo); }
        });
        pay.init(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String publicKey() {
        // X.509-encoded public key in Base64 without line breaks, the form
        // SignatureVerifier.verify is given below.
        return Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** The store's key becomes the one the SDK checks purchases with. */
    private void trustStoreKey() throws Exception {
        // Replaces mPublicKey inside the helper held in PayManager's payHelper field. Without it,
        // even purchases signed by storeKey fail, as signaturesAreCheckedBothWays shows.
        setField(field(pay, PayManager.class, "payHelper"), DBTHuaweiPayHelper.class, "mPublicKey", publicKey());
    }

    private static Intent account(String playerId) {
        // EXTRA_ADULT false makes the signed-in player a minor, which the lifecycle test reads
        // through the certification manager.
        return new Intent().putExtra(HuaweiIdAuthManager.EXTRA_PLAYER_ID, playerId)
                .putExtra(HuaweiIdAuthManager.EXTRA_DISPLAY_NAME, "Player " + playerId)
                .putExtra(HuaweiIdAuthManager.EXTRA_ADULT, false);
    }

    /** The game's first scene starts the login, and the player signs in on the sign-in screen. */
    private void signIn(String playerId) {
        // The first-scene call opens the sign-in screen; its started intent is taken off the queue
        // unread so later started calls see the next screen, and the result is answered as a
        // successful sign-in under request code 3000.
        pay.initInGameFirstSceneLoadEnd(activity);
        idle();
        shadowOf(activity).getNextStartedActivityForResult();
        pay.onActivityResult(SIGN_IN, Activity.RESULT_OK, account(playerId));
        idle();
    }

    /** The screen the SDK started last, checked by its action and request code. */
    private Intent started(String action, int requestCode) {
        idle();
        // Takes the oldest unread started screen; the asserts fail if it has another action or
        // request code, and it throws if nothing was started.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, next.intent.getAction());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /** Buys, and answers the cashier as the stand-in store does. */
    private void buyAndCheckout(String productId, String orderNo) throws Exception {
        pay.buyProduct(productId, orderNo);
        Intent cashier = started(Iap.ACTION_CASHIER, DBTHuaweiPayHelper.REQ_CODE_GO_PAY);
        // Iap.checkout turns the cashier intent into the store's answer, handed back as a
        // successful result.
        pay.onActivityResult(DBTHuaweiPayHelper.REQ_CODE_GO_PAY, Activity.RESULT_OK, Iap.checkout(cashier));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the store holds no purchase, as after the server's answer. */
    private static void awaitConsumed() throws Exception {
        List<?> owned = (List<?>) field(null, Iap.class, "owned");
        // Up to 200 rounds of idle and a 20 ms sleep, about 4 seconds of wall time, so answers
        // posted back to the main looper have time to run before the list is checked.
        for (int i = 0; i < 200 && !owned.isEmpty(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(owned.isEmpty());
    }

    @Test
    public void signInOnItsScreenThenAnUnpaidPurchaseFailsItsOrder() throws Exception {
        final List<String> logins = new ArrayList<>();
        pay.thirdUserLogin(new LoginDelegate() {
            public void onLoginSuccess(UserInfo user) { logins.add(user.userId + " " + user.nickName); }
            public void onLoginFailed(int errCode, String errMsg) { logins.add("failed " + errCode); }
        });
        // The login must open the sign-in screen under SIGN_IN before signIn answers as player p1,
        // whose id and display name the delegate records.
        started(HuaweiIdAuthManager.ACTION_SIGN_IN, SIGN_IN);
        signIn("p1");
        assertEquals("[p1 Player p1]", logins.toString());

        // Without a payWith key the checkout fails order-1 and leaves no pay record in the
        // database.
        buyAndCheckout("weltaria.coins.60", "order-1");
        assertEquals("[failed order-1]", results.toString());
        assertTrue(PaySqliteHelper.getInstance(activity).getPayRecords().isEmpty());
    }

    @Test
    public void aPaidPurchaseIsVerifiedNoticedConsumedAndPaid() throws Exception {
        trustStoreKey();
        Iap.payWith(storeKey.getPrivate());
        signIn("p1");
        buyAndCheckout("weltaria.coins.300", "order-2");
        // The game hears paid first; the server must then have accepted exactly order-2 once the
        // purchase is consumed.
        assertEquals("[paid order-2]", results.toString());
        awaitConsumed();
        assertEquals("[order-2]", server.acceptedOrders().toString());
        // Consumed: the product can be bought again.
        pay.buyProduct("weltaria.coins.300", "order-3");
        started(Iap.ACTION_CASHIER, DBTHuaweiPayHelper.REQ_CODE_GO_PAY);
    }

    @Test
    public void signaturesAreCheckedBothWays() throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(storeKey.getPrivate());
        // Signs the exact UTF-8 bytes of the JSON with SHA256withRSA; changing orderId 1 to 2, or
        // giving text that is not a key, must each make verify return false.
        signer.update("{\"orderId\":\"1\"}".getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        assertTrue(SignatureVerifier.verify("{\"orderId\":\"1\"}", signature, publicKey()));
        assertFalse(SignatureVerifier.verify("{\"orderId\":\"2\"}", signature, publicKey()));
        assertFalse(SignatureVerifier.verify("{\"orderId\":\"1\"}", signature, "not a key"));

        // A purchase that the app's own key did not sign fails its order.
        Iap.payWith(storeKey.getPrivate());
        signIn("p1");
        buyAndCheckout("weltaria.coins.60", "order-4");
        assertEquals("[failed order-4]", results.toString());
    }

    @Test
    public void anUnknownProductIsRefusedBeforeTheStore() {
        signIn("p1");
        pay.buyProduct("weltaria.unknown", "order-5");
        idle();
        // An unconfigured product id shows the warning toast, starts no screen, and
        // getProductNo(null) gives -1.
        assertEquals("警告,购买商品未配置!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(-1, pay.getProductNo(null));
    }

    @Test
    public void aStillOwnedProductIsDeliveredAsTheOrderThatBoughtIt() throws Exception {
        trustStoreKey();
        Iap.payWith(storeKey.getPrivate());
        signIn("p1");
        pay.buyProduct("weltaria.noads", "order-6");
        // The app stops before the cashier's answer comes back: the store still owns the purchase.
        Iap.checkout(started(Iap.ACTION_CASHIER, DBTHuaweiPayHelper.REQ_CODE_GO_PAY));
        // Buying it again finds it owned: the purchase settles order-6 without telling the game, and
        // order-7, which the store never got, fails.
        pay.buyProduct("weltaria.noads", "order-7");
        idle();
        assertEquals("[failed order-7]", results.toString());
        awaitConsumed();
        assertEquals("[order-6]", server.acceptedOrders().toString());
        assertTrue(PaySqliteHelper.getInstance(activity).getPayRecords().isEmpty());
    }

    @Test
    public void signInAndThePayTermsComeBeforeTheCashier() {
        // Buying while signed out opens sign-in under code 4001, and cancelling it fails order-8.
        pay.buyProduct("weltaria.coins.60", "order-8");
        started(HuaweiIdAuthManager.ACTION_SIGN_IN, NOT_SIGNED_IN);
        pay.onActivityResult(NOT_SIGNED_IN, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("[failed order-8]", results.toString());

        signIn("p1");
        // With the terms not agreed, the purchase first opens the terms screen; once they are
        // agreed, answering with returnCode 0 leads on to the cashier.
        Iap.setTermsAgreed(false);
        pay.buyProduct("weltaria.coins.60", "order-9");
        started(Iap.ACTION_TERMS, DBTHuaweiPayHelper.REQ_CODE_GO_XIEYI);
        Iap.setTermsAgreed(true);
        pay.onActivityResult(DBTHuaweiPayHelper.REQ_CODE_GO_XIEYI, Activity.RESULT_OK, new Intent().putExtra("returnCode", 0));
        started(Iap.ACTION_CASHIER, DBTHuaweiPayHelper.REQ_CODE_GO_PAY);
    }

    @Test
    public void lifecycleDrivesTheFloatWindowGameEventsAndHeartbeat() {
        signIn("p1");
        // Signing in shows the float window and pause hides it.
        assertTrue(BuoyClient.isFloatWindowShown());
        pay.pause();
        assertFalse(BuoyClient.isFloatWindowShown());
        // After 15 minutes and 1 second of looper time the certification manager reports 900 play
        // seconds for this minor player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15 * 60 + 1));
        CertificationManager certification = DBTClient.getManager(CertificationManager.class);
        assertFalse(certification.isAdult());
        assertEquals(15 * 60, certification.getPlaySeconds());
        // stop submits GAMEEND followed by the player's id as the last game event.
        pay.stop();
        List<String> events = PlayersClient.getSubmittedEvents();
        assertEquals("GAMEEND p1", events.get(events.size() - 1));
        // Started again, the game counts a new session's time with its heartbeat.
        pay.onStart();
        // 30 minutes and 1 second later the count is 1800, not 900 + 1800, so it starts again with
        // the new session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30 * 60 + 1));
        assertEquals(30 * 60, certification.getPlaySeconds());
    }
}
