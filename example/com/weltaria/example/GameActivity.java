/*
 * Plays a game's start-up against the SDK in one onCreate. It sets the analytics user and sends an
 * event, then fetches remote config, shows the two privacy dialogs, and shows the splash and
 * banner inside the content view. It then loads the interstitial, rewarded video and one native
 * ad, and sets up payment and starts the sign-in. The controllers and dialogs are kept in
 * package-private fields so that RunExample can reach them after setup to tap dialogs and show the
 * loaded ads. Activity results are handed on to PayManager, which is how sign-in and cashier
 * results come back to the pay flow.
 */
package com.weltaria.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jh.adapters.NativeAdData;
import com.jh.banner.BannerAd;
import com.jh.banner.InterstitialController;
import com.jh.banner.NativeAdController;
import com.jh.banner.SplashAdController;
import com.jh.banner.VideoController;
import com.jh.config.AdConfig;
import com.jh.config.InterAdzConfig;
import com.jh.config.NativeConfig;
import com.jh.config.SplashConfig;
import com.jh.listener.AdListener2;
import com.jh.listener.InterstitialCallback;
import com.jh.listener.NativeAdsLoadListener;
import com.jh.listener.SplashCallback;
import com.jh.listener.VideoAdListener;
import com.jh.manager.AdapterRegistry;
import com.weltaria.ad.PayManager;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.managers.ConfigCallback;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWAnalyticManager;
import com.weltaria.common.managers.HWRemoteConfigManager;
import com.weltaria.common.policy.ui.dialog.DialogOptions;
import com.weltaria.common.policy.ui.dialog.PrivacyAlertDialog;
import com.weltaria.common.policy.ui.dialog.PrivacyCheckDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A game's first activity, as a game links the SDK: it names its player, reports its events,
 * fetches its online parameters, shows the privacy dialogs, a splash and a banner, loads an
 * interstitial and a rewarded video, loads a native ad and prints its views, and signs the player
 * in to pay.
 */
public class GameActivity extends Activity {

    /**
     * Package-private so that RunExample, in the same package, can call show on the interstitial
     * and video and find views in the two dialogs after the activity is set up.
     */
    BannerAd banner;
    InterstitialController interstitial;
    VideoController video;
    NativeAdController nativeAds;
    SplashAdController splash;
    PrivacyAlertDialog privacyAlert;
    PrivacyCheckDialog privacyCheck;

    /** Prints what the player does in a privacy dialog, which closes on confirm. */
    static class PrintingDialogOptions implements DialogOptions {
        /**
         * Label printed before each line, so the output of the two dialogs can be told apart.
         */
        private final String dialog;

        PrintingDialogOptions(String dialog) {
            this.dialog = dialog;
        }

        /**
         * Only index 0 returns true. Any other index, for example 1, only prints a line and
         * returns false.
         */
        public boolean onClick(int id, int index) {
            System.out.println(dialog + ": control " + index + " tapped, id " + id);
            return index == 0;
        }

        public void onClose() {
            System.out.println(dialog + ": closed");
        }
    }

    /** Prints each ad callback with the name of its ad. */
    static class PrintingAdListener implements AdListener2, InterstitialCallback, SplashCallback {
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
        // The user id is set before the first event is sent. RunExample later reads the same id
        // back from the analytics instance.
        HWAnalyticManager analytics = DBTClient.getManager(HWAnalyticManager.class);
        analytics.setUserId(this, "player-1");
        // The event params mix an Integer value and a String value under their keys.
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        params.put("_mode", "story");
        analytics.onEvent(this, "level_start", params);

        // The callbacks run once the fetch ends. On success, "request_inters" is read back through
        // BaseActivityHelper rather than from the fetch result.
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

