/*
 * Stand-in for HMS Games' Player: the signed-in account as a player.
 */
package com.huawei.hms.jos.games.player;

public class Player {

    private final String playerId;
    private final String displayName;
    private final long signTs = System.currentTimeMillis();

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always 1 in this stub; HMS Games returns the player's own level.
     */
    public int getLevel() {
        return 1;
    }

    public String getSignTs() {
        return String.valueOf(signTs);
    }

    /** The stand-in signs nothing. */
    public String getPlayerSign() {
        return "";
    }
}
