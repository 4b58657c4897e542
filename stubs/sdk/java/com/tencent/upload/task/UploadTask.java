/*
 * Stand-in for the Tencent cloud upload SDK (com.tencent.upload, not served): one file upload.
 * run() really sends the file by HTTP POST to the stand-in server at
 * http://<ServerConfig.ip>:<ServerConfig.pic_port>/upload?bucket=..&fileid=..&appid=..&userid=..&sign=..
 * (raw file bytes as the body; both statics are read at upload time). A 200 reply's body, plain
 * text, is the file's URL and goes to onUploadSucceed; anything else goes to onUploadFailed:
 * -1 network error, -2 file missing, -70 for HTTP 401/403 (a sign error: the app then asks its
 * backend for a new sign), -status for other HTTP codes. Listener calls run on the main thread.
 */
package com.tencent.upload.task;

import android.os.Handler;
import android.os.Looper;

import com.callarix.net.ServerConfig;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.data.FileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class UploadTask implements ITask, Runnable {

    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private final Handler mMain = new Handler(Looper.getMainLooper());

    private final int mTaskId = sNextId.getAndIncrement();
    private final String mFilePath;
    private String mBucket = "";
    private String mFileId = "";
    private volatile TaskState mState = TaskState.WAITING;
    private volatile IUploadTaskListener mListener;

    public UploadTask(String filePath) {
        mFilePath = filePath;
    }

    public void setBucket(String bucket) {
        mBucket = bucket;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public void setUploadListener(IUploadTaskListener listener) {
        mListener = listener;
    }

    @Override
    public int getTaskId() {
        return mTaskId;
    }

    @Override
    public TaskState getTaskState() {
        return mState;
    }

    /** A cancelled task reports nothing more; a running request is left to end by itself. */
    @Override
    public boolean cancel() {
        if (mState == TaskState.SUCCEED || mState == TaskState.CANCEL) {
            return false;
        }
        changeState(TaskState.CANCEL);
        return true;
    }

    /** Called by UploadManager before the task is queued (again). */
    public void prepare() {
        mState = TaskState.WAITING;
    }

    @Override
    public void run() {
        if (mState == TaskState.CANCEL) {
            return;
        }
        changeState(TaskState.SENDING);
        File file = new File(mFilePath == null ? "" : mFilePath);
        if (!file.isFile()) {
            fail(-2, "file not found: " + mFilePath);
            return;
        }
        HttpURLConnection conn = null;
        try {
            String query = "bucket=" + enc(mBucket) + "&fileid=" + enc(mFileId)
                    + "&appid=" + enc(UploadManager.getAppId()) + "&userid=" + enc(UploadManager.getUserId())
                    + "&sign=" + enc(UploadManager.getSign());
            URL url = new URL("http://" + ServerConfig.ip + ":" + ServerConfig.pic_port + "/upload?" + query);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            final long total = file.length();
            conn.setFixedLengthStreamingMode((int) total);
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                    progress(total, sent);
                }
            } finally {
                in.close();
                out.close();
            }
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                String body = readAll(conn.getInputStream()).trim();
                if (body.length() == 0) {
                    fail(-1, "empty reply");
                } else {
                    succeed(body);
                }
            } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) {
                fail(-70, "sign rejected (HTTP " + status + ")");
            } else {
                fail(-status, "HTTP " + status);
            }
        } catch (Exception e) {
            fail(-1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String enc(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void changeState(final TaskState state) {
        mState = state;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                IUploadTaskListener l = mListener;
                if (l != null) {
                    l.onUploadStateChange(state);
                }
            }
        });
    }

    private void progress(final long total, final long sent) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                IUploadTaskListener l = mListener;
                if (l != null && mState != TaskState.CANCEL) {
                    l.onUploadProgress(total, sent);
                }
            }
        });
    }

    private void succeed(final String url) {
        if (mState == TaskState.CANCEL) {
            return;
        }
        changeState(TaskState.SUCCEED);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                IUploadTaskListener l = mListener;
                if (l != null) {
                    l.onUploadSucceed(new FileInfo(url));
                }
            }
        });
    }

    private void fail(final int code, final String msg) {
        if (mState == TaskState.CANCEL) {
            return;
        }
        changeState(TaskState.FAILED);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                IUploadTaskListener l = mListener;
                if (l != null) {
                    l.onUploadFailed(code, msg);
                }
            }
        });
    }
}
