/*
 * Keeps remote config values in three sets: defaults merged in from maps or an XML resource, the
 * last fetch stored in shared preferences as Gson JSON with its time, and the applied values in
 * memory. fetch returns the stored fetch while it is younger than the interval, otherwise it asks
 * the server with the stored tag and stores the answer. Fetched values take effect only when the
 * caller passes them to apply. Every getter reads an applied value first and falls back to the
 * default.
 */
package com.huawei.agconnect.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.gson.Gson;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;
import com.huawei.agconnect.remoteconfig.internal.ConfigContainer;
import com.huawei.agconnect.remoteconfig.internal.fetch.ConfigFetcher;
import com.huawei.agconnect.remoteconfig.internal.throttle.BooleanParser;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Remote config: the defaults, the values last fetched (kept across starts) and the values
 * applied. A value is read from the applied ones, else from the defaults.
 */
public class AGConnectConfig {

    private static final String TAG = "RemoteConfig";
    /**
     * The last fetch is stored as Gson JSON under KEY_LAST_FETCHED, and its time in epoch
     * milliseconds under KEY_FETCH_TIME.
     */
    private static final String PREFS = "com.huawei.agconnect.remoteconfig";
    private static final String KEY_LAST_FETCHED = "lastFetched";
    private static final String KEY_FETCH_TIME = "lastFetchTime";

    private static AGConnectConfig instance;

    /**
     * Defaults hold any objects, which are turned to text when read. Applied values are text and
     * are replaced as a whole by apply.
     */
    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, String> applied = new HashMap<>();

    public static synchronized AGConnectConfig getInstance() {
        if (instance == null) {
            instance = new AGConnectConfig();
        }
        return instance;
    }

    /**
     * The values last fetched while they are younger than intervalSeconds, else fresh values
     * from the server.
     */
    public Task<ConfigValues> fetch(long intervalSeconds) {
        final TaskCompletionSource<ConfigValues> source = new TaskCompletionSource<>();
        ConfigContainer last = lastFetched();
        // Reads 0 when no fetch time was ever stored.
        long fetchTime = (Long) SharedPrefUtil.getInstance().get(PREFS, KEY_FETCH_TIME, Long.class, 0L, DefaultCrypto.class);
        // For example, with an interval of 3600 and a fetch made 10 minutes ago, 600000 < 3600000,
        // so the stored values are returned. With an interval of 0, the server is always asked,
        // and it is also asked when nothing is stored.
        if (last != null && System.currentTimeMillis() - fetchTime < intervalSeconds * 1000) {
            source.setResult(new ConfigValues(last.getValues()));
            return source.getTask();
        }
        // The tag of the last fetch goes to the server, or null when nothing was fetched. No extra
        // parameters are passed.
        ConfigFetcher.getConfigFromRemote(new HashMap<String, Object>(), last == null ? null : last.getTag())
                .addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<ConfigContainer>() {
                    @Override
                    public void onSuccess(ConfigContainer container) {
                        // The container and the time are stored before the task completes, so a
                        // loadLastFetched call made from a listener already sees them. Nothing is
                        // applied here.
                        SharedPrefUtil.getInstance().put(PREFS, KEY_LAST_FETCHED, String.class,
                                new Gson().toJson(container), DefaultCrypto.class);
                        SharedPrefUtil.getInstance().put(PREFS, KEY_FETCH_TIME, Long.class,
                                System.currentTimeMillis(), DefaultCrypto.class);
                        source.setResult(new ConfigValues(container.getValues()));
                    }
                })
                .addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the stored fetch and its time are left as they were.
                        source.setException(e);
                    }
                });
        return source.getTask();
    }

    public synchronized void apply(ConfigValues values) {
        // Keys missing from the new values stop being applied and fall back to their defaults.
        applied = new HashMap<>(values.getValues());
    }

    /** The values last fetched, none if nothing was fetched yet. */
    public ConfigValues loadLastFetched() {
        ConfigContainer last = lastFetched();
        return new ConfigValues(last == null ? new HashMap<String, String>() : last.getValues());
    }

    public synchronized void applyDefault(Map<String, Object> values) {
        // Later calls override earlier defaults with the same key. Defaults are never removed.
        defaults.putAll(values);
    }

    /** Defaults from an XML resource of elements such as {@code <value key="k">text</value>}. */
    public void applyDefault(int resId) {
        Map<String, Object> values = new HashMap<>();
        // try-with-resources closes the parser. On a read error, the values read so far are still
        // merged below.
        try (XmlResourceParser parser = AGConnectInstance.getInstance().getContext().getResources().getXml(resId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    String key = parser.getAttributeValue(null, "key");
                    // nextText takes the element's text. A repeated key keeps its last value.
                    values.put(key, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.e(TAG, "cannot read the default values", e);
        }
        applyDefault(values);
    }

    /** True where the value matches BooleanParser's pattern, else false. */
    public Boolean getValueAsBoolean(String key) {
        String value = value(key);
        // A missing key gives false.
        return value != null && BooleanParser.TruePatterns.TRUE_VALUE_PATTERN.matcher(value).matches();
    }

    /** The value as a number; 0 where it is missing or no number. */
    public Double getValueAsDouble(String key) {
        try {
            // A missing key makes valueOf(null) throw, and the catch turns that into 0, as it does
            // for text such as "abc". "1.5" gives 1.5.
            return Double.valueOf(value(key));
        } catch (RuntimeException e) {
            return 0d;
        }
    }

    /** The value as a whole number; 0 where it is missing or no whole number. */
    public Long getValueAsLong(String key) {
        try {
            // Long.valueOf takes no decimal point, so "3.0" gives 0 while "3" gives 3.
            return Long.valueOf(value(key));
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /** The value as text; empty where it is missing. */
    public String getValueAsString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    /** The defaults, overridden by the applied values. */
    public synchronized Map<String, Object> getMergedAll() {
        Map<String, Object> merged = new HashMap<>(defaults);
        merged.putAll(applied);
        return merged;
    }

    private synchronized String value(String key) {
        // containsKey is checked, so an applied key holding null yields null, not the default.
        if (applied.containsKey(key)) {
            return applied.get(key);
        }
        Object value = defaults.get(key);
        // Defaults are turned to text, so an Integer 5 reads as "5".
        return value == null ? null : value.toString();
    }

    private ConfigContainer lastFetched() {
        String json = (String) SharedPrefUtil.getInstance().get(PREFS, KEY_LAST_FETCHED, String.class, null, DefaultCrypto.class);
        // Nothing stored gives null, which fetch and loadLastFetched treat as "never fetched".
        return json == null ? null : new Gson().fromJson(json, ConfigContainer.class);
    }
}
