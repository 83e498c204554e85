package com.fenrotix.suanming;

public final class R {

    private R() {}

    public static final class color {

        private color() {}

        public static int colorPrimary = 0x7f060036;
        public static int colorPrimaryDark = 0x7f060037;
        public static int iconBackground = 0x7f06007b;
        public static int splashscreen_background = 0x7f060267;
    }

    public static final class drawable {

        private drawable() {}

        public static int assets_images_bazi_analysis_day_master_bing = 0x7f08008e;
        public static int assets_images_bazi_analysis_day_master_ding = 0x7f08008f;
        public static int assets_images_bazi_analysis_day_master_geng = 0x7f080090;
        public static int assets_images_bazi_analysis_day_master_gui = 0x7f080091;
        public static int assets_images_bazi_analysis_day_master_ji = 0x7f080092;
        public static int assets_images_bazi_analysis_day_master_jia = 0x7f080093;
        public static int assets_images_bazi_analysis_day_master_ren = 0x7f080094;
        public static int assets_images_bazi_analysis_day_master_wu = 0x7f080095;
        public static int assets_images_bazi_analysis_day_master_xin = 0x7f080096;
        public static int assets_images_bazi_analysis_day_master_yi = 0x7f080097;
        public static int assets_images_bazi_analysis_relationships_special1 = 0x7f080098;
        public static int assets_images_bazi_analysis_relationships_special2 = 0x7f080099;
        public static int assets_images_bazianalysis_fiveelementaiarrow = 0x7f08009a;
        public static int assets_images_bazianalysis_fiveelementbasis = 0x7f08009b;
        public static int assets_images_bazianalysis_fiveelementbasisarrow = 0x7f08009c;
        public static int assets_images_bazianalysis_fiveelementcentermark = 0x7f08009d;
        public static int assets_images_bazianalysis_tengods_bijian = 0x7f08009e;
        public static int assets_images_bazianalysis_tengods_jiecai = 0x7f08009f;
        public static int assets_images_bazianalysis_tengods_piancai = 0x7f0800a0;
        public static int assets_images_bazianalysis_tengods_pianyin = 0x7f0800a1;
        public static int assets_images_bazianalysis_tengods_qisha = 0x7f0800a2;
        public static int assets_images_bazianalysis_tengods_shangguan = 0x7f0800a3;
        public static int assets_images_bazianalysis_tengods_shishen = 0x7f0800a4;
        public static int assets_images_bazianalysis_tengods_zhengcai = 0x7f0800a5;
        public static int assets_images_bazianalysis_tengods_zhengguan = 0x7f0800a6;
        public static int assets_images_bazianalysis_tengods_zhengyin = 0x7f0800a7;
        public static int assets_images_dailyfortune_daily_fortune_logo = 0x7f0800a8;
        public static int assets_images_dailyfortune_figma_avatar = 0x7f0800a9;
        public static int assets_images_dailyfortune_figma_voicebackground = 0x7f0800aa;
        public static int assets_images_dailyfortune_v2_fortunehero = 0x7f0800ab;
        public static int assets_images_hepan_avatar = 0x7f0800ac;
        public static int assets_images_hepan_voicebackground = 0x7f0800ad;
        public static int assets_images_home_bazi = 0x7f0800ae;
        public static int assets_images_home_dailyfortune = 0x7f0800af;
        public static int assets_images_home_hepan = 0x7f0800b0;
        public static int assets_images_home_liuyao = 0x7f0800b1;
        public static int assets_images_liuyao_figma_avatar = 0x7f0800b2;
        public static int assets_images_liuyao_figma_coinback = 0x7f0800b3;
        public static int assets_images_liuyao_figma_coinfront = 0x7f0800b4;
        public static int assets_images_liuyao_figma_reel = 0x7f0800b5;
        public static int assets_images_liuyao_liuyao_logo = 0x7f0800b6;
        public static int assets_images_paipan_paipan = 0x7f0800b7;
        public static int assets_images_report_logo_caiyun = 0x7f0800b8;
        public static int assets_images_report_logo_crossroads = 0x7f0800b9;
        public static int assets_images_report_logo_dayun = 0x7f0800ba;
        public static int assets_images_report_logo_kline = 0x7f0800bb;
        public static int assets_images_report_logo_kline2026 = 0x7f0800bc;
        public static int assets_images_report_logo_poverty = 0x7f0800bd;
        public static int assets_images_report_logo_shiye = 0x7f0800be;
        public static int assets_images_report_logo_xueye = 0x7f0800bf;
        public static int assets_images_report_logo_yinyuan = 0x7f0800c0;
        public static int assets_images_report_logo_zhengti = 0x7f0800c1;
        public static int assets_images_reportexplain_avatar = 0x7f0800c2;
        public static int assets_images_reportexplain_voicebackground = 0x7f0800c3;
        public static int assets_images_social_share_hero_gift = 0x7f0800c4;
        public static int assets_images_social_share_left_ribbon = 0x7f0800c5;
        public static int assets_images_social_share_qr_code = 0x7f0800c6;
        public static int assets_images_social_share_right_ribbon = 0x7f0800c7;
        public static int assets_images_user_center_activity_social_share = 0x7f0800c8;
        public static int assets_images_user_center_activity_user_invite = 0x7f0800c9;
        public static int assets_images_user_center_membership_vip_medal = 0x7f0800ca;
        public static int assets_images_user_invite_gift = 0x7f0800cb;
        public static int assets_images_voice_figma_background = 0x7f0800cc;
        public static int assets_images_wechat_qr_code = 0x7f0800cd;
        public static int assets_images_zhouyi1 = 0x7f0800ce;
        public static int assets_images_zhouyi4 = 0x7f0800cf;
        public static int assets_povertyarchetypes_anxious_saver = 0x7f0800d0;
        public static int assets_povertyarchetypes_burdened = 0x7f0800d1;
        public static int assets_povertyarchetypes_fallback = 0x7f0800d2;
        public static int assets_povertyarchetypes_gambler = 0x7f0800d3;
        public static int assets_povertyarchetypes_leaky = 0x7f0800d4;
        public static int assets_povertyarchetypes_no_engine = 0x7f0800d5;
        public static int assets_povertyarchetypes_old_softie = 0x7f0800d6;
        public static int assets_povertyarchetypes_vanishing = 0x7f0800d7;
        public static int ic_launcher_background = 0x7f08010b;
        public static int node_modules_exporouter_assets_error = 0x7f080134;
        public static int node_modules_exporouter_assets_file = 0x7f080135;
        public static int node_modules_exporouter_assets_forward = 0x7f080136;
        public static int node_modules_exporouter_assets_pkg = 0x7f080137;
        public static int node_modules_exporouter_assets_sitemap = 0x7f080138;
        public static int node_modules_exporouter_assets_unmatched = 0x7f080139;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f08013a;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f08013b;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f08013c;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f08013d;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f08013e;
        public static int node_modules_yz1311_reactnativewheelpicker_src_resource_trash = 0x7f08013f;
        public static int rn_edit_text_material = 0x7f080151;
        public static int splashscreen_logo = 0x7f080154;
    }

