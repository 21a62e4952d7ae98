/*
 * Holds integer ids and index tables as named compile-time constants, with one nested class per
 * kind. No code runs here. The Styleable arrays hold ids, the Styleable int fields give positions
 * in those arrays, and every AttrRes value appears in exactly one of those arrays, so those three
 * parts must be edited together. Every int field is a constant expression, so Java copies its
 * value into each class that reads it, and changing a value means rebuilding those readers too.
 */
package com.syrerix;

public final class ResourceIds {

    /**
     * Each int[] here is a table of ids, and each int field named after an array plus a suffix is
     * an index into that array, not an id. Fields are sorted by name, so their numbers do not run
     * in order; read each one against its array.
     */
    public static final class Styleable {
        /**
         * Values ascend from left to right. Element i equals the AttrRes fontProvider id whose
         * FontFamily_ index is i; for example FontFamily_fontProviderCerts is 3 and element 3
         * equals AttrRes.fontProviderCerts.
         */
        public static final int[] FontFamily = new int[]{2130772274, 2130772275, 2130772276, 2130772277, 2130772278, 2130772279};
        /**
         * Also ascending: elements 3, 4 and 5 equal AttrRes.fontStyle, font and fontWeight, while
         * elements 0 to 2 have no AttrRes entry.
         */
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130772280, 2130772281, 2130772282};
        /**
         * Indexes into FontFamilyFont. android_fontWeight is 1 and android_fontStyle is 2,
         * although the names sort the other way. Inserting an element into the array shifts every
         * index after it.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * Indexes into FontFamily, matching element positions: element 0 equals
         * AttrRes.fontProviderAuthority and element 5 equals AttrRes.fontProviderFetchTimeout.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        /**
         * Eleven ascending ids. Elements 2 to 10 equal the AttrRes values from layoutManager
         * through fastScrollHorizontalTrackDrawable, and elements 0 and 1 have no AttrRes entry.
         */
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130772329, 2130772330, 2130772331, 2130772332, 2130772333, 2130772334, 2130772335, 2130772336, 2130772337};
        /**
         * Indexes into the RecyclerView array; for example RecyclerView_spanCount is 3, and
         * element 3 equals AttrRes.spanCount.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        /**
         * The five fastScroll indexes fill slots 6 to 10, but sorting by name lists them as 6, 9,
         * 10, 7, 8, because the horizontal names come before the vertical ones.
         */
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }

    /**
     * Plain int constants with no tie to the other groups. The same holds for each class below
     * except AttrRes.
     */
    public static final class Style {
        public static final int TextAppearance_Compat_Notification = 2131427463;
        public static final int TextAppearance_Compat_Notification_Info = 2131427464;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427630;
        public static final int TextAppearance_Compat_Notification_Time = 2131427467;
        public static final int TextAppearance_Compat_Notification_Title = 2131427469;
        public static final int Widget_Compat_NotificationActionContainer = 2131427471;
        public static final int Widget_Compat_NotificationActionText = 2131427472;
    }

    public static final class StringRes {
        public static final int app_name = 2131296333;
        public static final int status_bar_notification_info_overflow = 2131296274;
    }

    public static final class LayoutRes {
        public static final int notification_action = 2130969078;
        public static final int notification_action_tombstone = 2130969079;
        public static final int notification_template_custom_big = 2130969086;
        public static final int notification_template_icon_group = 2130969087;
        public static final int notification_template_part_chronometer = 2130969091;
        public static final int notification_template_part_time = 2130969092;
    }

    public static final class IntegerRes {
        public static final int status_bar_notification_info_maxnum = 2131558412;
    }

    /**
     * Sorted by name, so the values jump between two ranges; each value in this class is distinct.
     */
    public static final class IdRes {
        public static final int action_container = 2131756774;
        public static final int action_divider = 2131756781;
        public static final int action_image = 2131756775;
        public static final int action_text = 2131756776;
        public static final int actions = 2131756790;
        public static final int async = 2131755126;
        public static final int blocking = 2131755127;
        public static final int chronometer = 2131756786;
        public static final int forever = 2131755128;
        public static final int icon = 2131755157;
        public static final int icon_group = 2131756791;
        public static final int info = 2131756787;
        public static final int italic = 2131755129;
        public static final int item_touch_helper_previous_elevation = 2131755027;
        public static final int line1 = 2131755029;
        public static final int line3 = 2131755030;
        public static final int normal = 2131755091;
        public static final int notification_background = 2131756788;
        public static final int notification_main_column = 2131756783;
        public static final int notification_main_column_container = 2131756782;
        public static final int right_icon = 2131756789;
        public static final int right_side = 2131756784;
        public static final int tag_transition_group = 2131755046;
        public static final int text = 2131755047;
        public static final int text2 = 2131755048;
        public static final int time = 2131756785;
        public static final int title = 2131755051;
    }

    public static final class DrawableRes {
        public static final int notification_action_background = 2130838369;
        public static final int notification_bg = 2130838370;
        public static final int notification_bg_low = 2130838371;
        public static final int notification_bg_low_normal = 2130838372;
        public static final int notification_bg_low_pressed = 2130838373;
        public static final int notification_bg_normal = 2130838374;
        public static final int notification_bg_normal_pressed = 2130838375;
        public static final int notification_icon_background = 2130838376;
        public static final int notification_template_icon_bg = 2130838588;
        public static final int notification_template_icon_low_bg = 2130838589;
        public static final int notification_tile_bg = 2130838377;
        public static final int notify_panel_notification_icon_bg = 2130838378;
    }

    /**
     * Sorted by name, not by value: notification_content_margin_start,
     * notification_main_column_padding_top, notification_media_narrow_margin and
     * notification_right_side_padding_top use lower numbers than the fields around them.
     */
    public static final class DimenRes {
        public static final int compat_button_inset_horizontal_material = 2131361886;
        public static final int compat_button_inset_vertical_material = 2131361887;
        public static final int compat_button_padding_horizontal_material = 2131361888;
        public static final int compat_button_padding_vertical_material = 2131361889;
        public static final int compat_control_corner_material = 2131361890;
        public static final int fastscroll_default_thickness = 2131361938;
        public static final int fastscroll_margin = 2131361939;
        public static final int fastscroll_minimum_range = 2131361940;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361962;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131361963;
        public static final int item_touch_helper_swipe_escape_velocity = 2131361964;
        public static final int notification_action_icon_size = 2131361983;
        public static final int notification_action_text_size = 2131361984;
        public static final int notification_big_circle_margin = 2131361985;
        public static final int notification_content_margin_start = 2131361818;
        public static final int notification_large_icon_height = 2131361986;
        public static final int notification_large_icon_width = 2131361987;
        public static final int notification_main_column_padding_top = 2131361819;
        public static final int notification_media_narrow_margin = 2131361820;
        public static final int notification_right_icon_size = 2131361988;
        public static final int notification_right_side_padding_top = 2131361816;
        public static final int notification_small_icon_background_padding = 2131361989;
        public static final int notification_small_icon_size_as_large = 2131361990;
        public static final int notification_subtext_size = 2131361991;
        public static final int notification_top_pad = 2131361992;
        public static final int notification_top_pad_large_text = 2131361993;
    }

    public static final class ColorRes {
        public static final int notification_action_color_filter = 2131623936;
        public static final int notification_icon_bg_color = 2131624078;
        public static final int ripple_material_light = 2131624104;
        public static final int secondary_text_default_material_light = 2131624107;
    }

    public static final class BoolRes {
        public static final int abc_action_bar_embed_tabs = 2131492864;
    }

    /**
     * These are the numbers stored in the Styleable arrays. The six fontProvider ids fill
     * FontFamily, fontStyle, font and fontWeight fill FontFamilyFont slots 3 to 5, and
     * layoutManager through the fastScroll drawables fill RecyclerView slots 2 to 10. Changing a
     * value here without changing the array breaks that match.
     */
    public static final class AttrRes {
        public static final int fastScrollEnabled = 2130772333;
        public static final int fastScrollHorizontalThumbDrawable = 2130772336;
        public static final int fastScrollHorizontalTrackDrawable = 2130772337;
        public static final int fastScrollVerticalThumbDrawable = 2130772334;
        public static final int fastScrollVerticalTrackDrawable = 2130772335;
        public static final int font = 2130772281;
        public static final int fontProviderAuthority = 2130772274;
        public static final int fontProviderCerts = 2130772277;
        public static final int fontProviderFetchStrategy = 2130772278;
        public static final int fontProviderFetchTimeout = 2130772279;
        public static final int fontProviderPackage = 2130772275;
        public static final int fontProviderQuery = 2130772276;
        public static final int fontStyle = 2130772280;
        public static final int fontWeight = 2130772282;
        public static final int layoutManager = 2130772329;
        public static final int reverseLayout = 2130772331;
        public static final int spanCount = 2130772330;
        public static final int stackFromEnd = 2130772332;
    }
}
