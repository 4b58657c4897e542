/*
 * Stand-in for the MagicWindow marketing SDK (com.zxinsight, not served): nothing to start.
 */
package com.zxinsight;

public class MagicWindowSDK {

    public static void initSDK(MWConfiguration configuration) {
    }
}
