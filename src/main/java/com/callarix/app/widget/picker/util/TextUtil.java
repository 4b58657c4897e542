package com.callarix.app.widget.picker.util;

/**
 * 字符串工具
 */
public class TextUtil {

    /**
     * null或只含空白字符时为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
