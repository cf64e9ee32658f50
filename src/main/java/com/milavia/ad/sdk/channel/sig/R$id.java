/*
 * Declares no id constants, and its private constructor leaves an uninstantiable, empty namespace.
 */
package com.milavia.ad.sdk.channel.sig;

public final class R$id {
    private R$id() {
    }
}
