/*
 * Stand-in for Huawei's HMF tasks (com.huawei.hmf.tasks): the listener of a task's result.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
