/*
 * Part of the stand-in for Huawei's PPS ads SDK: a rewarded video that plays in a dialog. It
 * completes and rewards after its length, 15 seconds; the close button (tagged "close") closes it.
 */
package com.huawei.openalliance.ad.inter.data;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;

public class RewardAd implements IRewardAd {

    public static final long LENGTH_MILLIS = 15000;

    private final INativeAd ad;

    public RewardAd(INativeAd ad) {
        this.ad = ad;
    }

    @Override
    public boolean isValid() {
        return ad.isValid();
    }

    @Override
    public void setMute(boolean mute) {
    }

    @Override
    public void show(Context context, final IRewardAdStatusListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable completed = new Runnable() {
            @Override
            public void run() {
                listener.onAdCompleted();
                listener.onRewarded();
            }
        };
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Button close = new Button(context);
        close.setText("Close");
        close.setTag("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(close);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacks(completed);
                listener.onAdClosed();
            }
        });
        dialog.show();
        listener.onAdShown();
        handler.postDelayed(completed, LENGTH_MILLIS);
    }
}
