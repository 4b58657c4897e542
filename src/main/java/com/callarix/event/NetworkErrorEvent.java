package com.callarix.event;

/**
 * 网络请求出错: 出错请求的命令号
 */
public class NetworkErrorEvent {

    public final int cmdId;

    public NetworkErrorEvent(int cmdId) {
        this.cmdId = cmdId;
    }
}
