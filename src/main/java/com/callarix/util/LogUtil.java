/*
 * Appends level-tagged lines to a log file under Constants.log_dir, doing all file work on
 * logWorker. Class load runs init, which prepares the file and then sets hasInit under mLock.
 * writeLog tasks wait on that lock until hasInit is true, so no write happens before the file is
 * prepared. The varargs helpers format a message and send it, with the fixed TAG, to the tag and
 * message overloads.
 */
package com.callarix.util;

import android.util.Log;

import com.callarix.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil extends BaseLog {
	private final static String TAG = "SollaNorLog";
	private final static String log_file = Constants.log_dir + File.separator
			+ "sollanor.log";
	protected static boolean hasInit = false;

	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; a file larger than this at init is deleted and recreated
	 * empty.
	 */
	private static long max_size = 5 * 1024 * 1024;

	private static Object mLock = new Object();
	static {
		// Runs once when the class loads, so preparation is queued before any write.
		init();
	}

	public static void init() {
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
                        if(logfile.delete()) {
                            logfile.createNewFile();
                        }
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// hasInit is set even if the file work above threw, so waiting writers are
				// released either way.
				synchronized (mLock) {
					hasInit = true;
					mLock.notifyAll();
				}

			}
		});
	}

	private static void writeLog(final int logType, final String tag,
			final String msg) {
		logWorker.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (mLock) {
					// The loop guards against spurious wakeups; an interrupt is printed and the
					// wait continues.
					while (!hasInit) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				StringBuffer sb = new StringBuffer();
				// An unrecognised logType adds no letter, so the line starts with a space.
				switch (logType) {
				case Log.VERBOSE:
					sb.append("V");
					break;
				case Log.DEBUG:
					sb.append("D");
					break;
				case Log.INFO:
					sb.append("I");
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
				// Hours, minutes and seconds are not zero padded, e.g. 9:5:3. A line reads like I
				// <time> Net->ok followed by CRLF.
				sb.append(new SimpleDateFormat("yy-MM-dd H:m:s").format(new Date()));
				sb.append(" ");
				sb.append(tag);
				sb.append("->");
				sb.append(msg);
				sb.append("\r\n");
				FileOutputStream fos = null;
				try {
					File logfile = new File(log_file);
					// true opens in append mode, so each write adds to the end of the file.
					fos = new FileOutputStream(logfile, true);
					fos.write(sb.toString().getBytes());
					fos.flush();
				} catch (Exception e) {
					// Any write failure is reduced to a warning in logcat.
					Log.w("Log", "Error: to write sollanor.log file");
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

	public static void v(String tag, String message) {
	}

	public static void d(String tag, String message) {
	}

	public static void i(String tag, String message) {
	}

	public static void w(String tag, String message) {
	}

	public static void e(String tag, String message) {
	}

	/**
	 * A call with exactly two strings binds to the tag and message overload, not to this one.
	 */
	public static void v(String format, Object... args) {
		v(TAG, buildMessage(format, args));
	}

	public static void d(String format, Object... args) {
		d(TAG, buildMessage(format, args));
	}

	public static void e(String format, Object... args) {
		e(TAG, buildMessage(format, args));
	}

	private static String buildMessage(String format, Object... args) {
		// Null args returns the format untouched. Otherwise String.format with Locale.CHINESE is
		// used, so v("%d items", 3) gives "3 items".
		return (args != null) ? String.format(Locale.CHINESE, format, args)
				: format;
	}
}
