package com.jh.adapters;

import android.app.Application;

import com.jh.utils.LogUtil;

/**
 * Base of the platforms' helpers, which the start initialises with the application.
 */
public abstract class AdHelperBase {

    /**
     * Only logs the subclass's name; an override that does not call super skips the log.
     */
    public void initApp(Application app) {
        LogUtil.LogDByDebug("initApp " + getClass().getSimpleName());
    }
}
