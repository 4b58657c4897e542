/*
 * Keeps a string-keyed map in memory and persists it as one serialized HashMap in a file. init
 * loads an existing file; each save updates the map and rewrites the whole file. saveObject and
 * readObject store objects as Base64 strings, built on saveString and readString. Writes are
 * skipped if the file lock cannot be taken.
 */
package com.sollanor.sharesdk.framework.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileLock;
import java.util.HashMap;

/**
 * 日志缓存
 */
public class LogCache{
	/**
	 * Stays null until init reads an existing file or the first set creates it.
	 */
	private HashMap<String, Object> cache;
	private File logfile;
	/**
	 * 初始化
	 * @param absolutePath 缓存文件路径
	 */
	@SuppressWarnings("unchecked")
	public void init(String absolutePath){
		try{
			this.logfile = new File(absolutePath);
			// If the file is missing or cannot be read, cache stays null, and the error is only
			// printed.
			if(this.logfile.exists()){
				FileInputStream fin = new FileInputStream(this.logfile);
				try{
					ObjectInputStream in = new ObjectInputStream(fin);
					this.cache = (HashMap<String, Object>)in.readObject();
					in.close();
				}finally{
					fin.close();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 保存数据至日志缓存文件
	 */
	private void commit(){
		// Does nothing before init has set logfile or before any value exists.
		if(this.cache != null && this.logfile != null){
			try{
				if(this.logfile.getParentFile().exists() == false)
					this.logfile.getParentFile().mkdirs();
				synchronized (cache) {
					// The file is opened in append mode so it is not emptied before the lock is
					// held; it is truncated only after tryLock succeeds.
					FileOutputStream fout = new FileOutputStream(this.logfile, true);
					FileLock lock = fout.getChannel().tryLock();
					// If another process holds the lock, the write is skipped silently, and the
					// change lives only in memory until a later commit.
					if(lock == null){
						fout.close();
						return;
					}
					fout.getChannel().truncate(0);
					ObjectOutputStream out = new ObjectOutputStream(fout);
					out.writeObject(cache);
					out.flush();
					out.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	private void set(String key, Object data){
		if(this.cache == null) this.cache = new HashMap<String, Object>();
		this.cache.put(key, data);
	}
	private Object get(String key){
		return this.cache == null ? null : this.cache.get(key);
	}
	/**
	 * 保存字符串
	 * @param key 索引
	 * @param value 数据
	 */
	public void saveString(String key, String value){
		this.set(key, value);
		this.commit();
	}
	/**
	 * 读取字符串
	 * @param key 索引
	 * @return 字符串值
	 */
	public String readString(String key){
		Object value = this.get(key);
		// Non-string values are returned through String.valueOf.
		return value == null ? null : (value instanceof String ? (String) value : String.valueOf(value));
	}
	/**
	 * 保存类对象
	 * @param key 索引
	 * @param obj 数据
	 */	
	public void saveObject(String key, Object obj){
		try{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    		ObjectOutputStream out = new ObjectOutputStream(byteOut);
    		// obj must be Serializable; otherwise writeObject throws, the error is printed and
    		// nothing is stored.
    		out.writeObject(obj);
    		out.flush();
    		out.close();
    		String str = Base64.encodeToString(byteOut.toByteArray(), Base64.NO_WRAP);
    		this.saveString(key, str);			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 读取类对象
	 * @param key
	 * @return 类对象
	 */
	public Object readObject(String key){
		Object o = null;
		try{
			String str = this.readString(key);
			// A missing key gives a null string, and the decode then throws; it is caught, so null
			// is returned.
			byte[] buffer = Base64.decode(str, Base64.NO_WRAP);
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buffer));
			o = in.readObject();
			in.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return o;
	}
}
