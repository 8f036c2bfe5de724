/*
 * Tracks remote config fetch attempts to enforce two limits: at most 20 requests in any rolling
 * hour, and an exponential wait after repeated counted failures. One lazily created instance
 * shares this state across callers, loading request times, failure count and failure time from
 * encrypted shared preferences on creation and saving them whenever a success or failure is
 * recorded. Callers check getRemainingWaitMillis first, then call recordRequest before sending and
 * recordSuccess or recordFailure afterwards.
 */
package com.huawei.agconnect.remoteconfig.internal.throttle;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Limits remote config fetches to 20 requests per hour and backs off exponentially after server errors.
 */
public class FetchThrottle {
    /**
     * Creation runs under LOCK so only one instance, with its single load of stored state, is
     * made.
     */
    public static FetchThrottle getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new FetchThrottle("RemoteConfig-Fetch");
            }
        }
        return instance;
    }

    private FetchThrottle(String prefix) {
        this.requestTimes = new ArrayDeque<>();
        this.bypassThrottle = false;
        this.keyPrefix = prefix;
        loadState();
    }

    private static final Object LOCK = new Object();

    private static FetchThrottle instance = null;

    private ArrayDeque<Long> requestTimes;

    /**
     * When true, the hourly request limit is ignored; the failure back-off still applies.
     */
    public boolean bypassThrottle;
    private Integer failCount;
    private Long failTime;
    private String keyPrefix;

    private void loadState() {
        String countDequeString = (String) SharedPrefUtil.getInstance().get("com.huawei.agconnect.config",
                keyPrefix + "-countDeque", String.class, "", DefaultCrypto.class);
        // An empty stored string splits into one empty entry, which fails to parse and is skipped
        // after logging, so the deque starts empty.
        for (String timeString : countDequeString.split(",")) {
            try {
                requestTimes.addLast(Long.valueOf(timeString));
            } catch (NumberFormatException e) {
                Logger.e("RemoteConfig", "count deque", e);
            }
        }
        failCount = (Integer) SharedPrefUtil.getInstance().get("com.huawei.agconnect.config",
                keyPrefix + "-failCount", Integer.class, 0, DefaultCrypto.class);
        failTime = (Long) SharedPrefUtil.getInstance().get("com.huawei.agconnect.config",
                keyPrefix + "-failTime", Long.class, 0L, DefaultCrypto.class);
    }

    private void saveState() {
        StringBuilder countDequeString = new StringBuilder();
        List<Long> timeList = new ArrayList<>(requestTimes);
        for (int i = 0; i < timeList.size(); i++) {
            countDequeString.append(timeList.get(i));
            if (i != timeList.size() - 1) {
                countDequeString.append(",");
            }
        }
        SharedPrefUtil.getInstance().put("com.huawei.agconnect.config",
                keyPrefix + "-countDeque", String.class, countDequeString.toString(), DefaultCrypto.class);
        SharedPrefUtil.getInstance().put("com.huawei.agconnect.config",
                keyPrefix + "-failCount", Integer.class, failCount, DefaultCrypto.class);
        SharedPrefUtil.getInstance().put("com.huawei.agconnect.config",
                keyPrefix + "-failTime", Long.class, failTime, DefaultCrypto.class);
    }

    public long getRemainingWaitMillis() {
        // The hourly limit applies only once 20 times are held and the oldest is under an hour
        // old; the wait then runs until that time plus one hour, and it is returned even when a
        // back-off would last longer.
        if (!bypassThrottle && requestTimes.size() >= 20) {
            if (System.currentTimeMillis() - requestTimes.getFirst() < 60 * 60 * 1000L) {
                return requestTimes.getFirst() + 60 * 60 * 1000L - System.currentTimeMillis();
            }
        }

        // One failure gives no wait; from the second, the wait is one minute times 2 to the power
        // of failCount - 1, capped at 8, counted from the last failure: failCount 3 waits 240000
        // ms, and 9 or more waits 15360000 ms.
        if (failCount > 1 && failTime > 0) {
            long waitDuration = 60 * 1000L *
                    (long) Math.pow(2, Math.min(failCount - 1, 8));
            if (System.currentTimeMillis() < failTime + waitDuration) {
                return failTime + waitDuration - System.currentTimeMillis();
            }
        }
        return 0;
    }

    public void recordRequest() {
        // Dropping the oldest keeps the 20 latest times, so the hourly check measures from the
        // 20th most recent send.
        if (requestTimes.size() == 20) {
            requestTimes.removeFirst();
        }
        requestTimes.addLast(System.currentTimeMillis());
    }

    public void recordSuccess() {
        failCount = 0;
        failTime = 0L;
        saveState();
    }

    public void recordFailure() {
        failCount += 1;
        failTime = System.currentTimeMillis();
        saveState();
    }
}
