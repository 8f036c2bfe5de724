/*
 * Shows a privacy consent dialog whose HTML content sends link taps to a UrlClickListener, with a
 * confirm button and a decline text that must be tapped twice. createView finds the views, wires
 * both clicks and sizes everything from computeSize. Every button outcome goes through
 * onButtonClick, which asks the options object whether to close. The first decline tap starts
 * countdownTask on the shared handler, which ticks the countdown field once a second until decline
 * is enabled again. Confirming sets countdown to -1, which stops the countdown at its next tick.
 */
package com.weltaria.common.policy.ui.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.policy.ui.BasePolicyDialog;
import com.weltaria.common.policy.ui.DialogSpec.SizeSpec;

public class PrivacyAlertDialog extends BasePolicyDialog {

    private LinearLayout background;
    private TextView contentText;
    private Button confirmButton;
    private TextView notAllowText;
    private ScrollView scrollView;

    /**
     * Receives the URL of any link tapped in the content; may be null, in which case link taps do
     * nothing.
     */
    private UrlClickListener callback;
    /**
     * Dialog height in dp divided by 379, set by applyRatio and passed to onRatioChanged.
     */
    private double ratio;
    /**
     * Filled by the first computeSize call and reused afterwards, so this instance does not pick
     * up later changes to screen size or orientation.
     */
    private SizeSpec cachedSize;
    protected int dialogWidth;
    protected int dialogHeight;
    /**
     * True until the decline text is tapped once; the first tap starts the countdown, and later
     * taps decline for real.
     */
    private boolean firstClick = true;
    /**
     * Seconds left before decline is enabled again; -1 means confirm was pressed and tells
     * countdownTask to stop.
     */
    private int countdown = 5;

    public interface UrlClickListener {
        void onLinkClick(String url);
    }

    public PrivacyAlertDialog(Context act, DialogOptions options,
                              UrlClickListener callback, String heading,
                              String body, String content, String hintStr) {
        super(act, options);
        if (heading == null) {
            heading = defaultHeading();
        }
        if (body == null) {
            body = defaultBody();
        }
        if (content == null) {
            content = defaultFooter();
        }
        if (hintStr == null) {
            hintStr = defaultHint();
        }

        this.callback = callback;
        // setContent dereferences contentText, so createView must already have run by the time the
        // constructor body reaches this call.
        setContent(content);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.userprivacyalert_l;
    }

