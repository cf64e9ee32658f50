/*
 * Takes one ApiResult per call, so errors can be handled in one place.
 */
package callback;

import net.valnelor.ApiResult;

/**
 * Hears every failed API call.
 */
public interface GlobalErrorListener {
    void onGlobalError(ApiResult error);
}
