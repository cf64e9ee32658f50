/*
 * Holds 68 int constants that identify views, valued 0x7f08057f through 0x7f0805c2, with each one
 * above the previous. The names only group them by prefix, and each value is a plain int. As
 * static final constants, they are copied into reading classes at compile time, so a value change
 * reaches callers only after they are rebuilt.
 */
package com.jaldeto.supplement.launcher;

public final class R$id {
    /**
     * mbridge_bt_container here is 0x7f08057f, while the layout class holds a different constant
     * of the same name, 0x7f0b0182. The class prefix decides which number a reference gets.
     */
    public static final int mbridge_bt_container = 0x7f08057f;
    public static final int mbridge_bt_container_root = 0x7f080580;
    public static final int mbridge_center_view = 0x7f080581;
    public static final int mbridge_cta_layout = 0x7f080582;
    /**
     * Download notify entries fill 0x7f080583 to 0x7f08058b. progress and progress_progess are two
     * separate ids, 0x7f080587 and 0x7f080588, and both names must be used exactly as spelled.
     */
    public static final int mbridge_download_notify_continue = 0x7f080583;
    public static final int mbridge_download_notify_download_icon = 0x7f080584;
    public static final int mbridge_download_notify_parent_view = 0x7f080585;
    public static final int mbridge_download_notify_pause = 0x7f080586;
    public static final int mbridge_download_notify_progress = 0x7f080587;
    public static final int mbridge_download_notify_progress_progess = 0x7f080588;
    public static final int mbridge_download_notify_progress_status = 0x7f080589;
    public static final int mbridge_download_notify_target_icon = 0x7f08058a;
    public static final int mbridge_download_notify_target_name = 0x7f08058b;
    public static final int mbridge_interstitial_iv_close = 0x7f08058c;
    public static final int mbridge_interstitial_pb = 0x7f08058d;
    public static final int mbridge_interstitial_wv = 0x7f08058e;
    /**
     * The iv entries from adbanner to vastok are eleven ids, running from 0x7f08058f to
     * 0x7f080599.
     */
    public static final int mbridge_iv_adbanner = 0x7f08058f;
    public static final int mbridge_iv_adbanner_bg = 0x7f080590;
    public static final int mbridge_iv_appicon = 0x7f080591;
    public static final int mbridge_iv_close = 0x7f080592;
    public static final int mbridge_iv_flag = 0x7f080593;
    public static final int mbridge_iv_icon = 0x7f080594;
    public static final int mbridge_iv_iconbg = 0x7f080595;
    public static final int mbridge_iv_link = 0x7f080596;
    public static final int mbridge_iv_logo = 0x7f080597;
    public static final int mbridge_iv_vastclose = 0x7f080598;
    public static final int mbridge_iv_vastok = 0x7f080599;
    /**
     * The three jscommon ids, 0x7f08059a to 0x7f08059c, sit together in the range.
     */
    public static final int mbridge_jscommon_checkBox = 0x7f08059a;
    public static final int mbridge_jscommon_okbutton = 0x7f08059b;
    public static final int mbridge_jscommon_webcontent = 0x7f08059c;
    public static final int mbridge_native_ec_controller = 0x7f08059d;
    public static final int mbridge_native_ec_layout = 0x7f08059e;
    public static final int mbridge_playercommon_ll_loading = 0x7f08059f;
    public static final int mbridge_playercommon_ll_sur_container = 0x7f0805a0;
    public static final int mbridge_playercommon_rl_root = 0x7f0805a1;
    public static final int mbridge_rl_content = 0x7f0805a2;
    public static final int mbridge_rl_playing_close = 0x7f0805a3;
    /**
     * The same_download mbprogress group takes four ids, 0x7f0805a4 to 0x7f0805a7.
     */
    public static final int mbridge_same_download_mbprogress_progress = 0x7f0805a4;
    public static final int mbridge_same_download_mbprogress_status_desc = 0x7f0805a5;
    public static final int mbridge_same_download_mbprogress_status_icon = 0x7f0805a6;
    public static final int mbridge_same_download_mbprogress_status_layout = 0x7f0805a7;
    public static final int mbridge_sound_switch = 0x7f0805a8;
    public static final int mbridge_sv_starlevel = 0x7f0805a9;
    public static final int mbridge_temp_container = 0x7f0805aa;
    public static final int mbridge_title_layout = 0x7f0805ab;
    public static final int mbridge_top_control = 0x7f0805ac;
    /**
     * The tv entries cover 0x7f0805ad to 0x7f0805b6, and tv_number and tv_number_layout are
     * distinct ids, 0x7f0805b3 and 0x7f0805b4.
     */
    public static final int mbridge_tv_appdesc = 0x7f0805ad;
    public static final int mbridge_tv_apptitle = 0x7f0805ae;
    public static final int mbridge_tv_count = 0x7f0805af;
    public static final int mbridge_tv_cta = 0x7f0805b0;
    public static final int mbridge_tv_desc = 0x7f0805b1;
    public static final int mbridge_tv_install = 0x7f0805b2;
    public static final int mbridge_tv_number = 0x7f0805b3;
    public static final int mbridge_tv_number_layout = 0x7f0805b4;
    public static final int mbridge_tv_vasttag = 0x7f0805b5;
    public static final int mbridge_tv_vasttitle = 0x7f0805b6;
    public static final int mbridge_vfpv = 0x7f0805b7;
    /**
     * The four alertview view ids, 0x7f0805b8 to 0x7f0805bb, match the alertview colors and
     * dimensions by name, yet each class numbers its own entries separately.
     */
    public static final int mbridge_video_common_alertview_cancel_button = 0x7f0805b8;
    public static final int mbridge_video_common_alertview_confirm_button = 0x7f0805b9;
    public static final int mbridge_video_common_alertview_contentview = 0x7f0805ba;
    public static final int mbridge_video_common_alertview_titleview = 0x7f0805bb;
    /**
     * The four video templete ids run from 0x7f0805bc to 0x7f0805bf.
     */
    public static final int mbridge_video_templete_container = 0x7f0805bc;
    public static final int mbridge_video_templete_progressbar = 0x7f0805bd;
    public static final int mbridge_video_templete_videoview = 0x7f0805be;
    public static final int mbridge_video_templete_webview_parent = 0x7f0805bf;
    public static final int mbridge_viewgroup_ctaroot = 0x7f0805c0;
    public static final int mbridge_windwv_close = 0x7f0805c1;
    public static final int mbridge_windwv_content_rl = 0x7f0805c2;

    /**
     * The private constructor means this final class only holds constants and is never
     * instantiated.
     */
    private R$id() {
    }
}
