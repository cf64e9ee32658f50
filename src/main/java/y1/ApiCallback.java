/*
 * Generic over the parsed result type; the API classes pass one through ResponseCallbackAdapter
 * for each call.
 */
package y1;

import net.valnelor.ApiResult;

/**
 * Answer of one API call, on the main thread: onResponse with the parsed result, then
 * onResponseBody with the raw result text; or onError.
 */
public interface ApiCallback<T> {
    void onResponse(T result);

    void onError(ApiResult error);

    void onResponseBody(String body);
}
