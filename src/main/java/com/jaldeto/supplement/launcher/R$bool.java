/*
 * Holds no boolean constants, and its private constructor blocks instantiation of this final
 * class.
 */
package com.jaldeto.supplement.launcher;

public final class R$bool {
    private R$bool() {
    }
}
