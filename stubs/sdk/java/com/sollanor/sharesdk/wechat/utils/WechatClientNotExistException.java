/*
 * Stand-in for ShareSDK's WeChat support (not served): no WeChat client to talk to.
 */
package com.sollanor.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
