package com.sollanor.sharesdk.framework.utils;

/**
 *  非空判断
 */
public class NotNull {
    /**
     * 输入参数非空判断
     * @param object ： 需要非空判断的参数
     * @return ： 结果
     */
    public static <T> T Assert(T object){
        if(object == null)
            throw new NullPointerException();
        return object;
    }
}
