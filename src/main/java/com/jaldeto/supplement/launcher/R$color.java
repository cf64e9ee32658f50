/*
 * Holds 37 int constants naming color resources, valued 0x7f050265 through 0x7f050289, with each
 * one above the previous, so no two in this class are equal. Every field is static final with a
 * constant initializer, so Java copies the value into any class that reads it. A changed value
 * therefore takes effect in those callers only after they are recompiled.
 */
package com.jaldeto.supplement.launcher;

public final class R$color {
    public static final int mbridge_black_alpha_50 = 0x7f050265;
    public static final int mbridge_common_white = 0x7f050266;
    public static final int mbridge_cpb_blue = 0x7f050267;
    public static final int mbridge_cpb_blue_dark = 0x7f050268;
    /**
     * Three of the cpb entries are named as state selectors, but like the plain colors each is
     * only an int id: 0x7f050269, 0x7f05026a and 0x7f05026e.
     */
    public static final int mbridge_cpb_complete_state_selector = 0x7f050269;
    public static final int mbridge_cpb_error_state_selector = 0x7f05026a;
    public static final int mbridge_cpb_green = 0x7f05026b;
    public static final int mbridge_cpb_green_dark = 0x7f05026c;
    public static final int mbridge_cpb_grey = 0x7f05026d;
    public static final int mbridge_cpb_idle_state_selector = 0x7f05026e;
    public static final int mbridge_cpb_red = 0x7f05026f;
    public static final int mbridge_cpb_red_dark = 0x7f050270;
    public static final int mbridge_cpb_white = 0x7f050271;
    public static final int mbridge_interstitial_black = 0x7f050272;
    public static final int mbridge_interstitial_white = 0x7f050273;
    public static final int mbridge_reward_black = 0x7f050274;
    public static final int mbridge_reward_cta_bg = 0x7f050275;
    public static final int mbridge_reward_desc_textcolor = 0x7f050276;
    public static final int mbridge_reward_endcard_hor_bg = 0x7f050277;
    public static final int mbridge_reward_endcard_land_bg = 0x7f050278;
    public static final int mbridge_reward_endcard_line_bg = 0x7f050279;
    public static final int mbridge_reward_endcard_vast_bg = 0x7f05027a;
    public static final int mbridge_reward_kiloo_background = 0x7f05027b;
    public static final int mbridge_reward_minicard_bg = 0x7f05027c;
    public static final int mbridge_reward_six_black_transparent = 0x7f05027d;
    public static final int mbridge_reward_title_textcolor = 0x7f05027e;
    public static final int mbridge_reward_white = 0x7f05027f;
    public static final int mbridge_splash_count_time_skip_text_color = 0x7f050280;
    public static final int mbridge_video_common_alertview_bg = 0x7f050281;
    /**
     * Each alertview button has separate ids for its default and pressed variants, for example
     * 0x7f050282 and 0x7f050283 for the cancel background.
     */
    public static final int mbridge_video_common_alertview_cancel_button_bg_default = 0x7f050282;
    public static final int mbridge_video_common_alertview_cancel_button_bg_pressed = 0x7f050283;
    public static final int mbridge_video_common_alertview_cancel_button_textcolor = 0x7f050284;
    public static final int mbridge_video_common_alertview_confirm_button_bg_default = 0x7f050285;
    public static final int mbridge_video_common_alertview_confirm_button_bg_pressed = 0x7f050286;
    public static final int mbridge_video_common_alertview_confirm_button_textcolor = 0x7f050287;
    public static final int mbridge_video_common_alertview_content_textcolor = 0x7f050288;
    public static final int mbridge_video_common_alertview_title_textcolor = 0x7f050289;

    /**
     * The private constructor, together with the final class, keeps this type a pure namespace
     * that cannot be instantiated or subclassed.
     */
    private R$color() {
    }
}
