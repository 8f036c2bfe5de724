/*
 * Wraps Android's CountDownTimer so that one object can start, restart and cancel it, holding at
 * most one running timer.
 */
package com.huawei.agconnect.appmessaging.display;

import android.os.CountDownTimer;

/**
 * Cancellable countdown timer.
 */
public class CountdownTimer {
    private CountDownTimer timer;

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void start(final TimeoutCallback callback, long millisInFuture, long interval) {
        // Cancelling first makes a restart replace the pending timeout instead of adding a second
        // one.
        cancel();
        timer = new CountDownTimer(millisInFuture, interval) {
            // Ticks are ignored; only onFinish, after millisInFuture, reaches the callback, so the
            // interval has no visible effect.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        }.start();
    }

    public interface TimeoutCallback {
        void onTimeout();
    }
}
