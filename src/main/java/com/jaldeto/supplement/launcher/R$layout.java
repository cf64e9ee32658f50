/*
 * Holds 16 int constants naming layout resources, valued 0x7f0b0182 through 0x7f0b0191, with each
 * one above the previous.
 */
package com.jaldeto.supplement.launcher;

public final class R$layout {
    /**
     * This shares its name with a view id in the id class but has a different value, 0x7f0b0182
     * versus 0x7f08057f, so the two are not interchangeable.
     */
    public static final int mbridge_bt_container = 0x7f0b0182;
    public static final int mbridge_cm_alertview = 0x7f0b0183;
    public static final int mbridge_download_notify_layout = 0x7f0b0184;
    public static final int mbridge_interstitial_activity = 0x7f0b0185;
    public static final int mbridge_jscommon_authoritylayout = 0x7f0b0186;
    public static final int mbridge_more_offer_activity = 0x7f0b0187;
    public static final int mbridge_playercommon_player_view = 0x7f0b0188;
    /**
     * The video templete layout and its transparent variant are adjacent ids, 0x7f0b0189 and
     * 0x7f0b018a.
     */
    public static final int mbridge_reward_activity_video_templete = 0x7f0b0189;
    public static final int mbridge_reward_activity_video_templete_transparent = 0x7f0b018a;
    public static final int mbridge_reward_clickable_cta = 0x7f0b018b;
    public static final int mbridge_reward_endcard_h5 = 0x7f0b018c;
    /**
     * The native end card layouts come in hor and land forms, 0x7f0b018d and 0x7f0b018e.
     */
    public static final int mbridge_reward_endcard_native_hor = 0x7f0b018d;
    public static final int mbridge_reward_endcard_native_land = 0x7f0b018e;
    public static final int mbridge_reward_endcard_vast = 0x7f0b018f;
    public static final int mbridge_reward_videoview_item = 0x7f0b0190;
    public static final int mbridge_same_download_progress_bar_layout = 0x7f0b0191;

    private R$layout() {
    }
}
