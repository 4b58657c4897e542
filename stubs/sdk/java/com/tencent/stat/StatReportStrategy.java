/*
 * Stand-in for Tencent MTA statistics (com.tencent.stat, not served): a send strategy. The
 * stand-in sends nothing anywhere.
 */
package com.tencent.stat;

public enum StatReportStrategy {
    PERIOD
}
