package com.selverel.libs.ads;

public final class R {
	public static final class styleable {
		public static final int[] AdsAttrs = {attr.adSize, attr.adSizes, attr.adUnitId};
			  public static final int AdsAttrs_adSize = 0;
			  public static final int AdsAttrs_adSizes = 1;
			  public static final int AdsAttrs_adUnitId = 2;

		public static final int[] LoadingImageView = {attr.imageAspectRatioAdjust, attr.imageAspectRatio, attr.circleCrop};
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_circleCrop = 2;

		public static final int[] SignInButton = {attr.buttonSize, attr.colorScheme, attr.scopeUris};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	};
  
  public static final class attr {
		public static final int adSize = 0x7f010044;
    public static final int adSizes = 0x7f010045;
    public static final int adUnitId = 0x7f010046;
    
    public static final int imageAspectRatioAdjust = 0x7f01004f;
		public static final int imageAspectRatio = 0x7f010050;
		public static final int circleCrop = 0x7f010051;
		
		public static final int scopeUris = 0x7f010062;
		public static final int buttonSize = 0x7f010060;
		public static final int colorScheme = 0x7f010061;
  };
  
  public static final class integer {
  	public final static int google_play_services_version = 0x7f0b0000;
  }
  
  public static final class style {
  	public final static int Theme_IAPTheme = 0x7f07004a;
  }
  
  public static final class color {
  	public final static int common_google_signin_btn_text_light = 0x7f080031;
		public final static int common_google_signin_btn_text_light_default = 0x7f080020;
		public final static int common_google_signin_btn_text_light_pressed = 0x7f080023;
		public final static int common_google_signin_btn_text_light_focused = 0x7f080022;
		public final static int common_google_signin_btn_text_light_disabled = 0x7f080021;
		public final static int common_google_signin_btn_text_dark = 0x7f080030;
		public final static int common_google_signin_btn_text_dark_default = 0x7f08001c;
		public final static int common_google_signin_btn_text_dark_pressed = 0x7f08001f;
		public final static int common_google_signin_btn_text_dark_focused = 0x7f08001e;
		public final static int common_google_signin_btn_text_dark_disabled = 0x7f08001d;
  }
  
  public static final class drawable {
  	public final static int common_google_signin_btn_icon_dark = 0x7f020026;
		public final static int common_google_signin_btn_icon_dark_disabled = 0x7f020027;
		public final static int common_google_signin_btn_icon_dark_focused = 0x7f020028;
		public final static int common_google_signin_btn_icon_dark_normal = 0x7f020029;
		public final static int common_google_signin_btn_icon_dark_pressed = 0x7f02002a;
		public final static int common_google_signin_btn_icon_light = 0x7f02002b;
		public final static int common_google_signin_btn_icon_light_disabled = 0x7f02002c;
		public final static int common_google_signin_btn_icon_light_focused = 0x7f02002d;
		public final static int common_google_signin_btn_icon_light_normal = 0x7f02002e;
		public final static int common_google_signin_btn_icon_light_pressed = 0x7f02002f;
		public final static int common_google_signin_btn_text_dark = 0x7f020030;
		public final static int common_google_signin_btn_text_dark_disabled = 0x7f020031;
		public final static int common_google_signin_btn_text_dark_focused = 0x7f020032;
		public final static int common_google_signin_btn_text_dark_normal = 0x7f020033;
		public final static int common_google_signin_btn_text_dark_pressed = 0x7f020034;
		public final static int common_google_signin_btn_text_light = 0x7f020035;
		public final static int common_google_signin_btn_text_light_disabled = 0x7f020036;
		public final static int common_google_signin_btn_text_light_focused = 0x7f020037;
		public final static int common_google_signin_btn_text_light_normal = 0x7f020038;
		public final static int common_google_signin_btn_text_light_pressed = 0x7f020039;
		public final static int common_full_open_on_phone = 0x7f020025;
		public final static int common_ic_googleplayservices = 0x7f02003a;
  }
  
