package gson.config.bean.local;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad config file: the app id and its zones, each read into the config type of its adzType.
 */
public class AdzConfig {
    private String appId;
    /**
     * Starts empty, so a file that leaves adzConfigs out reads as no zones.
     */
    private List<JsonObject> adzConfigs = new ArrayList<>();

    public String getAppId() {
        return appId;
    }

    public List<JsonObject> getAdzConfigs() {
        return adzConfigs;
    }
}
