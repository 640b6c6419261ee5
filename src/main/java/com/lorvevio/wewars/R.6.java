package com.lorvevio.wewars;

public final class R {

    public static final class style {
        public static final int Aliwx_Theme_Translucent=0x7f0b0021;
        public static final int AppTheme=0x7f0b004a;
        public static final int ranklistview=0x7f0b004e;
        public static final int com_facebook_button_send=0x7f0b003a;

        public static final int MessengerButtonText=0x7f0b0043;
        public static final int Aliwx_DialogWindowTitle=0x7f0b0024;
        public static final int Aliwx_ChattingDetailStyle_green=0x7f0b0008;
        public static final int Aliwx_ConverationStyle_default=0x7f0b0005;
        public static final int umeng_socialize_edit_padding=0x7f0b0070;
        public static final int wewars_ContentOverlay=0x7f0b0062;
        public static final int badgeStyle=0x7f0b0061;
        public static final int aliwx_chatting_detail_phrase_style=0x7f0b001c;
        public static final int starBar=0x7f0b0060;
        public static final int umeng_socialize_shareboard_animation=0x7f0b006b;
        public static final int aliwx_common_title_style_blue=0x7f0b000c;
        public static final int normallistview_none_divider=0x7f0b004f;
        public static final int red_button_style=0x7f0b0051;
        public static final int Aliwx_ChattingDetailStyle_orange=0x7f0b0009;
        public static final int aliwx_My_Theme_Dialog_Alert=0x7f0b0023;
        public static final int aliwx_chatting_detail_expand_style=0x7f0b001b;
        public static final int MessengerButton_White_Small=0x7f0b0042;
        public static final int aliwx_check_code_question_style=0x7f0b0022;
        public static final int grey_big_btn_base_style=0x7f0b0059;
        public static final int aliwx_common_white_btn_text_style=0x7f0b0002;
        public static final int aliwx_radio_button_style=0x7f0b0011;
        public static final int aliwx_messageactivity_menu_animation=0x7f0b002c;
        public static final int Aliwx_WXAnimation_Activity=0x7f0b000a;
        public static final int aliwx_common_title_left_btn_shadow=0x7f0b000d;
        public static final int order_focus_id_grey_style=0x7f0b0027;
        public static final int MessengerButton_Blue_Large=0x7f0b003e;
        public static final int order_focus_id_style=0x7f0b0028;
        public static final int main_tab_bottom=0x7f0b004c;
        public static final int aliwx_common_first_text_style=0x7f0b0001;
        public static final int umeng_socialize_divider=0x7f0b006e;
        public static final int tooltip_bubble_text=0x7f0b0035;
        public static final int Aliwx_ChattingDetailStyle_default=0x7f0b0006;
        public static final int aliwx_chatting_detail_record_button_style=0x7f0b0019;
        public static final int grey_button_style=0x7f0b0054;
        public static final int aliwx_common_title_style=0x7f0b000b;
        public static final int aliwx_chatting_detail_chat_send_style=0x7f0b001e;
        public static final int aliwx_pull_to_refresh_text_sytle=0x7f0b001f;
        public static final int com_facebook_loginview_silver_style=0x7f0b0039;
        public static final int MessengerButtonText_Blue_Small=0x7f0b0046;
        public static final int white_button_style=0x7f0b0052;
        public static final int com_facebook_button_share=0x7f0b003b;
        public static final int com_facebook_loginview_default_style=0x7f0b0038;
        public static final int MessengerButton_Blue_Small=0x7f0b003f;
        public static final int aliwx_common_head_view_style_external=0x7f0b0034;
        public static final int MessengerButtonText_Blue_Large=0x7f0b0045;
        public static final int aliwx_self_title_text_shadow=0x7f0b0010;
        public static final int aliwx_common_popup_bg_animation=0x7f0b002b;
        public static final int MessengerButton_White_Large=0x7f0b0041;
        public static final int com_facebook_button=0x7f0b0036;
        public static final int MessengerButtonText_White_Small=0x7f0b0049;
        public static final int Aliwx_ContentOverlay_default=0x7f0b0007;
        public static final int aliwx_chatting_detail_sysmsg_style=0x7f0b0018;
        public static final int aliwx_common_title_text_shadow=0x7f0b000f;
        public static final int popup_win_style=0x7f0b005f;
        public static final int aliwx_common_head_style=0x7f0b0003;
        public static final int listview=0x7f0b004d;
        public static final int aliwx_column_msg_time_style=0x7f0b0014;
        public static final int aliwx_dividedListStyle=0x7f0b0000;
        public static final int MessengerButtonText_White_Large=0x7f0b0048;
        public static final int green_button_style=0x7f0b0053;
        public static final int popup_win_animation=0x7f0b005e;
        public static final int MessengerButton_Blue=0x7f0b003d;
        public static final int aliwx_column_second_grade_with_click_style=0x7f0b0033;
        public static final int com_facebook_button_like=0x7f0b0037;
        public static final int green_big_btn_style=0x7f0b005c;
        public static final int aliwx_common_head_view_style=0x7f0b0020;

