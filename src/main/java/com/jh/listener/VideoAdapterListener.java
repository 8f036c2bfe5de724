/*
 * Events a video adapter reports to its controller. VideoController implements this, passes itself
 * to each adapter's constructor, relays load, start, completion, close and reward to
 * VideoAdListener, and hands load failures to its base class.
 */
package com.jh.listener;

import com.jh.adapters.AbstractVideoAdapter;

public interface VideoAdapterListener {

    public abstract void onVideoAdLoaded(AbstractVideoAdapter adapter);

    public abstract void onVideoAdFailedToLoad(AbstractVideoAdapter adapter, String error);

    public abstract void onVideoStarted(AbstractVideoAdapter adapter);

    public abstract void onVideoCompleted(AbstractVideoAdapter adapter);

    public abstract void onVideoAdClosed(AbstractVideoAdapter adapter);

    public abstract void onVideoRewarded(AbstractVideoAdapter adapter, String error);
}
