/*
 * Runs StatIml's periodic upload on one background thread: start creates a single-thread scheduler
 * once, with the first run 1 second later and each next run 10 seconds after the previous one
 * finishes. Each run sends update, event and error data only when getNetType is non-negative and
 * getDid returns 0.
 */
package com.xn.c;

import android.content.Context;

import com.xn.io.MLog;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Work {
    private static final String tag = "Work";
    private volatile ScheduledExecutorService scheduler = null;
    private StatIml _stat;

    public Work(StatIml stat) {
        _stat = stat;
    }

    public void start(Context ctx) {
        if (null == scheduler) {
            scheduler = new ScheduledThreadPoolExecutor(1);
            final Work work = this;
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    work.doWork();
                }
            }, 1, 10, TimeUnit.SECONDS);
            MLog.d(tag, "work start");
        }
    }

    private void doWork() {
        int type = _stat.getNetType();
        if (type >= 0) {
            if (_stat.getDid() == 0) {
                _stat.sendUpdate();
                _stat.sendEvo();
                _stat.sendErr();
            }
        }
    }
}
