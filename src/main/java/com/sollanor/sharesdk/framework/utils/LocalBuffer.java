/*
 * Per-thread char array holder; alloc returns a new 1024-char array on each call.
 */
package com.sollanor.sharesdk.framework.utils;

final class LocalBuffer extends ThreadLocal<char[]> {

    /** 每次分配1024个char变量  */
    private static final int BUFF_SIZE = 1024;

    /** 容器初始化  */
    protected char[] alloc() {
        return new char[BUFF_SIZE];
    }

}
