package com.renvozo.library.pushkit.huawei;

public final class R {
    public static final class style {
        public static final int upsdkDlDialog = 0x7f0f01ec;
    }

    public static final class string {
        public static final int connect_server_fail_prompt_toast = 0x7f0e0145;
        public static final int getting_message_fail_prompt_toast = 0x7f0e0215;
        public static final int hms_abort = 0x7f0e023c;
        public static final int hms_abort_message = 0x7f0e023d;
        public static final int hms_bindfaildlg_message = 0x7f0e023e;
        public static final int hms_bindfaildlg_title = 0x7f0e023f;
        public static final int hms_cancel = 0x7f0e0240;
        public static final int hms_check_failure = 0x7f0e0241;
        public static final int hms_check_no_update = 0x7f0e0242;
        public static final int hms_checking = 0x7f0e0243;
        public static final int hms_confirm = 0x7f0e0244;
        public static final int hms_download_failure = 0x7f0e0245;
        public static final int hms_download_no_space = 0x7f0e0246;
        public static final int hms_download_retry = 0x7f0e0247;
        public static final int hms_downloading = 0x7f0e0248;
        public static final int hms_downloading_loading = 0x7f0e0249;
        public static final int hms_downloading_new = 0x7f0e024a;
        public static final int hms_game_floatwindow_click_fail_toast = 0x7f0e024b;
        public static final int hms_game_login_notice = 0x7f0e024c;
        public static final int hms_gamebox_name = 0x7f0e024d;
        public static final int hms_install = 0x7f0e024e;
        public static final int hms_install_message = 0x7f0e024f;
        public static final int hms_retry = 0x7f0e0250;
        public static final int hms_update = 0x7f0e0251;
        public static final int hms_update_message = 0x7f0e0252;
        public static final int hms_update_message_new = 0x7f0e0253;
        public static final int hms_update_title = 0x7f0e0254;
        public static final int no_available_network_prompt_toast = 0x7f0e03cb;
        public static final int third_app_dl_cancel_download_prompt_ex = 0x7f0e05b7;
        public static final int third_app_dl_install_failed = 0x7f0e05b8;
        public static final int third_app_dl_sure_cancel_download = 0x7f0e05b9;
        public static final int upsdk_app_dl_installing = 0x7f0e05ff;
        public static final int upsdk_app_download_info_new = 0x7f0e0600;
        public static final int upsdk_app_size = 0x7f0e0601;
        public static final int upsdk_app_version = 0x7f0e0602;
        public static final int upsdk_cancel = 0x7f0e0603;
        public static final int upsdk_checking_update_prompt = 0x7f0e0604;
        public static final int upsdk_choice_update = 0x7f0e0605;
        public static final int upsdk_detail = 0x7f0e0606;
        public static final int upsdk_install = 0x7f0e0607;
        public static final int upsdk_ota_app_name = 0x7f0e0608;
        public static final int upsdk_ota_cancel = 0x7f0e0609;
        public static final int upsdk_ota_force_cancel_new = 0x7f0e060a;
        public static final int upsdk_ota_notify_updatebtn = 0x7f0e060b;
        public static final int upsdk_ota_title = 0x7f0e060c;
        public static final int upsdk_update_check_no_new_version = 0x7f0e060d;
        public static final int upsdk_updating = 0x7f0e060e;
    }

    public static final class layout {
        public static final int hms_download_progress = 0x7f0b0086;
        public static final int hms_game_buoy_window_small = 0x7f0b0087;
        public static final int hms_game_top_async_login = 0x7f0b0088;
        public static final int upsdk_app_dl_progress_dialog = 0x7f0b0142;
        public static final int upsdk_ota_update_view = 0x7f0b0143;
    }

    public static final class id {
        public static final int action = 0x7f09002a;
        public static final int appsize_textview = 0x7f090045;
        public static final int cancel_imageview = 0x7f09009a;
        public static final int content_layout = 0x7f0900c4;
        public static final int content_textview = 0x7f0900c5;
        public static final int divider = 0x7f0900da;
        public static final int download_info_progress = 0x7f0900e0;
        public static final int half_hide_small_icon = 0x7f090147;
        public static final int hms_message_text = 0x7f090149;
        public static final int hms_progress_bar = 0x7f09014a;
        public static final int hms_progress_text = 0x7f09014b;
        public static final int login_notice_view = 0x7f090239;
        public static final int name = 0x7f09026b;
        public static final int name_layout = 0x7f09026c;
        public static final int name_textview = 0x7f09026d;
        public static final int size = 0x7f090307;
        public static final int size_layout = 0x7f090308;
        public static final int small_icon = 0x7f09030a;
        public static final int small_window_layout = 0x7f09030b;
        public static final int third_app_dl_progress_text = 0x7f090345;
        public static final int third_app_dl_progressbar = 0x7f090346;
        public static final int third_app_warn_text = 0x7f090347;
        public static final int top_notice_bg = 0x7f090356;
        public static final int top_notice_text = 0x7f090357;
        public static final int version = 0x7f09042c;
        public static final int version_layout = 0x7f09042d;
        public static final int version_textview = 0x7f09042e;
    }

    public static final class drawable {
        public static final int hms_game_buoy_icon_normal = 0x7f08017c;
        public static final int hms_game_buoy_red_dot = 0x7f08017d;
        public static final int hms_game_icon = 0x7f08017e;
        public static final int upsdk_btn_emphasis_normal_layer = 0x7f08037b;
        public static final int upsdk_cancel_normal = 0x7f08037c;
        public static final int upsdk_cancel_pressed = 0x7f08037d;
        public static final int upsdk_third_download_bg = 0x7f08037e;
        public static final int upsdk_update_all_button = 0x7f08037f;
    }

    public static final class dimen {
        public static final int upsdk_dialog_content_size = 0x7f070188;
        public static final int upsdk_dialog_subtitle_size = 0x7f070189;
    }

    public static final class color {
        public static final int upsdk_black = 0x7f060207;
        public static final int upsdk_blue_text_007dff = 0x7f060208;
        public static final int upsdk_category_button_select_pressed = 0x7f060209;
        public static final int upsdk_category_button_select_stroke = 0x7f06020a;
        public static final int upsdk_white = 0x7f06020b;
    }
}
