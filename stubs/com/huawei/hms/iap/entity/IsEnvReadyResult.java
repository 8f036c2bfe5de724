/*
 * Stand-in for HMS IAP: the answer that IAP can be used here.
 */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
