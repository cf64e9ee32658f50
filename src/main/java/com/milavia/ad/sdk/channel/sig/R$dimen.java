/*
 * Holds no dimension constants, and its private constructor blocks creation of any instance.
 */
package com.milavia.ad.sdk.channel.sig;

public final class R$dimen {
    private R$dimen() {
    }
}
