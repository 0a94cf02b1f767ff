package com.velvovik.sdk.android;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int maxHeight = 2130969337;
        public static final int maxWidth = 2130969342;
        public static final int bannerSize = 2130968679;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int cas_ad_choices = 2131230855;
        public static final int cas_file = 2131230856;
        public static final int cas_heart = 2131230857;
        public static final int cas_ip_cat = 2131230858;
        public static final int cas_ip_config_pause = 2131230860;
        public static final int cas_ip_config = 2131230859;
        public static final int cas_ip_ic_arrow_back = 2131230861;

        public static final int cas_ip_ic_circle_green_check = 2131230864;
        public static final int cas_ip_ic_circle_orange_alert = 2131230865;
        public static final int cas_ip_ic_circle_red_error = 2131230866;
        public static final int cas_ip_ic_click = 2131230867;
        public static final int cas_logo_short = 2131230868;
        public static final int cas_megaphone = 2131230869;
        public static final int cas_protection_data = 2131230870;
        public static final int cas_star = 2131230871;
        public static final int cas_ip_ic_arrow_right = 2131230862;
        public static final int cas_ip_ic_circle_close = 2131230863;

        private drawable() {
        }
    }

    public static final class id {
        public static final int cas_native_advertiser = 2131361931;
        public static final int cas_native_headline = 2131361935;
        public static final int cas_native_icon = 2131361936;
        public static final int cas_native_ad_choices = 2131361930;
        public static final int cas_native_body_divider = 2131361933;
        public static final int cas_native_cta = 2131361934;
        public static final int coordinator = 2131361968;
        public static final int Leaderboard728x90 = 2131361799;
        public static final int SmartBanner = 2131361810;
        public static final int cas_container = 2131361915;
        public static final int cas_image_loader_call_tag = 2131361916;
        public static final int container = 2131361962;
        public static final int cas_ip_background = 2131361918;
        public static final int cas_ip_bg_card_layout = 2131361919;
        public static final int cas_ip_check_integrated = 2131361920;
        public static final int cas_ip_close = 2131361921;
        public static final int cas_ip_container_header = 2131361922;
        public static final int cas_bg_card_liner_layout = 2131361909;
        public static final int cas_consent_decline = 2131361913;
        public static final int cas_consent_agrees = 2131361911;
        public static final int cas_consent_body = 2131361912;
        public static final int cas_native_body = 2131361932;
        public static final int cas_consent_accept = 2131361910;
        public static final int cas_ip_back = 2131361917;

        public static final int cas_native_price = 2131361939;
        public static final int cas_native_rating = 2131361940;
        public static final int cas_native_reviews = 2131361941;
        public static final int cas_native_store = 2131361942;
        public static final int cas_native_media_content = 2131361938;
        public static final int touch_outside = 2131362383;
        public static final int MediumRectangle300x250 = 2131361802;
        public static final int Standard320x50 = 2131361811;
        public static final int Adaptive = 2131361793;
        public static final int cas_ip_content = 2131361923;
        public static final int cas_ip_displaying_test_ad = 2131361924;
        public static final int cas_ip_logo = 2131361925;
        public static final int cas_ip_main_title = 2131361926;
        public static final int cas_ip_nice_job = 2131361927;
        public static final int cas_ip_root = 2131361928;
        public static final int cas_consent_logo = 2131361914;
        public static final int cas_native_ad_badge = 2131361929;

        public static final int cas_native_icon_and_text_layout = 2131361937;


        private id() {
        }
    }

    public static final class layout {
        public static final int cas_design_bottom_sheet_dialog = 2131558436;
        public static final int cas_native_ad_fullscreen_portrait = 2131558441;
        public static final int cas_ip_fragment_main = 2131558438;
        public static final int cas_native_ad_mrec_view = 2131558443;
        public static final int cas_native_ad_small_view = 2131558444;
        public static final int cas_powered_mark = 2131558445;
        public static final int cas_ip_activity = 2131558437;
        public static final int cas_native_ad_banner_view = 2131558439;
        public static final int cas_native_ad_fullscreen_landscape = 2131558440;
        public static final int cas_native_ad_info_line = 2131558442;
        public static final int cas_consent_layout = 2131558435;

        private layout() {
        }
    }

    public static final class raw {
        public static final int cas_keep = 2131820544;

        private raw() {
        }
    }

    public static final class string {
        public static final int cas_consent_do_not_sell = 2131886136;
        public static final int cas_consent_headline = 2131886137;
        public static final int cas_consent_decline_description = 2131886135;
        public static final int cas_consent_decline = 2131886134;
        public static final int cas_consent_accept = 2131886132;
        public static final int cas_consent_agree_title = 2131886133;
        public static final int cas_ad_close_btn = 2131886130;
        public static final int cas_ad_open_btn = 2131886131;

        private string() {
        }
    }

    public static final class style {
        public static final int com_velvovik_Borderless = 2131952790;
        public static final int com_velvovik_DialogWindowTitle = 2131952793;
        public static final int com_velvovik_DialogWindowTitleBackground = 2131952794;
        public static final int com_velvovik_nativeAds_AutoScrollingTextView_Title = 2131952796;
        public static final int com_velvovik_ButtonBar = 2131952791;
        public static final int com_velvovik_Dialog = 2131952792;
        public static final int com_velvovik_nativeAds_AutoScrollingTextView = 2131952795;
        public static final int CASOptOutEdgeToEdgeActivityTheme = 2131951904;
        public static final int VelvoVikDivider = 2131951909;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CASBannerView = {R.attr.bannerSize};
        public static final int[] CASMediaView = {R.attr.maxHeight, R.attr.maxWidth};
        public static final int CASMediaView_maxWidth = 1;
        public static final int CASMediaView_maxHeight = 0;
        public static final int CASBannerView_bannerSize = 0;

        private styleable() {
        }
    }
}
