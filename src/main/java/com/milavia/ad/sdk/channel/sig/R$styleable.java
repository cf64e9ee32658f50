/*
 * Empty styleable holder whose private constructor ensures no instance of the class exists.
 */
package com.milavia.ad.sdk.channel.sig;

public final class R$styleable {
    private R$styleable() {
    }
}
