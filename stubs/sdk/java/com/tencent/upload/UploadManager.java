/*
 * Stand-in for the Tencent cloud upload SDK (com.tencent.upload, not served): keeps the
 * authorization values and runs upload tasks one at a time on a background thread; each task
 * posts its file to the stand-in server (see task.UploadTask). Finished tasks leave the list.
 */
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.UploadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {

    private static volatile String sAppId;
    private static volatile String sUserId;
    private static volatile String sSign;

    private final List<UploadTask> mTasks = new ArrayList<UploadTask>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Const.ServerEnv mEnv = Const.ServerEnv.NORMAL;

    public UploadManager(Context context, String persistenceId) {
    }

    /** Stores the values sent with every upload; true when a sign is present. */
    public static boolean authorize(String appId, String userId, String sign) {
        sAppId = appId;
        sUserId = userId;
        sSign = sign;
        return sign != null && sign.length() > 0;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static String getSign() {
        return sSign;
    }

    public void setServerEnv(Const.ServerEnv env) {
        mEnv = env;
    }

    public boolean upload(UploadTask task) {
        if (task == null || mExecutor.isShutdown()) {
            return false;
        }
        synchronized (mTasks) {
            if (!mTasks.contains(task)) {
                mTasks.add(task);
            }
        }
        task.prepare();
        mExecutor.execute(wrap(task));
        return true;
    }

    /** Sends a listed task again unless it has succeeded or was cancelled. */
    public boolean resume(int taskId) {
        UploadTask found = null;
        synchronized (mTasks) {
            for (UploadTask t : mTasks) {
                if (t.getTaskId() == taskId) {
                    found = t;
                    break;
                }
            }
        }
        if (found == null || mExecutor.isShutdown()) {
            return false;
        }
        ITask.TaskState state = found.getTaskState();
        if (state == ITask.TaskState.SUCCEED || state == ITask.TaskState.CANCEL) {
            return false;
        }
        if (state == ITask.TaskState.FAILED) {
            found.prepare();
            mExecutor.execute(wrap(found));
        }
        return true;
    }

    public List<UploadTask> getUploadTasks() {
        synchronized (mTasks) {
            return new ArrayList<UploadTask>(mTasks);
        }
    }

    /** Takes no new tasks; a running upload still ends and reports. */
    public void close() {
        mExecutor.shutdown();
    }

    private Runnable wrap(final UploadTask task) {
        return new Runnable() {
            @Override
            public void run() {
                task.run();
                ITask.TaskState state = task.getTaskState();
                if (state == ITask.TaskState.SUCCEED || state == ITask.TaskState.CANCEL) {
                    synchronized (mTasks) {
                        mTasks.remove(task);
                    }
                }
            }
        };
    }
}
