/*
 * Stand-in for HMS JOS's update client: the stand-in store has no newer version, so a check
 * answers with status 3, no upgrade.
 */
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {

    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        callback.onUpdateInfo(new Intent().putExtra("status", 3));
    }

    public void showUpdateDialog(Activity activity, ApkUpgradeInfo info, boolean forced) {
    }
}
