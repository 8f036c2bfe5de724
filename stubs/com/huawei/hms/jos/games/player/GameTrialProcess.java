/*
 * Stand-in for HMS Games' GameTrialProcess: the end of a trial without sign-in.
 */
package com.huawei.hms.jos.games.player;

public interface GameTrialProcess {
    void onTrialTimeout();

    void onCheckRealNameResult(boolean hasRealName);
}
