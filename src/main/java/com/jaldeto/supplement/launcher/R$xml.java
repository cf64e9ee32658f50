/*
 * Empty final holder whose private constructor leaves it as an uninstantiable namespace.
 */
package com.jaldeto.supplement.launcher;

public final class R$xml {
    private R$xml() {
    }
}
