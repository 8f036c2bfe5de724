/*
 * Keeps one shared sign-in result in an eagerly created singleton; both accessors synchronize on
 * it, so a value set on one thread is seen by the next read on another.
 */
package com.huawei.pay;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

/**
 * The Huawei ID the player last signed in with.
 */
public class AuthCache {

    private static final AuthCache instance = new AuthCache();

    private AuthHuaweiId authHuaweiId;

    public static AuthCache getInstance() {
        return instance;
    }

    public synchronized AuthHuaweiId getAuthHuaweiId() {
        return authHuaweiId;
    }

    public synchronized void setAuthHuaweiId(AuthHuaweiId authHuaweiId) {
        this.authHuaweiId = authHuaweiId;
    }
}
