/*
 * Queues report ids as timestamped entries in a disk-backed cache and uploads the pending ones as
 * a single batched protobuf request. The one-thread worker is the only code that touches the cache
 * and the in-flight key set. addReportStat posts a task that stores an entry and then sends every
 * cached entry not already awaiting an answer. The response and error callbacks post back to the
 * same worker, which frees those keys and, when errorCode is 0, deletes the entries. The
 * constructor queues cache initialization before any add task can be queued, so it always runs
 * first.
 */
package com.callarix.report;

import android.content.Context;

import com.callarix.config.Constants;
import com.callarix.net.request.ReportStatRequest;
import com.callarix.net.shortconn.NoCache;
import com.callarix.net.shortconn.ReportDelivery;
import com.callarix.net.shortconn.RequestQueue;
import com.callarix.net.shortconn.Response;
import com.callarix.net.shortconn.SollaNorError;
import com.callarix.net.shortconn.SollaNorLog;
import com.callarix.pb.SollanorStatProto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportStatTool {
    public final static String PATH =
            Constants.app_dir + File.separator + "report_stat";
    
    /**
     * Written only inside getInstance under the class lock.
     */
    public static ReportStatTool instance;

    private final ReportDelivery mDelivery = new ReportDelivery();

    // 专门用于写report的线程池
    private final ExecutorService worker = newSynchronousWorkers();

    /**
     * Rooted at PATH; initialize runs as the first worker task, before any put or read.
     */
    private final ReportStatCache mCache = new ReportStatCache(new File(PATH));

    // Keys of entries whose upload has not been answered yet; used only on the writer thread.
    private final HashSet<Object> mInFlightKeys = new HashSet<Object>();

    // Number of network request dispatcher threads to start.
    private final RequestQueue mRequestQueue = new RequestQueue(new NoCache(),
            1, mDelivery);

    private final Context mContext;
    /**
     * Starts the dispatcher so requests added by doReport are processed without a separate start
     * call.
     */
    private ReportStatTool(Context context) {
        mRequestQueue.start();
        mContext = context;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                mCache.initialize();
            }
        });
    }

    /**
     * With core and maximum size 1 and an unbounded queue, tasks run one at a time in submission
     * order and are never rejected for capacity; the 4-second keep-alive only affects threads
     * above the core size, so the single thread is kept.
     */
    private static ExecutorService newSynchronousWorkers() {
         ThreadFactory tf = new ReportStateWriteFactory("ReportStatWriter-");
         ThreadPoolExecutor tpe =  new ThreadPoolExecutor(
                1, 
                1,
                4L, 
                TimeUnit.SECONDS, 
                new LinkedBlockingQueue<Runnable>(), 
                tf);
         return tpe;
    }

    /**
     * Only the Context from the first call is kept; later calls return that instance and ignore
     * their argument.
     */
    public static ReportStatTool getInstance(Context context) {
        synchronized (ReportStatTool.class) {
            if (instance == null) {
                instance = new ReportStatTool(context);
            }
        }
        return instance;
    }

    /**
     * Stops only the request queue; the worker and the cache are left as they are.
     */
    public void stop() {
        mRequestQueue.stop();
    }

    /**
     * Sends every cached entry not already awaiting a response, not just the newest, so entries
     * left by a failed upload go out again with the next report.
     */
    private void doReport() {
        // Works on a snapshot, so entries added after this loop are sent by a later call.
        final ArrayList<ReportStatCache.ReportCacheEntry> entries = new ArrayList<ReportStatCache.ReportCacheEntry>();
        for (ReportStatCache.ReportCacheEntry cached : mCache.getEntries()) {
            if (!mInFlightKeys.contains(cached.getKey())) {
                entries.add(cached);
            }
        }
        int size = entries.size();
        if (size > 0) {
            ArrayList<SollanorStatProto.CSReportStat.StatInfo> statInfos = new ArrayList<SollanorStatProto.CSReportStat.StatInfo>(
                    size);
            for (int i = 0; i < size; i++) {
                ReportStatCache.ReportCacheEntry entry = entries.get(i);
                SollanorStatProto.CSReportStat.StatInfo.Builder builder = SollanorStatProto.CSReportStat.StatInfo.newBuilder();
                builder.setId(entry.reportId);
                // Milliseconds become whole seconds, truncated by the int cast; 12,345,678 ms is
                // sent as 12,345.
                builder.setTimestamp((int)(entry.timestamp / 1000));
                statInfos.add(builder.build());
                SollaNorLog.e("doRequest report id = %d", entry.reportId);
            }

            ReportStatRequest request = new ReportStatRequest(mContext,
                    new Response.Listener<Object>() {

                        @Override
                        public void onResponse(final int errorCode, Object response) {
                            // Any nonzero errorCode is treated like a transport error: the entries
                            // stay cached and can be resent, but only when the next addReportStat
                            // runs doReport.
                            onReportAnswered(entries, errorCode == 0);
                        }
            }, new Response.ErrorListener() {

                        @Override
                        public void onError(SollaNorError error) {
                            onReportAnswered(entries, false);
                        }
            });
            request.setReportStats(statInfos);
            // The answer is handled by a task on this same worker, so it runs after this task ends
            // and always finds these keys marked.
            for (ReportStatCache.ReportCacheEntry entry : entries) {
                mInFlightKeys.add(entry.getKey());
            }
            mRequestQueue.add(request);
        }
    }

    /**
     * On the writer thread: the entries may be sent again, and are removed from the cache if
     * uploaded.
     */
    private void onReportAnswered(final ArrayList<ReportStatCache.ReportCacheEntry> entries, final boolean uploaded) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // On failure the loop only clears the in-flight marks, leaving the entries cached.
                for (ReportStatCache.ReportCacheEntry entry : entries) {
                    if (uploaded) {
                        SollaNorLog.e("remove report id: %d", entry.reportId);
                        mCache.remove(entry.getKey());
                    }
                    mInFlightKeys.remove(entry.getKey());
                }
            }
        });
    }

    /**
     * Returns at once; storing and sending happen later on the writer thread.
     */
    public void addReportStat(int reportId) {
        worker.execute(new ReportTask(reportId));
    }

    private void addReportStatInner(int reportId) {
        ReportStatCache.ReportCacheEntry entry = new ReportStatCache.ReportCacheEntry();
        entry.flag = 1;
        entry.reportId = reportId;
        // Wall-clock milliseconds, converted to seconds only when the request is built.
        entry.timestamp = System.currentTimeMillis();
        mCache.put(entry.getKey(), entry);
        SollaNorLog.e("add report id = %d , CacheSize = %d", reportId, CacheSize());
        // Every add triggers a request, so n quick adds can produce up to n requests, each
        // covering whatever was not yet in flight.
        doReport();
    }

    private long CacheSize() {
        return mCache.getmTotalSize();
    }

    private class ReportTask implements Runnable {
        final int reportId;

        public ReportTask(int newId) {
            reportId = newId;
        }

        @Override
        public void run() {
            addReportStatInner(reportId);
        }
    }

    /**
     * Threads join the security manager's group if one is installed, otherwise the caller's group,
     * and are named prefix plus a counter: ReportStatWriter-1, ReportStatWriter-2 and so on.
     */
    private static class ReportStateWriteFactory implements ThreadFactory {

        private final ThreadGroup group;

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        ReportStateWriteFactory(String namePrefix) {
            final SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
                    .getThreadGroup();
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 means no stack size is requested.
            Thread t = new Thread(group, r, namePrefix
                    + threadNumber.getAndIncrement(), 0);
            // Forced non-daemon and set to minimum priority.
            if (t.isDaemon())
                t.setDaemon(false);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    }
}
