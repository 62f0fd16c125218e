package androidx.fragment;

public final class R {
  private R() {}

  public static final class anim {
    public static int fragment_fast_out_extra_slow_in = 0x7f010018;

    private anim() {}
  }

  public static final class animator {
    public static int fragment_close_enter = 0x7f020000;

    public static int fragment_close_exit = 0x7f020001;

    public static int fragment_fade_enter = 0x7f020002;

    public static int fragment_fade_exit = 0x7f020003;

    public static int fragment_open_enter = 0x7f020004;

    public static int fragment_open_exit = 0x7f020005;

    private animator() {}
  }

  public static final class attr {
    public static int alpha = 0x7f030029;

    public static int font = 0x7f030081;

    public static int fontProviderAuthority = 0x7f030083;

    public static int fontProviderCerts = 0x7f030084;

    public static int fontProviderFetchStrategy = 0x7f030085;

    public static int fontProviderFetchTimeout = 0x7f030086;

    public static int fontProviderPackage = 0x7f030087;

    public static int fontProviderQuery = 0x7f030088;

    public static int fontStyle = 0x7f03008a;

    public static int fontVariationSettings = 0x7f03008b;

    public static int fontWeight = 0x7f03008c;

    public static int ttcIndex = 0x7f030114;

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 0x7f050042;

    public static int notification_icon_bg_color = 0x7f050043;

    public static int ripple_material_light = 0x7f050050;

    public static int secondary_text_default_material_light = 0x7f050052;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 0x7f060051;

    public static int compat_button_inset_vertical_material = 0x7f060052;

    public static int compat_button_padding_horizontal_material = 0x7f060053;

    public static int compat_button_padding_vertical_material = 0x7f060054;

    public static int compat_control_corner_material = 0x7f060055;

    public static int compat_notification_large_icon_max_height = 0x7f060056;

    public static int compat_notification_large_icon_max_width = 0x7f060057;

    public static int notification_action_icon_size = 0x7f060061;

    public static int notification_action_text_size = 0x7f060062;

    public static int notification_big_circle_margin = 0x7f060063;

    public static int notification_content_margin_start = 0x7f060064;

    public static int notification_large_icon_height = 0x7f060065;

    public static int notification_large_icon_width = 0x7f060066;

    public static int notification_main_column_padding_top = 0x7f060067;

    public static int notification_media_narrow_margin = 0x7f060068;

    public static int notification_right_icon_size = 0x7f060069;

    public static int notification_right_side_padding_top = 0x7f06006a;

    public static int notification_small_icon_background_padding = 0x7f06006b;

    public static int notification_small_icon_size_as_large = 0x7f06006c;

    public static int notification_subtext_size = 0x7f06006d;

    public static int notification_top_pad = 0x7f06006e;

    public static int notification_top_pad_large_text = 0x7f06006f;

    private dimen() {}
  }

  public static final class drawable {
    public static int notification_action_background = 0x7f07005e;

    public static int notification_bg = 0x7f07005f;

    public static int notification_bg_low = 0x7f070060;

    public static int notification_bg_low_normal = 0x7f070061;

    public static int notification_bg_low_pressed = 0x7f070062;

    public static int notification_bg_normal = 0x7f070063;

    public static int notification_bg_normal_pressed = 0x7f070064;

    public static int notification_icon_background = 0x7f070065;

    public static int notification_template_icon_bg = 0x7f070066;

    public static int notification_template_icon_low_bg = 0x7f070067;

    public static int notification_tile_bg = 0x7f070068;

    public static int notify_panel_notification_icon_bg = 0x7f070069;

    private drawable() {}
  }

  public static final class id {
    public static int accessibility_action_clickable_span = 0x7f08000e;

    public static int accessibility_custom_action_0 = 0x7f08000f;

    public static int accessibility_custom_action_1 = 0x7f080010;

    public static int accessibility_custom_action_10 = 0x7f080011;

    public static int accessibility_custom_action_11 = 0x7f080012;

    public static int accessibility_custom_action_12 = 0x7f080013;

    public static int accessibility_custom_action_13 = 0x7f080014;

    public static int accessibility_custom_action_14 = 0x7f080015;

    public static int accessibility_custom_action_15 = 0x7f080016;

    public static int accessibility_custom_action_16 = 0x7f080017;

