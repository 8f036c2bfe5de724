package com.weltaria.ad;

import android.content.Context;
import android.content.Intent;

import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;

/**
 * The game's side of payment and sign-in, which a store's PayManager fills: it keeps the game's
 * activity, records the privacy consent, and tells the game how each order ended.
 */
public abstract class PayManagerTemplate {

    /** How an order ended, told to the game. */
    public interface PayCallback {
        void onPaySuccess(String orderNo, String platOrderNo);

        void onPayFailed(String orderNo, String msg);
    }

    /** The game's activity, from init. */
    protected Context mContext;
    /**
     * init(Context) sets this to true.
     */
    protected boolean isLandscape;
    /** 1 while an order is checked, 2 once the cashier is asked for, 4 when it was refused. */
    protected int payStatus;
    /**
     * May stay null. Orders are then still recorded, but the game is not told.
     */
    private PayCallback payCallback;

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void init(Context context) {
        init(context, true);
    }

    /**
     * Must run before platSucceed or payFailed, which hand mContext to PaySqliteHelper.
     */
    public void init(Context context, boolean isLandscape) {
        this.mContext = context;
        this.isLandscape = isLandscape;
    }

    /** The player agreed to the privacy terms. */
    public void initAfterPrivac(Context context) {
        // Only the consent is recorded. The context is not read.
        DBTClient.getManager(PrivacyManager.class).setAgreePrivacy(true);
    }

    public abstract void thirdUserLogin(LoginDelegate delegate);

    /** The game's first scene finished loading. */
    public void initInGameFirstSceneLoadEnd(Context context) {
    }

    public abstract void buyProduct(String productID, String orderNum);

    public abstract String buyProduct(String productID);

    public abstract String getProductName(String productID);

    public abstract int getMarketType();

    public abstract String getPlatKey();

    public abstract boolean quaryUnFinishOrderFromServer();

    public void onStart() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void exit() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    /** The order is paid: it is marked so and the game is told. */
    protected void platSucceed(String orderNo, String platOrderNo) {
        // The row is marked paid before the game hears. An order number with no row changes
        // nothing, yet the game is still told.
        PaySqliteHelper.getInstance(mContext).updateStatus(orderNo, PaySqliteHelper.PayStatus.PAYSUCCESS, "支付成功", platOrderNo);
        if (payCallback != null) {
            payCallback.onPaySuccess(orderNo, platOrderNo);
        }
    }

    /** The order failed: it is marked so and, where notifyGame says, the game is told. */
    protected void payFailed(String orderNo, String msg, boolean notifyGame) {
        // A null store number keeps any store number already stored for the order.
        PaySqliteHelper.getInstance(mContext).updateStatus(orderNo, PaySqliteHelper.PayStatus.PAYFAILED, msg, null);
        // With notifyGame false, only the table changes and the game hears nothing of this
        // failure.
        if (notifyGame && payCallback != null) {
            payCallback.onPayFailed(orderNo, msg);
        }
    }
}
