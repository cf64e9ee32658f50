/*
 * Single-method interface, so a lambda can stand in for it.
 */
package com.ralbevik.sdk;

/**
 * Receives one value.
 */
public interface Callback<T> {
    void call(T value);
}
