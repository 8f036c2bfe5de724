/*
 * Stand-in for AppGallery Connect App Messaging's entry point, a service of AGConnectInstance
 * that AppMessagingImpl implements.
 */
package com.huawei.agconnect.appmessaging;

import com.huawei.agconnect.AGConnectInstance;

public abstract class AGConnectAppMessaging {

    public static AGConnectAppMessaging getInstance() {
        return AGConnectInstance.getInstance().getService(AGConnectAppMessaging.class);
    }

    public abstract void setForceFetch();

    public abstract void setFetchMessageEnable(Boolean enable);

    public abstract void setDisplayEnable(Boolean enable);

    public abstract void addOnClickListener(AGConnectAppMessagingOnClickListener listener);

    public abstract void addOnDisplayListener(AGConnectAppMessagingOnDisplayListener listener);

    public abstract void addOnErrorListener(AGConnectAppMessagingOnErrorListener listener);

    public abstract void addOnDismissListener(AGConnectAppMessagingOnDismissListener listener);
}
