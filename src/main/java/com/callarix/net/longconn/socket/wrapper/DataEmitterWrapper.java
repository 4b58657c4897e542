package com.callarix.net.longconn.socket.wrapper;

import com.callarix.net.longconn.socket.DataEmitter;

/**
 * A DataEmitter that wraps another emitter; getDataEmitter returns the wrapped one.
 */
public interface DataEmitterWrapper extends DataEmitter {
    /**
     * 获得被包装的 {@link DataEmitter}
     * 
     * @return {@link DataEmitter}
     */
    public DataEmitter getDataEmitter();
}