        // The message text is HTML holding one link, and link taps go to the listener. The null
        // arguments are passed exactly as they stand.
        privacyAlert = new PrivacyAlertDialog(this, new PrintingDialogOptions("privacy alert"),
                new PrivacyAlertDialog.UrlClickListener() {
                    public void onLinkClick(String url) {
                        System.out.println("privacy alert: link " + url);
                    }
                }, null, null, "请阅读<a href=\"https://example.com/privacy\">隐私政策</a>", null);
        privacyAlert.show();
        privacyCheck = new PrivacyCheckDialog(this, new PrintingDialogOptions("privacy check"), true);
        privacyCheck.show();

        // adzConfigs is keyed by ad kind ("SPLASH", "BANNER", "INTERSTITIAL", "VIDEO", "NATIVE").
        // Each entry is cast to the config type its controller takes, except VIDEO, which is
        // passed uncast.
        AdapterRegistry ads = AdapterRegistry.getInstance();
        LinearLayout screen = new LinearLayout(this);
        FrameLayout splashContainer = new FrameLayout(this);
        // The splash draws into splashContainer, which only becomes visible once it is added to
        // screen and screen becomes the content view below.
        splash = new SplashAdController(splashContainer, (SplashConfig) ads.adzConfigs.get("SPLASH"), this,
                new PrintingAdListener("splash"));
        splash.show();
        banner = new BannerAd((AdConfig) ads.adzConfigs.get("BANNER"), this, new PrintingAdListener("banner"));
        banner.show();
        screen.addView(splashContainer);
        // The banner's view is taken after show and added after the splash container, so the two
        // sit in that order in the layout.
        screen.addView(banner.getAdView());
        setContentView(screen);
        interstitial = new InterstitialController((InterAdzConfig) ads.adzConfigs.get("INTERSTITIAL"), this,
                new PrintingAdListener("interstitial"));
        // The interstitial and the video are only loaded here. RunExample shows them later through
        // the fields.
        interstitial.load();

        video = new VideoController(ads.adzConfigs.get("VIDEO"), this, new VideoAdListener() {
            public void onVideoAdLoaded() {
                System.out.println("video: loaded");
            }

            public void onVideoAdFailedToLoad(String error) {
                System.out.println("video: failed (" + error + ")");
            }

            public void onVideoStarted() {
                System.out.println("video: started");
            }

            public void onVideoCompleted() {
                System.out.println("video: completed");
            }

            public void onVideoAdClosed() {
                System.out.println("video: closed");
            }

            public void onVideoRewarded(String error) {
                System.out.println("video: rewarded");
            }
        });
        video.load();

        nativeAds = new NativeAdController((NativeConfig) ads.adzConfigs.get("NATIVE"), this, new NativeAdsLoadListener() {
            public void onReceiveNativeAdFailed(String error) {
                System.out.println("native: failed (" + error + ")");
            }

            public void onReceiveNativeAdSuccess(List<NativeAdData> list) {
                // Only the first ad of the list is read; its content map's keys are printed as the
                // views it offers.
                System.out.println("native: loaded, views " + list.get(0).getContent().keySet());
            }
        });
        // Asks for one native ad.
        nativeAds.requestAds(1);

        PayManager pay = PayManager.getInstance();
        // The callback is set before init and before any purchase, so results of buyProduct calls
        // made later reach it.
        pay.setPayCallback(new PayManagerTemplate.PayCallback() {
            public void onPaySuccess(String orderNo, String platOrderNo) {
                System.out.println("pay: order " + orderNo + " paid (" + platOrderNo + ")");
            }

            public void onPayFailed(String orderNo, String msg) {
                System.out.println("pay: order " + orderNo + " failed (" + msg + ")");
            }
        });
        pay.init(this);
        // The sign-in screen this starts comes back through onActivityResult. RunExample picks it
        // up as the next activity started for result.
        pay.thirdUserLogin(new LoginDelegate() {
            public void onLoginSuccess(UserInfo user) {
                System.out.println("login: " + user.userId + " " + user.nickName);
            }

            public void onLoginFailed(int errCode, String errMsg) {
                System.out.println("login: failed " + errCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the sign-in and cashier results delivered to this activity
        // would never reach PayManager.
        PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
