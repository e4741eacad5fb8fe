package com.obbetia.commen.ui;

public final class R {

    //-----------------------------------------------------------------//
    //  Styleable
    //-----------------------------------------------------------------//
    public static final class styleable {

        public static final int[] CircleImageView = {
                R.attr.border_width, R.attr.border_color, R.attr.border_overlay, R.attr.radiu
        };

        public static final int CircleImageView_border_width   = 0;
        public static final int CircleImageView_border_color   = 1;
        public static final int CircleImageView_border_overlay = 2;
        public static final int CircleImageView_radiu          = 3;
    }

    //-----------------------------------------------------------------//
    //  Style
    //-----------------------------------------------------------------//
    public static final class style {

        public static final int LgxAppBaseTheme    = 2131099648;
        public static final int LgxAppTheme        = 2131099649;
        public static final int Lgxdialog          = 2131099650;
        public static final int Lgxdialog_tran     = 2131099651;
        public static final int Lgxdialog_untran   = 2131099652;
        public static final int FloatTranslucent   = 2131099653;
        public static final int AppBaseTheme       = 2131099654;
    }


    //-----------------------------------------------------------------//
    //  Strings
    //-----------------------------------------------------------------//
    public static final class string {

        public static final int menu_title          = 2131034112;
        public static final int dialog_btn_1        = 2131034113;
        public static final int dialog_btn_2        = 2131034114;

        public static final int USER_RECORD                         = 2131034115;
        public static final int USER_COLLECT                        = 2131034116;
        public static final int USER_SHARE                          = 2131034117;
        public static final int USER_UNCOLLECT                      = 2131034118;
        public static final int USER_CLEAR_ALL_DATA                 = 2131034119;
        public static final int USER_CLEAR_RECORD                   = 2131034120;
        public static final int USER_CLEAR_COLLECT                  = 2131034121;

        public static final int USER_ACCOUNT_SETTING                = 2131034122;
        public static final int USER_ACCOUNT_BASE_INFO              = 2131034123;
        public static final int USER_ACCOUNT_SOCIAL_NETWORKS        = 2131034124;
        public static final int USER_ACCOUNT_LOGIN                  = 2131034125;
        public static final int USER_ACCOUNT_LOGOUT                 = 2131034126;
        public static final int USER_ACCOUNT_CHANGED                = 2131034127;
        public static final int USER_ACCOUNT_CREATE                 = 2131034128;
        public static final int USER_ACCOUNT_DELETE                 = 2131034129;
        public static final int USER_ACCOUNT_UPDATE_USERINFO        = 2131034130;
        public static final int USER_ACCOUNT_PWDERROR               = 2131034131;
        public static final int USER_ACCOUNT_PWDEMPTY               = 2131034132;
        public static final int USER_ACCOUNT_CREATE_SUCCESS         = 2131034141;
        public static final int USER_ACCOUNT_CREATE_FAILED          = 2131034142;
        public static final int USER_ACCOUNT_DELETE_SUCCESS         = 2131034143;
        public static final int USER_ACCOUNT_DELETE_FAILED          = 2131034144;
        public static final int USER_ACCOUNT_UPDATE_SUCCESS         = 2131034145;
        public static final int USER_ACCOUNT_UPDATE_FAILED          = 2131034146;



        public static final int USER_COLLECT_SUCCESS                = 2131034147;
        public static final int USER_COLLECT_FAILED                 = 2131034148;
        public static final int USER_UNCOLLECT_SUCCESS              = 2131034149;
        public static final int USER_UNCOLLECT_FAILED               = 2131034150;
        public static final int USER_DEL_RECORD_SUCCESS             = 2131034151;
        public static final int USER_DEL_RECORD_FAILED              = 2131034152;
        public static final int USER_SHARE_SUCCESS                  = 2131034153;
        public static final int USER_SHARE_FAILED                   = 2131034154;
        public static final int USER_CLEAR_COLLECT_SUCCESS          = 2131034155;
        public static final int USER_CLEAR_COLLECT_FAILED           = 2131034156;
        public static final int USER_CLEAR_COLLECT_FAILED_WITHOUT_NET = 2131034157;
        public static final int USER_CLEAR_RECORD_SUCCESS             = 2131034158;
        public static final int USER_CLEAR_RECORD_FAILED              = 2131034159;
        public static final int USER_CLEAR_RECORD_FAILED_WITHOUT_NET  = 2131034160;
        public static final int USER_SHARE_UNSUPPORT                  = 2131034161;
        public static final int USER_COLLECT_UNSUPPORT                = 2131034162;
        public static final int USER_SEPARATE_MARK                    = 2131034163;
        public static final int USER_SUCCESS                          = 2131034134;
        public static final int USER_FAILED                           = 2131034135;
        public static final int USER_LOADING                          = 2131034136;
        public static final int USER_UNSUPPORT                        = 2131034138;
        public static final int USER_FINISH                           = 2131034137;
        public static final int USER_NETWORK_EXCEPTION                = 2131034133;
        public static final int USER_OK_BTN                           = 2131034173;
        public static final int USER_BACK_BTN                         = 2131034174;
        public static final int USER_PLEASE_CONNECT_NET               = 2131034175;
        public static final int USER_ACCOUNT_LOGIN_SUCCESS                              = 2131034139;
        public static final int USER_ACCOUNT_LOGIN_FAILED               = 2131034140;


