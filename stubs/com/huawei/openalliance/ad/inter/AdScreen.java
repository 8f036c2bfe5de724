/*
 * Part of the stand-in for Huawei's PPS ads SDK: the full-screen dialog that an interstitial or
 * a rewarded video shows in, with its content over a close button (tagged "close").
 */
package com.huawei.openalliance.ad.inter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public final class AdScreen {

    private AdScreen() {
    }

    /** Shows the content; onClosed runs once the screen is closed. */
    public static void show(Context context, View content, final Runnable onClosed) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout screen = new LinearLayout(context);
        screen.setOrientation(LinearLayout.VERTICAL);
        if (content != null) {
            screen.addView(content);
        }
        Button close = new Button(context);
        close.setText("Close");
        close.setTag("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        screen.addView(close);
        dialog.setContentView(screen);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed.run();
            }
        });
        dialog.show();
    }
}
