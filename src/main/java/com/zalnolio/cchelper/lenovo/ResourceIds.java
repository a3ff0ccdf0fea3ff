package com.zalnolio.cchelper.lenovo;

/**
 * The helper's resource ids, read from the app's R.
 */
public class ResourceIds {

	public static class StringIds {
		public static final int cc_agree = com.lenovo.service.R.string.cc_agree;
		public static final int cc_already_login_broker = com.lenovo.service.R.string.cc_already_login_broker;
		public static final int cc_broker_io_exception = com.lenovo.service.R.string.cc_broker_io_exception;
		public static final int cc_cannot_get_broker_ip = com.lenovo.service.R.string.cc_cannot_get_broker_ip;
		public static final int cc_company_id_invalid = com.lenovo.service.R.string.cc_company_id_invalid;
		public static final int cc_connect_broker_failed = com.lenovo.service.R.string.cc_connect_broker_failed;
		public static final int cc_connect_finish = com.lenovo.service.R.string.cc_connect_finish;
		public static final int cc_connect_server_failed = com.lenovo.service.R.string.cc_connect_server_failed;
		public static final int cc_connect_server_query = com.lenovo.service.R.string.cc_connect_server_query;
		public static final int cc_connect_success = com.lenovo.service.R.string.cc_connect_success;
		public static final int cc_connecting_provider = com.lenovo.service.R.string.cc_connecting_provider;
		public static final int cc_desktop_shared = com.lenovo.service.R.string.cc_desktop_shared;
		public static final int cc_download_file_tip = com.lenovo.service.R.string.cc_download_file_tip;
		public static final int cc_file_transfer_login_failed = com.lenovo.service.R.string.cc_file_transfer_login_failed;
		public static final int cc_filetransfer_cancel = com.lenovo.service.R.string.cc_filetransfer_cancel;
		public static final int cc_filetransfer_connect_failed = com.lenovo.service.R.string.cc_filetransfer_connect_failed;
		public static final int cc_filetransfer_disconnect = com.lenovo.service.R.string.cc_filetransfer_disconnect;
		public static final int cc_float_view_text = com.lenovo.service.R.string.cc_float_view_text;
		public static final int cc_get_server_ip_failed = com.lenovo.service.R.string.cc_get_server_ip_failed;
		public static final int cc_install_service = com.lenovo.service.R.string.cc_install_service;
		public static final int cc_login_failed = com.lenovo.service.R.string.cc_login_failed;
		public static final int cc_login_failed_unknown = com.lenovo.service.R.string.cc_login_failed_unknown;
		public static final int cc_login_success_tip = com.lenovo.service.R.string.cc_login_success_tip;
		public static final int cc_not_pay = com.lenovo.service.R.string.cc_not_pay;
		public static final int cc_not_wait = com.lenovo.service.R.string.cc_not_wait;
		public static final int cc_operation_desktop_share = com.lenovo.service.R.string.cc_operation_desktop_share;
		public static final int cc_operation_file_browse = com.lenovo.service.R.string.cc_operation_file_browse;
		public static final int cc_operation_file_download = com.lenovo.service.R.string.cc_operation_file_download;
		public static final int cc_operation_file_upload = com.lenovo.service.R.string.cc_operation_file_upload;
		public static final int cc_operation_remote_command = com.lenovo.service.R.string.cc_operation_remote_command;
		public static final int cc_operation_tip = com.lenovo.service.R.string.cc_operation_tip;
		public static final int cc_please_check_service_code_length = com.lenovo.service.R.string.cc_please_check_service_code_length;
		public static final int cc_please_input_service_code = com.lenovo.service.R.string.cc_please_input_service_code;
		public static final int cc_provider_busy_number = com.lenovo.service.R.string.cc_provider_busy_number;
		public static final int cc_provider_offline = com.lenovo.service.R.string.cc_provider_offline;
		public static final int cc_provider_service = com.lenovo.service.R.string.cc_provider_service;
		public static final int cc_push_file_request = com.lenovo.service.R.string.cc_push_file_request;
		public static final int cc_satisfaction_for_service = com.lenovo.service.R.string.cc_satisfaction_for_service;
		public static final int cc_server_disconnected = com.lenovo.service.R.string.cc_server_disconnected;
		public static final int cc_service_code_invalid = com.lenovo.service.R.string.cc_service_code_invalid;
		public static final int cc_service_number_invalid = com.lenovo.service.R.string.cc_service_number_invalid;
		public static final int cc_stop_service = com.lenovo.service.R.string.cc_stop_service;
		public static final int cc_switch_provider_dialog_msg = com.lenovo.service.R.string.cc_switch_provider_dialog_msg;
		public static final int cc_title_upload_file = com.lenovo.service.R.string.cc_title_upload_file;
		public static final int cc_turn_off = com.lenovo.service.R.string.cc_turn_off;
		public static final int cc_turn_on = com.lenovo.service.R.string.cc_turn_on;
		public static final int cc_unknow_number = com.lenovo.service.R.string.cc_unknow_number;
		public static final int cc_upload_file_tip = com.lenovo.service.R.string.cc_upload_file_tip;
		public static final int cc_video_connect_exception = com.lenovo.service.R.string.cc_video_connect_exception;
		public static final int cc_video_connect_failed = com.lenovo.service.R.string.cc_video_connect_failed;
		public static final int cc_video_login_failed = com.lenovo.service.R.string.cc_video_login_failed;
		public static final int cc_video_pause = com.lenovo.service.R.string.cc_video_pause;
		public static final int cc_video_resume = com.lenovo.service.R.string.cc_video_resume;
		public static final int cc_wait = com.lenovo.service.R.string.cc_wait;
		public static final int cc_waiting_idle_provider = com.lenovo.service.R.string.cc_waiting_idle_provider;
	}

