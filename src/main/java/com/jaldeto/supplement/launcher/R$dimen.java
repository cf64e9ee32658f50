/*
 * Holds 11 int constants naming dimension resources for the video common alertview, valued
 * 0x7f06023f through 0x7f060249 in steps of one.
 */
package com.jaldeto.supplement.launcher;

public final class R$dimen {
    public static final int mbridge_video_common_alertview_bg_padding = 0x7f06023f;
    public static final int mbridge_video_common_alertview_button_height = 0x7f060240;
    public static final int mbridge_video_common_alertview_button_margintop = 0x7f060241;
    public static final int mbridge_video_common_alertview_button_radius = 0x7f060242;
    public static final int mbridge_video_common_alertview_button_textsize = 0x7f060243;
    public static final int mbridge_video_common_alertview_button_width = 0x7f060244;
    public static final int mbridge_video_common_alertview_content_margintop = 0x7f060245;
    public static final int mbridge_video_common_alertview_content_size = 0x7f060246;
    /**
     * Maximum and minimum content view width are two distinct ids, 0x7f060247 and 0x7f060248, and
     * the constants carry no size of their own.
     */
    public static final int mbridge_video_common_alertview_contentview_maxwidth = 0x7f060247;
    public static final int mbridge_video_common_alertview_contentview_minwidth = 0x7f060248;
    public static final int mbridge_video_common_alertview_title_size = 0x7f060249;

    private R$dimen() {
    }
}