        public static final int switch_style=0x7f0b005d;
        public static final int white_big_btn_style=0x7f0b0056;
        public static final int Aliwx_ContentOverlay=0x7f0b0004;
        public static final int aliwx_column_msg_title_style=0x7f0b0012;
        public static final int aliwx_column_first_grade_style=0x7f0b002d;
        public static final int aliwx_common_title_right_btn_shadow=0x7f0b000e;
        public static final int aliwx_column_msg_style_1_line=0x7f0b0013;
        public static final int MessengerButton=0x7f0b003c;
        public static final int aliwx_chatting_detail_input_text_style=0x7f0b001a;

        public static final int Theme_UMDefault=0x7f0b006d;

        public static final int order_focus_grey_style=0x7f0b0029;
        public static final int grey_big_btn_style=0x7f0b005a;
        public static final int white_big_btn_base_style=0x7f0b0055;
        public static final int CommonDialog=0x7f0b004b;
        public static final int MessengerButtonText_Blue=0x7f0b0044;
        public static final int MessengerButtonText_White=0x7f0b0047;
        public static final int MessengerButton_White=0x7f0b0040;
        public static final int Theme_UMDialog=0x7f0b006c;
        public static final int aliwx_chatting_detail_item_style=0x7f0b0025;
        public static final int aliwx_chatting_detail_record_style=0x7f0b001d;
        public static final int aliwx_chatting_detail_show_time_style=0x7f0b0015;
        public static final int aliwx_chatting_detail_text_left_style=0x7f0b0017;
        public static final int aliwx_chatting_detail_text_right_style=0x7f0b0016;
        public static final int aliwx_column_first_grade_with_click_style=0x7f0b002e;
        public static final int aliwx_column_second_grade_style=0x7f0b0032;
        public static final int aliwx_column_third_grade_style=0x7f0b002f;
        public static final int aliwx_column_third_grade_with_click_style=0x7f0b0030;
        public static final int aliwx_common_text_shadow_white_offset_0_2_75_down=0x7f0b0031;
        public static final int button_style=0x7f0b0050;
        public static final int goods_focus_price_style=0x7f0b002a;
        public static final int green_big_btn_base_style=0x7f0b005b;
        public static final int im_custom_msg_hint=0x7f0b0063;
        public static final int red_big_btn_base_style=0x7f0b0057;
        public static final int red_big_btn_style=0x7f0b0058;
        public static final int trade_focus_title_style=0x7f0b0026;
        public static final int umeng_socialize_action_bar_item_im=0x7f0b0065;
        public static final int umeng_socialize_action_bar_item_tv=0x7f0b0066;
        public static final int umeng_socialize_action_bar_itemlayout=0x7f0b0064;
        public static final int umeng_socialize_dialog_anim_fade=0x7f0b006a;
        public static final int umeng_socialize_dialog_animations=0x7f0b0069;
        public static final int umeng_socialize_list_item=0x7f0b006f;
        public static final int umeng_socialize_popup_dialog=0x7f0b0068;
        public static final int umeng_socialize_popup_dialog_anim=0x7f0b0067;
    }

