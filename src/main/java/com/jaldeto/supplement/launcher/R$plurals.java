/*
 * Holds no plurals constants, and its private constructor blocks any instance from being created.
 */
package com.jaldeto.supplement.launcher;

public final class R$plurals {
    private R$plurals() {
    }
}
