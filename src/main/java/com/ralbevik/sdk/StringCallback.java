/*
 * Reports a text response on success, or an ApiResult on failure.
 */
package com.ralbevik.sdk;

import net.valnelor.ApiResult;

public interface StringCallback {
    void onSuccess(String response);
    void onFailure(ApiResult result);
}
