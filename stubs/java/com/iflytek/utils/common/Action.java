// Working replacement of the maker's com.iflytek.utils.common.Action, written for this app.
package com.iflytek.utils.common;

/** Something done with one value. */
public interface Action<T> {
    void action(T t);
}
