/*
 * Declares no mipmap constants, and its private constructor keeps the class uninstantiable.
 */
package com.jaldeto.supplement.launcher;

public final class R$mipmap {
    private R$mipmap() {
    }
}
