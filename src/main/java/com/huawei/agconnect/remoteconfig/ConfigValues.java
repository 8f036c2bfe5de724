package com.huawei.agconnect.remoteconfig;

import java.util.Map;

/**
 * Fetched values, to be applied with AGConnectConfig.apply.
 */
public class ConfigValues {

    private final Map<String, String> values;

    ConfigValues(Map<String, String> values) {
        // The map is kept as given, without a copy. apply() copies it.
        this.values = values;
    }

    Map<String, String> getValues() {
        return values;
    }
}
