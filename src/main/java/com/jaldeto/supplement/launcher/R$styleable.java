/*
 * Declares no styleable constants, and its private constructor prevents any instance of it.
 */
package com.jaldeto.supplement.launcher;

public final class R$styleable {
    private R$styleable() {
    }
}
