/*
 * Part of the stand-in for Huawei's PPS ads SDK: the button that installs an ad's app.
 */
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.widget.Button;

public class AppDownloadButton extends Button {

    public AppDownloadButton(Context context) {
        super(context);
        setText("Install");
    }

    /** The stand-in installs nothing, so the button always offers to install. */
    public void refreshStatus() {
        setText("Install");
    }
}
