/*
 * Declares no constants, and its private constructor leaves an empty namespace that cannot be
 * instantiated.
 */
package com.jaldeto.supplement.launcher;

public final class R$animator {
    private R$animator() {
    }
}
