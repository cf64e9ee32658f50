/*
 * Empty layout holder whose private constructor keeps this final class from ever being
 * instantiated.
 */
package com.milavia.ad.sdk.channel.sig;

public final class R$layout {
    private R$layout() {
    }
}
