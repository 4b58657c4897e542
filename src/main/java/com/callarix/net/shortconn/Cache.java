package com.callarix.net.shortconn;

/**
 * Store of replies a RequestQueue may keep. Replies of this protocol are never cached
 * (Response.cacheEntry is always null), so the queue only initializes it.
 */
public interface Cache {

    /** Called once by RequestQueue.start, before any request is sent. */
    public void initialize();

    /** What a cached reply would carry. */
    public static class Entry {
    }
}