    @Override
    public View createView(Context act) {
        View v = super.createView(act);
        background = (LinearLayout) v.findViewById(R.id.alertBackground);
        contentText = (TextView) v.findViewById(R.id.contentT);
        confirmButton = (Button) v.findViewById(R.id.alert_confirm);
        notAllowText = (TextView) v.findViewById(R.id.alert_notAllow);
        scrollView = (ScrollView) v.findViewById(R.id.scrollV);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (options != null) {
                    // Setting -1 makes any pending countdownTask tick return without posting
                    // itself again.
                    countdown = -1;
                    onButtonClick(v, 0);
                }
            }
        });
        notAllowText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // First tap: shows the label with 5 seconds left, disables it, schedules the first
                // tick one second later and reports index -1, leaving it to options.onClick
                // whether that already closes the dialog.
                if (firstClick) {
                    String str = "不同意(" + countdown + ")";
                    notAllowText.setText(str);
                    notAllowText.setEnabled(false);
                    if (handler != null) {
                        handler.postDelayed(countdownTask, 1000);
                    }
                    onButtonClick(v, -1);
                    firstClick = false;
                } else {
                    if (options != null) {
                        onButtonClick(v, 1);
                    }
                }
            }
        });
        layoutViews();
        return v;
    }

    /**
     * LinkMovementMethod is what makes the ClickableSpans from buildContent respond to taps.
     */
    void setContent(String body) {
        contentText.setText(buildContent(body));
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Puts a ClickableSpan in place of the URLSpan, on its range with the same flags, so a tap is
     * sent to the callback with the span's URL rather than handled by the system.
     */
    private void bindLink(SpannableStringBuilder strBuilder,
                          final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flag = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View v) {
                if (callback != null) {
                    callback.onLinkClick(span.getURL());
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flag);
        strBuilder.removeSpan(span);
    }

    private CharSequence buildContent(String raw) {
        Spanned sequence;
        // FROM_HTML_MODE_COMPACT exists only from API 24; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sequence = Html.fromHtml(raw, Html.FROM_HTML_MODE_COMPACT);
        } else {
            sequence = Html.fromHtml(raw);
        }
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(
                sequence);
        // The spans are collected into an array first, so replacing them in bindLink does not
        // disturb this loop.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(),
                URLSpan.class);
        for (URLSpan span : urls) {
            bindLink(strBuilder, span);
        }
        return strBuilder;
    }

    @Override
    protected SizeSpec computeSize() {
        // Width is the screen width minus a 25dp margin on each side, capped at 350dp. In
        // portrait, height is the screen height minus 100dp on each side, capped at 1.505 times
        // the width. In landscape, height is the screen height minus 50dp, capped at 350dp.
        // Example at density 3 on a 1080x2340 portrait screen: width = min(930, 1050) = 930,
        // height = min(1740, 1399) = 1399.
        if (cachedSize == null) {
            int maxWidth = dpToPx(getContext(), 350);
            int width = getScreenWidth(getContext()) - dpToPx(getContext(), 25) * 2;
            width = Math.min(width, maxWidth);
            int height;
            if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                height = Math.min(getScreenHeight(getContext()) - dpToPx(getContext(), 100) * 2,
                        (int) (width * 1.505f));
            } else {
                height = getScreenHeight(getContext()) - dpToPx(getContext(), 25)
                        * 2;
                height = Math.min(height, maxWidth);
            }
            cachedSize = new SizeSpec(width, height);
        }
        return cachedSize;
    }

    /**
     * Sizes the background from computeSize, makes the content text 84.16% of that width, and
     * makes the confirm button 75.6% of that width with a height of 20.56% of the button width. It
     * then records the size and updates the ratio. With a 930px width: text 782px, button 703px
     * wide and 144px high. Returns without changes if there is no context.
     */
    private void layoutViews() {
        Context act = getContext();
        if (act == null) {
            return;
        }

        RelativeLayout.LayoutParams bgLp = (RelativeLayout.LayoutParams) background
                .getLayoutParams();
        SizeSpec size = computeSize();
        bgLp.width = size.getWidth();
        bgLp.height = size.getHeight();
        background.setLayoutParams(bgLp);

        ViewGroup.LayoutParams lp = contentText.getLayoutParams();
        lp.width = (int) (bgLp.width * 0.8416f);
        contentText.setLayoutParams(lp);

        LinearLayout.LayoutParams confirmButtonLp = (LinearLayout.LayoutParams) confirmButton
                .getLayoutParams();
        confirmButtonLp.width = (int) (bgLp.width * 0.756f);
        confirmButtonLp.height = (int) (confirmButtonLp.width * 0.2056f);
        confirmButton.setLayoutParams(confirmButtonLp);

        dialogHeight = bgLp.height;
        setDialogSize(bgLp.width, bgLp.height);
        applyRatio(dialogHeight);
    }

    protected void setDialogSize(int width, int height) {
        this.dialogWidth = width;
        this.dialogHeight = height;
    }

    // Ratio of the dialog height in dp to a reference height of 379dp.
    private void applyRatio(int pixel) {
        int dp = PrivacyAlertDialog.pxToDp(getContext(), pixel);
        // Example: 1399px at density 3 rounds to 466dp, so ratio = 466 / 379, about 1.23.
        ratio = 1.0d * dp / 379.0;
        onRatioChanged((float) ratio);
    }

    /**
     * Empty hook called from applyRatio after each layout pass; subclasses can override it to
     * scale their content.
     */
    protected void onRatioChanged(float ratio) {
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected boolean isDismissOnBack() {
        return false;
    }

    /**
     * Passes the view id and click index to options. If onClick returns true, options is told the
     * dialog closed and the dialog dismisses; otherwise it stays open. Index 0 is confirm, 1 is
     * decline and -1 is the first decline tap.
     */
    void onButtonClick(View v, int index) {
        int buttonId = v.getId();
        if (options.onClick(buttonId, index)) {
            options.onClose();
            onDismiss();
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * Adds 0.5 before truncating, so positive values round to the nearest pixel; for example, 25dp
     * at density 2.75 is 68.75 + 0.5, truncated to 69.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding in the other direction: 1399px at density 3 gives 466.33 + 0.5, truncated to
     * 466dp.
     */
    public static int pxToDp(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }

    private String defaultHeading() {
        return "<h4 style=\"text-align:center;color:red\">温馨提示</h4>";
    }

    private String defaultBody() {
        return "";
    }

    private String defaultFooter() {
        return "";
    }

    private String defaultHint() {
        return "";
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the dialog, so countdown
     * ticks run on that thread.
     */
    final Handler handler = new Handler();
    // Counts down once per second before the decline option is enabled again.
    Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            // Confirm has set -1: stop without rescheduling.
            if (countdown == -1) {
                return;
            }
            // Trace from 5: the ticks at 1 to 4 seconds show 4 down to 1 and post again. The tick
            // at 5 seconds reaches 0, restores the plain label in grey and enables it.
            countdown--;
            String str = "不同意(" + countdown + ")";
            if (countdown <= 0) {
                notAllowText.setText("不同意");
                notAllowText.setTextColor(Color.parseColor("#666666"));
                notAllowText.setEnabled(true);
            } else {
                notAllowText.setText(str);
                handler.postDelayed(this, 1000);
            }
        }
    };
}