    public static final class styleable {
        public static final int animateprogressbar[] = {
                0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
                0x7f01002b, 0x7f01002c
        };
        public static final int animateprogressbar_bar_bg_color = 4;
        public static final int animateprogressbar_bar_progress = 3;
        public static final int animateprogressbar_bar_style = 5;
        public static final int animateprogressbar_bar_width = 2;
        public static final int animateprogressbar_tint_color = 0;
        public static final int animateprogressbar_track_tint_color = 1;
        public static final int attributeview[] = {
                0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
                0x7f010024, 0x7f010025, 0x7f010026
        };
        public static final int attributeview_attr_bg_color = 3;
        public static final int attributeview_attr_bg_style = 2;
        public static final int attributeview_draw_line = 1;
        public static final int attributeview_fill_color = 4;
        public static final int attributeview_show_bg = 0;
        public static final int attributeview_text_color = 5;
        public static final int attributeview_text_color2 = 6;
        public static final int[] CircleImageView = {
                0x7f01005e, 0x7f01005f,
                0x7f010060, 0x7f010061
        };
        public static final int CircleImageView_civ_border_color = 1;
        public static final int CircleImageView_civ_border_overlay = 2;
        public static final int CircleImageView_civ_border_width = 0;
        public static final int CircleImageView_civ_fill_color = 3;
        public static final int StrokeTextView[] = {
                0x7f010032, 0x7f010033
        };
        public static final int imagenumberview[] = {
                0x7f01002d, 0x7f01002e
        };
        public static final int StrokeTextView_innnerColor = 1;
        public static final int StrokeTextView_outerColor = 0;
        public static final int imagenumberview_image_number_text = 1;
        public static final int imagenumberview_image_text_size = 0;
        public static final int attributeViewNew[] = {
                0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037,
                0x7f010038, 0x7f010039
        };
        public static final int maskedimageview[] = {
                0x7f01001e, 0x7f01001f
        };
        public static final int attributeViewNew_color_hexagon = 2;
        public static final int attributeViewNew_color_line = 0;
        public static final int attributeViewNew_color_text = 1;
        public static final int attributeViewNew_radius_point = 5;
        public static final int attributeViewNew_size_line = 4;
        public static final int attributeViewNew_size_text = 3;
        public static final int maskedimageview_border_color = 1;
        public static final int maskedimageview_border_thickness = 0;
        public static final int waitingbackgroundview[] = {
                0x7f01002f, 0x7f010030, 0x7f010031
        };
        public static final int SimpleProgressBar[] = {
                0x7f010058, 0x7f010059, 0x7f01005a, 0x7f01005b,
                0x7f01005c, 0x7f01005d
        };
        public static final int waitingbackgroundview_waiting_bg_style = 2;
        public static final int waitingbackgroundview_waiting_bottom_bg_color = 1;
        public static final int waitingbackgroundview_waiting_top_bg_color = 0;
        public static final int SlidingMenu[] = {
                0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a,
                0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e,
                0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052,
                0x7f010053, 0x7f010054
        };
        public static final int SimpleProgressBar_spb_backgroundColor = 0;
        public static final int roundmarks[] = {
                0x7f010055, 0x7f010056, 0x7f010057
        };
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SimpleProgressBar_spb_lineThickness = 4;
        public static final int SimpleProgressBar_spb_pointContentColor = 2;
        public static final int SimpleProgressBar_spb_pointRadius = 3;
        public static final int SimpleProgressBar_spb_progress = 5;
        public static final int SimpleProgressBar_spb_progressColor = 1;

        public static final int[] com_facebook_like_view = {
                0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b,
                0x7f01006c, 0x7f01006d
        };
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view = {
                0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065
        };
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = {
                0x7f010066, 0x7f010067
        };
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
        public static final int roundmarks_roundmarks_markradius = 1;
        public static final int roundmarks_roundmarks_rotate = 2;
        public static final int roundmarks_roundmarks_scale = 0;
        public static final int roundprogress[] = {
                0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d,
                0x7f01003e, 0x7f01003f, 0x7f010040
        };
        public static final int roundprogress_progress_round_background_color = 3;
        public static final int roundprogress_progress_round_clip_ratio = 4;
        public static final int roundprogress_progress_round_display_mode = 6;
        public static final int roundprogress_progress_round_image = 1;
        public static final int roundprogress_progress_round_scale = 5;
        public static final int roundprogress_progress_round_start_angle = 2;
        public static final int roundprogress_progress_round_value = 0;
        public static final int roundtext[] = {
                0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044,
                0x7f010045, 0x7f010046
        };
        public static final int roundtext_color = 1;
        public static final int roundtext_isReversal = 5;
        public static final int roundtext_rotate = 4;
        public static final int roundtext_scale = 3;
        public static final int roundtext_text = 0;
        public static final int roundtext_text_size = 2;
    }
}
