package com.selverel.libs.widget;

public final class R {

	public static final class anim {
		public static final int gd_grow_from_bottom=0x7f040000;
		public static final int gd_grow_from_bottomleft_to_topright=0x7f040001;
		public static final int gd_grow_from_bottomright_to_topleft=0x7f040002;
		public static final int gd_grow_from_top=0x7f040003;
		public static final int gd_grow_from_topleft_to_bottomright=0x7f040004;
		public static final int gd_grow_from_topright_to_bottomleft=0x7f040005;
		public static final int gd_rack=0x7f040006;
		public static final int gd_shrink_from_bottom=0x7f040007;
		public static final int gd_shrink_from_bottomleft_to_topright=0x7f040008;
		public static final int gd_shrink_from_bottomright_to_topleft=0x7f040009;
		public static final int gd_shrink_from_top=0x7f04000a;
		public static final int gd_shrink_from_topleft_to_bottomright=0x7f04000b;
		public static final int gd_shrink_from_topright_to_bottomleft=0x7f04000c;
		public static final int mf_widget_wiggle=0x7f04000d;
	}
	public static final class attr {

		public static final int activeDot = 0x7f010053;
		public static final int defaultSrc = 0x7f010047;
		public static final int dividerDrawable = 0x7f01005c;
		public static final int dividerWidth = 0x7f01005d;
		public static final int dotCount = 0x7f010052;
		public static final int dotDrawable = 0x7f010054;
		public static final int dotSpacing = 0x7f010055;
		public static final int dotType = 0x7f010057;
		public static final int drawable = 0x7f01004d;
		public static final int enabled = 0x7f01004e;
		public static final int gdActionBarApplicationDrawable = 0x7f010000;
		public static final int gdActionBarBackground = 0x7f010001;
		public static final int gdActionBarDividerDrawable = 0x7f010002;
		public static final int gdActionBarDividerStyle = 0x7f010003;
		public static final int gdActionBarDividerWidth = 0x7f010004;
		public static final int gdActionBarHomeDrawable = 0x7f010005;
		public static final int gdActionBarItemBackground = 0x7f010006;
		public static final int gdActionBarItemColorAlt = 0x7f010007;
		public static final int gdActionBarItemColorNormal = 0x7f010008;
		public static final int gdActionBarItemStyle = 0x7f010009;
		public static final int gdActionBarMaxItems = 0x7f01000a;
		public static final int gdActionBarStyle = 0x7f01000b;
		public static final int gdActionBarTitleColor = 0x7f01000c;
		public static final int gdActionBarTitleStyle = 0x7f01000d;
		public static final int gdDescriptionItemViewStyle = 0x7f01000e;
		public static final int gdDrawableHeight = 0x7f01000f;
		public static final int gdDrawableItemViewStyle = 0x7f010010;
		public static final int gdDrawableItemViewStyleDrawable = 0x7f010011;
		public static final int gdDrawableItemViewStyleText = 0x7f010012;
		public static final int gdDrawableMargin = 0x7f010013;
		public static final int gdDrawableWidth = 0x7f010014;
		public static final int gdItemViewPreferredHalfHeight = 0x7f010015;
		public static final int gdItemViewPreferredHeight = 0x7f010016;
		public static final int gdItemViewPreferredPaddingLeft = 0x7f010017;
		public static final int gdLongTextItemViewStyle = 0x7f010018;
		public static final int gdPageIndicatorStyle = 0x7f010019;
		public static final int gdProgressBarHeight = 0x7f01001a;
		public static final int gdProgressBarMargin = 0x7f01001b;
		public static final int gdProgressBarWidth = 0x7f01001c;
		public static final int gdProgressItemViewStyle = 0x7f01001d;
		public static final int gdProgressItemViewStyleProgressBar = 0x7f01001e;
		public static final int gdProgressItemViewStyleText = 0x7f01001f;
		public static final int gdQuickActionBarItemStyle = 0x7f010020;
		public static final int gdQuickActionBarStyle = 0x7f010021;
		public static final int gdQuickActionGridItemStyle = 0x7f010022;
		public static final int gdQuickActionGridStyle = 0x7f010023;
		public static final int gdSegmentBackground = 0x7f010024;
		public static final int gdSegmentCheckmark = 0x7f010025;
		public static final int gdSegmentTextColor = 0x7f010026;
		public static final int gdSegmentTextSize = 0x7f010027;
		public static final int gdSegmentedBarStyle = 0x7f010028;
		public static final int gdSegmentedHostStyle = 0x7f010029;
		public static final int gdSeparatorItemViewPreferredHeight = 0x7f01002a;
		public static final int gdSeparatorItemViewStyle = 0x7f01002b;
		public static final int gdSubtextItemViewStyle = 0x7f01002c;
		public static final int gdSubtextItemViewStyleSubtext = 0x7f01002d;
		public static final int gdSubtextItemViewStyleText = 0x7f01002e;
		public static final int gdSubtitleItemViewStyle = 0x7f01002f;
		public static final int gdSubtitleItemViewStyleSubtitle = 0x7f010030;
		public static final int gdSubtitleItemViewStyleText = 0x7f010031;
		public static final int gdTabIndicatorBackground = 0x7f010032;
		public static final int gdTabIndicatorHeight = 0x7f010033;
		public static final int gdTabIndicatorStyle = 0x7f010034;
		public static final int gdTabIndicatorTextAppearance = 0x7f010035;
		public static final int gdTextAppearance = 0x7f010036;
		public static final int gdTextAppearanceLarge = 0x7f010037;
		public static final int gdTextAppearanceMedium = 0x7f010038;
		public static final int gdTextAppearanceSeparator = 0x7f010039;
		public static final int gdTextAppearanceSmall = 0x7f01003a;
		public static final int gdTextItemViewStyle = 0x7f01003b;
		public static final int gdThumbnailItemViewStyle = 0x7f01003c;
		public static final int gdThumbnailItemViewStyleSubtitle = 0x7f01003d;
		public static final int gdThumbnailItemViewStyleText = 0x7f01003e;
		public static final int gdThumbnailItemViewStyleThumbnail = 0x7f01003f;
		public static final int gdtitle = 0x7f010040;
		public static final int gdsubtitle = 0x7f010064;
		public static final int gravity = 0x7f010056;
		public static final int homeDrawable = 0x7f010042;
		public static final int inDensity = 0x7f010049;
		public static final int isInProgress = 0x7f010058;
		public static final int max = 0x7f01005a;
		public static final int maxItems = 0x7f010043;
		public static final int min = 0x7f010059;
		public static final int segmentedBar = 0x7f01005e;
		public static final int segmentedContentView = 0x7f01005f;
		public static final int src = 0x7f01004a;
		public static final int subtext = 0x7f010063;
		public static final int text = 0x7f010065;
		public static final int textColor = 0x7f010069;
		public static final int textSize = 0x7f01006a;
		public static final int thumbnail = 0x7f010066;
		public static final int thumbnailURL = 0x7f010067;
		public static final int type = 0x7f010041;
		public static final int url = 0x7f010048;
		public static final int value = 0x7f01005b;
		public static final int verticalLabelText = 0x7f010068;
	}
	public static final class color {
		public static final int gd_action_bar_divider_tint=0x7f080024;
		public static final int gd_action_bar_tint=0x7f080025;
		public static final int selverel_root_bg = 0x7f080028;
		public static final int modipage_default_text = 0x7f080029;
		public static final int modipage_title_text = 0x7f08002a;
	}
	public static final class dimen {
		public static final int gd_action_bar_height=0x7f090016;
		public static final int gd_arrow_offset=0x7f090017;
		public static final int gd_drawable_height=0x7f090018;
		public static final int gd_drawable_margin=0x7f090019;
		public static final int gd_drawable_width=0x7f09001a;
		public static final int gd_item_view_half_height=0x7f09001b;
		public static final int gd_item_view_height=0x7f09001c;
		public static final int gd_item_view_padding_left=0x7f09001d;
		public static final int gd_progress_bar_height=0x7f09001e;
		public static final int gd_progress_bar_margin=0x7f09001f;
		public static final int gd_progress_bar_width=0x7f090020;
		public static final int gd_separator_item_view_height=0x7f090021;
		public static final int gd_separator_item_view_padding_left=0x7f090022;
	}
	public static final class drawable {

