/*
 * Holds six int constants naming styles and themes, valued 0x7f100451 through 0x7f100456 in steps
 * of one, and callers receive only these ids.
 */
package com.jaldeto.supplement.launcher;

public final class R$style {
    public static final int mbridge_common_activity_style = 0x7f100451;
    public static final int mbridge_dialog_fullscreen_bottom = 0x7f100452;
    public static final int mbridge_download_bottom_dialog_style = 0x7f100453;
    public static final int mbridge_reward_theme = 0x7f100454;
    public static final int mbridge_transparent_common_activity_style = 0x7f100455;
    public static final int mbridge_transparent_theme = 0x7f100456;

    private R$style() {
    }
}
