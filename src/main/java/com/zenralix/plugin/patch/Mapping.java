/*
 * Groups named int constants in nested classes named after resource types, laid out like an
 * Android R class. attr declares nothing, while color maps each color name to one int id. All
 * color ids share the same upper bits and differ only in the low byte, which runs from 0x00 to
 * 0x13 without gaps, one value for each of the twenty entries.
 */
package com.zenralix.plugin.patch;

public final class Mapping {

    public static final class attr {}

    /**
     * Entries are sorted by name, not by value; when adding one, keep every id unique and the low
     * bytes in sequence.
     */
    public static final class color {
        public static final int FigUIColorBlueDark1 = 0x7e020012;
        public static final int ad_interfaces_validation_tip = 0x7e02000a;
        public static final int blue_20a = 0x7e020000;
        public static final int com_facebook_blue = 0x7e020007;
        public static final int custom_facebook_blue = 0x7e020003;
        public static final int fb_blue = 0x7e020005;
        public static final int fbui_accent_blue = 0x7e020008;
        public static final int fbui_blue_50 = 0x7e020013;
        public static final int fbui_blue_90 = 0x7e020001;
        public static final int fbui_blueblack_10 = 0x7e020011;
        public static final int fbui_btn_light_special_bg_pressed = 0x7e02000e;
        public static final int fbui_facebook_blue = 0x7e020004;
        public static final int fbui_facebook_blue_pressed = 0x7e020010;
        public static final int fig_ui_core_blue = 0x7e020002;
        public static final int groups_member_request_primary_button_highlighted_color = 0x7e02000f;
        public static final int pandora_album_upload_button = 0x7e02000b;
        public static final int rap_dark_blue = 0x7e020006;
        public static final int rating_histogram_bar_color = 0x7e02000d;
        public static final int ridge_widget_blue_dot = 0x7e02000c;
        public static final int sticker_store_tab_text_color = 0x7e020009;
    }
}
