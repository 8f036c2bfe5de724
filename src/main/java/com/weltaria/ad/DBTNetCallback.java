/*
 * Callback interface for network calls that delivers a typed result on success, or an error code
 * and message on failure.
 */
package com.weltaria.ad;

import android.support.annotation.Keep;

@Keep
public interface DBTNetCallback<T> {

    void onSuccess(T t);

    void onFailed(String errCode, String errMsg);
}
