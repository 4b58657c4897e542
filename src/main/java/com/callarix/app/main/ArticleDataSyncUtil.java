/*
 * Keeps one EventBus subscriber per card key in a process-wide map. Binding a subscriber to a new
 * key, or a new subscriber to an existing key, unregisters whatever it replaces before the new one
 * is registered.
 */
package com.callarix.app.main;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;

//以卡片标识做键，管理文章刷新的事件订阅者
public class ArticleDataSyncUtil {
    /**
     * Created lazily on the first getInstance call and shared for the life of the process.
     */
    private static ArticleDataSyncUtil instance;

    public static ArticleDataSyncUtil getInstance() {
        if (instance == null) {
            instance = new ArticleDataSyncUtil();
        }
        return instance;
    }

    public HashMap<String, Object> eventTargets = new HashMap<String, Object>();

    /**
     * An empty key returns without any change. If the target is already stored under another key,
     * it is unregistered and that entry is removed. The key's previous target is then
     * unregistered, and a non-null target is registered and stored in its place. With a null
     * target, the key's old entry stays in the map but is no longer registered.
     */
    public void setupCard(String viewClassString, Object target) {
        if (TextUtils.isEmpty(viewClassString)) {
            return;
        }

        //原来可能已经被适配在其他卡片上了，那么需要注销这个投递处理器
        if (eventTargets.containsValue(target)) {
            if (EventBus.getDefault().isRegistered(target)) {
                EventBus.getDefault().unregister(target);
            }
            String oldKey = getKeyByValue(target);
            if (!TextUtils.isEmpty(oldKey)) {
                eventTargets.remove(oldKey);
            }
        }
        //原本的投递处理器，需要销毁
        if (eventTargets.containsKey(viewClassString) && eventTargets.get(viewClassString) != null) {
            Object originalTarget = eventTargets.get(viewClassString);
            if (EventBus.getDefault().isRegistered(originalTarget)) {
                EventBus.getDefault().unregister(originalTarget);
            }
        }
        if (target != null) {
            if (!EventBus.getDefault().isRegistered(target)) {
                EventBus.getDefault().register(target);
            }
            eventTargets.put(viewClassString, target);
        }
    }

    private String getKeyByValue(Object value) {
        Iterator<String> it = eventTargets.keySet().iterator();
        String key = null;
        while (it.hasNext()) {
            key = it.next();
            // Compares by reference, not equals(). Returns the first matching key in iteration
            // order, or null if there is none.
            if (eventTargets.get(key) == value) {
                return key;
            }
        }
        return null;
    }
}
