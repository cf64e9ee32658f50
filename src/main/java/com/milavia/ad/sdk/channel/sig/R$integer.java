/*
 * Holds no integer constants, and its private constructor stops anyone creating an instance.
 */
package com.milavia.ad.sdk.channel.sig;

public final class R$integer {
    private R$integer() {
    }
}
