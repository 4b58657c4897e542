/*
 * Keeps one token string in memory and in a file named tkn under a meta folder in the app's files
 * directory. The singleton's constructor loads the file on a single-thread executor, and
 * refreshToken stores a new value and rewrites the file on that same executor, so loads and writes
 * run one at a time in the order they were queued. getToken blocks until the most recently queued
 * job has set isTokenInit. The file holds a magic int, the update time and the token, read and
 * written through MetaUtil.
 */
package com.callarix.net.shortconn.socket;

import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.net.shortconn.SollaNorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class Token {

	// The app's private files, where other apps cannot read the token.
	private static final String savePath = SollaNorApplication.App
			.getFilesDir().getAbsolutePath()
			+ File.separatorChar
			+ "meta"
			+ File.separator;

	private static final String Name = "tkn";
	private static Token token = new Token();
	/**
	 * A single worker thread, so the initial load and every refresh run one after another in
	 * order.
	 */
	private final Executor worker = Executors.newSingleThreadExecutor();

	public static Token getInstance() {
		return token;
	}

	private String tokenValue;
	private Object mInitLock;
	private AtomicBoolean isTokenInit;

	private Token() {
		tokenValue = "";
		mInitLock = new Object();
		isTokenInit = new AtomicBoolean(false);
		worker.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (mInitLock) {
					// A missing or unreadable file, or one with an empty token, leaves the value
					// as an empty string.
					TokenEntry entry = checkTokenFile() ? readToken() : null;
					tokenValue = null != entry
							&& !TextUtils.isEmpty(entry.token) ? entry.token
							: "";
					isTokenInit.set(true);
					mInitLock.notifyAll();
				}
			}
		});
	}

	/**
	 * Returns true only when the meta folder already exists as a directory and the token file is
	 * in it. A missing folder is created, and a plain file in its place is deleted and replaced by
	 * a folder; both of these cases return false even after creating the folder.
	 */
	private static boolean checkTokenFile() {
		boolean ret = false;
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdirs();
		} else if (!dir.isDirectory()) {
			if(dir.delete()) {
				dir.mkdirs();
			} else {
				SollaNorLog.e("Failed to delete file '%s'", savePath);
			}
		} else {
			File file = new File(savePath, Name);
			if (file.exists())
				ret = true;

		}
		return ret;
	}

	private static boolean writeToken(String token) {
		boolean ret = false;
		File file = new File(savePath, Name);
		FileOutputStream fios = null;
		try {
			// The file is created only when checkTokenFile reports it missing; FileOutputStream
			// then truncates any old content.
			if (!checkTokenFile())
				file.createNewFile();
			fios = new FileOutputStream(file);
			TokenEntry entry = new TokenEntry();
			entry.updateDate = System.currentTimeMillis();
			entry.token = token;
			ret = entry.writeEntry(fios);
		} catch (Exception e) {
			SollaNorLog.d("%s: %s", file.getAbsolutePath(), e.toString());
		} finally {
			if (null != fios) {
				try {
					fios.close();
				} catch (IOException e) {
					// A failed close makes the write count as failed, even when the entry was
					// written.
					return false;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null when the file cannot be opened, has the wrong magic number or holds an empty
	 * token, because readEntry's IOException is caught here.
	 */
	private static TokenEntry readToken() {
		TokenEntry entry = null;
		File file = new File(savePath, Name);
		FileInputStream fios = null;
		try {
			fios = new FileInputStream(file);
			entry = TokenEntry.readEntry(fios);
		} catch (IOException e) {
			SollaNorLog.d("%s: %s", file.getAbsolutePath(), e.toString());
		} finally {
			if (null != fios) {
				try {
					fios.close();
				} catch (IOException e) {
					return null;
				}
			}
		}
		return entry;
	}

	public String getToken() {
		waitInit();
		return this.tokenValue;
	}

	/**
	 * Clears isTokenInit first, so getToken calls made from now on wait for this write; a null
	 * value is stored as an empty string.
	 */
	public void refreshToken(final String value) {
		isTokenInit.set(false);
		worker.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (mInitLock) {
					tokenValue = null != value ? value : "";
					writeToken(tokenValue);
					isTokenInit.set(true);
					mInitLock.notifyAll();
				}
			}
		});
	}

	/**
	 * Returns at once when isTokenInit is set; otherwise waits on mInitLock, ignoring interrupts,
	 * until a worker job sets it and notifies.
	 */
	private void waitInit() {
		if(!isTokenInit.get()) {
			synchronized(mInitLock) {
				while(!isTokenInit.get()) {
					try {
						mInitLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	private static final int SESSION_CACHE_MAGIC = 538248728; //0x20150618
	/**
	 * On-disk record: magic int, updateDate long, then token string, in the same order for reading
	 * and writing.
	 */
	public static class TokenEntry {
		public long updateDate;
		public String token;

		public static TokenEntry readEntry(InputStream is) throws IOException {
			TokenEntry entry = new TokenEntry();
			int magic = MetaUtil.readInt(is);
			if (magic != SESSION_CACHE_MAGIC) {
				throw new IOException();
			}

			entry.updateDate = MetaUtil.readLong(is);
			entry.token = MetaUtil.readString(is);

			if(TextUtils.isEmpty(entry.token)){
				throw new IOException();
			}
			return entry;
		}

		/**
		 * Reports a failed write or flush by returning false instead of throwing.
		 */
		public boolean writeEntry(OutputStream os) {
			boolean ret = true;
			try {
				MetaUtil.writeInt(os, SESSION_CACHE_MAGIC);
				MetaUtil.writeLong(os, updateDate);
				MetaUtil.writeString(os, token);
				os.flush();
			} catch (IOException e) {
				SollaNorLog.d("%s", e.toString());
				ret = false;
			}
			return ret;
		}
	}
}
