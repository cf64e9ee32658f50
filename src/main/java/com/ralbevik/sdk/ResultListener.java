package com.ralbevik.sdk;

/**
 * Reports either a typed success value or a failure message.
 */
public interface ResultListener<T> {
    void onSuccess(T message);
    void onFail(String message);
}
