package com.callarix.net.longconn.socket.future;

/**
 * 可取消的任务，具体实现可以是 {@link Future}
 * 
 */
public interface Cancellable {
    /**
     * 取消
     * 
     * @return 是否取消成功
     */
    public boolean cancel();

    /**
     * 是否已取消
     * 
     * @return 是否已取消
     */
    public boolean isCancelled();

    /**
     * 是否执行完毕
     */
    public boolean isDone();
}
