package com.weltaria.common.policy.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.weltaria.common.policy.ui.dialog.DialogOptions;

/**
 * A policy dialog: its view comes from getLayoutId() through createView, built in the
 * constructor; the back key closes it only where isDismissOnBack says so.
 */
public abstract class BasePolicyDialog extends Dialog {

    protected DialogOptions options;

    public BasePolicyDialog(Context context, DialogOptions options) {
        super(context);
        // Set before createView runs, so getLayoutId and createView in subclasses can read
        // options.
        this.options = options;
        // Must come before setContentView; Android refuses window features once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createView(context));
        // Called from the constructor, so an override runs before the subclass's own fields are
        // initialised.
        setCancelable(isDismissOnBack());
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BasePolicyDialog.this.onShow();
            }
        });
    }

    protected abstract int getLayoutId();

    protected abstract DialogSpec.SizeSpec computeSize();

    public View createView(Context context) {
        // With no parent, the root element's layout_width and layout_height are not applied.
        return LayoutInflater.from(context).inflate(getLayoutId(), null);
    }

    /** 1 in portrait, 2 in landscape. */
    protected int getOrientation() {
        return getContext().getResources().getConfiguration().orientation;
    }

    protected boolean isDismissOnBack() {
        return true;
    }

    protected void onShow() {
    }

    /** Closes the dialog. */
    public void onDismiss() {
        // Only dismisses; options.onClose is not called here.
        dismiss();
    }
}
