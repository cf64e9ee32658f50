/*
 * Holds no integer constants, and its private constructor prevents instantiation of the class.
 */
package com.jaldeto.supplement.launcher;

public final class R$integer {
    private R$integer() {
    }
}
