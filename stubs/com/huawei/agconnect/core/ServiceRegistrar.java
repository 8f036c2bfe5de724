/*
 * Stand-in for AppGallery Connect core: a module's registrar, named in the manifest's
 * application meta-data with the value "com.huawei.agconnect.core.ServiceRegistrar".
 */
package com.huawei.agconnect.core;

import android.content.Context;

import java.util.List;

public interface ServiceRegistrar {

    List<Service> getServices(Context context);

    void initialize(Context context);
}
