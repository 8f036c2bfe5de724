/*
 * Stand-in for AppGallery Connect core's AGConnectInstance: holds the app's context and its
 * services. initialize registers the stand-in's own services (credentials, app messaging) and the
 * services of each registrar named in the manifest's application meta-data, then initializes the
 * registrars.
 */
package com.huawei.agconnect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.internal.AppMessagingImpl;
import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AGConnectInstance {

    private static final String REGISTRAR = "com.huawei.agconnect.core.ServiceRegistrar";
    private static AGConnectInstance instance;

    private final Context context;
    private final Map<Class<?>, Class<?>> implementations = new HashMap<>();
    private final Map<Class<?>, Object> singletons = new HashMap<>();

    private AGConnectInstance(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        AGConnectInstance agc = new AGConnectInstance(context.getApplicationContext());
        agc.implementations.put(CredentialsProvider.class, CredentialsProvider.class);
        agc.implementations.put(AGConnectAppMessaging.class, AppMessagingImpl.class);
        List<ServiceRegistrar> registrars = new ArrayList<>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                for (String key : info.metaData.keySet()) {
                    if (REGISTRAR.equals(info.metaData.get(key))) {
                        registrars.add((ServiceRegistrar) Class.forName(key).getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load the service registrars", e);
        }
        for (ServiceRegistrar registrar : registrars) {
            for (Service service : registrar.getServices(agc.context)) {
                agc.implementations.put(service.getType(), service.getImplementation());
            }
        }
        instance = agc;
        for (ServiceRegistrar registrar : registrars) {
            registrar.initialize(agc.context);
        }
    }

    public static AGConnectInstance getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** The service of that type: one instance for a @Singleton, else a new one each call. */
    public synchronized <T> T getService(Class<T> type) {
        Class<?> implementation = implementations.get(type);
        if (implementation == null) {
            return null;
        }
        Object service = singletons.get(type);
        if (service == null) {
            try {
                service = implementation.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot build " + implementation.getName(), e);
            }
            if (implementation.isAnnotationPresent(Singleton.class)) {
                singletons.put(type, service);
            }
        }
        return type.cast(service);
    }
}
