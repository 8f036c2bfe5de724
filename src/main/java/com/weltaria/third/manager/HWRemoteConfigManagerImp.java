/*
 * Wraps the AGConnect remote configuration singleton with two fetch methods, loading and applying
 * the last fetch, installing defaults, and typed lookups by key. fetchConfigApplyImmediately
 * applies the fetched values before reporting success. fetchConfig only reports success and leaves
 * the values to a later applyLastConfig, which loads the last fetched values and applies them.
 * Both fetches pass defaultFetchTime to fetch, and setFetchTime changes it only for later fetches.
 * Callbacks may be null, and a failure reports no exception details.
 */
package com.weltaria.third.manager;

import android.support.annotation.Keep;

import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.huawei.agconnect.remoteconfig.ConfigValues;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.weltaria.common.managers.ConfigCallback;
import com.weltaria.common.managers.HWRemoteConfigManager;

import java.util.Map;

@Keep
public class HWRemoteConfigManagerImp implements HWRemoteConfigManager {

    /**
     * Value passed to every fetch call until setFetchTime replaces it.
     */
    private Integer defaultFetchTime = 43200;

    @Override
    public void fetchConfigApplyImmediately(final ConfigCallback callback) {
        AGConnectConfig.getInstance().fetch(defaultFetchTime).addOnSuccessListener(new OnSuccessListener<ConfigValues>() {
            @Override
            public void onSuccess(ConfigValues configValues) {
                onConfigFetched(configValues);
            }

            // Applying before the callback means the callback already sees the new values through
            // the getters.
            public void onConfigFetched(ConfigValues configValues) {
                // fetching succeeded.

                AGConnectConfig.getInstance().apply(configValues);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    @Override
    public void fetchConfig(final ConfigCallback callback) {
        AGConnectConfig.getInstance().fetch(defaultFetchTime).addOnSuccessListener(new OnSuccessListener<ConfigValues>() {
            @Override
            public void onSuccess(ConfigValues configValues) {
                onConfigFetched(configValues);
            }

            // Nothing is applied here; applyLastConfig applies these values later.
            public void onConfigFetched(ConfigValues configValues) {
                // fetching succeeded.

                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    @Override
    public void applyLastConfig() {
        // Applies whatever the last fetch stored, which is how values from fetchConfig take
        // effect.
        ConfigValues configValues = AGConnectConfig.getInstance().loadLastFetched();
        AGConnectConfig.getInstance().apply(configValues);
    }

    @Override
    public void setDefaultValueFromXML(int xmlId) {
        AGConnectConfig.getInstance().applyDefault(xmlId);
    }

    @Override
    public void setDefaultMapValue(Map<String, Object> defaultsMap) {
        AGConnectConfig.getInstance().applyDefault(defaultsMap);
    }

    @Override
    public Boolean getValueAsBoolConfigForKey(String key) {
        return AGConnectConfig.getInstance().getValueAsBoolean(key);
    }

    @Override
    public Double getValueAsDoubleConfigForKey(String key) {
        return AGConnectConfig.getInstance().getValueAsDouble(key);
    }

    @Override
    public String getValueAsStringConfigForKey(String key) {
        return AGConnectConfig.getInstance().getValueAsString(key);
    }

    @Override
    public Long getValueAsLongConfigForKey(String key) {
        return AGConnectConfig.getInstance().getValueAsLong(key);
    }

    @Override
    public Map<String, Object> getMergedConfigMap() {
        return AGConnectConfig.getInstance().getMergedAll();
    }


    @Override
    public void setFetchTime(int time) {
        defaultFetchTime = time;
    }
}