    public static int accessibility_custom_action_17 = 0x7f080018;

    public static int accessibility_custom_action_18 = 0x7f080019;

    public static int accessibility_custom_action_19 = 0x7f08001a;

    public static int accessibility_custom_action_2 = 0x7f08001b;

    public static int accessibility_custom_action_20 = 0x7f08001c;

    public static int accessibility_custom_action_21 = 0x7f08001d;

    public static int accessibility_custom_action_22 = 0x7f08001e;

    public static int accessibility_custom_action_23 = 0x7f08001f;

    public static int accessibility_custom_action_24 = 0x7f080020;

    public static int accessibility_custom_action_25 = 0x7f080021;

    public static int accessibility_custom_action_26 = 0x7f080022;

    public static int accessibility_custom_action_27 = 0x7f080023;

    public static int accessibility_custom_action_28 = 0x7f080024;

    public static int accessibility_custom_action_29 = 0x7f080025;

    public static int accessibility_custom_action_3 = 0x7f080026;

    public static int accessibility_custom_action_30 = 0x7f080027;

    public static int accessibility_custom_action_31 = 0x7f080028;

    public static int accessibility_custom_action_4 = 0x7f080029;

    public static int accessibility_custom_action_5 = 0x7f08002a;

    public static int accessibility_custom_action_6 = 0x7f08002b;

    public static int accessibility_custom_action_7 = 0x7f08002c;

    public static int accessibility_custom_action_8 = 0x7f08002d;

    public static int accessibility_custom_action_9 = 0x7f08002e;

    public static int action_container = 0x7f080036;

    public static int action_divider = 0x7f080038;

    public static int action_image = 0x7f080039;

    public static int action_text = 0x7f080040;

    public static int actions = 0x7f080041;

    public static int async = 0x7f080049;

    public static int blocking = 0x7f08004d;

    public static int chronometer = 0x7f08005a;

    public static int dialog_button = 0x7f08006d;

    public static int forever = 0x7f08007a;

    public static int fragment_container_view_tag = 0x7f08007b;

    public static int icon = 0x7f08007f;

    public static int icon_group = 0x7f080080;

    public static int info = 0x7f080083;

    public static int italic = 0x7f080084;

    public static int line1 = 0x7f080092;

    public static int line3 = 0x7f080093;

    public static int normal = 0x7f0800a0;

    public static int notification_background = 0x7f0800a1;

    public static int notification_main_column = 0x7f0800a2;

    public static int notification_main_column_container = 0x7f0800a3;

    public static int right_icon = 0x7f0800bb;

    public static int right_side = 0x7f0800bc;

    public static int special_effects_controller_view_tag = 0x7f0800df;

    public static int tag_accessibility_actions = 0x7f0800f5;

    public static int tag_accessibility_clickable_spans = 0x7f0800f6;

    public static int tag_accessibility_heading = 0x7f0800f7;

    public static int tag_accessibility_pane_title = 0x7f0800f8;

    public static int tag_screen_reader_focusable = 0x7f0800fc;

    public static int tag_transition_group = 0x7f0800fe;

    public static int tag_unhandled_key_event_manager = 0x7f0800ff;

    public static int tag_unhandled_key_listeners = 0x7f080100;

    public static int text = 0x7f080102;

    public static int text2 = 0x7f080103;

    public static int time = 0x7f08010a;

    public static int title = 0x7f08010b;

    public static int view_tree_lifecycle_owner = 0x7f080115;

    public static int view_tree_saved_state_registry_owner = 0x7f080117;

    public static int view_tree_view_model_store_owner = 0x7f080118;

    public static int visible_removing_fragment_view_tag = 0x7f080119;

    private id() {}
  }

  public static final class integer {
    public static int status_bar_notification_info_maxnum = 0x7f090004;

    private integer() {}
  }

  public static final class layout {
    public static int custom_dialog = 0x7f0b001d;

    public static int notification_action = 0x7f0b0027;

    public static int notification_action_tombstone = 0x7f0b0028;

    public static int notification_template_custom_big = 0x7f0b0029;

    public static int notification_template_icon_group = 0x7f0b002a;

    public static int notification_template_part_chronometer = 0x7f0b002b;

    public static int notification_template_part_time = 0x7f0b002c;

    private layout() {}
  }

  public static final class string {
    public static int status_bar_notification_info_overflow = 0x7f0e0065;

