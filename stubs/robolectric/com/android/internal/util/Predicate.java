/*
 * Stand-in for a hidden Android interface that Fresco 0.11 names and that Robolectric's android-all
 * 15 lacks. Test and start class paths only.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
