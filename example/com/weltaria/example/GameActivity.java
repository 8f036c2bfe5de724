package com.weltaria.example;

import android.app.Activity;
import android.os.Bundle;

import com.jh.banner.BannerAd;
import com.jh.banner.InterstitialController;
import com.jh.config.AdConfig;
import com.jh.config.InterAdzConfig;
import com.jh.listener.AdListener2;
import com.jh.listener.InterstitialCallback;
import com.jh.manager.AdapterRegistry;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.managers.ConfigCallback;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWAnalyticManager;
import com.weltaria.common.managers.HWRemoteConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A game's first activity, as a game links the SDK: it names its player, reports its events,
 * fetches its online parameters, shows a banner and loads an interstitial.
 */
public class GameActivity extends Activity {

    BannerAd banner;
    InterstitialController interstitial;

    /** Prints each ad callback with the name of its ad. */
    static class PrintingAdListener implements AdListener2, InterstitialCallback {
        private final String ad;

        PrintingAdListener(String ad) {
            this.ad = ad;
        }

        public void onReceiveAdSuccess() {
            System.out.println(ad + ": loaded");
        }

        public void onReceiveAdFailed(String error) {
            System.out.println(ad + ": failed (" + error + ")");
        }

        public void onShowAd() {
            System.out.println(ad + ": shown");
        }

        public void onClickAd() {
            System.out.println(ad + ": clicked");
        }

        public void onCloseAd() {
            System.out.println(ad + ": closed");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HWAnalyticManager analytics = DBTClient.getManager(HWAnalyticManager.class);
        analytics.setUserId(this, "player-1");
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        params.put("_mode", "story");
        analytics.onEvent(this, "level_start", params);

        DBTClient.getManager(HWRemoteConfigManager.class).fetchConfigApplyImmediately(new ConfigCallback() {
            @Override
            public void onSuccess() {
                System.out.println("remote config: request_inters = "
                        + BaseActivityHelper.getOnlineConfigParams(GameActivity.this, "request_inters"));
            }

            @Override
            public void onFailure() {
                System.out.println("remote config: fetch failed");
            }
        });

        AdapterRegistry ads = AdapterRegistry.getInstance();
        banner = new BannerAd((AdConfig) ads.adzConfigs.get("BANNER"), this, new PrintingAdListener("banner"));
        banner.show();
        setContentView(banner.getAdView());
        interstitial = new InterstitialController((InterAdzConfig) ads.adzConfigs.get("INTERSTITIAL"), this,
                new PrintingAdListener("interstitial"));
        interstitial.load();
    }
}
