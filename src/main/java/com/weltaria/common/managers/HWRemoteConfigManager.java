/*
 * Remote config: defaults from an XML resource or a map, fetches with or without applying at once,
 * the last fetched values applied, and typed reads by key or all merged.
 */
package com.weltaria.common.managers;

import java.util.Map;

public interface HWRemoteConfigManager {

    void fetchConfigApplyImmediately(ConfigCallback callback);

    void fetchConfig(ConfigCallback callback);

    void applyLastConfig();

    void setDefaultValueFromXML(int xmlId);

    void setDefaultMapValue(Map<String, Object> defaultsMap);

    Boolean getValueAsBoolConfigForKey(String key);

    Double getValueAsDoubleConfigForKey(String key);

    String getValueAsStringConfigForKey(String key);

    Long getValueAsLongConfigForKey(String key);

    Map<String, Object> getMergedConfigMap();

    void setFetchTime(int time);
}
