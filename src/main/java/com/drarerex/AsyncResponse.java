/*
 * Callback contract with two methods, each receiving a result of type T.
 */
package com.drarerex;

public interface AsyncResponse<T> {
    void processFinish(T output);
    void processFinishLog(T output);
}
