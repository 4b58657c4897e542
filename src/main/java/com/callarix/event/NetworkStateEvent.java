package com.callarix.event;

/**
 * 网络连接状态变化
 */
public class NetworkStateEvent {

    public final boolean networkAvailable;

    public NetworkStateEvent(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }
}
