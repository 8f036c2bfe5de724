/*
 * Fetches remote config values from the backend and turns the reply into a ConfigContainer.
 * getConfigFromRemote first gets an access token, then builds a request from the app's services
 * config, app version, device locale, instance id and caller-supplied user properties, and sends
 * it through the shared FetchThrottle. Each stage reports through one TaskCompletionSource, so a
 * failure at any step (token, request building, throttle, network or an unsuccessful reply)
 * completes the returned task with that exception. All listeners run on the immediate executor, on
 * whichever thread completes the preceding task.
 */
package com.huawei.agconnect.remoteconfig.internal.fetch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Backend;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.exception.AGCException;
import com.huawei.agconnect.remoteconfig.AGCConfigException;
import com.huawei.agconnect.remoteconfig.internal.ConfigContainer;
import com.huawei.agconnect.remoteconfig.internal.throttle.FetchThrottle;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;
import com.huawei.hms.aaid.HmsInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Encapsulate the whole operation flow of Config fetching.
 */
public final class ConfigFetcher {
    /**
     * Returns a task that completes either with the fetched container or with the first error met;
     * each path sets exactly one result or exception and then stops.
     */
    public static Task<ConfigContainer> getConfigFromRemote(final Map<String, Object> userProperties,
            final String tag) {
        final TaskCompletionSource<ConfigContainer> source = new TaskCompletionSource<>();

        final CredentialsProvider credentialsProvider = AGConnectInstance
                .getInstance().getService(CredentialsProvider.class);
        Task<Token> tokenTask = credentialsProvider.getTokens();
        tokenTask.addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<Token>() {
            @Override
            public void onSuccess(Token token) {
                RemoteConfigRequest request;
                // buildRequest can throw at runtime, for example when a user property value is
                // null; catching it here fails the task instead of letting the exception escape
                // the token listener.
                try {
                    request = buildRequest(userProperties, tag);
                } catch (RuntimeException e) {
                    source.setException(e);
                    return;
                }
                request.setAuthorization("Bearer " + token.getTokenString());
                throttledRemoteConfigFetch(request)
                        .addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<RemoteConfigResponse>() {
                            @Override
                            public void onSuccess(RemoteConfigResponse response) {
                                // A reply can arrive over the network yet still report failure in
                                // its ret block; only a successful one yields a container, built
                                // from its parameters, experiments and tag.
                                if (response.isSuccess()) {
                                    ConfigContainer configContainer = new ConfigContainer(response.getParameters(),
                                            response.getExperiments(), response.getTag());
                                    source.setResult(configContainer);
                                    return;
                                }
                                // The server's own message and code become the exception, so
                                // callers see the backend's reason rather than a generic error.
                                AGCConfigException exception = new AGCConfigException(response.getRet().getMsg(),
                                        response.getRet().getCode());
                                source.setException(exception);
                            }
                        })
                        .addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                source.setException(e);
                            }
                        });
            }
        }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
            // Token retrieval failed, so no request is built or sent and the throttle is left
            // untouched.
            @Override
            public void onFailure(Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Collects the identifiers under the /client config paths, the app version, OS release, locale
     * parts, current time in milliseconds and the instance id into a new request.
     */
    private static RemoteConfigRequest buildRequest(Map<String, Object> userProperties, String tag) {
        Context context = AGConnectInstance.getInstance().getContext();
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);

        RemoteConfigRequest request = new RemoteConfigRequest();
        request.setClientId(config.getString("/client/client_id"));
        request.setAppId(config.getString("/client/app_id"));
        request.setProductId(config.getString("/client/product_id"));
        request.setTag(tag);

        request.setAppVersion(appVersion(context));
        request.setPlatformVersion("Android " + Build.VERSION.RELEASE);
        request.setLanguage(Locale.getDefault().getLanguage());
        // Locale.getScript exists only from API 21, so older devices send no script.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            request.setScript(Locale.getDefault().getScript());
        }
        request.setCountry(Locale.getDefault().getCountry());
        request.setDateTime(System.currentTimeMillis());
        request.setAaId(HmsInstanceId.getInstance(context).getId());
        request.setUserProperties(getUserProperties(userProperties));

        return request;
    }

    /**
     * Each property becomes a {"key", "value"} map, with the value sent as its toString form. A
     * null value throws here, which fails the fetch, and an empty map gives an empty list.
     */
    private static List<Map<String, String>> getUserProperties(Map<String, Object> properties) {
        List<Map<String, String>> userProperties = new ArrayList<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            Map<String, String> map = new HashMap<>(10);
            map.put("key", entry.getKey());
            map.put("value", entry.getValue().toString());
            userProperties.add(map);
        }
        return userProperties;
    }

    /**
     * Returns the installed package's versionName, or null after logging when the package manager
     * cannot find the package, which leaves the request's app version unset.
     */
    private static String appVersion(Context context) {
        String appVersion = null;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "package name not found", e);
        }
        return appVersion;
    }

    /**
     * Asks the shared throttle before any network call; while a wait remains, the task fails at
     * once with code 1 and the remaining milliseconds, and the backend is never contacted.
     */
    private static Task<RemoteConfigResponse> throttledRemoteConfigFetch(RemoteConfigRequest request) {
        final TaskCompletionSource<RemoteConfigResponse> source = new TaskCompletionSource<>();

        final FetchThrottle throttle = FetchThrottle.getInstance();
        long remainTime = throttle.getRemainingWaitMillis();
        if (remainTime > 0) {
            source.setException(new AGCConfigException("fetch throttled, try again later",
                    1, throttle.getRemainingWaitMillis()));
        } else {
            // The attempt counts toward the hourly limit whether or not it later succeeds; it
            // reaches storage only when a later success or counted failure saves the throttle
            // state.
            throttle.recordRequest();
            Backend.call(request, 1, RemoteConfigResponse.class)
                    .addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<RemoteConfigResponse>() {
                        @Override
                        public void onSuccess(RemoteConfigResponse response) {
                            // Any delivered reply clears the back-off, even one whose ret block
                            // reports an error.
                            throttle.recordSuccess();
                            source.setResult(response);
                        }
                    })
                    .addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (e instanceof AGCException) {
                                AGCException ex = (AGCException) e;
                                // Only rate limiting (429) and server errors (500, 502, 503, 504)
                                // grow the back-off; other codes and non-AGCException failures
                                // pass through without changing it.
                                if (ex.getCode() == 429 || ex.getCode() == 500 || ex.getCode() == 502
                                        || ex.getCode() == 503 || ex.getCode() == 504) {
                                    throttle.recordFailure();
                                }
                            }
                            source.setException(e);
                        }
                    });
        }
        return source.getTask();
    }

    private static final String TAG = "RemoteConfig";
}
