/*
 * Holds 72 int constants naming drawable resources, valued 0x7f0702a6 through 0x7f0702ed, with
 * each one above the previous. Entries are grouped by name prefix, and a base name with _nor,
 * _pressed, _selected or _disabled suffixes gets separate consecutive ids. The values are
 * compile-time constants, so readers in other classes keep the old number until they are
 * recompiled.
 */
package com.jaldeto.supplement.launcher;

public final class R$drawable {
    public static final int mbridge_cm_alertview_bg = 0x7f0702a6;
    /**
     * The cancel background and its _nor and _pressed variants take three ids in a row:
     * 0x7f0702a7, 0x7f0702a8 and 0x7f0702a9.
     */
    public static final int mbridge_cm_alertview_cancel_bg = 0x7f0702a7;
    public static final int mbridge_cm_alertview_cancel_bg_nor = 0x7f0702a8;
    public static final int mbridge_cm_alertview_cancel_bg_pressed = 0x7f0702a9;
    public static final int mbridge_cm_alertview_confirm_bg = 0x7f0702aa;
    public static final int mbridge_cm_alertview_confirm_bg_nor = 0x7f0702ab;
    public static final int mbridge_cm_alertview_confirm_bg_pressed = 0x7f0702ac;
    /**
     * The backward, exits, forward and refresh entries each have a base id followed by
     * state-suffixed ids. Backward and forward have four each (backward runs 0x7f0702ad to
     * 0x7f0702b0), while exits and refresh have three.
     */
    public static final int mbridge_cm_backward = 0x7f0702ad;
    public static final int mbridge_cm_backward_disabled = 0x7f0702ae;
    public static final int mbridge_cm_backward_nor = 0x7f0702af;
    public static final int mbridge_cm_backward_selected = 0x7f0702b0;
    public static final int mbridge_cm_circle_50black = 0x7f0702b1;
    public static final int mbridge_cm_end_animation = 0x7f0702b2;
    public static final int mbridge_cm_exits = 0x7f0702b3;
    public static final int mbridge_cm_exits_nor = 0x7f0702b4;
    public static final int mbridge_cm_exits_selected = 0x7f0702b5;
    public static final int mbridge_cm_forward = 0x7f0702b6;
    public static final int mbridge_cm_forward_disabled = 0x7f0702b7;
    public static final int mbridge_cm_forward_nor = 0x7f0702b8;
    public static final int mbridge_cm_forward_selected = 0x7f0702b9;
    public static final int mbridge_cm_head = 0x7f0702ba;
    public static final int mbridge_cm_highlight = 0x7f0702bb;
    /**
     * mbridge_cm_progress, mbridge_cm_progress_drawable and mbridge_cm_progress_icon share a
     * prefix but are three unrelated ints, 0x7f0702bc to 0x7f0702be.
     */
    public static final int mbridge_cm_progress = 0x7f0702bc;
    public static final int mbridge_cm_progress_drawable = 0x7f0702bd;
    public static final int mbridge_cm_progress_icon = 0x7f0702be;
    public static final int mbridge_cm_refresh = 0x7f0702bf;
    public static final int mbridge_cm_refresh_nor = 0x7f0702c0;
    public static final int mbridge_cm_refresh_selected = 0x7f0702c1;
    public static final int mbridge_cm_tail = 0x7f0702c2;
    public static final int mbridge_cpb_background = 0x7f0702c3;
    /**
     * The download message dialog group runs from 0x7f0702c4 to 0x7f0702ca. Its star entries end
     * in sel and nor, and each must be referenced with its name exactly as written here.
     */
    public static final int mbridge_download_message_dialog_button_shape = 0x7f0702c4;
    public static final int mbridge_download_message_dialog_close = 0x7f0702c5;
    public static final int mbridge_download_message_dialog_expand = 0x7f0702c6;
    public static final int mbridge_download_message_dialog_hide = 0x7f0702c7;
    public static final int mbridge_download_message_dialog_line_shape = 0x7f0702c8;
    public static final int mbridge_download_message_dialog_star_sel = 0x7f0702c9;
    public static final int mbridge_download_message_dilaog_star_nor = 0x7f0702ca;
    public static final int mbridge_download_notice_content_icon_download = 0x7f0702cb;
    public static final int mbridge_download_progress_drawable = 0x7f0702cc;
    public static final int mbridge_downlod_diaolog_background = 0x7f0702cd;
    public static final int mbridge_ic_action_accept = 0x7f0702ce;
    public static final int mbridge_ic_action_cancel = 0x7f0702cf;
    public static final int mbridge_interstitial_close = 0x7f0702d0;
    public static final int mbridge_interstitial_over = 0x7f0702d1;
    public static final int mbridge_reward_activity_ad_end_land_des_rl_hot = 0x7f0702d2;
    public static final int mbridge_reward_close = 0x7f0702d3;
    public static final int mbridge_reward_close_ec = 0x7f0702d4;
    public static final int mbridge_reward_end_close_shape_oval = 0x7f0702d5;
    public static final int mbridge_reward_end_land_shape = 0x7f0702d6;
    public static final int mbridge_reward_end_pager_logo = 0x7f0702d7;
    public static final int mbridge_reward_end_shape_oval = 0x7f0702d8;
    /**
     * The two flag entries are distinct ids, 0x7f0702d9 and 0x7f0702da, and this class supplies
     * only the two numbers.
     */
    public static final int mbridge_reward_flag_cn = 0x7f0702d9;
    public static final int mbridge_reward_flag_en = 0x7f0702da;
    public static final int mbridge_reward_notice = 0x7f0702db;
    public static final int mbridge_reward_shape_end_pager = 0x7f0702dc;
    public static final int mbridge_reward_shape_progress = 0x7f0702dd;
    /**
     * Sound close and sound open are adjacent ids, 0x7f0702de and 0x7f0702df.
     */
    public static final int mbridge_reward_sound_close = 0x7f0702de;
    public static final int mbridge_reward_sound_open = 0x7f0702df;
    public static final int mbridge_reward_user = 0x7f0702e0;
    public static final int mbridge_reward_vast_end_close = 0x7f0702e1;
    public static final int mbridge_reward_vast_end_ok = 0x7f0702e2;
    public static final int mbridge_shape_btn = 0x7f0702e3;
    public static final int mbridge_shape_corners_bg = 0x7f0702e4;
    public static final int mbridge_shape_line = 0x7f0702e5;
    public static final int mbridge_splash_ad = 0x7f0702e6;
    public static final int mbridge_splash_ad_en = 0x7f0702e7;
    public static final int mbridge_splash_close_bg = 0x7f0702e8;
    public static final int mbridge_splash_popview_close = 0x7f0702e9;
    public static final int mbridge_splash_popview_default = 0x7f0702ea;
    /**
     * The three star entries, 0x7f0702eb to 0x7f0702ed, close the range, so a constant added here
     * needs the next unused value to keep ids unique within the class.
     */
    public static final int mbridge_video_common_full_star = 0x7f0702eb;
    public static final int mbridge_video_common_full_while_star = 0x7f0702ec;
    public static final int mbridge_video_common_half_star = 0x7f0702ed;

    /**
     * The private constructor on a final class means the type serves only as a namespace for the
     * constants above.
     */
    private R$drawable() {
    }
}
