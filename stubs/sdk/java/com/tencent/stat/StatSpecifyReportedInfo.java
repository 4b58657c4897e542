/*
 * Stand-in for Tencent MTA statistics (com.tencent.stat, not served): how one event would be
 * sent; kept and unused.
 */
package com.tencent.stat;

public class StatSpecifyReportedInfo {

    private boolean important;
    private boolean sendImmediately;

    public void setImportant(boolean important) {
        this.important = important;
    }

    public void setSendImmediately(boolean sendImmediately) {
        this.sendImmediately = sendImmediately;
    }
}
