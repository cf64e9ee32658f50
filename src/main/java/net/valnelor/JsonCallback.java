package net.valnelor;

import androidx.annotation.NonNull;

/**
 * 异步访问数据接口的回调.
 */
public interface JsonCallback {

    /**
     * 当网络访问成功时调用。此方法是在主线程中被调用.
     *
     * @param result 请求返回的结果。如果返回结果为空，则 result 为空字符串 ""。
     */
    void onSuccess(@NonNull Object result);

    /**
     * 当网络访问发生错误时调用。此方法是在主线程中被调用.
     */
    void onError(ApiResult error);
}