  public static final class id {
  	public final static int auto = 0x7f0a0021;
		public final static int dark = 0x7f0a0022;
		public final static int icon_only = 0x7f0a001e;
		public final static int light = 0x7f0a0023;
		public final static int standard = 0x7f0a001f;
		public final static int wide = 0x7f0a0020;
		
		public static final int data = 0x7f0a0000;
		public static final int adjust_height = 0x7f0a0012;
		public static final int adjust_width = 0x7f0a0013;
		public static final int none = 0x7f0a0014;
  }
  
  public static final class string {
  	public final static int common_google_play_services_enable_button = 0x7f060010;
		public final static int common_google_play_services_enable_text = 0x7f060011;
		public final static int common_google_play_services_enable_title = 0x7f060012;
		public final static int common_google_play_services_install_button = 0x7f060013;
		public final static int common_google_play_services_install_text_phone = 0x7f060014;
		public final static int common_google_play_services_install_text_tablet = 0x7f060015;
		public final static int common_google_play_services_install_title = 0x7f060016;
		public final static int common_google_play_services_notification_ticker = 0x7f060017;
		public final static int common_google_play_services_unknown_issue = 0x7f060018;
		public final static int common_google_play_services_unsupported_text = 0x7f060019;
		public final static int common_google_play_services_unsupported_title = 0x7f06001a;
		public final static int common_google_play_services_update_button = 0x7f06001b;
		public final static int common_google_play_services_update_text = 0x7f06001c;
		public final static int common_google_play_services_update_title = 0x7f06001d;
		public final static int common_google_play_services_updating_text = 0x7f06001e;
		public final static int common_google_play_services_updating_title = 0x7f06001f;
		public final static int common_google_play_services_wear_update_text = 0x7f060020;
		public final static int common_open_on_phone = 0x7f060021;
		public final static int common_signin_button_text = 0x7f060022;
		public final static int common_signin_button_text_long = 0x7f060023;

