/*
 * Keeps a socket log file in the configured log directory and formats entries for it, doing all
 * file work as tasks on the inherited logWorker executor. init, run from the static block, creates
 * the directory and file and empties a file larger than 5 MB, then sets hasInit under mLock. Write
 * tasks wait on mLock until that flag is set, so no line is appended before the file has been
 * prepared.
 */
package com.callarix.net.shortconn.socket;

import android.util.Log;

import com.callarix.config.Constants;
import com.callarix.util.BaseLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SLog extends BaseLog{

	private static final String TAG = "SLog";
	private static final String log_file = Constants.log_dir + File.separator
			+ "socket.log";;
	protected static boolean hasInit = false;
	/**
	 * Limit in bytes (5 * 1024 * 1024 = 5,242,880); it is checked only when init runs, so the file
	 * can grow past it until the next init.
	 */
	private static long max_size = 5 * 1024L * 1024L;// 5M
	private static Object mLock = new Object();

	static {
		SLog.init();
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
						// A delete followed by a new empty file is how the log is emptied; if the
						// delete fails the large file is kept as it is.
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

	private static void writeLog(final int logType, final String tag,
			final String msg) {
		logWorker.execute(new Runnable() {
			@Override
            public void run() {
				synchronized (mLock) {
					// The loop guards against spurious wakeups; an interrupt is printed and the
					// wait resumes.
					while (!hasInit) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				StringBuffer sb = new StringBuffer();
				// Maps the android.util.Log level to one letter; an unknown level adds none, so
				// that line starts with a space.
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
				// Line shape: level letter, time as yy-MM-dd H:m:s with hour, minute and second
				// unpadded, tag, "->", message, then CRLF.
				sb.append(new SimpleDateFormat("yy-MM-dd H:m:s")
						.format(new Date()));
				sb.append(" ");
				sb.append(tag);
				sb.append("->");
				sb.append(msg);
				sb.append("\r\n");
				FileOutputStream fos = null;
				try {
					File logfile = new File(log_file);
					// Append mode keeps earlier lines; a failed write is only reported to logcat
					// and the line is lost.
					fos = new FileOutputStream(logfile, true);
					fos.write(sb.toString().getBytes());
					fos.flush();
				} catch (Exception e) {
					Log.w("Log", "Error: to write socket.log file");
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
		;
	}

	public static void i(String tag, String msg) {
	}

	public static void v(String tag, String msg) {
	}

	public static void d(String tag, String msg) {
	}

	public static void w(String tag, String msg) {
	}

	public static void e(String tag, String msg) {
	}

	public static void v(String format, Object... args) {
		SLog.v(TAG, buildMessage(format, args));
	}

	public static void d(String format, Object... args) {
		SLog.d(TAG, buildMessage(format, args));
	}

	public static void e(String format, Object... args) {
		SLog.e(TAG, buildMessage(format, args));
	}

	private static String buildMessage(String format, Object... args) {
		// Formats with Locale.CHINESE; null args returns the format untouched, and e.g. ("n=%d",
		// 3) gives "n=3".
		return (args != null) ? String.format(Locale.CHINESE, format, args)
				: format;
	}

}
