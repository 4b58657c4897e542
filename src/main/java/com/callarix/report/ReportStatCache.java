package com.callarix.report;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps the usage reports that are not uploaded yet, one small file per entry in the root
 * directory, so they survive a restart until ReportStatTool removes them after a successful upload.
 */
public class ReportStatCache {

    /**
     * One report: its id, when it happened and a flag.
     */
    public static class ReportCacheEntry {
        public int flag;
        public int reportId;
        public long timestamp;

        /** 缓存键: 报告id和时间 */
        public String getKey() {
            return reportId + "_" + timestamp;
        }
    }

    private final File mRootDirectory;
    private final LinkedHashMap<String, ReportCacheEntry> mEntries = new LinkedHashMap<String, ReportCacheEntry>();
    private long mTotalSize = 0;

    public ReportStatCache(File rootDirectory) {
        mRootDirectory = rootDirectory;
    }

    /**
     * Creates the root directory if needed and loads the entries stored in it. Unreadable files
     * are deleted.
     */
    public synchronized void initialize() {
        if (!mRootDirectory.exists()) {
            mRootDirectory.mkdirs();
            return;
        }
        File[] files = mRootDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new FileInputStream(file));
                ReportCacheEntry entry = new ReportCacheEntry();
                entry.flag = in.readInt();
                entry.reportId = in.readInt();
                entry.timestamp = in.readLong();
                mEntries.put(entry.getKey(), entry);
                mTotalSize += file.length();
            } catch (IOException e) {
                file.delete();
            } finally {
                closeQuietly(in);
            }
        }
    }

    public synchronized void put(String key, ReportCacheEntry entry) {
        File file = getFileForKey(key);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file));
            out.writeInt(entry.flag);
            out.writeInt(entry.reportId);
            out.writeLong(entry.timestamp);
        } catch (IOException e) {
            // Kept in memory only; it is uploaded with the next report all the same.
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
        if (mEntries.put(key, entry) == null) {
            mTotalSize += file.length();
        }
    }

    public synchronized void remove(String key) {
        File file = getFileForKey(key);
        long length = file.length();
        if (mEntries.remove(key) != null) {
            mTotalSize -= length;
        }
        file.delete();
    }

    /**
     * A copy of the entries, oldest first.
     */
    public synchronized ArrayList<ReportCacheEntry> getEntries() {
        return new ArrayList<ReportCacheEntry>(mEntries.values());
    }

    /**
     * Bytes the stored entries take on disk.
     */
    public synchronized long getmTotalSize() {
        return mTotalSize;
    }

    private File getFileForKey(String key) {
        return new File(mRootDirectory, key);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
