/*
 * Passes the log switch straight through to UserApp.isShowLog.
 */
package com.weltaria.game;

import com.weltaria.common.UserApp;

public class GameApp {

    public static boolean isShowLog() {
        return UserApp.isShowLog();
    }
}
