package com.weltaria.common.managers;

/**
 * The player's age and play time as the store reports them, for the under-age play limits.
 */
public class CertificationManager {

    private boolean adult;
    private boolean certificated;
    private int playSeconds;

    /**
     * Set by hand, not fetched. Until this is called, all three read false, false and 0.
     */
    public void setManualUnderageLimitInfo(boolean isAdult, boolean isCertificated, int playSeconds) {
        this.adult = isAdult;
        this.certificated = isCertificated;
        this.playSeconds = playSeconds;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isCertificated() {
        return certificated;
    }

    public int getPlaySeconds() {
        return playSeconds;
    }
}
