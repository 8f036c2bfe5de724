/*
 * The outcome of a remote config fetch, success or failure, with no data passed.
 */
package com.weltaria.common.managers;

public interface ConfigCallback {

    void onSuccess();

    void onFailure();
}
