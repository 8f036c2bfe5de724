package com.weltaria.common.utils;

/**
 * No decoder: the ad configs ship as plain JSON, which the caller uses as it is when this throws.
 */
public class CryptoUtil {

    public static String decrypt(String data, String key, String iv) {
        // Every call throws; none of the arguments is read.
        throw new UnsupportedOperationException("configs ship as plain JSON");
    }
}
