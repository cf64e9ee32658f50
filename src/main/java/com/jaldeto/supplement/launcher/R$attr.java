/*
 * Empty constant holder whose private constructor stops any instance from being created.
 */
package com.jaldeto.supplement.launcher;

public final class R$attr {
    private R$attr() {
    }
}
