/*
 * Shows a privacy dialog with a checkbox, a confirm button and two tappable texts. Each reports to
 * the options object through onButtonClick with its own index: 0, 1 or 2. createView finds the
 * views, wires the clicks and sizes the background and button from computeSize's width. The
 * constructor then sets the checkbox's starting state, so the views must already have been found
 * by then. For confirm, the checkbox state replaces the view id, and a true result from
 * options.onClick closes and dismisses the dialog.
 */
package com.weltaria.common.policy.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.policy.ui.BasePolicyDialog;
import com.weltaria.common.policy.ui.DialogSpec.SizeSpec;

public class PrivacyCheckDialog extends BasePolicyDialog {

    private LinearLayout background;
    private CheckBox checkBox;
    private Button confirmButton;
    private TextView clickText1;
    private TextView clickText2;

    /**
     * Filled by the first computeSize call and reused afterwards.
     */
    private SizeSpec cachedSize;
    protected int dialogWidth;

    public PrivacyCheckDialog(Context act, DialogOptions options, boolean checked) {
        super(act, options);
        checkBox.setChecked(checked);
    }

    @Override
    public View createView(Context act) {
        View v = super.createView(act);
        background = (LinearLayout) v.findViewById(R.id.alertBackgroud);
        checkBox = (CheckBox) v.findViewById(R.id.checkBox);
        confirmButton = (Button) v.findViewById(R.id.alert_confirm);
        clickText1 = (TextView) v.findViewById(R.id.clickT);
        clickText2 = (TextView) v.findViewById(R.id.clickT2);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (options != null) {
                    onButtonClick(v, 0);
                }
            }
        });
        clickText1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (options != null) {
                    onButtonClick(v, 1);
                }
            }
        });
        clickText2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (options != null) {
                    onButtonClick(v, 2);
                }
            }
        });
        applyLayout();
        return v;
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected SizeSpec computeSize() {
        // Width uses the same rule as the alert dialog: screen width minus 25dp per side, capped
        // at 350dp. applyLayout reads only the width.
        if (cachedSize == null) {
            int maxWidth = PrivacyAlertDialog.dpToPx(getContext(), 350);
            int width = PrivacyAlertDialog.getScreenWidth(getContext())
                    - PrivacyAlertDialog.dpToPx(getContext(), 25) * 2;
            width = Math.min(width, maxWidth);
            int height = -1;
            cachedSize = new SizeSpec(width, height);
        }
        return cachedSize;
    }

    /**
     * Applies only the width. The button is 76.3% of it, with a height of 19.34% of the button
     * width; for example, a 930px width gives a 709 by 137px button. Returns without changes if
     * there is no context.
     */
    private void applyLayout() {
        Context act = getContext();
        if (act == null) {
            return;
        }

        RelativeLayout.LayoutParams bgLp = (RelativeLayout.LayoutParams) background
                .getLayoutParams();
        SizeSpec size = computeSize();
        bgLp.width = size.getWidth();
        background.setLayoutParams(bgLp);

        LinearLayout.LayoutParams confirmButtonLp = (LinearLayout.LayoutParams) confirmButton
                .getLayoutParams();
        confirmButtonLp.width = (int) (bgLp.width * 0.763f);
        confirmButtonLp.height = (int) (confirmButtonLp.width * 0.1934f);
        confirmButton.setLayoutParams(confirmButtonLp);

        dialogWidth = bgLp.width;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.userprivacycheck_l;
    }

    void onButtonClick(View v, int index) {
        int id = v.getId();
        // The confirm button reports the checkbox state instead of the view id.
        if (index == 0) {
            // Checked gives 1 and unchecked gives 0; the two text taps keep their view id.
            id = checkBox.isChecked() ? 1 : 0;
        }
        // A false result leaves the dialog open.
        if (options.onClick(id, index)) {
            options.onClose();
            onDismiss();
        }
    }

    @Override
    protected boolean isDismissOnBack() {
        return false;
    }

}
