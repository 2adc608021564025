package pyxis.uzuki.live.mediaresizer;

public final class R
{
    private R() {}
    
    public static final class attr
    {
        public static final int font = 2130968899;
        public static final int fontPrimaryText = 2130968901;
        public static final int fontProviderAuthority = 2130968902;
        public static final int fontProviderCerts = 2130968903;
        public static final int fontProviderFetchStrategy = 2130968904;
        public static final int fontProviderFetchTimeout = 2130968905;
        public static final int fontProviderPackage = 2130968906;
        public static final int fontProviderQuery = 2130968907;
        public static final int fontSecondaryText = 2130968908;
        public static final int fontStyle = 2130968909;
        public static final int fontWeight = 2130968911;
        public static final int textExtraSpace = 2130969297;
        public static final int textPrimary = 2130969300;
        public static final int textPrimaryColor = 2130969301;
        public static final int textPrimarySize = 2130969302;
        public static final int textPrimaryStyle = 2130969303;
        public static final int textSecondary = 2130969304;
        public static final int textSecondaryColor = 2130969305;
        public static final int textSecondarySize = 2130969306;
        public static final int textSecondaryStyle = 2130969307;
        
        private attr() {}
    }
    
    
    public static final class bool
    {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        
        private bool() {}
    }
    
    
    public static final class color
    {
        public static final int notification_action_color_filter = 2131099778;
        public static final int notification_icon_bg_color = 2131099779;
        public static final int ripple_material_light = 2131100161;
        public static final int secondary_text_default_material_light = 2131100165;
        
        private color() {}
    }
    
    
    public static final class dimen
    {
        public static final int combined_text_view_default_size = 2131165269;
        public static final int compat_button_inset_horizontal_material = 2131165270;
        public static final int compat_button_inset_vertical_material = 2131165271;
        public static final int compat_button_padding_horizontal_material = 2131165272;
        public static final int compat_button_padding_vertical_material = 2131165273;
        public static final int compat_control_corner_material = 2131165274;
        public static final int notification_action_icon_size = 2131165392;
        public static final int notification_action_text_size = 2131165393;
        public static final int notification_big_circle_margin = 2131165394;
        public static final int notification_content_margin_start = 2131165395;
        public static final int notification_large_icon_height = 2131165396;
        public static final int notification_large_icon_width = 2131165397;
        public static final int notification_main_column_padding_top = 2131165398;
        public static final int notification_media_narrow_margin = 2131165399;
        public static final int notification_right_icon_size = 2131165400;
        public static final int notification_right_side_padding_top = 2131165401;
        public static final int notification_small_icon_background_padding = 2131165402;
        public static final int notification_small_icon_size_as_large = 2131165403;
        public static final int notification_subtext_size = 2131165404;
        public static final int notification_top_pad = 2131165405;
        public static final int notification_top_pad_large_text = 2131165406;
        
        private dimen() {}
    }
    
    
    public static final class drawable
    {
        public static final int notification_action_background = 2131231246;
        public static final int notification_bg = 2131231247;
        public static final int notification_bg_low = 2131231248;
        public static final int notification_bg_low_normal = 2131231249;
        public static final int notification_bg_low_pressed = 2131231250;
        public static final int notification_bg_normal = 2131231251;
        public static final int notification_bg_normal_pressed = 2131231252;
        public static final int notification_icon_background = 2131231254;
        public static final int notification_template_icon_bg = 2131231255;
        public static final int notification_template_icon_low_bg = 2131231256;
        public static final int notification_tile_bg = 2131231257;
        public static final int notify_panel_notification_icon_bg = 2131231258;
        
        private drawable() {}
    }
    
    
    public static final class id
    {
        public static final int action_container = 2131361851;
        public static final int action_divider = 2131361853;
        public static final int action_image = 2131361854;
        public static final int action_text = 2131361861;
        public static final int actions = 2131361862;
        public static final int async = 2131361876;
        public static final int blocking = 2131361886;
        public static final int bold = 2131361887;
        public static final int boldItalic = 2131361888;
        public static final int chronometer = 2131361933;
        public static final int forever = 2131362050;
        public static final int icon = 2131362075;
        public static final int icon_group = 2131362076;
        public static final int info = 2131362097;
        public static final int italic = 2131362108;
        public static final int line1 = 2131362126;
        public static final int line3 = 2131362127;
        public static final int normal = 2131362178;
        public static final int notification_background = 2131362182;
        public static final int notification_main_column = 2131362183;
        public static final int notification_main_column_container = 2131362184;
        public static final int right_icon = 2131362264;
        public static final int right_side = 2131362267;
        public static final int text = 2131362372;
        public static final int text2 = 2131362373;
        public static final int time = 2131362390;
        public static final int title = 2131362392;
        
