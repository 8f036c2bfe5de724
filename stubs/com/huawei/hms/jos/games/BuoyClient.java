/*
 * Stand-in for HMS Games' BuoyClient: the floating window of HMS Core over the game.
 */
package com.huawei.hms.jos.games;

public class BuoyClient {

    private static boolean shown;

    public static synchronized boolean isFloatWindowShown() {
        return shown;
    }

    public void showFloatWindow() {
        synchronized (BuoyClient.class) {
            shown = true;
        }
    }

    public void hideFloatWindow() {
        synchronized (BuoyClient.class) {
            shown = false;
        }
    }
}
