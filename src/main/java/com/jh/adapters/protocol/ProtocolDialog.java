/*
 * Builds the consent dialog in code, with no layout file: a centred title, the caller's content
 * view and a row of two equal-width buttons on white. Ok records agreement through PpsAdHelper
 * before dismissing and telling the callback; cancel only dismisses and tells it. The close
 * listener runs only on a real cancel, such as the back key, because dismiss() alone does not fire
 * the cancel listener.
 */
package com.jh.adapters.protocol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.adapters.PpsAdHelper;
import com.weltaria.common.ct.ResUtils;

/**
 * The protocol: a title, its content and the ok and cancel buttons. Ok stores the player's
 * consent; the back key closes it without an answer.
 */
public class ProtocolDialog extends Dialog {

    public interface DialogCallback {
        /** The player agreed; destroy says that the asking screen is done. */
        void okCallback(boolean destroy);

        void cancelCallback();
    }

    private DialogCallback callback;
    private CloseDlgListener closeDlgListener;

    public ProtocolDialog(Context context, String title, View content) {
        super(context);
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(ResUtils.getResId("string", "protocol_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The callback is optional; with none set, cancel only closes the dialog.
                if (callback != null) {
                    callback.cancelCallback();
                }
            }
        });
        Button ok = new Button(context);
        ok.setText(ResUtils.getResId("string", "privacy_agree"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before dismiss so consent is already recorded when okCallback runs; the
                // true passed on tells the callback the asking screen is done.
                PpsAdHelper.getInstance().setIsAgreeProtocl(true);
                dismiss();
                if (callback != null) {
                    callback.okCallback(true);
                }
            }
        });
        // Width 0 with weight 1 for both buttons splits the row's width evenly between them.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, half);
        buttons.addView(ok, half);
        root.addView(buttons);
        setContentView(root);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Null until setICloseDlgListener is called; without it the back key just closes
                // the dialog.
                if (closeDlgListener != null) {
                    closeDlgListener.onCloseDlg();
                }
            }
        });
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void setICloseDlgListener(CloseDlgListener listener) {
        this.closeDlgListener = listener;
    }
}
