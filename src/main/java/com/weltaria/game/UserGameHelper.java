package com.weltaria.game;

import com.weltaria.common.UserApp;

/**
 * Calls into the game engine, which is not part of the SDK: here the calls are logged.
 */
public class UserGameHelper {

    public static void nativeRequestGameOverBigAdsCallback(int state) {
        // Every state is only logged, under the tag DBT-UserGameHelper.
        UserApp.LogD("DBT-UserGameHelper", "nativeRequestGameOverBigAdsCallback " + state);
    }
}
