/*
 * Stand-in for HMS JOS's update client. The stand-in store's version code of the app is the
 * system property jos.store.version; when it is above the installed one a check answers status 7
 * with an ApkUpgradeInfo, and the update dialog opens the stand-in store's update screen (action
 * ACTION_UPDATE). Without the setting, or with no newer version, it answers status 3, no upgrade.
 */
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {

    public static final String SETTING = "jos.store.version";
    public static final String ACTION_UPDATE = "com.huawei.hms.jos.stub.UPDATE";

    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        Integer storeVersion = Integer.getInteger(SETTING);
        if (storeVersion != null && storeVersion > installedVersion(context)) {
            callback.onUpdateInfo(new Intent().putExtra("status", 7)
                    .putExtra("updatesdk_update_info", new ApkUpgradeInfo(storeVersion)));
            return;
        }
        callback.onUpdateInfo(new Intent().putExtra("status", 3));
    }

    private static int installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void showUpdateDialog(Activity activity, ApkUpgradeInfo info, boolean forced) {
        activity.startActivity(new Intent(ACTION_UPDATE).putExtra("versionCode", info.versionCode)
                .putExtra("forced", forced));
    }
}
