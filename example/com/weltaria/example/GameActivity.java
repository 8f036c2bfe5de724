package com.weltaria.example;

import android.app.Activity;
import android.os.Bundle;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.managers.ConfigCallback;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.HWAnalyticManager;
import com.weltaria.common.managers.HWRemoteConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A game's first activity, as a game links the SDK: it names its player, reports its events and
 * fetches its online parameters.
 */
public class GameActivity extends Activity {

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
    }
}
