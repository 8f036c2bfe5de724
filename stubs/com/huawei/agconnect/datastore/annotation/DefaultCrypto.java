/*
 * Stand-in for AppGallery Connect core's default crypto of stored values; the stand-in stores
 * values as they are.
 */
package com.huawei.agconnect.datastore.annotation;

public final class DefaultCrypto {
}