		public final static int accept = 0x7f060041;
		public final static int adjust_oval = 0x7f060048;
		public final static int adjust_points = 0x7f060049;
		public final static int adjust_points_tip_1 = 0x7f06004a;
		public final static int adjust_points_tip_2 = 0x7f06004b;
		public final static int after = 0x7f06004d;
		public final static int album = 0x7f06004e;
		public final static int align_face = 0x7f06004f;
		public final static int all = 0x7f060050;
		public final static int app_name = 0x7f060052;
		public final static int apple = 0x7f060053;
		public final static int applying_makeup = 0x7f060054;
		public final static int before = 0x7f060055;
		public final static int blush = 0x7f06005d;
		public final static int bottom = 0x7f06005e;
		public final static int camera = 0x7f06005f;
		public final static int cancel = 0x7f060060;
		public final static int change_language = 0x7f060061;
		public final static int clear = 0x7f060062;
		public final static int compare = 0x7f060063;
		public final static int contact_you = 0x7f060066;
		public final static int crease = 0x7f060067;
		public final static int create_calendar_message = 0x7f060068;
		public final static int create_calendar_title = 0x7f060069;
		public final static int debug_menu_ad_information = 0x7f06006a;
		public final static int debug_menu_creative_preview = 0x7f06006b;
		public final static int debug_menu_title = 0x7f06006c;
		public final static int debug_menu_troubleshooting = 0x7f06006d;
		public final static int decline = 0x7f06006e;
		public final static int default_models = 0x7f06006f;
		public final static int definition = 0x7f060070;
		public final static int dialog_exit_app_message = 0x7f060074;
		public final static int dialog_exit_app_no = 0x7f060075;
		public final static int dialog_exit_app_yes = 0x7f060076;
		public final static int dialog_rate_later = 0x7f06007b;
		public final static int dialog_rate_message = 0x7f06007c;
		public final static int dialog_rate_never = 0x7f06007d;
		public final static int dialog_rate_now = 0x7f06007e;
		public final static int dialog_rate_title = 0x7f06007f;
		public final static int email = 0x7f060097;
		public final static int eyes = 0x7f06009f;
		public final static int face = 0x7f0600a0;
		public final static int fantasy = 0x7f0600a3;
		public final static int feedback_for = 0x7f0600a4;
		public final static int feedback_or_suggestions = 0x7f0600a5;
		public final static int finalize = 0x7f0600a6;
		public final static int finish_adjusting = 0x7f0600a7;
		public final static int finish_aligning = 0x7f0600a8;
		public final static int finish_aligning_face = 0x7f0600a9;
		public final static int finish_aligning_points = 0x7f0600aa;
		public final static int foundation = 0x7f0600ab;
		public final static int glamour = 0x7f0600ac;
		public final static int glitter = 0x7f0600ad;
		public final static int gloss = 0x7f0600ae;
		public final static int has_crashed = 0x7f0600b6;
		public final static int highlight = 0x7f0600b8;
		public final static int image_posted_to_facebook = 0x7f0600b9;
		public final static int image_resized_msg = 0x7f0600ba;
		public final static int intensity = 0x7f0600bb;
		public final static int internet_error = 0x7f0600bc;
		public final static int later = 0x7f0600bd;
		public final static int lid = 0x7f0600be;
		public final static int liner = 0x7f0600bf;
		public final static int lip_liner = 0x7f0600c0;
		public final static int lips = 0x7f0600c1;
		public final static int lipstick = 0x7f0600c2;
		public final static int loading = 0x7f0600c5;
		public final static int lower_blush = 0x7f0600ca;
		public final static int makeup_error = 0x7f0600d0;
		public final static int mascara = 0x7f0600e1;
		public final static int mouth_closed = 0x7f0600f8;
		public final static int natural = 0x7f0600fd;
		public final static int newText = 0x7f0600fe;
		public final static int new_photo = 0x7f0600ff;
		public final static int no = 0x7f060101;
		public final static int no_albums = 0x7f060102;
		public final static int no_internet = 0x7f060103;
		public final static int no_makeup = 0x7f060104;
		public final static int no_products_selected = 0x7f060105;
		public final static int no_profile_pics = 0x7f060106;
		public final static int ok = 0x7f060107;
		public final static int on_android = 0x7f060108;
		public final static int outer = 0x7f060109;
		public final static int pick_a_friend = 0x7f06010a;
		public final static int pick_a_language = 0x7f06010b;
		public final static int picture_error = 0x7f06010c;
		public final static int please_adjust_points = 0x7f06010d;
		public final static int please_align_face = 0x7f06010e;
		public final static int private_models = 0x7f06010f;
		public final static int products = 0x7f060110;
		public final static int products_used = 0x7f060111;
		public final static int rotate_90 = 0x7f060112;
		public final static int save = 0x7f060113;
		public final static int save_priv_model_question = 0x7f060114;
		public final static int save_private_model = 0x7f060115;
		public final static int saved_to_disk = 0x7f060116;
		public final static int select = 0x7f060117;
		public final static int select_new_photo_question = 0x7f060118;
		public final static int select_picture = 0x7f060119;
		public final static int send_feedback = 0x7f06011a;
		public final static int send_mail = 0x7f06011b;
		public final static int shadow = 0x7f060122;
		public final static int store_picture_message = 0x7f060129;
		public final static int store_picture_title = 0x7f06012a;
		public final static int take_picture_fail = 0x7f06012b;
		public final static int thank_feedback = 0x7f06012c;
		public final static int top = 0x7f060135;
		public final static int upper_blush = 0x7f060136;
		public final static int use_model_photo = 0x7f060137;
		public final static int warning = 0x7f060139;
		public final static int yes = 0x7f06013a;
  }
}
