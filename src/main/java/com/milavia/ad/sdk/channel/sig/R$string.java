/*
 * Declares no string constants, and its private constructor blocks any instance of the class.
 */
package com.milavia.ad.sdk.channel.sig;

public final class R$string {
    private R$string() {
    }
}
