/*
 * Empty constant namespace whose private constructor prevents instantiation of this final class.
 */
package com.jaldeto.supplement.launcher;

public final class R$raw {
    private R$raw() {
    }
}
