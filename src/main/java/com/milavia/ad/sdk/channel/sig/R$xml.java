/*
 * Declares no xml constants, and its private constructor keeps this final class uninstantiable.
 */
package com.milavia.ad.sdk.channel.sig;

public final class R$xml {
    private R$xml() {
    }
}
