/*
 * Passes the user's privacy consent to Huawei's ExSplashService over a bound service. When the
 * service connects, the binder is converted, consent is read from PrivacyManager through DBTClient
 * and forwarded with enableUserInfo. The finally block unbinds whether or not the remote call
 * threw. The other connection callbacks only log.
 */
package com.jh.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hms.ads.ExSplashService;
import com.jh.utils.LogUtil;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;

public class SplashServiceConnection implements ServiceConnection {

    private static final String TAG = "ExSplashConnection";
    private Context context;

    public SplashServiceConnection(Context context) {
        this.context = context;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "onServiceConnected");
        ExSplashService exservice = ExSplashService.Stub.asInterface(service);
        if(exservice!=null){
            try{
                boolean isAgree =DBTClient.getManager(PrivacyManager.class).isAgreePrivacy();
                LogUtil.LogDByDebug("onServiceConnected isAgree :  "+isAgree);
                exservice.enableUserInfo(isAgree);
            }catch (RemoteException re){
                Log.i(TAG, "enableUserInfo error");
            }finally {
                // Unbinding here makes each connection single-use; context must be the same one
                // that bound this connection.
                context.unbindService(this);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.i(TAG, "onServiceDisconnected");
    }

    @Override
    public void onBindingDied(ComponentName name) {
        Log.i(TAG, "onBindingDied");
    }

    @Override
    public void onNullBinding(ComponentName name) {
        Log.i(TAG, "onNullBinding");
    }
}
