/*
 * Empty drawable holder whose private constructor prevents instantiation of this final class.
 */
package com.milavia.ad.sdk.channel.sig;

public final class R$drawable {
    private R$drawable() {
    }
}
