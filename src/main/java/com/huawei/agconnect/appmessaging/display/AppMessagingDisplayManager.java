/*
 * Shows in-app messages from the messaging core over the activity that is currently resumed, one
 * message at a time. onActivityResumed registers a display handler that stores the incoming
 * message and callback, then posts inflateMessage. inflateMessage builds the view, wires the
 * touch, back and click handlers and loads the image; when the image loads, showMessage adds the
 * window through MessageWindow and starts the timers. Every dismissal goes through dismiss, which
 * cancels image loads and timers, removes the window and reports to the callback. A message that
 * has not been reported as dismissed survives onActivityPaused and is shown again on the next
 * resume.
 */
package com.huawei.agconnect.appmessaging.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingDisplay;
import com.huawei.agconnect.appmessaging.display.image.ImageLoader;
import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.appmessaging.display.layout.OnBackButtonClickListener;
import com.huawei.agconnect.appmessaging.display.view.BannerMessageView;
import com.huawei.agconnect.appmessaging.display.view.CardMessageView;
import com.huawei.agconnect.appmessaging.display.view.MessageView;
import com.huawei.agconnect.appmessaging.display.view.PictureMessageView;
import com.huawei.agconnect.appmessaging.internal.AppMessagingImpl;
import com.huawei.agconnect.appmessaging.internal.util.DisplayUtils;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.appmessaging.model.MessageType;
import com.huawei.agconnect.common.api.Logger;
import com.squareup.picasso.Callback;

/**
 * AppMessagingDisplayManager, 处理所有messageView的生命周期、窗口管理、倒计时、点击事件
 */
@Singleton
public class AppMessagingDisplayManager {
    private static final String TAG = "AppMessagingDisplayManager";

    /**
     * Class name of the activity the display handler was last registered for; null while no
     * handler is registered.
     */
    private String currentActivityName;

    /**
     * hashCode of that same activity instance, reset to -1 on unregister, so that a second
     * instance of the same activity class is not taken for the registered one.
     */
    private int activityHash;

    private AGConnectAppMessagingCallback callback;

    /**
     * The cast requires the registered messaging instance to be an AppMessagingImpl; any other
     * type throws ClassCastException when the manager is created.
     */
    private AppMessagingImpl appMessaging = (AppMessagingImpl) AGConnectAppMessaging.getInstance();

    /**
     * Message being handled. While it is non-null, displayMessage drops any new message. It is
     * cleared only by clearState, through notifyDismiss or notifyError.
     */
    private AppMessage currentMessage;

    /**
     * Guards onMessageDisplay so that it is sent at most once per message, whether the 5-second
     * timer, a click or a dismissal sends it first.
     */
    private boolean messageDisplayed = false;

    /**
     * mainTimer delays the display report, and bannerTimer below auto-dismisses banners; each
     * holds at most one pending timeout.
     */
    private CountdownTimer mainTimer = new CountdownTimer();

    private CountdownTimer bannerTimer = new CountdownTimer();

    /**
     * 获取AppMessagingDisplayManager单例
     * @return AppMessagingDisplayManager 单例
     */
    public static AppMessagingDisplayManager getInstance() {
        return AGConnectInstance.getInstance().getService(AppMessagingDisplayManager.class);
    }

    /**
     * 创建消息view
     */
    private MessageView createMessageView(final MessageType messageType,
                                                 final DisplayParams displayParams,
                                                 final LayoutInflater inflater) {
        // Returns null for any other type; inflateMessage rejects UN_SUPPORT before it calls here.
        MessageView messageView = null;
        switch (messageType) {
            case CARD:
                messageView = new CardMessageView(currentMessage, displayParams, inflater);
                break;
            case BANNER:
                messageView = new BannerMessageView(currentMessage, displayParams, inflater);
                break;
            case PICTURE:
                messageView = new PictureMessageView(currentMessage, displayParams, inflater);
                break;
            default:
                break;
        }
        return messageView;
    }

    /**
     * 关闭消息
     */
    private void dismiss(@NonNull final Activity activity, AGConnectAppMessagingCallback.DismissType dismissType) {
        // Pending image loads and timers are stopped first, so a late image callback or timeout
        // cannot show or dismiss the message again.
        ImageLoader.cancel(activity.getClass());
        cancelTimers();
        // The dismissal is reported only when a window was actually removed. For example, a second
        // dismiss after a click finds nothing showing and gets false, so the callback is not
        // called twice.
        if (MessageWindow.getInstance().removeMessage(activity)) {
            notifyDismiss(dismissType);
        }
    }

