/*
 * Provides the base response bean, holding errcode and errmsg, plus two constant tables, Code and
 * Msg, that are paired by field name. getErrMsg reflects over Code to find the field whose value
 * equals the given code. It then takes the Msg field of the same name. For example, -3 matches
 * SOCKET_TIMEOUT and yields Msg.SOCKET_TIMEOUT. An unknown code falls back to Msg.ERROR.
 */
package com.callarix.http;

import android.util.Log;

import java.lang.reflect.Field;

public class HttpResponse {

    public static class Code {
        public static final int SUCC = 0;
        public static final int ERROR = -1;
        public static final int NETWORK_UNREACHABLE = -2;// 网络不可达
        public static final int SOCKET_TIMEOUT = -3;// 网络超时
        public static final int INTERNAL_ERROR = 500;// 服务器内部错误
    }
    /**
     * Defaults to 0, which equals Code.SUCC, so a parsed body with no errcode counts as success.
     */
    public int errcode;

    public static class Msg {
        public static final String SUCC = "成功";
        public static final String ERROR = "糟糕，网络出错了";
        public static final String NETWORK_UNREACHABLE = "糟糕，网络出错了";
        public static final String SOCKET_TIMEOUT = "糟糕，网络出错了";
        public static final String INTERNAL_ERROR = "糟糕，网络出错了";
    }
    public String errmsg;

    public static String getErrMsg(int errcode) {
        Field[] fields = Code.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                // Passing null reads the static value. A field that is not an int throws
                // IllegalArgumentException, which is caught, and the loop moves on.
                int code = field.getInt(null);
                if (errcode == code) {
                    return getErrMsgByCodeName(field.getName());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        Log.w(HttpRequest.TAG, "错误码:" + errcode + " 没有对应的错误消息");
        return Msg.ERROR;
    }

    private static String getErrMsgByCodeName(String codeName) throws IllegalAccessException, IllegalArgumentException {
        Field[] fields = Msg.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals(codeName)) {
                Object obj = field.get(null);
                // A match is found only when Msg has a field with exactly the same name as the
                // Code field.
                return obj.toString();
            }
        }
        Log.w(HttpRequest.TAG, codeName + " 没有对应的错误消息");
        return Msg.ERROR;
    }
}
