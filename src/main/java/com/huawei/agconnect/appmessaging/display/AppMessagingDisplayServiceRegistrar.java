/*
 * Plugs the display manager into the AGConnect service framework. getServices registers
 * AppMessagingDisplayManager as the implementation of its own class, which is the lookup
 * AppMessagingDisplayManager.getInstance performs. initialize starts AppMessagingInitializer.
 */
package com.huawei.agconnect.appmessaging.display;

import android.content.Context;

import com.huawei.agconnect.appmessaging.internal.AppMessagingInitializer;
import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;

import java.util.Arrays;
import java.util.List;

/**
 * ServiceRegistrar
 */
public class AppMessagingDisplayServiceRegistrar implements ServiceRegistrar {
    @Override
    public List<Service> getServices(final Context context) {
        return Arrays.asList(Service.builder(AppMessagingDisplayManager.class, AppMessagingDisplayManager.class).build());
    }

    @Override
    public void initialize(final Context context) {
        AppMessagingInitializer.getInstance().initialize();
    }
}
