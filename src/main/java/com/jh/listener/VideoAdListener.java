/*
 * App-facing video callbacks that VideoController calls from its adapter callbacks without the
 * adapter argument.
 */
package com.jh.listener;

public interface VideoAdListener {

    public abstract void onVideoAdLoaded();

    public abstract void onVideoAdFailedToLoad(String error);

    public abstract void onVideoStarted();

    public abstract void onVideoCompleted();

    public abstract void onVideoAdClosed();

    public abstract void onVideoRewarded(String error);
}
