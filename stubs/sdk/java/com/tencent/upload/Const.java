/*
 * Stand-in for the Tencent cloud upload SDK (com.tencent.upload, not served): the server
 * environment choice. Only NORMAL is used; uploads always go to the stand-in server.
 */
package com.tencent.upload;

public class Const {

    public enum ServerEnv {
        NORMAL
    }
}
