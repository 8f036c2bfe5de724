package com.huawei.agconnect.remoteconfig.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one fetch brought: the parameters by key, the experiments and the server's tag.
 */
public class ConfigContainer {

    private final Map<String, String> values = new HashMap<>();
    private final List<Map<String, String>> experiments;
    private final String tag;

    /** Each parameter is a {"key", "value"} map. */
    public ConfigContainer(List<Map<String, String>> parameters, List<Map<String, String>> experiments, String tag) {
        // Null parameters leave the values empty.
        if (parameters != null) {
            for (Map<String, String> parameter : parameters) {
                // A repeated key keeps the last value. A parameter without "key" is stored under a
                // null key.
                values.put(parameter.get("key"), parameter.get("value"));
            }
        }
        this.experiments = experiments;
        this.tag = tag;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public String getTag() {
        return tag;
    }
}
