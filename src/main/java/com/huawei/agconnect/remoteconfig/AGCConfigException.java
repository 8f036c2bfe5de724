package com.huawei.agconnect.remoteconfig;

import com.huawei.agconnect.exception.AGCException;

/**
 * A failed fetch: the server's message and code, or code 1 with the wait left when the fetch was
 * throttled.
 */
public class AGCConfigException extends AGCException {

    private final long remainingWaitMillis;

    public AGCConfigException(String message, int code) {
        // A failure that was not throttled carries no wait: 0 ms.
        this(message, code, 0);
    }

    public AGCConfigException(String message, int code, long remainingWaitMillis) {
        super(message, code);
        this.remainingWaitMillis = remainingWaitMillis;
    }

    public long getRemainingWaitMillis() {
        return remainingWaitMillis;
    }
}
