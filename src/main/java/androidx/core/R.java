package androidx.core;

public final class R
{
    public static final class attr
    {

        public static final int alpha = 0x7f020027;
        public static final int font = 0x7f020073;
        public static final int fontProviderAuthority = 0x7f020075;
        public static final int fontProviderCerts = 0x7f020076;
        public static final int fontProviderFetchStrategy = 0x7f020077;
        public static final int fontProviderFetchTimeout = 0x7f020078;
        public static final int fontProviderPackage = 0x7f020079;
        public static final int fontProviderQuery = 0x7f02007a;
        public static final int fontStyle = 0x7f02007b;
        public static final int fontVariationSettings = 0x7f02007c;
        public static final int fontWeight = 0x7f02007d;
        public static final int ttcIndex = 0x7f020103;

        private attr()
        {
        }
    }


    public static final class color
    {

        public static final int notification_action_color_filter = 0x7f04003c;
        public static final int notification_icon_bg_color = 0x7f04003d;
        public static final int ripple_material_light = 0x7f040048;
        public static final int secondary_text_default_material_light = 0x7f04004a;

        private color()
        {
        }
    }


    public static final class dimen
    {

        public static final int compat_button_inset_horizontal_material = 0x7f05004b;
        public static final int compat_button_inset_vertical_material = 0x7f05004c;
        public static final int compat_button_padding_horizontal_material = 0x7f05004d;
        public static final int compat_button_padding_vertical_material = 0x7f05004e;
        public static final int compat_control_corner_material = 0x7f05004f;
        public static final int compat_notification_large_icon_max_height = 0x7f050050;
        public static final int compat_notification_large_icon_max_width = 0x7f050051;
        public static final int notification_action_icon_size = 0x7f05005b;
        public static final int notification_action_text_size = 0x7f05005c;
        public static final int notification_big_circle_margin = 0x7f05005d;
        public static final int notification_content_margin_start = 0x7f05005e;
        public static final int notification_large_icon_height = 0x7f05005f;
        public static final int notification_large_icon_width = 0x7f050060;
        public static final int notification_main_column_padding_top = 0x7f050061;
        public static final int notification_media_narrow_margin = 0x7f050062;
        public static final int notification_right_icon_size = 0x7f050063;
        public static final int notification_right_side_padding_top = 0x7f050064;
        public static final int notification_small_icon_background_padding = 0x7f050065;
        public static final int notification_small_icon_size_as_large = 0x7f050066;
        public static final int notification_subtext_size = 0x7f050067;
        public static final int notification_top_pad = 0x7f050068;
        public static final int notification_top_pad_large_text = 0x7f050069;

        private dimen()
        {
        }
    }


    public static final class drawable
    {

        public static final int notification_action_background = 0x7f060055;
        public static final int notification_bg = 0x7f060056;
        public static final int notification_bg_low = 0x7f060057;
        public static final int notification_bg_low_normal = 0x7f060058;
        public static final int notification_bg_low_pressed = 0x7f060059;
        public static final int notification_bg_normal = 0x7f06005a;
        public static final int notification_bg_normal_pressed = 0x7f06005b;
        public static final int notification_icon_background = 0x7f06005c;
        public static final int notification_template_icon_bg = 0x7f06005d;
        public static final int notification_template_icon_low_bg = 0x7f06005e;
        public static final int notification_tile_bg = 0x7f06005f;
        public static final int notify_panel_notification_icon_bg = 0x7f060060;

        private drawable()
        {
        }
    }


    public static final class id
    {

        public static final int action_container = 0x7f07000e;
        public static final int action_divider = 0x7f070010;
        public static final int action_image = 0x7f070011;
        public static final int action_text = 0x7f070017;
        public static final int actions = 0x7f070018;
        public static final int async = 0x7f07001e;
        public static final int blocking = 0x7f070020;
        public static final int chronometer = 0x7f070028;
        public static final int forever = 0x7f07003b;
        public static final int icon = 0x7f07003f;
        public static final int icon_group = 0x7f070040;
        public static final int info = 0x7f070043;
        public static final int italic = 0x7f070044;
        public static final int line1 = 0x7f070046;
        public static final int line3 = 0x7f070047;
        public static final int normal = 0x7f070050;
        public static final int notification_background = 0x7f070051;
        public static final int notification_main_column = 0x7f070052;
        public static final int notification_main_column_container = 0x7f070053;
        public static final int right_icon = 0x7f070059;
        public static final int right_side = 0x7f07005a;
        public static final int tag_transition_group = 0x7f070078;
        public static final int tag_unhandled_key_event_manager = 0x7f070079;
        public static final int tag_unhandled_key_listeners = 0x7f07007a;
        public static final int text = 0x7f07007b;
        public static final int text2 = 0x7f07007c;
        public static final int time = 0x7f07007f;
        public static final int title = 0x7f070080;

