/*
 * Holds no style constants, and its private constructor prevents instantiation of this final type.
 */
package com.milavia.ad.sdk.channel.sig;

public final class R$style {
    private R$style() {
    }
}
