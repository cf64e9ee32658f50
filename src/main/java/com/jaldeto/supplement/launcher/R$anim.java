/*
 * Holds four int constants naming animation resources, 0x7f010042 through 0x7f010045, and its
 * private constructor prevents any instance.
 */
package com.jaldeto.supplement.launcher;

public final class R$anim {
    public static final int mbridge_anim_bottom_dialog_in = 0x7f010042;
    public static final int mbridge_anim_bottom_dialog_out = 0x7f010043;
    public static final int mbridge_reward_activity_open = 0x7f010044;
    public static final int mbridge_reward_activity_stay = 0x7f010045;

    private R$anim() {
    }
}
