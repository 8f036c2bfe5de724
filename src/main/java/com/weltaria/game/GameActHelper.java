package com.weltaria.game;

import com.weltaria.common.ConfigUtil;

/**
 * The game's switches for the ads.
 */
public class GameActHelper {

    /** Whether a shown native ad holds interstitials back; the game sets it in its manifest. */
    public static boolean isControlInsterAndBidAds() {
        // Absent from the config, the switch is off.
        return ConfigUtil.getConfigBool("ControlInsterAndBidAds", false);
    }
}