        private id() {}
    }
    
    
    public static final class integer
    {
        public static final int status_bar_notification_info_maxnum = 2131427346;
        
        private integer() {}
    }
    
    
    public static final class layout
    {
        public static final int notification_action = 2131558507;
        public static final int notification_action_tombstone = 2131558508;
        public static final int notification_template_custom_big = 2131558515;
        public static final int notification_template_icon_group = 2131558516;
        public static final int notification_template_part_chronometer = 2131558520;
        public static final int notification_template_part_time = 2131558521;
        
        private layout() {}
    }
    
    
    public static final class string
    {
        public static final int status_bar_notification_info_overflow = 2131821396;
        
        private string() {}
    }
    
    
    public static final class style
    {
        public static final int TextAppearance_Compat_Notification = 2131886381;
        public static final int TextAppearance_Compat_Notification_Info = 2131886382;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886384;
        public static final int TextAppearance_Compat_Notification_Time = 2131886387;
        public static final int TextAppearance_Compat_Notification_Title = 2131886389;
        public static final int Widget_Compat_NotificationActionContainer = 2131886560;
        public static final int Widget_Compat_NotificationActionText = 2131886561;
        
        private style() {}
    }
    
    
    public static final class styleable
    {
        public static final int CombinedButton_fontPrimaryText = 0;
        public static final int CombinedButton_fontSecondaryText = 1;
        public static final int CombinedButton_textExtraSpace = 2;
        public static final int CombinedButton_textPrimary = 3;
        public static final int CombinedButton_textPrimaryColor = 4;
        public static final int CombinedButton_textPrimarySize = 5;
        public static final int CombinedButton_textPrimaryStyle = 6;
        public static final int CombinedButton_textSecondary = 7;
        public static final int CombinedButton_textSecondaryColor = 8;
        public static final int CombinedButton_textSecondarySize = 9;
        public static final int CombinedButton_textSecondaryStyle = 10;
        public static final int CombinedCheckBox_fontPrimaryText = 0;
        public static final int CombinedCheckBox_fontSecondaryText = 1;
        public static final int CombinedCheckBox_textExtraSpace = 2;
        public static final int CombinedCheckBox_textPrimary = 3;
        public static final int CombinedCheckBox_textPrimaryColor = 4;
        public static final int CombinedCheckBox_textPrimarySize = 5;
        public static final int CombinedCheckBox_textPrimaryStyle = 6;
        public static final int CombinedCheckBox_textSecondary = 7;
        public static final int CombinedCheckBox_textSecondaryColor = 8;
        public static final int CombinedCheckBox_textSecondarySize = 9;
        public static final int CombinedCheckBox_textSecondaryStyle = 10;
        public static final int CombinedRadioButton_fontPrimaryText = 0;
        public static final int CombinedRadioButton_fontSecondaryText = 1;
        public static final int CombinedRadioButton_textExtraSpace = 2;
        public static final int CombinedRadioButton_textPrimary = 3;
        public static final int CombinedRadioButton_textPrimaryColor = 4;
        public static final int CombinedRadioButton_textPrimarySize = 5;
        public static final int CombinedRadioButton_textPrimaryStyle = 6;
        public static final int CombinedRadioButton_textSecondary = 7;
        public static final int CombinedRadioButton_textSecondaryColor = 8;
        public static final int CombinedRadioButton_textSecondarySize = 9;
        public static final int CombinedRadioButton_textSecondaryStyle = 10;
        public static final int CombinedTextView_fontPrimaryText = 0;
        public static final int CombinedTextView_fontSecondaryText = 1;
        public static final int CombinedTextView_textExtraSpace = 2;
        public static final int CombinedTextView_textPrimary = 3;
        public static final int CombinedTextView_textPrimaryColor = 4;
        public static final int CombinedTextView_textPrimarySize = 5;
        public static final int CombinedTextView_textPrimaryStyle = 6;
        public static final int CombinedTextView_textSecondary = 7;
        public static final int CombinedTextView_textSecondaryColor = 8;
        public static final int CombinedTextView_textSecondarySize = 9;
        public static final int CombinedTextView_textSecondaryStyle = 10;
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
        public static final int[] CombinedButton = {
                2130968901, 2130968908, 2130969297, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307
        };
        public static final int[] CombinedCheckBox = {
                2130968901, 2130968908, 2130969297, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307
        };
        public static final int[] CombinedRadioButton = {
                2130968901, 2130968908, 2130969297, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307
        };
        public static final int[] CombinedTextView = {
                2130968901, 2130968908, 2130969297, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307
        };
        public static final int[] FontFamily = {
                2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907
        };
        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143, 16844144, 2130968899, 2130968909, 2130968910, 2130968911, 2130969343
        };
        
        private styleable() {}
    }
}