    public static final class integer {

        private integer() {}

        public static int react_native_dev_server_port = 0x7f0a0035;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
    }

    public static final class raw {

        private raw() {}

        public static int assets_icons_chat_profilechevrondown = 0x7f100000;
        public static int assets_icons_chat_voiceinputcancel = 0x7f100001;
        public static int assets_icons_chat_voiceinputmicrophone = 0x7f100002;
        public static int assets_icons_chat_voiceinputsenddisabled = 0x7f100003;
        public static int assets_icons_chat_voiceinputstop = 0x7f100004;
        public static int assets_icons_chatfeedback_close = 0x7f100005;
        public static int assets_icons_chatfeedback_copy = 0x7f100006;
        public static int assets_icons_chatfeedback_dislike = 0x7f100007;
        public static int assets_icons_chatfeedback_dislikeactive = 0x7f100008;
        public static int assets_icons_chatfeedback_like = 0x7f100009;
        public static int assets_icons_chatfeedback_likeactive = 0x7f10000a;
        public static int assets_icons_chatfeedback_selecttext = 0x7f10000b;
        public static int assets_icons_chatfeedback_speech = 0x7f10000c;
        public static int assets_icons_dailyfortune_checklist = 0x7f10000d;
        public static int assets_icons_dailyfortune_leaf = 0x7f10000e;
        public static int assets_icons_dailyfortune_shieldwarning = 0x7f10000f;
        public static int assets_icons_dailyfortune_star = 0x7f100010;
        public static int assets_icons_dailyfortune_swap = 0x7f100011;
        public static int assets_icons_dailyfortune_target = 0x7f100012;
        public static int assets_icons_dailyfortune_trend = 0x7f100013;
        public static int assets_icons_dailyfortune_warning = 0x7f100014;
        public static int assets_icons_onboarding_back = 0x7f100015;
        public static int assets_icons_onboarding_calendar = 0x7f100016;
        public static int assets_icons_onboarding_check = 0x7f100017;
        public static int assets_icons_onboarding_chevron = 0x7f100018;
        public static int assets_icons_onboarding_location = 0x7f100019;
        public static int assets_icons_reportexplain_chart = 0x7f10001a;
        public static int assets_icons_reportexplain_profiles = 0x7f10001b;
        public static int assets_icons_reportexplain_report = 0x7f10001c;
        public static int assets_images_bazianalysis_dayun_age = 0x7f10001d;
        public static int assets_images_bazianalysis_dayun_hourglass = 0x7f10001e;
        public static int assets_images_bazianalysis_dayun_next = 0x7f10001f;
        public static int assets_images_bazianalysis_dayun_time = 0x7f100020;
        public static int assets_images_bazianalysis_dayun_timeline = 0x7f100021;
        public static int assets_images_bazianalysis_dayun_timelinedots = 0x7f100022;
        public static int assets_images_bazianalysis_fiveelementcenterbase = 0x7f100023;
        public static int assets_images_bazianalysis_fiveelementcenteroverlay = 0x7f100024;
        public static int assets_images_bazianalysis_fiveelementinnergeometry = 0x7f100025;
        public static int assets_images_bazianalysis_fiveelementoutergeometry = 0x7f100026;
        public static int assets_images_bazianalysis_strengthaiarrow = 0x7f100027;
        public static int assets_images_bazianalysis_strengthcriterionroot = 0x7f100028;
        public static int assets_images_bazianalysis_strengthcriterionseason = 0x7f100029;
        public static int assets_images_bazianalysis_strengthcriterionsupport = 0x7f10002a;
        public static int assets_images_bazianalysis_strengthdetails = 0x7f10002b;
        public static int assets_images_bazianalysis_strengthdetailsarrow = 0x7f10002c;
        public static int assets_images_bazianalysis_strengthorbfacet = 0x7f10002d;
        public static int assets_images_bazianalysis_strengthscoremarker = 0x7f10002e;
        public static int assets_images_dailyfortune_figma_calendar = 0x7f10002f;
        public static int assets_images_dailyfortune_figma_info = 0x7f100030;
        public static int assets_images_home_addprofile = 0x7f100031;
        public static int assets_images_home_background = 0x7f100032;
        public static int assets_images_home_birthchart = 0x7f100033;
        public static int assets_images_home_detailsarrow = 0x7f100034;
        public static int assets_images_home_hepan = 0x7f100035;
        public static int assets_images_home_profilemenu = 0x7f100036;
        public static int assets_images_home_profiles = 0x7f100037;
        public static int assets_images_home_reports = 0x7f100038;
        public static int assets_images_liuyao_figma_back = 0x7f100039;
        public static int assets_images_liuyao_figma_history = 0x7f10003a;
        public static int assets_images_liuyao_figma_inputphone = 0x7f10003b;
        public static int assets_images_liuyao_figma_inputsend = 0x7f10003c;
        public static int assets_images_liuyao_figma_profileswitch = 0x7f10003d;
        public static int assets_images_user_center_membership_vip_wordmark = 0x7f10003e;
        public static int assets_povertyicons_back = 0x7f10003f;
        public static int assets_povertyicons_diagnostic = 0x7f100040;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7f100044;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7f100045;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7f100046;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7f100047;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7f100048;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7f100049;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7f10004a;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7f10004b;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7f10004c;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7f10004d;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7f10004e;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7f10004f;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7f100050;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f100051;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7f100052;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f100053;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7f100054;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7f100055;
        public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7f100056;
    }

    public static final class string {

        private string() {}

        public static int app_name = 0x7f110022;
        public static int expo_splash_screen_resize_mode = 0x7f11006d;
        public static int expo_splash_screen_status_bar_translucent = 0x7f11006e;
        public static int expo_system_ui_user_interface_style = 0x7f11006f;
        public static int gcm_defaultSenderId = 0x7f110074;
        public static int google_api_key = 0x7f110075;
        public static int google_app_id = 0x7f110076;
        public static int google_crash_reporting_api_key = 0x7f110077;
        public static int google_storage_bucket = 0x7f110078;
        public static int project_id = 0x7f1100de;
    }

    public static final class style {

        private style() {}

        public static int AppTheme = 0x7f12000a;
        public static int ResetEditText = 0x7f120144;
        public static int Theme_App_SplashScreen = 0x7f120217;
    }

    public static final class xml {

        private xml() {}

        public static int install_file_paths = 0x7f140006;
    }
}
