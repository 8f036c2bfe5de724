/*
 * Stand-in for Huawei's HMF tasks (com.huawei.hmf.tasks): the executors listeners run on.
 */
package com.huawei.hmf.tasks;

import java.util.concurrent.Executor;

public final class TaskExecutors {

    private static final Executor IMMEDIATE = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    /** Runs a listener on the thread that completes the task or adds the listener. */
    public static Executor immediate() {
        return IMMEDIATE;
    }
}