	public static class DrawableIds {
		public static final int cc_ic_launcher = com.lenovo.service.R.drawable.cc_ic_launcher;
		public static final int cc_video_toggle_button_pause_bg = com.lenovo.service.R.drawable.cc_video_toggle_button_pause_bg;
		public static final int cc_video_toggle_button_play_bg = com.lenovo.service.R.drawable.cc_video_toggle_button_play_bg;
		public static final int cc_voip_off = com.lenovo.service.R.drawable.cc_voip_off;
		public static final int cc_voip_on = com.lenovo.service.R.drawable.cc_voip_on;
	}

	public static class LayoutIds {
		public static final int cc_connect_success_tip_view = com.lenovo.service.R.layout.cc_connect_success_tip_view;
		public static final int cc_desktop_sharing_tip_view = com.lenovo.service.R.layout.cc_desktop_sharing_tip_view;
		public static final int cc_float_view = com.lenovo.service.R.layout.cc_float_view;
		public static final int cc_login_activity = com.lenovo.service.R.layout.cc_login_activity;
		public static final int cc_ratingbar_dialog = com.lenovo.service.R.layout.cc_ratingbar_dialog;
		public static final int cc_wait_dialog_view = com.lenovo.service.R.layout.cc_wait_dialog_view;
	}

	public static class ViewIds {
		public static final int cc_floatBtn = com.lenovo.service.R.id.cc_floatBtn;
		public static final int cc_floatBtn1 = com.lenovo.service.R.id.cc_floatBtn1;
		public static final int cc_login_btn = com.lenovo.service.R.id.cc_login_btn;
		public static final int cc_providerId = com.lenovo.service.R.id.cc_providerId;
		public static final int cc_providerTv = com.lenovo.service.R.id.cc_providerTv;
		public static final int cc_ratingBar = com.lenovo.service.R.id.cc_ratingBar;
		public static final int cc_score_label = com.lenovo.service.R.id.cc_score_label;
		public static final int cc_serviceCodeInput = com.lenovo.service.R.id.cc_serviceCodeInput;
		public static final int cc_voiceBtn = com.lenovo.service.R.id.cc_voiceBtn;
		public static final int cc_wait_content = com.lenovo.service.R.id.cc_wait_content;
	}

	public static class string extends StringIds {
	}

	public static class drawable extends DrawableIds {
	}

	public static class array {
		public static final int cc_odm = com.lenovo.service.R.array.cc_odm;
		public static final int cc_rd1 = com.lenovo.service.R.array.cc_rd1;
		public static final int cc_shell_cmd_list = com.lenovo.service.R.array.cc_shell_cmd_list;
	}
}