		public static final int adjustgoodie = 0x7f020001;
		public static final int camera_icon = 0x7f02000c;
		public static final int closeicon = 0x7f020011;
		public static final int flash_icon = 0x7f020045;
		public static final int gd_action_bar_add=0x7f020046;
		public static final int gd_action_bar_all_friends=0x7f020047;
		public static final int gd_action_bar_compass=0x7f020048;
		public static final int gd_action_bar_compose=0x7f020049;
		public static final int gd_action_bar_edit=0x7f02004a;
		public static final int gd_action_bar_export=0x7f02004b;
		public static final int gd_action_bar_eye=0x7f02004c;
		public static final int gd_action_bar_gallery=0x7f02004d;
		public static final int gd_action_bar_group=0x7f02004e;
		public static final int gd_action_bar_help=0x7f02004f;
		public static final int gd_action_bar_home=0x7f020050;
		public static final int gd_action_bar_info=0x7f020051;
		public static final int gd_action_bar_item=0x7f020052;
		public static final int gd_action_bar_item_focused=0x7f020053;
		public static final int gd_action_bar_item_pressed=0x7f020054;
		public static final int gd_action_bar_list=0x7f020055;
		public static final int gd_action_bar_locate=0x7f020056;
		public static final int gd_action_bar_locate_myself=0x7f020057;
		public static final int gd_action_bar_mail=0x7f020058;
		public static final int gd_action_bar_refresh=0x7f020059;
		public static final int gd_action_bar_search=0x7f02005a;
		public static final int gd_action_bar_settings=0x7f02005b;
		public static final int gd_action_bar_share=0x7f02005c;
		public static final int gd_action_bar_slideshow=0x7f02005d;
		public static final int gd_action_bar_sort_alpha=0x7f02005e;
		public static final int gd_action_bar_sort_by_size=0x7f02005f;
		public static final int gd_action_bar_star=0x7f020060;
		public static final int gd_action_bar_take_photo=0x7f020061;
		public static final int gd_action_bar_talk=0x7f020062;
		public static final int gd_action_bar_trashcan=0x7f020063;
		public static final int gd_page_indicator_dot=0x7f020064;
		public static final int gd_page_indicator_dot_focused=0x7f020065;
		public static final int gd_page_indicator_dot_normal=0x7f020066;
		public static final int gd_page_indicator_dot_normal_focused=0x7f020067;
		public static final int gd_page_indicator_dot_normal_normal=0x7f020068;
		public static final int gd_page_indicator_dot_normal_pressed=0x7f020069;
		public static final int gd_page_indicator_dot_pressed=0x7f02006a;
		public static final int gd_page_indicator_dot_selected=0x7f02006b;
		public static final int gd_page_indicator_dot_selected_focused=0x7f02006c;
		public static final int gd_page_indicator_dot_selected_normal=0x7f02006d;
		public static final int gd_page_indicator_dot_selected_pressed=0x7f02006e;
		public static final int gd_quick_action_arrow_up=0x7f02006f;
		public static final int gd_quick_action_bar_arrow_down=0x7f020070;
		public static final int gd_quick_action_bar_background=0x7f020071;
		public static final int gd_quick_action_bar_bottom_frame=0x7f020072;
		public static final int gd_quick_action_bar_grip_left=0x7f020073;
		public static final int gd_quick_action_bar_grip_right=0x7f020074;
		public static final int gd_quick_action_bar_item=0x7f020075;
		public static final int gd_quick_action_bar_item_normal=0x7f020076;
		public static final int gd_quick_action_bar_item_pressed=0x7f020077;
		public static final int gd_quick_action_bar_item_selected=0x7f020078;
		public static final int gd_quick_action_grid_arrow_down=0x7f020079;
		public static final int gd_quick_action_grid_bg=0x7f02007a;
		public static final int gd_quick_action_grid_bottom_frame=0x7f02007b;
		public static final int gd_quick_action_grid_selector=0x7f02007c;
		public static final int gd_quick_action_grid_selector_focused=0x7f02007d;
		public static final int gd_quick_action_grid_selector_pressed=0x7f02007e;
		public static final int gd_quick_action_top_frame=0x7f02007f;
		public static final int gd_segment_checkmark=0x7f020080;
		public static final int gd_segment_checkmark_off=0x7f020081;
		public static final int gd_segment_checkmark_on=0x7f020082;
		public static final int gd_segment_divider=0x7f020083;
		public static final int gd_segment_label=0x7f020084;
		public static final int gd_segment_label_focused=0x7f020085;
		public static final int gd_segment_label_normal=0x7f020086;
		public static final int gd_segment_label_pressed=0x7f020087;
		public static final int gd_shadow_bottom=0x7f020088;
		public static final int gd_shadow_top=0x7f020089;
		public static final int gd_tab_indicator=0x7f02008a;
		public static final int gd_tab_indicator_normal=0x7f02008b;
		public static final int gd_tab_indicator_pressed=0x7f02008c;
		public static final int gd_tab_indicator_selected=0x7f02008d;
		public static final int gd_tab_indicator_unselected=0x7f02008e;
		public static final int mirrorbg = 0x7f02009b;
		public static final int switch_cam = 0x7f0200a0;
	}
	public static final class id {
		public static final int bottom = 0x7f0a0015;
		public static final int capture = 0x7f0a00ec;
		public static final int center = 0x7f0a0016;
		public static final int center_horizontal = 0x7f0a0017;
		public static final int center_vertical = 0x7f0a0018;
		public static final int close_cam = 0x7f0a00ee;
		public static final int dashboard = 0x7f0a0008;
		public static final int data = 0x7f0a0000;
		public static final int empty = 0x7f0a0009;
		public static final int flash_but = 0x7f0a00ef;
		public static final int gd_action_bar=0x7f0a0001;
		public static final int gd_action_bar_content_view=0x7f0a0002;
		public static final int gd_action_bar_home_item=0x7f0a0053;
		public static final int gd_action_bar_host=0x7f0a0003;
		public static final int gd_action_bar_item=0x7f0a0055;
		public static final int gd_action_bar_item_progress_bar=0x7f0a0056;
		public static final int gd_action_bar_title=0x7f0a0054;
		public static final int gd_description=0x7f0a0057;
		public static final int gd_drawable=0x7f0a0058;
		public static final int gd_progress_bar=0x7f0a005a;
		public static final int gd_segmented_bar=0x7f0a0004;
		public static final int gd_segmented_content_view=0x7f0a0005;
		public static final int gd_separator_text=0x7f0a0063;
		public static final int gd_subtext=0x7f0a0064;
		public static final int gd_subtitle=0x7f0a0065;
		public static final int gd_text=0x7f0a0059;
		public static final int gd_thumbnail=0x7f0a0066;
		public static final int gdi_arrow_down=0x7f0a0061;
		public static final int gdi_arrow_up=0x7f0a005c;
		public static final int gdi_footer=0x7f0a0060;
		public static final int gdi_grid=0x7f0a0062;
		public static final int gdi_header=0x7f0a005b;
		public static final int gdi_quick_action_items=0x7f0a005f;
		public static final int gdi_rack=0x7f0a005e;
		public static final int gdi_scroll=0x7f0a005d;
		public static final int hdpi = 0x7f0a000b;
		public static final int item_date = 0x7f0a00f9;
		public static final int item_title = 0x7f0a00fa;
		public static final int ldpi = 0x7f0a000c;
		public static final int left = 0x7f0a0019;
		public static final int mdpi = 0x7f0a000d;
		public static final int modipage = 0x7f0a00eb;
		public static final int modipage_drawer_layout = 0x7f0a00e9;
		public static final int modipage_handle = 0x7f0a00e6;
		public static final int mp_main_list_container = 0x7f0a00f4;
		public static final int mp_main_list_sv = 0x7f0a00f3;
		public static final int mp_main_moreby_container = 0x7f0a00f1;
		public static final int mp_main_moreby_label = 0x7f0a00f2;
		public static final int mp_main_title = 0x7f0a00f0;
		public static final int mp_news_back = 0x7f0a00f6;
		public static final int mp_news_container = 0x7f0a00f5;
		public static final int mp_news_list = 0x7f0a00f8;
		public static final int mp_news_title = 0x7f0a00f7;
		public static final int multiple = 0x7f0a001c;
		public static final int normal = 0x7f0a000a;
		public static final int right = 0x7f0a001a;
		public static final int root_layout = 0x7f0a00ea;
		public static final int single = 0x7f0a001d;
		public static final int switch_cam = 0x7f0a00ed;
		public static final int top = 0x7f0a001b;
		public static final int widgetManager_widget = 0x7f0a0007;
		public static final int xhdpi = 0x7f0a000e;

	}
	public static final class layout {

