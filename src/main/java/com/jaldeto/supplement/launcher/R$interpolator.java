/*
 * Empty final holder whose private constructor ensures no instance can ever be made.
 */
package com.jaldeto.supplement.launcher;

public final class R$interpolator {
    private R$interpolator() {
    }
}