    private string() {}
  }

  public static final class style {
    public static int TextAppearance_Compat_Notification = 0x7f0f00fa;

    public static int TextAppearance_Compat_Notification_Info = 0x7f0f00fb;

    public static int TextAppearance_Compat_Notification_Line2 = 0x7f0f00fc;

    public static int TextAppearance_Compat_Notification_Time = 0x7f0f00fd;

    public static int TextAppearance_Compat_Notification_Title = 0x7f0f00fe;

    public static int Widget_Compat_NotificationActionContainer = 0x7f0f016d;

    public static int Widget_Compat_NotificationActionText = 0x7f0f016e;

    private style() {}
  }

  public static final class styleable {
    public static int ColorStateListItem_alpha = 0x00000003;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#alpha}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     */
    public static int ColorStateListItem_android_alpha = 0x00000001;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#color}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     */
    public static int ColorStateListItem_android_color = 0x00000000;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#lStar}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     */
    public static int ColorStateListItem_android_lStar = 0x00000002;

    public static int ColorStateListItem_lStar = 0x00000004;

    public static int[] ColorStateListItem = new int[] {android.R.attr.color,android.R.attr.alpha,android.R.attr.lStar,R.attr.alpha,0x7f03009c};

    /**
     * <p>Attributes that can be used with a FontFamily.
     * <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderAuthority androidx.core:fontProviderAuthority}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderCerts androidx.core:fontProviderCerts}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderFetchStrategy androidx.core:fontProviderFetchStrategy}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderFetchTimeout androidx.core:fontProviderFetchTimeout}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderPackage androidx.core:fontProviderPackage}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderQuery androidx.core:fontProviderQuery}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderSystemFontFamily androidx.core:fontProviderSystemFontFamily}</code></td><td></td></tr>
     * </table>
     * @see #FontFamily_fontProviderAuthority
     * @see #FontFamily_fontProviderCerts
     * @see #FontFamily_fontProviderFetchStrategy
     * @see #FontFamily_fontProviderFetchTimeout
     * @see #FontFamily_fontProviderPackage
     * @see #FontFamily_fontProviderQuery
     * @see #FontFamily_fontProviderSystemFontFamily
     */
    public static int[] FontFamily = new int[] {
      R.attr.fontProviderAuthority,
      R.attr.fontProviderCerts,
      R.attr.fontProviderFetchStrategy,
      R.attr.fontProviderFetchTimeout,
      R.attr.fontProviderPackage,
      R.attr.fontProviderQuery,
      0x7f030089
    };

    public static int FontFamily_fontProviderAuthority = 0x00000000;

    public static int FontFamily_fontProviderCerts = 0x00000001;

    public static int FontFamily_fontProviderFetchStrategy = 0x00000002;

    public static int FontFamily_fontProviderFetchTimeout = 0x00000003;

    public static int FontFamily_fontProviderPackage = 0x00000004;

    public static int FontFamily_fontProviderQuery = 0x00000005;

    public static int FontFamily_fontProviderSystemFontFamily = 0x00000006;

    /**
     * <p>Attributes that can be used with a FontFamilyFont.
     * <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #FontFamilyFont_android_font androidx.core:android:font}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_android_fontStyle androidx.core:android:fontStyle}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_android_fontVariationSettings androidx.core:android:fontVariationSettings}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_android_fontWeight androidx.core:android:fontWeight}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_android_ttcIndex androidx.core:android:ttcIndex}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_font androidx.core:font}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_fontStyle androidx.core:fontStyle}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_fontVariationSettings androidx.core:fontVariationSettings}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_fontWeight androidx.core:fontWeight}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_ttcIndex androidx.core:ttcIndex}</code></td><td></td></tr>
     * </table>
     * @see #FontFamilyFont_android_font
     * @see #FontFamilyFont_android_fontStyle
     * @see #FontFamilyFont_android_fontVariationSettings
     * @see #FontFamilyFont_android_fontWeight
     * @see #FontFamilyFont_android_ttcIndex
     * @see #FontFamilyFont_font
     * @see #FontFamilyFont_fontStyle
     * @see #FontFamilyFont_fontVariationSettings
     * @see #FontFamilyFont_fontWeight
     * @see #FontFamilyFont_ttcIndex
     */
    public static int[] FontFamilyFont = new int[] {
      android.R.attr.font,
      android.R.attr.fontWeight,
      android.R.attr.fontStyle,
      android.R.attr.ttcIndex,
      android.R.attr.fontVariationSettings,
      R.attr.font,
      R.attr.fontStyle,
      R.attr.fontVariationSettings,
      R.attr.fontWeight,
      R.attr.ttcIndex
    };

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#font}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_android_font = 0x00000000;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_android_fontStyle = 0x00000002;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#fontVariationSettings}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_android_fontVariationSettings = 0x00000004;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_android_fontWeight = 0x00000001;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#ttcIndex}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     */
    public static int FontFamilyFont_android_ttcIndex = 0x00000003;

