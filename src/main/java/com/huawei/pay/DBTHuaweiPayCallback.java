package com.huawei.pay;

import java.util.Map;

/**
 * Results of the Huawei sign-in and payment calls.
 */
public interface DBTHuaweiPayCallback {

    void onSuccess(Map<String, String> dataMap);

    /**
     * The failure form that carries no order number.
     */
    void onFail(int errCode, String errMsg);

    /** A failure of that order. */
    void onFail(String orderNum, int errCode, String errMsg);
}
