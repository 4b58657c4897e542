/*
 * A callback that signals a sink can accept more writes.
 */
package com.callarix.net.longconn.socket.callback;

public interface WritableCallback {
  public void onWriteable();
}
