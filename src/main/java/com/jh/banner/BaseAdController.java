/*
 * Runs one zone's waterfall: it matches each configured platform to an adapter class through its
 * public static ADPLAT_ID, sorts the matches, then creates and asks one adapter at a time, moving
 * on only when the current one reports failure. Banner rounds rearm themselves on a single-thread
 * scheduler whose task posts the next round back to the main thread. Round events are reported
 * under the zone's code.
 */
package com.jh.banner;

import android.os.Handler;
import android.os.Looper;

import com.jh.adapters.AdapterBase;
import com.jh.adapters.BannerAdapter;
import com.jh.config.AdPlatConfig;
import com.jh.config.PlatformConfig;
import com.jh.utils.LogUtil;
import com.weltaria.common.BaseActivityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Asks a zone's platforms one after another, by priority and then by the larger share, until
 * one fills; when none is left the subclass is told. A banner is requested again after its
 * adapter's refresh time, or after its fail time when every platform failed.
 */
public abstract class BaseAdController {

    protected PlatformConfig config;
    /** The adapter classes of this kind of controller, from AdapterRegistry. */
    protected List<Class<?>> adapters;
    /** The adapter whose ad is shown. */
    protected AdapterBase adapter;
    ScheduledExecutorService scheduler;
    Runnable task;

    private boolean highMemorySDK;
    private int requestParam;
    private List<AdapterParams> platforms = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract AdapterBase newDAUAdsdapter(Class<?> adapterClass, AdPlatConfig adPlatConfig);

    protected abstract void notifyReceiveAdFailed(String error);

    public void setHighMemorySDK(boolean highMemorySDK) {
        this.highMemorySDK = highMemorySDK;
    }

    /** The adapter class whose ADPLAT_ID is platId, or null. */
    protected Class<?> findAdapterClass(int platId) {
        if (adapters == null) {
            return null;
        }
        for (Class<?> adapterClass : adapters) {
            try {
                // Read by reflection from a static field, hence the null target; a class lacking
                // the field is logged and skipped, not treated as an error.
                if (adapterClass.getField("ADPLAT_ID").getInt(null) == platId) {
                    return adapterClass;
                }
            } catch (ReflectiveOperationException e) {
                LogUtil.LogE(adapterClass.getName() + " has no ADPLAT_ID");
            }
        }
        return null;
    }

    /** Starts a round over the platforms; param goes to each adapter's handle. */
    public void startRequestAd(int param) {
        requestParam = param;
        List<AdapterParams> ordered = new ArrayList<>();
        // With no config, or no adapters list, ordered stays empty and the round fails at once in
        // requestPlatform.
        if (config != null) {
            for (AdPlatConfig platConfig : config.adPlatDistribConfigs) {
                Class<?> adapterClass = findAdapterClass(platConfig.platId);
                if (adapterClass != null) {
                    ordered.add(new AdapterParams(adapterClass, platConfig));
                }
            }
        }
        // Example: A priority 1 percent 0.3, B priority 1 percent 0.7 and C priority 2 percent 0.9
        // sort to B, A, C, since the lower priority goes first and within a group the larger
        // percent does.
        Collections.sort(ordered, new Comparator<AdapterParams>() {
            @Override
            public int compare(AdapterParams a, AdapterParams b) {
                if (a.platConfig.priority != b.platConfig.priority) {
                    return Integer.compare(a.platConfig.priority, b.platConfig.priority);
                }
                return Double.compare(b.platConfig.percent, a.platConfig.percent);
            }
        });
        platforms = ordered;
        reportRotaRequestAd();
        // lastTried starts null, so a round with no platforms reports failure but schedules no
        // banner refresh.
        requestPlatform(0, null);
    }

    private void requestPlatform(final int index, AdapterBase lastTried) {
        if (index >= platforms.size()) {
            reportRotaRequestAdFail();
            notifyReceiveAdFailed("no platform filled");
            // Only a banner adapter has a fail time, taken from the last adapter that failed;
            // other kinds wait for a new startRequestAd call.
            if (lastTried instanceof BannerAdapter) {
                scheduleRefresh(((BannerAdapter) lastTried).getBannerFailTime());
            }
            return;
        }
        AdapterParams params = platforms.get(index);
        final AdapterBase next = newDAUAdsdapter(params.adapterClass, params.platConfig);
        if (next == null) {
            // A class the subclass could not build is skipped without being asked, keeping the
            // same lastTried.
            requestPlatform(index + 1, lastTried);
            return;
        }
        next.setReqAdListener(new AdapterBase.RequestListener() {
            @Override
            public void onRequestSuccess(AdapterBase filled) {
                if (filled instanceof BannerAdapter) {
                    scheduleRefresh(((BannerAdapter) filled).getBannerRefreshTime());
                }
            }

            @Override
            public void onRequestFail(AdapterBase failed, String error) {
                // Detaching the listener first stops a repeated failure from this adapter
                // advancing the waterfall a second time.
                failed.setReqAdListener(null);
                requestPlatform(index + 1, failed);
            }
        });
        // handle reports a refused start through a posted failure, so the next platform is asked
        // on a later main-thread turn rather than inside this call.
        next.handle(requestParam);
    }

    /** Schedules the next request; nothing while pause() has the scheduler shut down. */
    private void scheduleRefresh(long delayMillis) {
        if (scheduler == null) {
            // Created lazily on the first refresh and reused afterwards; its one thread runs the
            // delayed refresh tasks.
            scheduler = Executors.newScheduledThreadPool(1);
        } else if (scheduler.isShutdown()) {
            return;
        }
        task = new RefreshTask();
        scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Requests the zone again, on the main thread. */
    class RefreshTask implements Runnable {
        @Override
        public void run() {
            // The scheduler thread only posts; the round itself, adapters and their Handlers
            // included, runs on the main looper.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startRequestAd(requestParam);
                }
            });
        }
    }

    protected void reportRotaRequestAd() {
        report("RotaRequest");
    }

    protected void reportRotaRequestAdFail() {
        report("RotaRequestFail");
    }

    protected void reportReqOutAdFail() {
        report("RotaRequestTimeOut");
    }

    public void reportPlatformRequest() {
        report("PlatformRequest");
    }

    protected void reportPlatformBack() {
        report("PlatformBack");
    }

    protected void reportPlatformClick() {
        report("PlatformClick");
    }

    private void report(String event) {
        // Without a config the event is still sent, with an empty code.
        BaseActivityHelper.onEvent(event, config == null ? "" : config.adzCode);
    }
}
