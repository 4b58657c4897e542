/*
 * A socket that both emits and sinks data, bound to an AsyncServer.
 */
package com.callarix.net.longconn.socket;

public interface AsyncSocket extends DataEmitter, DataSink {
	@Override
	public AsyncServer getServer();
}
