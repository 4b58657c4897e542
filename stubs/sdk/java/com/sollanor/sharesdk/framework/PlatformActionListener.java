/*
 * Stand-in for the ShareSDK framework (com.sollanor.sharesdk, not served): results of platform
 * actions (1 authorize, 2 friend list, 6 follow, 7 timeline, 8 user info, 9 share).
 */
package com.sollanor.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Exception e);

    void onCancel(Platform platform, int action);
}