    /**
     * messageView 控件绑定事件
     */
    private void bindClickListeners(@NonNull final Activity activity, final MessageView messageView) {
        // Every target dismisses the message when clicked. CLICK targets first report display if
        // the timer has not, then report the click and open the link. Other targets, or any target
        // when callback is null, only dismiss.
        for (final ClickTarget target : messageView.getClickTargets()) {
            target.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        if (target.getAction() == ClickTarget.ClickAction.CLICK) {
                            if (!messageDisplayed) {
                                callback.onMessageDisplay(messageView.getAppMessage());
                                messageDisplayed = true;
                            }
                            callback.onMessageClick(messageView.getAppMessage());
                            openUrl(activity, target.getLink());
                        }
                    }
                    dismiss(activity, AGConnectAppMessagingCallback.DismissType.CLICK);
                }
            });
        }
    }

    /**
     * 跳转到URL，如果无法跳转则忽略
     */
    private void openUrl(@NonNull final Activity activity, String url) {
        // Null or empty links are skipped, so a CLICK target without a link still reports the
        // click and dismisses.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            //如果用户电话不能处理，则会导致程序直接fc，需要先做校验。!=null 才能跳转
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 通知消息已经被关闭
     */
    private void notifyDismiss(AGConnectAppMessagingCallback.DismissType dismissType) {
        // UNKNOWN_DISMISS_TYPE comes only from unregisterDisplay. It skips the callback and keeps
        // currentMessage, callback and messageDisplayed, so registerDisplay can show the same
        // message again on the next resume.
        if (dismissType != AGConnectAppMessagingCallback.DismissType.UNKNOWN_DISMISS_TYPE) {
            if (null != callback && null != currentMessage) {
                // A message dismissed before the 5-second timer still gets exactly one
                // onMessageDisplay before onMessageDismiss.
                if (!messageDisplayed) {
                    callback.onMessageDisplay(currentMessage);
                }
                callback.onMessageDismiss(currentMessage, dismissType);
            }
            clearState();
        }
    }

    /**
     * 展示消息
     */
    private void showMessage(final MessageView messageView, final Activity activity) {
        // The image loads asynchronously, so the activity may have been paused or replaced since
        // inflateMessage ran.
        if (isNotCurrentActivity(activity)) {
            Logger.d(TAG, "activity changed, stop show message");
            return;
        }
        if (null != currentMessage) {
            // addMessage returns false when another view is showing, the activity is finishing or
            // adding the window throws. In those cases no timer starts and the message stays
            // current.
            if (MessageWindow.getInstance().addMessage(messageView, activity)) {
                //设置定时器，5秒后通知 onDisplayed
                mainTimer.start(new CountdownTimer.TimeoutCallback() {
                    @Override
                    public void onTimeout() {
                        if (null != callback && !messageDisplayed) {
                            callback.onMessageDisplay(currentMessage);
                            messageDisplayed = true;
                        }
                    }
                }, 5000, 1000);

                //如果是banner类型，设置一个15秒的定时器，用户超过15秒没有点击，自动关闭消息
                if (currentMessage.getMessageType() == MessageType.BANNER) {
                    // Banners close themselves after 15000 ms with DismissType.AUTO; by then the
                    // 5000 ms display report has already fired.
                    bannerTimer.start(new CountdownTimer.TimeoutCallback() {
                        @Override
                        public void onTimeout() {
                            dismiss(activity, AGConnectAppMessagingCallback.DismissType.AUTO);
                        }
                    }, 15000, 1000);
                }
            }
        }
    }

    /**
     * 当出现错误的时候，通知
     */
    private void notifyError() {
        // The error is reported before clearState drops the callback. Clearing also frees
        // currentMessage, so the next displayMessage is accepted.
        if (null != currentMessage && null != callback) {
            callback.onMessageError(currentMessage);
        }
        clearState();
        cancelTimers();
    }

    /**
     * 等待界面子View 初始化完成
     */
    private void postInflate(@NonNull final Activity activity) {
        // Checked again because display can be disabled between registration and the arrival of a
        // message.
        if (!appMessaging.isDisplayEnable()) {
            Logger.i(TAG, "displayEnable is false");
            return;
        }
        // Views are not inflated yet. Wait for post.
        View decorView = activity.findViewById(android.R.id.content);
        // post queues inflateMessage on the content view instead of running it inside the caller.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                inflateMessage(activity);
            }
        });
    }

    /**
     * 清除所有现场记录
     */
    private void clearState() {
        // Resets only per-message state; timers are not touched, so callers cancel them
        // separately.
        callback = null;
        currentMessage = null;
        messageDisplayed = false;
    }

    /**
     * 渲染message界面，渲染完成后展示消息
     */
    @SuppressLint("ClickableViewAccessibility")
    private void inflateMessage(@NonNull final Activity activity) {
        // Either field may have been cleared by a dismissal or an error between the post and this
        // run.
        if (null != currentMessage && null != callback) {
            if (isNotCurrentActivity(activity)) {
                Logger.d(TAG, "activity changed, stop inflater message");
                return;
            }

            MessageType messageType = currentMessage.getMessageType();

            if (messageType == MessageType.UN_SUPPORT) {
                Logger.e(TAG, "un_support message type");
                return;
            }
            // Window size and gravity depend on orientation and window mode; see
            // DisplayParamsFactory.
            DisplayParams displayParams = DisplayParamsFactory.create(activity, messageType, DisplayUtils.isPortrait(activity), DisplayUtils.isWindowMode(activity.getApplication()));
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null == inflater) {
                Logger.e(TAG, "get LAYOUT_INFLATER_SERVICE error");
                return;
            }
            final MessageView messageView = createMessageView(messageType, displayParams, inflater);
            // The cast requires every MessageView to have an HAMFrameLayout as its root view.
            HAMFrameLayout hamFrameLayout = (HAMFrameLayout) messageView.getView();
            hamFrameLayout.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // ACTION_OUTSIDE arrives because DisplayParams sets FLAG_WATCH_OUTSIDE_TOUCH.
                    // Returning true consumes it; other events fall through to the child views.
                    if (action == MotionEvent.ACTION_OUTSIDE) {
                        dismiss(activity, AGConnectAppMessagingCallback.DismissType.CLICK_OUTSIDE);
                        return true;
                    }
                    return false;
                }
            });

            hamFrameLayout.setOnBackButtonClickListener(new OnBackButtonClickListener() {
                @Override
                public void onBackButtonClick() {
                    dismiss(activity, AGConnectAppMessagingCallback.DismissType.BACK_BUTTON);
                }
            });
            bindClickListeners(activity, messageView);
            final String imageUrl = messageView.getImageUrl();
            // The load is tagged with the activity class so that dismiss and onActivityPaused can
            // cancel it. The window is added only after the image is ready.
            ImageLoader.loadImage(messageType, imageUrl, messageView.getImageView(), activity.getClass(), new Callback() {
                @Override
                public void onSuccess() {
                    showMessage(messageView, activity);
                }

                @Override
                public void onError(Exception exception) {
                    Logger.e(TAG, "download message image error, url is " + imageUrl);
                    // A failed image ends the message with onMessageError instead of showing it
                    // without the image.
                    notifyError();
                }
            });
        } else {
            // Reached when currentMessage or callback is null.
            Logger.d(TAG, "message has been clean" + activity.getLocalClassName());
        }
    }

    /**
     * 取消所有定时器
     */
    private void cancelTimers() {
        mainTimer.cancel();
        bannerTimer.cancel();
    }

    /**
     * 注册AppMessage消息展示监听器
     * @param activity 当前Activity
     */
    private void registerDisplay(@NonNull final Activity activity) {
        // While display is disabled, no handler is registered and no pending message is posted
        // again.
        if (!appMessaging.isDisplayEnable()) {
            Logger.i(TAG, "displayEnable is false");
            return;
        }
        // A handler is registered only when the resumed activity class differs from the recorded
        // one; resuming the same class keeps the existing handler and hash.
        if (currentActivityName == null || !currentActivityName.equals(activity.getLocalClassName())) {
            appMessaging.setDisplay(new AGConnectAppMessagingDisplay() {
                @Override
                public void displayMessage(@NonNull AppMessage appMessage, @NonNull AGConnectAppMessagingCallback appMessagingCallback) {
                    // Only one message at a time: a message arriving while another is current is
                    // dropped, and its callback is never called.
                    if (null != currentMessage) {
                        Logger.i(TAG, "message is being shown");
                        return;
                    }
                    currentMessage = appMessage;
                    messageDisplayed = false;
                    callback = appMessagingCallback;
                    postInflate(activity);
                }
            });
            currentActivityName = activity.getLocalClassName();
            activityHash = activity.hashCode();
        }
        // Shows again a message that survived the last pause. For example, if activity A is paused
        // while showing a message and B resumes, the message is inflated over B.
        if (currentMessage != null) {
            postInflate(activity);
        }
    }

    /**
     * 注销AppMessage消息展示监听器
     * @param activity 当前Activity
     */
    private void unregisterDisplay(@NonNull final Activity activity) {
        // Only the activity whose class registered the handler can remove it; pausing any other
        // activity leaves the registration in place.
        if (currentActivityName != null && currentActivityName.equals(activity.getLocalClassName())) {
            // The window is removed without reporting a dismissal, so the message stays pending
            // for the next resume.
            dismiss(activity, AGConnectAppMessagingCallback.DismissType.UNKNOWN_DISMISS_TYPE);
            // 取消监听
            appMessaging.setDisplay(null);
            currentActivityName = null;
            activityHash = -1;
        }
    }

    /**
     * 判断是否不是当前栈顶Activity
     * 栈顶指的是{@link #onActivityResumed(Activity)} 触发时的Activity
     * @param activity 待判断的Activity
     */
    private boolean isNotCurrentActivity(final Activity activity) {
        // True when no handler is registered, when the class differs, or when the activity is
        // another instance of the same class.
        return currentActivityName == null
                || !currentActivityName.equals(activity.getLocalClassName())
                || activity.hashCode() != activityHash;
    }

    /**
     * 当activity被显示时，执行此方法。
     * @param activity 当前执行显示的activity
     */
    public void onActivityResumed(@NonNull final Activity activity) {
        registerDisplay(activity);
    }

    /**
     * 当activity被暂停时，执行此方法
     * @param activity 当前执行暂停的activity
     */
    public void onActivityPaused(@NonNull final Activity activity) {
        // Done here as well because unregisterDisplay skips dismiss for other activity classes;
        // image loads and timers stop for every paused activity.
        ImageLoader.cancel(activity.getClass());
        cancelTimers();
        unregisterDisplay(activity);
    }
}