		public static final int gd_action_bar_dashboard = 0x7f03000a;
		public static final int gd_action_bar_empty = 0x7f03000b;
		public static final int gd_action_bar_item_base = 0x7f03000c;
		public static final int gd_action_bar_item_loader = 0x7f03000d;
		public static final int gd_action_bar_normal = 0x7f03000e;
		public static final int gd_content_dashboard = 0x7f03000f;
		public static final int gd_content_empty = 0x7f030010;
		public static final int gd_content_normal = 0x7f030011;
		public static final int gd_description_item_view = 0x7f030012;
		public static final int gd_drawable_item_view = 0x7f030013;
		public static final int gd_expandable_list_content_dashboard = 0x7f030014;
		public static final int gd_expandable_list_content_empty = 0x7f030015;
		public static final int gd_expandable_list_content_normal = 0x7f030016;
		public static final int gd_list_content_dashboard = 0x7f030017;
		public static final int gd_list_content_empty = 0x7f030018;
		public static final int gd_list_content_normal = 0x7f030019;
		public static final int gd_long_text_item_view = 0x7f03001a;
		public static final int gd_progress_item_view = 0x7f03001b;
		public static final int gd_quick_action_bar = 0x7f03001c;
		public static final int gd_quick_action_bar_item = 0x7f03001d;
		public static final int gd_quick_action_grid = 0x7f03001e;
		public static final int gd_quick_action_grid_item = 0x7f03001f;
		public static final int gd_segment = 0x7f030020;
		public static final int gd_separator_item_view = 0x7f030021;
		public static final int gd_subtext_item_view = 0x7f030022;
		public static final int gd_subtitle_item_view = 0x7f030023;
		public static final int gd_tab_content = 0x7f030024;
		public static final int gd_tab_indicator = 0x7f030025;
		public static final int gd_text_item_view = 0x7f030026;
		public static final int gd_thumbnail_item_view = 0x7f030027;
		public static final int mf_modipage_template = 0x7f03003e;
		public static final int mf_widget_camera = 0x7f03003f;
		public static final int modipage_main = 0x7f030040;
		public static final int modipage_news = 0x7f030041;
		public static final int modipage_news_item = 0x7f030042;
	}
	public static final class string {

