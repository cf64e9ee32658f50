/*
 * Empty attribute holder whose private constructor stops any instance from being created.
 */
package com.milavia.ad.sdk.channel.sig;

public final class R$attr {
    private R$attr() {
    }
}
