/*
 * Stand-in for the MagicWindow marketing SDK (com.zxinsight, not served): the outcome of a
 * marketing update, on the main thread.
 */
package com.zxinsight;

public interface UpdateMarketingListener {

    void success();

    void failed(String message);
}