		public static final int adjust_oval = 0x7f060048;
		public static final int adjust_points = 0x7f060049;
		public static final int adjust_points_tip_1 = 0x7f06004a;
		public static final int adjust_points_tip_2 = 0x7f06004b;
		public static final int after = 0x7f06004d;
		public static final int album = 0x7f06004e;
		public static final int align_face = 0x7f06004f;
		public static final int all = 0x7f060050;
		public static final int app_name = 0x7f060052;
		public static final int apple = 0x7f060053;
		public static final int applying_makeup = 0x7f060054;
		public static final int before = 0x7f060055;
		public static final int blush = 0x7f06005d;
		public static final int bottom = 0x7f06005e;
		public static final int camera = 0x7f06005f;
		public static final int cancel = 0x7f060060;
		public static final int change_language = 0x7f060061;
		public static final int clear = 0x7f060062;
		public static final int compare = 0x7f060063;
		public static final int contact_you = 0x7f060066;
		public static final int crease = 0x7f060067;
		public static final int default_models = 0x7f06006f;
		public static final int definition = 0x7f060070;
		public static final int dialog_exit_app_message = 0x7f060074;
		public static final int dialog_exit_app_no = 0x7f060075;
		public static final int dialog_exit_app_yes = 0x7f060076;
		public static final int dialog_premium_message = 0x7f060079;
		public static final int dialog_premium_title = 0x7f06007a;
		public static final int dialog_rate_later = 0x7f06007b;
		public static final int dialog_rate_message = 0x7f06007c;
		public static final int dialog_rate_never = 0x7f06007d;
		public static final int dialog_rate_now = 0x7f06007e;
		public static final int dialog_rate_title = 0x7f06007f;
		public static final int email = 0x7f060097;
		public static final int eyes = 0x7f06009f;
		public static final int face = 0x7f0600a0;
		public static final int fantasy = 0x7f0600a3;
		public static final int feedback_for = 0x7f0600a4;
		public static final int feedback_or_suggestions = 0x7f0600a5;
		public static final int finalize = 0x7f0600a6;
		public static final int finish_adjusting = 0x7f0600a7;
		public static final int finish_aligning = 0x7f0600a8;
		public static final int finish_aligning_face = 0x7f0600a9;
		public static final int finish_aligning_points = 0x7f0600aa;
		public static final int foundation = 0x7f0600ab;
		public static final int gd_add=0x7f060025;
		public static final int gd_all_friends=0x7f060026;
		public static final int gd_compass=0x7f060027;
		public static final int gd_compose=0x7f060028;
		public static final int gd_edit=0x7f060029;
		public static final int gd_export=0x7f06002a;
		public static final int gd_eye=0x7f06002b;
		public static final int gd_gallery=0x7f06002c;
		public static final int gd_go_home=0x7f06002d;
		public static final int gd_group=0x7f06002e;
		public static final int gd_help=0x7f06002f;
		public static final int gd_info=0x7f060030;
		public static final int gd_list=0x7f060031;
		public static final int gd_locate=0x7f060032;
		public static final int gd_locate_myself=0x7f060033;
		public static final int gd_mail=0x7f060034;
		public static final int gd_pick_photo=0x7f060035;
		public static final int gd_refresh=0x7f060036;
		public static final int gd_search=0x7f060037;
		public static final int gd_settings=0x7f060038;
		public static final int gd_share=0x7f060039;
		public static final int gd_slideshow=0x7f06003a;
		public static final int gd_sort_alpha=0x7f060040;
		public static final int gd_sort_by_size=0x7f06003b;
		public static final int gd_star=0x7f06003c;
		public static final int gd_take_photo=0x7f06003d;
		public static final int gd_talk=0x7f06003e;
		public static final int gd_trashcan=0x7f06003f;
		public static final int glamour = 0x7f0600ac;
		public static final int glitter = 0x7f0600ad;
		public static final int gloss = 0x7f0600ae;
		public static final int has_crashed = 0x7f0600b6;
		public static final int highlight = 0x7f0600b8;
		public static final int image_posted_to_facebook = 0x7f0600b9;
		public static final int image_resized_msg = 0x7f0600ba;
		public static final int intensity = 0x7f0600bb;
		public static final int internet_error = 0x7f0600bc;
		public static final int later = 0x7f0600bd;
		public static final int lid = 0x7f0600be;
		public static final int liner = 0x7f0600bf;
		public static final int lip_liner = 0x7f0600c0;
		public static final int lips = 0x7f0600c1;
		public static final int lipstick = 0x7f0600c2;
		public static final int loading = 0x7f0600c5;
		public static final int lower_blush = 0x7f0600ca;
		public static final int makeup_error = 0x7f0600d0;
		public static final int mascara = 0x7f0600e1;
		public static final int modipage_contact = 0x7f0600ee;
		public static final int modipage_follow = 0x7f0600ef;
		public static final int modipage_like = 0x7f0600f0;
		public static final int modipage_moreby = 0x7f0600f1;
		public static final int modipage_news = 0x7f0600f2;
		public static final int modipage_no_news = 0x7f0600f3;
		public static final int modipage_rate = 0x7f0600f4;
		public static final int modipage_send_email = 0x7f0600f5;
		public static final int modipage_title = 0x7f0600f6;
		public static final int modipage_upgrage = 0x7f0600f7;
		public static final int mouth_closed = 0x7f0600f8;
		public static final int natural = 0x7f0600fd;
		public static final int newText = 0x7f0600fe;
		public static final int new_photo = 0x7f0600ff;
		public static final int no = 0x7f060101;
		public static final int no_albums = 0x7f060102;
		public static final int no_internet = 0x7f060103;
		public static final int no_makeup = 0x7f060104;
		public static final int no_products_selected = 0x7f060105;
		public static final int no_profile_pics = 0x7f060106;
		public static final int ok = 0x7f060107;
		public static final int on_android = 0x7f060108;
		public static final int outer = 0x7f060109;
		public static final int pick_a_friend = 0x7f06010a;
		public static final int pick_a_language = 0x7f06010b;
		public static final int picture_error = 0x7f06010c;
		public static final int please_adjust_points = 0x7f06010d;
		public static final int please_align_face = 0x7f06010e;
		public static final int private_models = 0x7f06010f;
		public static final int products = 0x7f060110;
		public static final int products_used = 0x7f060111;
		public static final int rotate_90 = 0x7f060112;
		public static final int save = 0x7f060113;
		public static final int save_priv_model_question = 0x7f060114;
		public static final int save_private_model = 0x7f060115;
		public static final int saved_to_disk = 0x7f060116;
		public static final int select = 0x7f060117;
		public static final int select_new_photo_question = 0x7f060118;
		public static final int select_picture = 0x7f060119;
		public static final int send_feedback = 0x7f06011a;
		public static final int send_mail = 0x7f06011b;
		public static final int shadow = 0x7f060122;
		public static final int take_picture_fail = 0x7f06012b;
		public static final int thank_feedback = 0x7f06012c;
		public static final int top = 0x7f060135;
		public static final int upper_blush = 0x7f060136;
		public static final int use_model_photo = 0x7f060137;
		public static final int warning = 0x7f060139;
		public static final int yes = 0x7f06013a;
	}
	public static final class style {
		public static final int GreenDroid=0x7f070002;
		public static final int GreenDroid_Animation=0x7f070003;
		public static final int GreenDroid_Animation_PopDown=0x7f070004;
		public static final int GreenDroid_Animation_PopDown_Center=0x7f070005;
		public static final int GreenDroid_Animation_PopDown_Left=0x7f070006;
		public static final int GreenDroid_Animation_PopDown_Right=0x7f070007;
		public static final int GreenDroid_Animation_PopUp=0x7f070008;
		public static final int GreenDroid_Animation_PopUp_Center=0x7f070009;
		public static final int GreenDroid_Animation_PopUp_Left=0x7f07000a;
		public static final int GreenDroid_Animation_PopUp_Right=0x7f07000b;
		public static final int GreenDroid_Widget=0x7f07000c;
		public static final int GreenDroid_Widget_ActionBar=0x7f07000d;
		public static final int GreenDroid_Widget_ActionBar_Dashboard=0x7f07000e;
		public static final int GreenDroid_Widget_ActionBar_Empty=0x7f07000f;
		public static final int GreenDroid_Widget_ActionBar_Item=0x7f070010;
		public static final int GreenDroid_Widget_ActionBar_Title=0x7f070011;
		public static final int GreenDroid_Widget_ItemView=0x7f070012;
		public static final int GreenDroid_Widget_ItemView_DescriptionItemView=0x7f070013;
		public static final int GreenDroid_Widget_ItemView_DrawableItemView=0x7f070014;
		public static final int GreenDroid_Widget_ItemView_DrawableItemView_Drawable=0x7f070015;
		public static final int GreenDroid_Widget_ItemView_DrawableItemView_Text=0x7f070016;
		public static final int GreenDroid_Widget_ItemView_LongTextItemView=0x7f070017;
		public static final int GreenDroid_Widget_ItemView_ProgressItemView=0x7f070018;
		public static final int GreenDroid_Widget_ItemView_ProgressItemView_ProgressBar=0x7f070019;
		public static final int GreenDroid_Widget_ItemView_ProgressItemView_Text=0x7f07001a;
		public static final int GreenDroid_Widget_ItemView_SeparatorItemView=0x7f07001b;
		public static final int GreenDroid_Widget_ItemView_SubtextItemView=0x7f07001c;
		public static final int GreenDroid_Widget_ItemView_SubtextItemView_Subtext=0x7f07001d;
		public static final int GreenDroid_Widget_ItemView_SubtextItemView_Text=0x7f07001e;
		public static final int GreenDroid_Widget_ItemView_SubtitleItemView=0x7f07001f;
		public static final int GreenDroid_Widget_ItemView_SubtitleItemView_Subtitle=0x7f070020;
		public static final int GreenDroid_Widget_ItemView_SubtitleItemView_Text=0x7f070021;
		public static final int GreenDroid_Widget_ItemView_TextItemView=0x7f070022;
		public static final int GreenDroid_Widget_ItemView_ThumbnailItemView=0x7f070023;
		public static final int GreenDroid_Widget_ItemView_ThumbnailItemView_Subtitle=0x7f070024;
		public static final int GreenDroid_Widget_ItemView_ThumbnailItemView_Text=0x7f070025;
		public static final int GreenDroid_Widget_ItemView_ThumbnailItemView_Thumbnail=0x7f070026;
		public static final int GreenDroid_Widget_PageIndicator=0x7f070027;
		public static final int GreenDroid_Widget_QuickAction=0x7f070028;
		public static final int GreenDroid_Widget_QuickAction_Bar=0x7f070029;
		public static final int GreenDroid_Widget_QuickAction_Bar_Item=0x7f07002a;
		public static final int GreenDroid_Widget_QuickAction_Grid=0x7f070000;
		public static final int GreenDroid_Widget_QuickAction_Grid_Item=0x7f07002b;
		public static final int GreenDroid_Widget_QuickAction_Item=0x7f07002c;
		public static final int GreenDroid_Widget_SegmentedBar=0x7f07002d;
		public static final int GreenDroid_Widget_SegmentedHost=0x7f07002e;
		public static final int GreenDroid_Widget_TabIndicator=0x7f07002f;
		public static final int TextAppearance=0x7f070040;
		public static final int TextAppearance_Large=0x7f070041;
		public static final int TextAppearance_Medium=0x7f070042;
		public static final int TextAppearance_Separator=0x7f070043;
		public static final int TextAppearance_Small=0x7f070044;
		public static final int TextAppearance_TabIndicator=0x7f070045;
		public static final int Theme_GreenDroid=0x7f070046;
		public static final int Theme_GreenDroid_Light=0x7f070047;
		public static final int Theme_GreenDroid_Light_NoTitleBar=0x7f070048;
		public static final int Theme_GreenDroid_NoTitleBar=0x7f070049;
	}
	public static final class styleable {

