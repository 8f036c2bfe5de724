/*
 * Stand-in for HMS IAP (a billing service, not rebuilt). Purchases stay unpaid: the cashier answers
 * 60000, cancelled, unless a test's own call to payWith gives the key that signs paid purchases.
 * A paid purchase is owned until it is consumed. While no Huawei ID is signed in every call fails
 * with 60050; buying before the pay terms are agreed fails with 60055, buying a product still
 * owned with 60051.
 */
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hms.iap.entity.PurchaseResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Iap {

    public static final String ACTION_CASHIER = "com.huawei.hms.iap.CASHIER";
    public static final String ACTION_TERMS = "com.huawei.hms.iap.PAY_TERMS";

    private static PrivateKey payingKey;
    private static boolean termsAgreed = true;
    private static int orders;
    /** Each owned purchase as {purchase data, signature}. */
    static final List<String[]> owned = new ArrayList<>();

    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }

    /** A test's call: purchases are paid from now on, signed with this key; null, unpaid again. */
    public static synchronized void payWith(PrivateKey key) {
        payingKey = key;
    }

    /** A test's call: whether the player agreed to the pay terms. */
    public static synchronized void setTermsAgreed(boolean agreed) {
        termsAgreed = agreed;
    }

    static synchronized boolean termsAgreed() {
        return termsAgreed;
    }

    /** The cashier's answer to the purchase it was started with, as its result intent. */
    public static synchronized Intent checkout(Intent cashier) throws GeneralSecurityException, JSONException {
        Intent result = new Intent();
        if (payingKey == null) {
            return result.putExtra(PurchaseResultInfo.EXTRA_RETURN_CODE, 60000);
        }
        String amount = cashier.getStringExtra("amount");
        JSONObject purchase = new JSONObject()
                .put("orderId", "HW" + (++orders))
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("developerPayload", cashier.getStringExtra("developerPayload"))
                .put("productId", cashier.getStringExtra("productId"))
                .put("productName", cashier.getStringExtra("productName"))
                .put("price", Math.round(Double.parseDouble(amount) * 100))
                .put("currency", "CNY");
        String data = purchase.toString();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(payingKey);
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.add(new String[] {data, signature});
        return result.putExtra(PurchaseResultInfo.EXTRA_RETURN_CODE, 0)
                .putExtra(PurchaseResultInfo.EXTRA_DATA, data)
                .putExtra(PurchaseResultInfo.EXTRA_SIGNATURE, signature);
    }
}
