/*
 * Hands image requests to DraweeLoadTask objects kept in one shared map, one task per key, so
 * repeated requests for the same file reuse a task. String urls are keyed after
 * FrescoUtil.convertToLocalFile, and Uris are keyed by uri.getPath(). Each load sets the newest
 * callback on the task and then calls request. The shorter overloads pass 0 for width and height
 * and null for the drawable. Entries stay until clear() is called.
 */
package com.callarix.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 应为ListView会进行复用，所以有可能同一ListView，或者不同ListView中同时有两个ItemView同时请求一个文件</br>
 * 为了保证图片的请求能够顺利能到需要显示的ImageView中去，我们需要有请求队列的维护</br>
 * 所以所有要用到Fresco的地方，请使用该Handler来显示图片，这样可以防止Fresco图片请求混乱的问题</br>
 */
public class DraweeHandler {

	private static DraweeHandler instance;
    
	private HashMap<String, DraweeLoadTask> tasks = new HashMap<String, DraweeLoadTask>();

    protected DraweeHandler(){}
    
    /**
     * Created lazily on the first call and shared by all callers afterwards.
     */
    public static DraweeHandler getInstance(){
    	if(instance == null){
    		instance = new DraweeHandler();
    	}
    	return instance;
    }
    
    public void loadImage(Context context, String url, DraweeLoadTask.OnLoaderCallback callback){
    	loadImage(context, url, 0, 0, callback);
    }
    
    public void loadImage(Context context, Uri uri, DraweeLoadTask.OnLoaderCallback callback){
    	loadImage(context, uri, 0, 0, callback);
  	}
    
    public void loadImage(Context context,Uri uri,Drawable selectDrawable, DraweeLoadTask.OnLoaderCallback callback){
    	loadImage(context, uri, selectDrawable, 0, 0, callback);
  	}
    
    @SuppressWarnings("deprecation")
	public void loadImage(Context context, String url, int w, int h, DraweeLoadTask.OnLoaderCallback callback){
    	// An empty or null url does nothing, so the callback is never called.
    	if(!TextUtils.isEmpty(url)){
    		url = FrescoUtil.convertToLocalFile(url);
    		DraweeLoadTask task;
    		// An existing task is reused, and the bitmap goes to the callback passed last.
    		if(tasks.containsKey(url) && tasks.get(url) != null){
    			task = tasks.get(url);
    		}else {
				task = new DraweeLoadTask(context);
				tasks.put(url, task);
			}
    		task.setOnLoaderCallback(callback);
    		
    		task.request(url, w , h);
    	}
    }
    
    public void loadImage(Context context, Uri uri, int w, int h, DraweeLoadTask.OnLoaderCallback callback) {
        loadImage(context,  uri,null, w,  h,  callback);
	}
    @SuppressWarnings("deprecation")
	public void loadImage(Context context, Uri uri,Drawable selectDrawable, int w, int h, DraweeLoadTask.OnLoaderCallback callback) {
    	if(uri != null){
    		DraweeLoadTask task;
    		// Uris that differ only in scheme, host or query share one task, because only the path
    		// is used as the key.
    		if(tasks.containsKey(uri.getPath()) && tasks.get(uri.getPath()) != null){
    			task = tasks.get(uri.getPath());
    		}else {
				// selectDrawable is only passed when a task is created, and it is ignored here
				// when an existing task is reused.
				task = new DraweeLoadTask(context,selectDrawable);
				tasks.put(uri.getPath(), task);
			}
    		task.setOnLoaderCallback(callback);
    		task.request(uri, w , h);
    	}
	}
    
    public DraweeLoadTask getDraweeLoadTask(String url){
    	return tasks.get(url);
    }
    
    public DraweeLoadTask getDraweeLoadTask(Uri uri){
    	return tasks.get(uri.getPath());
    }
    
    public void clear(){
    	// Only drops the map entries, and nothing is called on the tasks themselves.
    	if(tasks != null){
    		tasks.clear();
    	}
    }
}
