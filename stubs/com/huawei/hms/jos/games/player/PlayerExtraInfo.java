/*
 * Stand-in for HMS Games' PlayerExtraInfo: the player's age check and play time in minutes.
 */
package com.huawei.hms.jos.games.player;

public class PlayerExtraInfo {

    private final String playerId;
    private final boolean realName;
    private final boolean adult;
    private final int playerDuration;

    public PlayerExtraInfo(String playerId, boolean realName, boolean adult, int playerDuration) {
        this.playerId = playerId;
        this.realName = realName;
        this.adult = adult;
        this.playerDuration = playerDuration;
    }

    public String getPlayerId() {
        return playerId;
    }

    public boolean getIsRealName() {
        return realName;
    }

    public boolean getIsAdult() {
        return adult;
    }

    public int getPlayerDuration() {
        return playerDuration;
    }
}
