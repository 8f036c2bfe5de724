/*
 * Stand-in for Huawei's HMF tasks (com.huawei.hmf.tasks): the listener of a task's failure.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