    public static int FontFamilyFont_font = 0x00000005;

    public static int FontFamilyFont_fontStyle = 0x00000006;

    public static int FontFamilyFont_fontVariationSettings = 0x00000007;

    public static int FontFamilyFont_fontWeight = 0x00000008;

    public static int FontFamilyFont_ttcIndex = 0x00000009;

    /**
     * <p>Attributes that can be used with a Fragment.
     * <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #Fragment_android_id androidx.core:android:id}</code></td><td></td></tr>
     * <tr><td><code>{@link #Fragment_android_name androidx.core:android:name}</code></td><td></td></tr>
     * <tr><td><code>{@link #Fragment_android_tag androidx.core:android:tag}</code></td><td></td></tr>
     * </table>
     * @see #Fragment_android_id
     * @see #Fragment_android_name
     * @see #Fragment_android_tag
     */
    public static int[] Fragment = new int[] {
      android.R.attr.name,
      android.R.attr.id,
      android.R.attr.tag
    };

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#id}
     * attribute's value can be found in the {@link #Fragment} array.
     */
    public static int Fragment_android_id = 0x00000001;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#name}
     * attribute's value can be found in the {@link #Fragment} array.
     */
    public static int Fragment_android_name = 0x00000000;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#tag}
     * attribute's value can be found in the {@link #Fragment} array.
     */
    public static int Fragment_android_tag = 0x00000002;

    /**
     * <p>Attributes that can be used with a FragmentContainerView.
     * <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #FragmentContainerView_android_name androidx.core:android:name}</code></td><td></td></tr>
     * <tr><td><code>{@link #FragmentContainerView_android_tag androidx.core:android:tag}</code></td><td></td></tr>
     * </table>
     * @see #FragmentContainerView_android_name
     * @see #FragmentContainerView_android_tag
     */
    public static int[] FragmentContainerView = new int[] {
      android.R.attr.name,
      android.R.attr.tag
    };

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#name}
     * attribute's value can be found in the {@link #FragmentContainerView} array.
     */
    public static int FragmentContainerView_android_name = 0x00000000;

    /**
     * <p>This symbol is the offset where the {@link android.R.attr#tag}
     * attribute's value can be found in the {@link #FragmentContainerView} array.
     */
    public static int FragmentContainerView_android_tag = 0x00000001;

    public static int[] GradientColor = new int[] {android.R.attr.startColor,android.R.attr.endColor,android.R.attr.type,android.R.attr.centerX,android.R.attr.centerY,android.R.attr.gradientRadius,android.R.attr.tileMode,android.R.attr.centerColor,android.R.attr.startX,android.R.attr.startY,android.R.attr.endX,android.R.attr.endY};

    public static int GradientColor_android_centerColor = 0x00000007;

    public static int GradientColor_android_centerX = 0x00000003;

    public static int GradientColor_android_centerY = 0x00000004;

    public static int GradientColor_android_endColor = 0x00000001;

    public static int GradientColor_android_endX = 0x0000000a;

    public static int GradientColor_android_endY = 0x0000000b;

    public static int GradientColor_android_gradientRadius = 0x00000005;

    public static int GradientColor_android_startColor = 0x00000000;

    public static int GradientColor_android_startX = 0x00000008;

    public static int GradientColor_android_startY = 0x00000009;

    public static int GradientColor_android_tileMode = 0x00000006;

    public static int GradientColor_android_type = 0x00000002;

    public static int[] GradientColorItem = new int[] {android.R.attr.color,android.R.attr.offset};

    public static int GradientColorItem_android_color = 0x00000000;

    public static int GradientColorItem_android_offset = 0x00000001;

    private styleable() {}
  }
}
