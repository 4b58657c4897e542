/*
 * Holds the process-wide session id and RC4 key and keeps them in a file under the app's files
 * directory. The singleton's constructor queues a load on a one-thread worker, and every getter
 * calls waitInit, which blocks on mInitLock until that load has set isInit. A stored entry counts
 * only if written under two hours ago; then the state is VALID, otherwise INVALID. refresh updates
 * the id in memory at once and queues a rewrite of the file on the same worker, so file reads and
 * writes run in submission order.
 */
package com.callarix.net.shortconn.socket;

import android.text.TextUtils;

import com.callarix.app.SollaNorApplication;
import com.callarix.net.ServerConfig;
import com.callarix.net.shortconn.SollaNorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class Session{
	
	/**
	 * Values for opt; this class itself assigns only VALID and INVALID, and setSessionOpt lets
	 * callers store any value, GETTING included.
	 */
	public static final int INVALID = 3;
	public static final int VALID = 1;
	public static final int GETTING = 2;
	
	
	private static final String Name = "ss";
	// The app's private files, where other apps cannot read the session and its key.
	private static final String savePath = SollaNorApplication.App.getFilesDir().getAbsolutePath()+ File.separatorChar
			+"meta"+File.separator;
	
	/**
	 * Built when the class loads, so the file load starts on first use of Session.
	 */
	private static Session session = new Session();
	private String sessionId;
	private String rc4key;
	private AtomicInteger opt;
	
	private final ExecutorService worker;
	private Object mInitLock;

	private AtomicBoolean isInit;
	
	private Session(){
		this.sessionId = "";
		this.rc4key = null;
		this.mInitLock = new Object();
		this.isInit = new AtomicBoolean(false);
		this.worker = newSynchronousWorkers();
		worker.execute(new Runnable(){

			@Override
			public void run() {
				synchronized(mInitLock){
					SessionEntry entry = null;
					// The file is read only when the directory already existed and holds it;
					// readSession returns null on any read error, which leads to INVALID.
					if(checkSessionFile()){
						entry = readSession();
					}
					if(entry != null && entry.isValid()){
						opt = new AtomicInteger(VALID);
						sessionId = entry.session;
						rc4key = entry.rc4_key;
					}else {
						opt = new AtomicInteger(INVALID);
					}
					// Set and notified inside the lock so threads woken in waitInit see the loaded
					// fields.
					isInit.set(true);
					mInitLock.notifyAll();	
				}
			}
		});
	}
	
	public static Session getSession(){
		return session;
	}
	
	/**
	 * Returns true only when savePath is an existing directory containing the file; creating a
	 * missing directory, or replacing a plain file at that path with one, returns false.
	 */
	private static boolean checkSessionFile(){
		File dir = new File(savePath);
		if(!dir.exists()){
			dir.mkdirs();
		}else if (!dir.isDirectory()) {  
            if (dir.delete()) {  
                dir.mkdirs();  
            } else {  
                SollaNorLog.e("Failed to delete file '%s'", savePath);  
            }  
        }else {
			File session = new File(savePath, Name);
			return session.exists();
		}
		return false;
	}
	
	private static boolean writeSession(String session){
		File file = new File(savePath, Name);
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates, so an older entry is fully replaced; the key written
			// comes from ServerConfig.rc4_key.
			if(!checkSessionFile()){
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			SessionEntry entry = new SessionEntry();
			entry.updateDate = System.currentTimeMillis();
			entry.session = session;
			entry.rc4_key = ServerConfig.rc4_key;
			boolean result  = entry.writeEntry(fos);
			return result;
		} catch (Exception e) {
			SollaNorLog.d("%s: %s", file.getAbsolutePath(), e.toString());
		} finally{
			// A failing close returns false from finally, which overrides a true result from
			// writeEntry.
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					return false;
				}
			}
		}
		return false;
	}
	
	
	private static SessionEntry readSession(){
		File file = new File(savePath, Name);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			SessionEntry result = SessionEntry.readEntry(fis);
			return result;
		} catch (IOException e) {
			SollaNorLog.d("%s: %s", file.getAbsolutePath(), e.toString());
		} finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					return null;
				}
			}
		}
		return null;
	}
	
	public static class SessionEntry {
		
		private static final int SESSION_CACHE_MAGIC = 0x20150313;
		private static final long TOW_HOUR = 2*60*60*1000;
		public long updateDate;
		public String session;
		public String rc4_key;
		
		public SessionEntry(){};
		
		/**
		 * Reads magic, timestamp, id and key in the order writeEntry writes them; a wrong magic or
		 * an empty id or key throws IOException, so the caller treats the file as having no entry.
		 */
		public static SessionEntry readEntry(InputStream is) throws IOException {
			SessionEntry entry = new SessionEntry();
			int magic = MetaUtil.readInt(is);
			if (magic != SESSION_CACHE_MAGIC) {
				throw new IOException();
			}
			entry.updateDate = MetaUtil.readLong(is);
			entry.session = MetaUtil.readString(is);
			entry.rc4_key = MetaUtil.readString(is);
			if(TextUtils.isEmpty(entry.session)|| TextUtils.isEmpty(entry.rc4_key)){
				throw new IOException();
			}
			return entry;
		}
		
		public boolean isValid(){
			// Age in ms must be below 7,200,000; e.g. an entry saved 90 minutes ago has age
			// 5,400,000 and is valid, one saved 2 hours ago is not.
			return (System.currentTimeMillis() - this.updateDate)<TOW_HOUR;		 
		}
		
		public boolean writeEntry(OutputStream os) {
			try {
				MetaUtil.writeInt(os, SESSION_CACHE_MAGIC);
				MetaUtil.writeLong(os, updateDate);
				MetaUtil.writeString(os, session);
				MetaUtil.writeString(os, rc4_key);
				os.flush();
			} catch (IOException e) {
				SollaNorLog.d("%s", e.toString());
				return false;
			}
			return true;
		}
	}

	
	private static ExecutorService newSynchronousWorkers(){
		ThreadFactory tf = new SessionTaskFactory("SessionTask-");
        // One core and one maximum thread with an unbounded queue, so tasks run one at a time in
        // queue order and the initial load always precedes any later refresh write.
        ThreadPoolExecutor tpe = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(),tf);
		return tpe;
	}
	
	public int getSessionOpt(){
		waitInit();
		return opt.get();
	}
	
	public void setSessionOpt(int newValue){
		waitInit();
		opt.set(newValue);
	}
	
	public boolean isValid(){
		waitInit();
		return opt.get()==VALID;
	}

	
	public String value(){
		waitInit();
		// A null id, which refresh can store, is returned as an empty string.
		return (sessionId==null)?"":sessionId;
	}
	
	public void refresh(String newSession){
		// Cleared before taking the lock so getters arriving now take the slow path in waitInit
		// and wait until the new id is in place.
		isInit.set(false);
		synchronized(mInitLock){
			sessionId = newSession;
			opt.set(VALID);
			isInit.set(true);
			mInitLock.notifyAll();
			// Queued while the lock is still held; the file write itself runs later on the worker.
			worker.execute(new RefreshSession(newSession));
		}
	}
	
	public String readRc4key(){
		waitInit();
		return rc4key;
	}
	
	private void waitInit(){
		// The fast path skips the lock once loaded; the loop tolerates spurious wakeups, and an
		// interrupt is ignored so the caller keeps waiting.
		if(!isInit.get()) {
			synchronized (mInitLock) {
				while (!isInit.get()) {
					try {
						mInitLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
	

    private static class SessionTaskFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        SessionTaskFactory(String namePrefix) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = namePrefix;
        }

        /**
         * Threads are named SessionTask-1, SessionTask-2 and so on, and are forced to non-daemon
         * and normal priority.
         */
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
			}
			if (t.getPriority() != Thread.NORM_PRIORITY) {
				t.setPriority(Thread.NORM_PRIORITY);
			}
			return t;
        }
    }
    
    private class RefreshSession implements Runnable{
    	
    	private String newSession;
    	
    	public RefreshSession(String newSession){
    		this.newSession = newSession;
    	}

		@Override
		public void run() {
			// Holding mInitLock keeps this file write from overlapping a refresh that is changing
			// the in-memory id.
			synchronized (mInitLock) {
				boolean result = writeSession(newSession);
				if (!result) {
					SollaNorLog.d("sessionId save fail !");
				}
			}
		}
    }
}
