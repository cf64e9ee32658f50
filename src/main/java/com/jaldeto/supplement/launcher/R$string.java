/*
 * Holds 30 int constants naming string resources, valued 0x7f0f014d through 0x7f0f016a, with each
 * one above the previous. The constants hold only ids, not text.
 */
package com.jaldeto.supplement.launcher;

public final class R$string {
    /**
     * Four cm progress status descriptions take 0x7f0f014d to 0x7f0f0150. The default one is
     * simply the first id, with no fallback logic in this class.
     */
    public static final int mbridge_cm_progress_status_descri_default = 0x7f0f014d;
    public static final int mbridge_cm_progress_status_descri_ins = 0x7f0f014e;
    public static final int mbridge_cm_progress_status_descri_open = 0x7f0f014f;
    public static final int mbridge_cm_progress_status_descri_pause = 0x7f0f0150;
    /**
     * The download notify strings span 17 ids, 0x7f0f0151 to 0x7f0f0161, in name order, so each
     * id's position follows from its name.
     */
    public static final int mbridge_download_notify_cancel = 0x7f0f0151;
    public static final int mbridge_download_notify_continue = 0x7f0f0152;
    public static final int mbridge_download_notify_download_failed = 0x7f0f0153;
    public static final int mbridge_download_notify_download_finish_to_install = 0x7f0f0154;
    public static final int mbridge_download_notify_download_interrupt = 0x7f0f0155;
    public static final int mbridge_download_notify_downloading = 0x7f0f0156;
    public static final int mbridge_download_notify_ins = 0x7f0f0157;
    public static final int mbridge_download_notify_ins_progress_des = 0x7f0f0158;
    public static final int mbridge_download_notify_network_error = 0x7f0f0159;
    public static final int mbridge_download_notify_open = 0x7f0f015a;
    public static final int mbridge_download_notify_open_progress_des = 0x7f0f015b;
    public static final int mbridge_download_notify_pause = 0x7f0f015c;
    public static final int mbridge_download_notify_prefix_download = 0x7f0f015d;
    public static final int mbridge_download_notify_prefix_pause = 0x7f0f015e;
    public static final int mbridge_download_notify_start_download = 0x7f0f015f;
    public static final int mbridge_download_notify_update_finish_to_install = 0x7f0f0160;
    public static final int mbridge_download_notify_update_package = 0x7f0f0161;
    /**
     * The six reward strings take 0x7f0f0162 to 0x7f0f0167.
     */
    public static final int mbridge_reward_appdesc = 0x7f0f0162;
    public static final int mbridge_reward_apptitle = 0x7f0f0163;
    public static final int mbridge_reward_clickable_cta_btntext = 0x7f0f0164;
    public static final int mbridge_reward_endcard_ad = 0x7f0f0165;
    public static final int mbridge_reward_endcard_vast_notice = 0x7f0f0166;
    public static final int mbridge_reward_install = 0x7f0f0167;
    /**
     * The three splash countdown strings, 0x7f0f0168 to 0x7f0f016a, differ only by suffix, and
     * can_skip, can_skip_not and can_skip_s are separate constants.
     */
    public static final int mbridge_splash_count_time_can_skip = 0x7f0f0168;
    public static final int mbridge_splash_count_time_can_skip_not = 0x7f0f0169;
    public static final int mbridge_splash_count_time_can_skip_s = 0x7f0f016a;

    /**
     * The private constructor keeps this final holder from being instantiated.
     */
    private R$string() {
    }
}
