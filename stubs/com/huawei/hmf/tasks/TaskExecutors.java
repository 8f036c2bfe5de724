/*
 * Stand-in for Huawei's HMF tasks (com.huawei.hmf.tasks): the executors listeners run on.
 */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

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

    /** Runs a listener later on the main thread, as listeners added without an executor are. */
    public static Executor uiThread() {
        return new Executor() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }
}
