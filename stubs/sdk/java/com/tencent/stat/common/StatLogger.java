/*
 * Stand-in for Tencent MTA statistics (com.tencent.stat, not served): its logger; nothing is
 * logged through it.
 */
package com.tencent.stat.common;

public class StatLogger {

    public StatLogger(String tag) {
    }
}