		public static final int[] ActionBar={
			0x7f010040, 0x7f010041, 0x7f010042,
			0x7f010043, 0x7f01005c, 0x7f01005d
		};
		public static final int ActionBar_dividerDrawable = 4;
		public static final int ActionBar_dividerWidth = 5;
		public static final int ActionBar_gdtitle = 0;
		public static final int ActionBar_homeDrawable = 2;
		public static final int ActionBar_maxItems = 3;
		public static final int ActionBar_type = 1;

		public static final int[] AsyncImageView={
			0x7f010047, 0x7f010048, 0x7f010049
		};
		public static final int AsyncImageView_defaultSrc = 0;
		public static final int AsyncImageView_inDensity = 2;
		public static final int AsyncImageView_url = 1;
		public static final int[] BannerImage={
			0x7f01004a
		};
		public static final int BannerImage_src = 0;
		public static final int[] DescriptionItem={

		};

		public static final int[] DrawableItem={
			0x7f01004d
		};
		public static final int DrawableItem_drawable = 0;
		public static final int[] Item={
			0x7f01004e
		};
		public static final int Item_enabled = 0;
		public static final int[] LongTextItem={

		};
		public static final int[] PageIndicator={
			0x7f010052, 0x7f010053, 0x7f010054,
			0x7f010055, 0x7f010056, 0x7f010057
		};
		public static final int PageIndicator_activeDot = 1;
		public static final int PageIndicator_dotCount = 0;
		public static final int PageIndicator_dotDrawable = 2;
		public static final int PageIndicator_dotSpacing = 3;
		public static final int PageIndicator_dotType = 5;
		public static final int PageIndicator_gravity = 4;

