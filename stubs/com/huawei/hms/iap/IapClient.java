/*
 * Stand-in for HMS IAP's client; see Iap for the rules it answers by.
 */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IapClient {

    private static <T> Task<T> fail(int code, String message, Intent resolution) {
        return TaskCompletionSource.fromException(new IapApiException(new Status(code, message, resolution)));
    }

    private static boolean signedIn() {
        return HuaweiIdAuthManager.getSignedInAccount() != null;
    }

    private static Task<?> notSignedIn() {
        return fail(60050, "sign in first", new Intent(HuaweiIdAuthManager.ACTION_SIGN_IN));
    }

    @SuppressWarnings("unchecked")
    public Task<IsEnvReadyResult> isEnvReady() {
        return signedIn() ? TaskCompletionSource.fromResult(new IsEnvReadyResult())
                : (Task<IsEnvReadyResult>) notSignedIn();
    }

    @SuppressWarnings("unchecked")
    public Task<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
        if (!signedIn()) {
            return (Task<PurchaseIntentResult>) notSignedIn();
        }
        if (!Iap.termsAgreed()) {
            return fail(60055, "agree to the pay terms first", new Intent(Iap.ACTION_TERMS));
        }
        if (ownedProduct(req.getProductId())) {
            return fail(60051, "product owned", null);
        }
        Intent cashier = new Intent(Iap.ACTION_CASHIER)
                .putExtra("productId", req.getProductId())
                .putExtra("productName", req.getProductName())
                .putExtra("amount", req.getAmount())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return TaskCompletionSource.fromResult(new PurchaseIntentResult(new Status(0, "success", cashier)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra(PurchaseResultInfo.EXTRA_RETURN_CODE, 1),
                data.getStringExtra(PurchaseResultInfo.EXTRA_DATA), data.getStringExtra(PurchaseResultInfo.EXTRA_SIGNATURE));
    }

    @SuppressWarnings("unchecked")
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        if (!signedIn()) {
            return (Task<OwnedPurchasesResult>) notSignedIn();
        }
        // The request is ignored here, so every owned purchase comes back in one list with no
        // continuation token. HMS IAP returns only the purchases of the price type the request
        // names.
        List<String> items = new ArrayList<>();
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        synchronized (Iap.class) {
            for (String[] purchase : Iap.owned) {
                items.add(field(purchase[0], "productId"));
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
        }
        return TaskCompletionSource.fromResult(new OwnedPurchasesResult(items, data, signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (Iap.class) {
            for (String[] purchase : Iap.owned) {
                if (field(purchase[0], "purchaseToken").equals(req.getPurchaseToken())) {
                    Iap.owned.remove(purchase);
                    return TaskCompletionSource.fromResult(new ConsumeOwnedPurchaseResult(0));
                }
            }
        }
        return fail(60052, "no such purchase", null);
    }

    private static boolean ownedProduct(String productId) {
        synchronized (Iap.class) {
            for (String[] purchase : Iap.owned) {
                if (field(purchase[0], "productId").equals(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String field(String purchaseData, String name) {
        try {
            return new JSONObject(purchaseData).getString(name);
        } catch (JSONException e) {
            return "";
        }
    }
}
