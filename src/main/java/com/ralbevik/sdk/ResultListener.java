/*
 * Generic callback that carries either a value of type T or a failure message.
 */
package com.ralbevik.sdk;

public interface ResultListener<T> {
    void onSuccess(T value);
    void onFail(String message);
}