        private id()
        {
        }
    }


    public static final class integer
    {

        public static final int status_bar_notification_info_maxnum = 0x7f080004;

        private integer()
        {
        }
    }


    public static final class layout
    {

        public static final int notification_action = 0x7f09001c;
        public static final int notification_action_tombstone = 0x7f09001d;
        public static final int notification_template_custom_big = 0x7f090024;
        public static final int notification_template_icon_group = 0x7f090025;
        public static final int notification_template_part_chronometer = 0x7f090029;
        public static final int notification_template_part_time = 0x7f09002a;

        private layout()
        {
        }
    }


    public static final class string
    {

        public static final int status_bar_notification_info_overflow = 0x7f0b002c;

        private string()
        {
        }
    }


    public static final class style
    {

        public static final int TextAppearance_Compat_Notification = 0x7f0c00ef;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c00f0;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c00f2;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c00f5;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c00f7;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c0160;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c0161;

        private style()
        {
        }
    }


    public static final class styleable
    {

        public static final int ColorStateListItem[];
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamily[];
        public static final int FontFamilyFont[];
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColor[];
        public static final int GradientColorItem[];
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        static
        {
            int colorStateListItemAttrs[] = new int[3];
            colorStateListItemAttrs[0] = 0x10101a5;
            colorStateListItemAttrs[1] = 0x101031f;
            colorStateListItemAttrs[2] = 0x7f020027;
            ColorStateListItem = colorStateListItemAttrs;
            int fontFamilyAttrs[] = new int[6];
            fontFamilyAttrs[0] = 0x7f020075;
            fontFamilyAttrs[1] = 0x7f020076;
            fontFamilyAttrs[2] = 0x7f020077;
            fontFamilyAttrs[3] = 0x7f020078;
            fontFamilyAttrs[4] = 0x7f020079;
            fontFamilyAttrs[5] = 0x7f02007a;
            FontFamily = fontFamilyAttrs;
            int fontFamilyFontAttrs[] = new int[10];
            fontFamilyFontAttrs[0] = 0x1010532;
            fontFamilyFontAttrs[1] = 0x1010533;
            fontFamilyFontAttrs[2] = 0x101053f;
            fontFamilyFontAttrs[3] = 0x101056f;
            fontFamilyFontAttrs[4] = 0x1010570;
            fontFamilyFontAttrs[5] = 0x7f020073;
            fontFamilyFontAttrs[6] = 0x7f02007b;
            fontFamilyFontAttrs[7] = 0x7f02007c;
            fontFamilyFontAttrs[8] = 0x7f02007d;
            fontFamilyFontAttrs[9] = 0x7f020103;
            FontFamilyFont = fontFamilyFontAttrs;
            int gradientColorAttrs[] = new int[12];
            gradientColorAttrs[0] = 0x101019d;
            gradientColorAttrs[1] = 0x101019e;
            gradientColorAttrs[2] = 0x10101a1;
            gradientColorAttrs[3] = 0x10101a2;
            gradientColorAttrs[4] = 0x10101a3;
            gradientColorAttrs[5] = 0x10101a4;
            gradientColorAttrs[6] = 0x1010201;
            gradientColorAttrs[7] = 0x101020b;
            gradientColorAttrs[8] = 0x1010510;
            gradientColorAttrs[9] = 0x1010511;
            gradientColorAttrs[10] = 0x1010512;
            gradientColorAttrs[11] = 0x1010513;
            GradientColor = gradientColorAttrs;
            int gradientColorItemAttrs[] = new int[2];
            gradientColorItemAttrs[0] = 0x10101a5;
            gradientColorItemAttrs[1] = 0x1010514;
            GradientColorItem = gradientColorItemAttrs;
        }

        private styleable()
        {
        }
    }


    private R()
    {
    }
}
