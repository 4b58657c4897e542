/*
 * Stand-in for the hidden platform interface com.android.internal.util.Predicate: Fresco 0.8.1
 * uses it, and android-all 15 (SDK 35) no longer holds it.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
