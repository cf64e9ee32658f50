/*
 * Holds no animation constants, and its private constructor prevents instantiation of this class.
 */
package com.milavia.ad.sdk.channel.sig;

public final class R$anim {
    private R$anim() {
    }
}