		public static final int[] ProgressItem={
			0x7f010058
		};
		public static final int ProgressItem_isInProgress = 0;
		public static final int[] SeekBarEx={
			0x7f010059, 0x7f01005a, 0x7f01005b
		};
		public static final int SeekBarEx_max = 1;
		public static final int SeekBarEx_min = 0;
		public static final int SeekBarEx_value = 2;
		public static final int[] SegmentedBar={
			0x7f01005c, 0x7f01005d
		};
		public static final int SegmentedBar_dividerDrawable = 0;
		public static final int SegmentedBar_dividerWidth = 1;
		public static final int[] SegmentedHost={
			0x7f01005e, 0x7f01005f
		};
		public static final int SegmentedHost_segmentedBar = 0;
		public static final int SegmentedHost_segmentedContentView = 1;
		public static final int[] SeparatorItem={

		};
		public static final int[] SubtextItem={
			0x7f010063
		};
		public static final int SubtextItem_subtext = 0;
		public static final int[] SubtitleItem={
			0x7f010064
		};
		public static final int SubtitleItem_gdsubtitle = 0;
		public static final int[] TextItem={
			0x7f010065
		};
		public static final int TextItem_text = 0;
		public static final int[] ThumbnailItem={
			0x7f010066, 0x7f010067
		};
		public static final int ThumbnailItem_thumbnail = 0;
		public static final int ThumbnailItem_thumbnailURL = 1;
		public static final int[] VerticalLabelView={
			0x7f010068, 0x7f010069, 0x7f01006a
		};
		public static final int VerticalLabelView_textColor = 1;
		public static final int VerticalLabelView_textSize = 2;
		public static final int VerticalLabelView_verticalLabelText = 0;
	}
}
