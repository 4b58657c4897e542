package com.callarix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of the file logs (LogUtil, SLog, PLog): one shared thread writes every log file, in the
 * order the lines were queued.
 */
public class BaseLog {

	protected static final ExecutorService logWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "LogWriter");
			t.setDaemon(true);
			t.setPriority(Thread.MIN_PRIORITY);
			return t;
		}
	});
}
