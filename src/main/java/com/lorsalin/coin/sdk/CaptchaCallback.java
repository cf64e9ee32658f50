/*
 * At most one of the two methods is called per request, through Captcha.deliver.
 */
package com.lorsalin.coin.sdk;

/**
 * Answer of the captcha page: its token, or the error code when it fails or is cancelled.
 */
public interface CaptchaCallback {
    void onToken(String token);

    void onError(String errCode);
}
