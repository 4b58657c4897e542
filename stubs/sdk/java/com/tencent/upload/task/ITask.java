/*
 * Stand-in for the Tencent cloud upload SDK (com.tencent.upload, not served): a task and the
 * states it passes through.
 */
package com.tencent.upload.task;

public interface ITask {

    enum TaskState {
        WAITING, SENDING, SUCCEED, FAILED, CANCEL
    }

    int getTaskId();

    TaskState getTaskState();

    boolean cancel();
}
