package com.elraro.user;

public final class R {
    public static final class attr {
        public static final int border_color=0x7f010001;
        public static final int border_overlay=0x7f010002;
        public static final int border_width=0x7f010000;
        /**  圆角  */
        public static final int radiu=0x7f010003;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ui_sdk_app_bg=0x7f020001;
        public static final int ui_sdk_app_new_bg=0x7f020002;
        public static final int ui_sdk_arrow_left=0x7f020003;
        public static final int ui_sdk_arrow_right=0x7f020004;
        public static final int ui_sdk_btn_focuse=0x7f020005;
        public static final int ui_sdk_btn_focuse_no_bg=0x7f020006;
        public static final int ui_sdk_btn_unfocuse=0x7f020007;
        public static final int ui_sdk_dialog_bg=0x7f020008;
        public static final int ui_sdk_ellipse_item_focus=0x7f020009;
        public static final int ui_sdk_ellipse_item_focus_no_bg=0x7f02000a;
        public static final int ui_sdk_loading_bg=0x7f02000b;
        public static final int ui_sdk_menu_bg=0x7f02000c;
        public static final int ui_sdk_menu_title_line=0x7f02000d;
        public static final int ui_sdk_minitoast_bg=0x7f02000e;
        public static final int ui_sdk_second_focus=0x7f02000f;
        public static final int ui_sdk_second_unfocus=0x7f020010;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
        public static final int ten_dp=0x7f040002;
    }
    public static final class id {
        public static final int action_settings=0x7f08000b;
        /**  ERROR REGION  */
        public static final int base_error_extra_text=0x7f08000a;
        public static final int base_error_text=0x7f080009;
        /**  BASE REGION  */
        public static final int base_preparing_progress_bar=0x7f080008;
        public static final int fifth=0x7f080004;
        public static final int first=0x7f080000;
        public static final int forth=0x7f080003;
        /**  完全没网络的情况  */
        public static final int network_error_tips=0x7f080007;
        public static final int second=0x7f080001;
        public static final int sixth=0x7f080005;
        public static final int third=0x7f080002;
        public static final int webview_container=0x7f080006;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int layout_charge_activity=0x7f030001;
        public static final int layout_network_tips=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int ACCOUNT_AUTH_TOKEN_FAILED=0x7f05004e;
        public static final int ACCOUNT_AUTH_TOKEN_SUCCESS=0x7f05004d;
        public static final int ACCOUNT_BIND_FAILED=0x7f05004a;
        public static final int ACCOUNT_BIND_SUCCESS=0x7f050049;
        public static final int ACCOUNT_CONNECT_NET=0x7f050038;
        public static final int ACCOUNT_INPUT_PASSWORD=0x7f050037;
        public static final int ACCOUNT_LOADING_AUTH_TOKEN=0x7f050048;
        public static final int ACCOUNT_LOADING_BIND=0x7f050045;
        public static final int ACCOUNT_LOADING_LOGIN=0x7f050046;
        public static final int ACCOUNT_LOADING_UNBIND=0x7f050047;
        public static final int ACCOUNT_LOGINED=0x7f050035;
        public static final int ACCOUNT_LOGIN_BUTTON1=0x7f050043;
        public static final int ACCOUNT_LOGIN_BUTTON2=0x7f050044;
        public static final int ACCOUNT_LOGIN_TIPS=0x7f050040;
        public static final int ACCOUNT_NETWORK_EXCEPTION=0x7f050039;
        public static final int ACCOUNT_PWD_ERROR=0x7f05003c;
        public static final int ACCOUNT_QQ_NET_TIPS1=0x7f05004f;
        public static final int ACCOUNT_QQ_NET_TIPS2=0x7f050050;
        public static final int ACCOUNT_RELOGIN_TIPS=0x7f050042;
        public static final int ACCOUNT_RESET_PWD_SUCCESS=0x7f050036;
        public static final int ACCOUNT_SERVER_EXCEPTION=0x7f05003b;
        public static final int ACCOUNT_SHOW_COLLECT_LOGIN=0x7f05003a;
        public static final int ACCOUNT_UNBIND_FAILED=0x7f05004c;
        public static final int ACCOUNT_UNBIND_SUCCESS=0x7f05004b;
        public static final int ACCOUNT_UNBIND_TIPS=0x7f050041;
        public static final int ACCOUNT_UNLOGIN=0x7f050034;
        public static final int USER_ACCOUNT_BASE_INFO=0x7f05000b;
        public static final int USER_ACCOUNT_CHANGED=0x7f05000f;
        public static final int USER_ACCOUNT_CREATE=0x7f050010;
        public static final int USER_ACCOUNT_CREATE_FAILED=0x7f05001e;
        public static final int USER_ACCOUNT_CREATE_SUCCESS=0x7f05001d;
        public static final int USER_ACCOUNT_DELETE=0x7f050011;
        public static final int USER_ACCOUNT_DELETE_FAILED=0x7f050020;
        public static final int USER_ACCOUNT_DELETE_SUCCESS=0x7f05001f;
        public static final int USER_ACCOUNT_LOGIN=0x7f05000d;
        public static final int USER_ACCOUNT_LOGIN_FAILED=0x7f05001c;
        public static final int USER_ACCOUNT_LOGIN_SUCCESS=0x7f05001b;
        public static final int USER_ACCOUNT_LOGOUT=0x7f05000e;
        public static final int USER_ACCOUNT_PWDEMPTY=0x7f050014;
        public static final int USER_ACCOUNT_PWDERROR=0x7f050013;
        public static final int USER_ACCOUNT_SETTING=0x7f05000a;
        public static final int USER_ACCOUNT_SOCIAL_NETWORKS=0x7f05000c;
        public static final int USER_ACCOUNT_UPDATE_FAILED=0x7f050022;
        public static final int USER_ACCOUNT_UPDATE_SUCCESS=0x7f050021;
        public static final int USER_ACCOUNT_UPDATE_USERINFO=0x7f050012;
        public static final int USER_BACK_BTN=0x7f05003e;
        public static final int USER_CLEAR_ALL_DATA=0x7f050007;
        public static final int USER_CLEAR_COLLECT=0x7f050009;
        public static final int USER_CLEAR_COLLECT_FAILED=0x7f05002c;
        public static final int USER_CLEAR_COLLECT_FAILED_WITHOUT_NET=0x7f05002d;
        public static final int USER_CLEAR_COLLECT_SUCCESS=0x7f05002b;
        public static final int USER_CLEAR_RECORD=0x7f050008;
        public static final int USER_CLEAR_RECORD_FAILED=0x7f05002f;
        public static final int USER_CLEAR_RECORD_FAILED_WITHOUT_NET=0x7f050030;
        public static final int USER_CLEAR_RECORD_SUCCESS=0x7f05002e;
        public static final int USER_COLLECT=0x7f050004;
        public static final int USER_COLLECT_FAILED=0x7f050024;
        public static final int USER_COLLECT_SUCCESS=0x7f050023;
        public static final int USER_COLLECT_UNSUPPORT=0x7f050032;
        public static final int USER_DEL_RECORD_FAILED=0x7f050028;
        public static final int USER_DEL_RECORD_SUCCESS=0x7f050027;
        public static final int USER_FAILED=0x7f050017;
        public static final int USER_FINISH=0x7f050019;
        public static final int USER_LOADING=0x7f050018;
        public static final int USER_NETWORK_EXCEPTION=0x7f050015;
        public static final int USER_OK_BTN=0x7f05003d;
        public static final int USER_PLEASE_CONNECT_NET=0x7f05003f;
        public static final int USER_RECORD=0x7f050003;
        public static final int USER_SEPARATE_MARK=0x7f050033;
        public static final int USER_SHARE=0x7f050005;
        public static final int USER_SHARE_FAILED=0x7f05002a;
        public static final int USER_SHARE_SUCCESS=0x7f050029;
        public static final int USER_SHARE_UNSUPPORT=0x7f050031;
        public static final int USER_SUCCESS=0x7f050016;
        public static final int USER_UNCOLLECT=0x7f050006;
        public static final int USER_UNCOLLECT_FAILED=0x7f050026;
        public static final int USER_UNCOLLECT_SUCCESS=0x7f050025;
        public static final int USER_UNSUPPORT=0x7f05001a;
        public static final int action_settings=0x7f050052;
        public static final int app_name=0x7f050051;
        public static final int dialog_btn_1=0x7f050001;
        public static final int dialog_btn_2=0x7f050002;
        /**  for test  */
        public static final int hello_world=0x7f050053;
        public static final int menu_title=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060006;
        public static final int FloatTranslucent=0x7f060005;
        public static final int LgxAppBaseTheme=0x7f060000;
        public static final int LgxAppTheme=0x7f060001;
        public static final int Lgxdialog=0x7f060002;
        public static final int Lgxdialog_tran=0x7f060003;
        public static final int Lgxdialog_untran=0x7f060004;
    }
    public static final class styleable {
        public static final int[] CircleImageView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int CircleImageView_border_color=1;
        public static final int CircleImageView_border_overlay=2;
        public static final int CircleImageView_border_width=0;
        /**  圆角  */
        public static final int CircleImageView_radiu=3;
    }
}
