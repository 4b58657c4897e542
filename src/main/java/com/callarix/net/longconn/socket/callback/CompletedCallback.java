/*
 * A callback that reports that an operation finished, with its exception if any.
 */
package com.callarix.net.longconn.socket.callback;

public interface CompletedCallback {
  public void onCompleted(Exception ex);
}
