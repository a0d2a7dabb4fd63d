/*
 * Wraps each task so that the new thread sets its own Android priority before running it, because
 * Process.setThreadPriority applies to the calling thread; every thread gets the same name.
 */
package com.fennofen.moneybox.util;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * 按指定的线程优先级创建线程
 */
public class PriorityThreadFactory implements ThreadFactory {

	private final String name;
	private final int priority;

	public PriorityThreadFactory(String name, int priority) {
		this.name = name;
		this.priority = priority;
	}

	@Override
	public Thread newThread(final Runnable r) {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(priority);
				r.run();
			}
		}, name);
	}
}
