/*
 * Stand-in for HMS Core's signed-in Huawei ID: the player, and what the store knows of their age.
 */
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {

    private final String playerId;
    private final String displayName;
    private final boolean adult;
    private final boolean realName;

    public AuthHuaweiId(String playerId, String displayName, boolean adult, boolean realName) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.adult = adult;
        this.realName = realName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isRealName() {
        return realName;
    }
}
