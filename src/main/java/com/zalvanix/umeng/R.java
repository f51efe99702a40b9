package com.zalvanix.umeng;

public final class R {
	public static final class anim {
		public static final int umeng_fb_slide_in_from_left=0x7f040011;
		public static final int umeng_fb_slide_in_from_right=0x7f040012;
		public static final int umeng_fb_slide_out_from_left=0x7f040013;
		public static final int umeng_fb_slide_out_from_right=0x7f040014;
	}
	public static final class color {
		public static final int umeng_fb_color_btn_normal=0x7f0b0019;
		public static final int umeng_fb_color_btn_pressed=0x7f0b0018;
	}
	public static final class drawable {
		public static final int umeng_common_gradient_green=0x7f0200dc;
		public static final int umeng_common_gradient_orange=0x7f0200dd;
		public static final int umeng_common_gradient_red=0x7f0200de;
		public static final int umeng_fb_arrow_right=0x7f0200df;
		public static final int umeng_fb_back_normal=0x7f0200e0;
		public static final int umeng_fb_back_selected=0x7f0200e1;
		public static final int umeng_fb_back_selector=0x7f0200e2;
		public static final int umeng_fb_bar_bg=0x7f0200e3;
		public static final int umeng_fb_btn_bg_selector=0x7f0200e4;
		public static final int umeng_fb_conversation_bg=0x7f0200e5;
		public static final int umeng_fb_gradient_green=0x7f0200e6;
		public static final int umeng_fb_gradient_orange=0x7f0200e7;
		public static final int umeng_fb_gray_frame=0x7f0200e8;
		public static final int umeng_fb_list_item=0x7f0200e9;
		public static final int umeng_fb_list_item_pressed=0x7f0200ea;
		public static final int umeng_fb_list_item_selector=0x7f0200eb;
		public static final int umeng_fb_logo=0x7f0200ec;
		public static final int umeng_fb_point_new=0x7f0200ed;
		public static final int umeng_fb_point_normal=0x7f0200ee;
		public static final int umeng_fb_reply_left_bg=0x7f0200ef;
		public static final int umeng_fb_reply_right_bg=0x7f0200f0;
		public static final int umeng_fb_see_list_normal=0x7f0200f1;
		public static final int umeng_fb_see_list_pressed=0x7f0200f2;
		public static final int umeng_fb_see_list_selector=0x7f0200f3;
		public static final int umeng_fb_statusbar_icon=0x7f0200f4;
		public static final int umeng_fb_submit_selector=0x7f0200f5;
		public static final int umeng_fb_tick_normal=0x7f0200f6;
		public static final int umeng_fb_tick_selected=0x7f0200f7;
		public static final int umeng_fb_tick_selector=0x7f0200f8;
		public static final int umeng_fb_top_banner=0x7f0200f9;
		public static final int umeng_fb_user_bubble=0x7f0200fa;
		public static final int umeng_fb_write_normal=0x7f0200fb;
		public static final int umeng_fb_write_pressed=0x7f0200fc;
		public static final int umeng_fb_write_selector=0x7f0200fd;
		public static final int umeng_update_btn_check_off_focused_holo_light=0x7f02017e;
		public static final int umeng_update_btn_check_off_holo_light=0x7f02017f;
		public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f020180;
		public static final int umeng_update_btn_check_on_focused_holo_light=0x7f020181;
		public static final int umeng_update_btn_check_on_holo_light=0x7f020182;
		public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f020183;
		public static final int umeng_update_button_cancel_bg_focused=0x7f020184;
		public static final int umeng_update_button_cancel_bg_normal=0x7f020185;
		public static final int umeng_update_button_cancel_bg_selector=0x7f020186;
		public static final int umeng_update_button_cancel_bg_tap=0x7f020187;
		public static final int umeng_update_button_check_selector=0x7f020188;
		public static final int umeng_update_button_close_bg_selector=0x7f020189;
		public static final int umeng_update_button_ok_bg_focused=0x7f02018a;
		public static final int umeng_update_button_ok_bg_normal=0x7f02018b;
		public static final int umeng_update_button_ok_bg_selector=0x7f02018c;
		public static final int umeng_update_button_ok_bg_tap=0x7f02018d;
		public static final int umeng_update_close_bg_normal=0x7f02018e;
		public static final int umeng_update_close_bg_tap=0x7f02018f;
		public static final int umeng_update_dialog_bg=0x7f020190;
		public static final int umeng_update_title_bg=0x7f020191;
		public static final int umeng_update_wifi_disable=0x7f020192;
	}
	public static final class id {
		public static final int umeng_common_icon_view=0x7f070198;
		public static final int umeng_common_notification=0x7f07019c;
		public static final int umeng_common_notification_controller=0x7f070199;
		public static final int umeng_common_progress_bar=0x7f07019f;
		public static final int umeng_common_progress_text=0x7f07019e;
		public static final int umeng_common_rich_notification_cancel=0x7f07019b;
		public static final int umeng_common_rich_notification_continue=0x7f07019a;
		public static final int umeng_common_title=0x7f07019d;
		public static final int umeng_fb_back=0x7f0701a1;
		public static final int umeng_fb_contact_header=0x7f0701a0;
		public static final int umeng_fb_contact_info=0x7f0701a3;
		public static final int umeng_fb_contact_update_at=0x7f0701a4;
		public static final int umeng_fb_conversation_contact_entry=0x7f0701a6;
		public static final int umeng_fb_conversation_header=0x7f0701a5;
		public static final int umeng_fb_conversation_list_wrapper=0x7f0701a7;
		public static final int umeng_fb_conversation_umeng_logo=0x7f0701ac;
		public static final int umeng_fb_list_reply_header=0x7f0701ad;
		public static final int umeng_fb_reply_content=0x7f0701ab;
		public static final int umeng_fb_reply_content_wrapper=0x7f0701a9;
		public static final int umeng_fb_reply_date=0x7f0701ae;
		public static final int umeng_fb_reply_list=0x7f0701a8;
		public static final int umeng_fb_save=0x7f0701a2;
		public static final int umeng_fb_send=0x7f0701aa;
		public static final int umeng_update_content=0x7f070223;
		public static final int umeng_update_id_cancel=0x7f070226;
		public static final int umeng_update_id_check=0x7f070224;
		public static final int umeng_update_id_close=0x7f070222;
		public static final int umeng_update_id_ignore=0x7f070227;
		public static final int umeng_update_id_ok=0x7f070225;
		public static final int umeng_update_wifi_indicator=0x7f070221;
	}
	public static final class layout {
		public static final int umeng_common_download_notification=0x7f03005a;
		public static final int umeng_fb_activity_contact=0x7f03005b;
		public static final int umeng_fb_activity_conversation=0x7f03005c;
		public static final int umeng_fb_list_header=0x7f03005d;
		public static final int umeng_fb_list_item=0x7f03005e;
		public static final int umeng_fb_new_reply_alert_dialog=0x7f03005f;
		public static final int umeng_update_dialog=0x7f03007e;
	}
	public static final class string {
		public static final int UMAppUpdate=0x7f090107;
		public static final int UMBreak_Network=0x7f0900ff;
		public static final int UMDialog_InstallAPK=0x7f09010b;
		public static final int UMGprsCondition=0x7f090105;
		public static final int UMIgnore=0x7f090109;
		public static final int UMNewVersion=0x7f090101;
		public static final int UMNotNow=0x7f090108;
		public static final int UMTargetSize=0x7f090104;
		public static final int UMToast_IsUpdating=0x7f09010a;
		public static final int UMUpdateCheck=0x7f09010c;
		public static final int UMUpdateContent=0x7f090102;
		public static final int UMUpdateNow=0x7f090106;
		public static final int UMUpdateSize=0x7f090103;
		public static final int UMUpdateTitle=0x7f090100;
		public static final int umeng_common_action_cancel=0x7f0900e6;
		public static final int umeng_common_action_continue=0x7f0900e5;
		public static final int umeng_common_action_info_exist=0x7f0900e2;
		public static final int umeng_common_action_pause=0x7f0900e4;
		public static final int umeng_common_download_failed=0x7f0900ec;
		public static final int umeng_common_download_finish=0x7f0900ed;
		public static final int umeng_common_download_notification_prefix=0x7f0900e7;
		public static final int umeng_common_icon=0x7f0900f0;
		public static final int umeng_common_info_interrupt=0x7f0900e3;
		public static final int umeng_common_network_break_alert=0x7f0900eb;
		public static final int umeng_common_patch_finish=0x7f0900ee;
		public static final int umeng_common_pause_notification_prefix=0x7f0900e8;
		public static final int umeng_common_start_download_notification=0x7f0900e9;
		public static final int umeng_common_start_patch_notification=0x7f0900ea;
		public static final int umeng_common_silent_download_finish=0x7f0900ef;
		public static final int umeng_fb_back=0x7f0900f3;
		public static final int umeng_fb_contact_info=0x7f0900f6;
		public static final int umeng_fb_contact_info_hint=0x7f0900f1;
		public static final int umeng_fb_contact_title=0x7f0900f5;
		public static final int umeng_fb_contact_update_at=0x7f0900f2;
		public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f0900fe;
		public static final int umeng_fb_notification_content_formatter_single_msg=0x7f0900fd;
		public static final int umeng_fb_notification_ticker_text=0x7f0900fc;
		public static final int umeng_fb_powered_by=0x7f0900fb;
		public static final int umeng_fb_reply_content_default=0x7f0900f9;
		public static final int umeng_fb_reply_content_hint=0x7f0900f7;
		public static final int umeng_fb_reply_date_default=0x7f0900fa;
		public static final int umeng_fb_send=0x7f0900f8;
		public static final int umeng_fb_title=0x7f0900f4;
	}
}