        public static final int ACCOUNT_LOGINED                    = 2131034165;
        public static final int ACCOUNT_UNLOGIN                    = 2131034164;
        public static final int ACCOUNT_CONNECT_NET                = 2131034168;
        public static final int ACCOUNT_NETWORK_EXCEPTION          = 2131034169;
        public static final int ACCOUNT_SHOW_COLLECT_LOGIN         = 2131034170;
        public static final int ACCOUNT_SERVER_EXCEPTION           = 2131034171;
        public static final int ACCOUNT_PWD_ERROR                  = 2131034172;
        public static final int ACCOUNT_INPUT_PASSWORD             = 2131034167;
        public static final int ACCOUNT_RESET_PWD_SUCCESS          = 2131034166;
        public static final int ACCOUNT_LOGIN_TIPS                 = 2131034176;
        public static final int ACCOUNT_UNBIND_TIPS                = 2131034177;
        public static final int ACCOUNT_RELOGIN_TIPS               = 2131034178;
        public static final int ACCOUNT_LOGIN_BUTTON1              = 2131034179;
        public static final int ACCOUNT_LOGIN_BUTTON2              = 2131034180;
        public static final int ACCOUNT_LOADING_BIND               = 2131034181;
        public static final int ACCOUNT_LOADING_LOGIN              = 2131034182;
        public static final int ACCOUNT_LOADING_UNBIND             = 2131034183;
        public static final int ACCOUNT_LOADING_AUTH_TOKEN         = 2131034184;
        public static final int ACCOUNT_BIND_SUCCESS               = 2131034185;
        public static final int ACCOUNT_BIND_FAILED                = 2131034186;
        public static final int ACCOUNT_UNBIND_SUCCESS             = 2131034187;
        public static final int ACCOUNT_UNBIND_FAILED              = 2131034188;
        public static final int ACCOUNT_AUTH_TOKEN_SUCCESS         = 2131034189;
        public static final int ACCOUNT_AUTH_TOKEN_FAILED          = 2131034190;
        public static final int ACCOUNT_QQ_NET_TIPS1               = 2131034191;
        public static final int ACCOUNT_QQ_NET_TIPS2               = 2131034192;

        public static final int app_name                    = 2131034193;
        public static final int action_settings             = 2131034194;
        public static final int hello_world                 = 2131034195;
    }

    //-----------------------------------------------------------------//
    //  Menu
    //-----------------------------------------------------------------//
    public static final class menu {
        public static final int main = 2131165184;
    }

    //-----------------------------------------------------------------//
    //  Layout
    //-----------------------------------------------------------------//
    public static final class layout {
        public static final int layout_network_tips       = 2130903042;
        public static final int layout_charge_activity    = 2130903041;

        public static final int activity_main = 2130903040;
    }

    //-----------------------------------------------------------------//
    //  ID
    //-----------------------------------------------------------------//
    public static final class id {
        public static final int base_preparing_progress_bar     = 2131230728;

        public static final int network_error_tips       = 2131230727;
        public static final int webview_container        = 2131230726;

        public static final int base_error_text         = 2131230729;
        public static final int base_error_extra_text   = 2131230730;

        public static final int action_settings = 2131230731;


        public static final int first = 2131230720;
        public static final int second = 2131230721;
        public static final int third = 2131230722;
        public static final int forth = 2131230723;

        public static final int fifth = 2131230724;
        public static final int sixth = 2131230725;
    }

    //-----------------------------------------------------------------//
    //  Dimension
    //-----------------------------------------------------------------//
    public static final class dimen {

        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin   = 2130968577;
        public static final int ten_dp                     = 2130968578;
    }

    //-----------------------------------------------------------------//
    //  Drawable
    //-----------------------------------------------------------------//
    public static final class drawable {

        public static final int ic_launcher                        = 2130837504;
        public static final int ui_sdk_btn_focuse                  = 2130837509;
        public static final int ui_sdk_btn_focuse_no_bg            = 2130837510;
        public static final int ui_sdk_btn_unfocuse                = 2130837511;
        public static final int ui_sdk_dialog_bg                   = 2130837512;
        public static final int ui_sdk_loading_bg                  = 2130837515;
        public static final int ui_sdk_minitoast_bg                = 2130837518;
        public static final int ui_sdk_arrow_left                  = 2130837507;
        public static final int ui_sdk_arrow_right                 = 2130837508;
        public static final int ui_sdk_menu_title_line             = 2130837517;
        public static final int ui_sdk_ellipse_item_focus          = 2130837513;
        public static final int ui_sdk_ellipse_item_focus_no_bg    = 2130837514;
        public static final int ui_sdk_menu_bg                     = 2130837516;
        public static final int ui_sdk_second_focus                = 2130837519;
        public static final int ui_sdk_second_unfocus              = 2130837520;
        public static final int ui_sdk_app_bg                      = 2130837505;
        public static final int ui_sdk_app_new_bg                  = 2130837506;

    }

    //-----------------------------------------------------------------//
    //  Attributes
    //-----------------------------------------------------------------//
    public static final class attr {

        public static final int border_width   = 2130771968;
        public static final int border_color   = 2130771969;
        public static final int border_overlay = 2130771970;
        public static final int radiu          = 2130771971;
    }
}
