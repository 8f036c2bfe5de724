/*
 * Stand-in for HMS Core's Huawei ID sign-in (a sign-in service, not rebuilt). The device's account
 * is the one last signed in on the sign-in screen: silent sign-in succeeds with it and fails with
 * code 2002 while there is none. The sign-in screen's result intent names the account with the
 * EXTRA_* extras; one without EXTRA_PLAYER_ID was cancelled (code 2012).
 */
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthManager {

    public static final String ACTION_SIGN_IN = "com.huawei.hms.hwid.SIGN_IN";
    public static final String EXTRA_PLAYER_ID = "playerId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ADULT = "adult";
    public static final String EXTRA_REAL_NAME = "realName";

    private static AuthHuaweiId account;

    /** The account signed in on this device, or null. */
    public static synchronized AuthHuaweiId getSignedInAccount() {
        return account;
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService();
    }

    public static synchronized Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (!data.hasExtra(EXTRA_PLAYER_ID)) {
            return TaskCompletionSource.fromException(new ApiException(new Status(2012, "sign-in cancelled", null)));
        }
        account = new AuthHuaweiId(data.getStringExtra(EXTRA_PLAYER_ID), data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getBooleanExtra(EXTRA_ADULT, true), data.getBooleanExtra(EXTRA_REAL_NAME, true));
        return TaskCompletionSource.fromResult(account);
    }

    public static class HuaweiIdAuthService {

        public Task<AuthHuaweiId> silentSignIn() {
            AuthHuaweiId signedIn = getSignedInAccount();
            return signedIn != null ? TaskCompletionSource.fromResult(signedIn)
                    : TaskCompletionSource.<AuthHuaweiId>fromException(new ApiException(new Status(2002, "sign in first", null)));
        }

        public Intent getSignInIntent() {
            return new Intent(ACTION_SIGN_IN);
        }
    }
}
