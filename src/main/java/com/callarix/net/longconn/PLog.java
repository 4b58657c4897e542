/*
 * Keeps a pushlet.log file under the configured log directory and appends formatted lines to it
 * through the inherited logWorker executor. The static initializer queues a task that creates the
 * directory and the file and empties the file if it is too large; that task then sets hasInit
 * under mLock and wakes all waiters. Every writeLog task blocks on mLock until hasInit is set, so
 * no line is written before the size check has run.
 */
package com.callarix.net.longconn;

import android.util.Log;

import com.callarix.config.Constants;
import com.callarix.util.BaseLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PLog extends BaseLog {
	private static final String log_file = Constants.log_dir
			+ File.separator + "pushlet.log";

	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes. The limit is checked only in init, which runs once at
	 * class load, so the file can grow past it while the process runs.
	 */
	private static long max_size = 5 * 1024 * 1024;

	private static Object mLock = new Object();

	protected static boolean hasInit = false;

	static {
		init();
	}

	private static void init() {
		logWorker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File dirFile = new File(Constants.log_dir);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					File logfile = new File(log_file);
					if (!logfile.exists()) {
						logfile.createNewFile();
					}
					if (logfile.length() > max_size) {
						// The limit is enforced by deleting and recreating the file, so every
						// earlier line is lost rather than rotated.
						if (logfile.delete()) {
							logfile.createNewFile();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				synchronized (mLock) {
					hasInit = true;
					mLock.notifyAll();
				}
			}
		});
	}

	public static void i(final String tag, final String msg) {
	}

	public static void v(final String tag, final String msg) {
	}

	public static void d(final String tag, final String msg) {
	}

	public static void w(final String tag, final String msg) {
	}

	public static void e(final String tag, final String msg) {
	}

	private static void writeLog(final int logType, final String tag,
			final String msg) {
		logWorker.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mLock) {
					// Looping rather than waiting once guards against spurious wakeups; an
					// interrupt is printed and the wait resumes.
					while (!hasInit) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				StringBuffer sb = new StringBuffer();
				// A logType outside these six cases appends no letter, so the line then starts
				// with the space.
				switch (logType) {
				case Log.INFO:
					sb.append("I");
					break;
				case Log.VERBOSE:
					sb.append("V");
					break;
				case Log.DEBUG:
					sb.append("D");
					break;
				case Log.WARN:
					sb.append("W");
					break;
				case Log.ERROR:
					sb.append("E");
					break;
				case Log.ASSERT:
					sb.append("A");
					break;
				}
				sb.append(" ");
				// Hour, minute and second are not zero-padded, so 9:03:07 prints as 9:3:7.
				// Creating a new formatter for each line keeps SimpleDateFormat from being shared
				// between threads.
				sb.append(new SimpleDateFormat("yy-MM-dd H:m:s")
						.format(new Date()));
				sb.append(" ");
				sb.append(tag);
				sb.append("-->");
				sb.append(msg);
				sb.append("\r\n");
				FileOutputStream fos = null;
				try {
					File logfile = new File(log_file);
					// Opened in append mode and closed again for every line; getBytes encodes with
					// the platform default charset.
					fos = new FileOutputStream(logfile, true);
					fos.write(sb.toString().getBytes());
					fos.flush();
				} catch (Exception e) {
					Log.w("Log", "Error: to write pushlet.log file");
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
	}
}
