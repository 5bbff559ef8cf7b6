/*
 * Every getter here returns a constant written in Java and loads no native code, whereas in a
 * SWIG-generated JNI class of this shape each of these getters is a native method that reads its
 * value from the engine's library.
 */
package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's native constant table, read by gnettangsdkConstants. Plain
 * Java values, so gnettangsdkConstants initialises without the engine's native library. The key
 * strings are the property names the module's own code reads literally ("confStatus", "userId",
 * "loudSpeakerStatus", ...), so a key read through a constant and the same key written out agree.
 */
public class gnettangsdkJNI {
	public static int S_SUCCEED_get() {
		return 0;
	}

	public static String PROP_NOTIFYEVENT_get() {
		return "notifyevent";
	}

	public static String PROP_ISSESSIONREADY_get() {
		return "isSessionReady";
	}

	public static String PROP_CONFSTATUS_get() {
		return "confStatus";
	}

	public static String PROP_CONF_LOCKED_get() {
		return "confLocked";
	}

	public static String PROP_IS_DATA_READY_get() {
		return "isConfDataReady";
	}

	public static String PROP_CONF_THEME_get() {
		return "confTitle";
	}

	public static String PROP_UPDATE_USERDATA_OVER_get() {
		return "isUserDataReady";
	}

	public static String PROP_UPDATE_USERSTATUS_get() {
		return "updateUserstatus";
	}

	public static String PROP_UPDATE_DELTAUSERSTATUS_get() {
		return "updateDeltauserstatus";
	}

	public static String PROP_NETWORKQUALITY_get() {
		return "networkQuality";
	}

	public static String PROP_NETTYPE_get() {
		return "nettype";
	}

	public static String PROP_CONFTYPE_get() {
		return "conftype";
	}

	public static String PROP_CONF_CREATESESSIONREADY_get() {
		return "confCreatesessionready";
	}

	public static String PROP_CONF_DOC_STATUS_get() {
		return "confDocStatus";
	}

	public static String PROP_CONF_WB_STATUS_get() {
		return "confWbStatus";
	}

	public static String PROP_CONF_USER_AV_STATUSINITREADY_get() {
		return "confUserAvStatusinitready";
	}

	public static String PROP_NETWORK_CTS_CONNECTION_TYPE_get() {
		return "networkCtsConnectionType";
	}

	public static String PROP_NETWORK_DTS_CONNECTION_TYPE_get() {
		return "networkDtsConnectionType";
	}

	public static String PROP_READY_TO_LEAVE_CONF_get() {
		return "readyToLeaveConf";
	}

	public static int CONFTYPE_PURE_PHONECONF_get() {
		return 1;
	}

	public static int CONFTYPE_PURE_DATACONF_get() {
		return 2;
	}

	public static int CONFTYPE_DATAPHONECONF_get() {
		return 3;
	}

	public static String PROP_USERTYPE_get() {
		return "userType";
	}

	public static String PROP_CLIENTTYPE_get() {
		return "clientType";
	}

	public static String PROP_USERID_get() {
		return "userId";
	}

	public static String PROP_USERNAME_get() {
		return "userName";
	}

	public static String PROP_EMAIL_get() {
		return "email";
	}

	public static String PROP_MOBILE_get() {
		return "mobile";
	}

	public static String PROP_USERROLES_get() {
		return "userRoles";
	}

	public static String PROP_USERROLE_get() {
		return "userRole";
	}

	public static String PROP_USERAUDIOSTATUS_get() {
		return "audioStatus";
	}

	public static String PROP_PHONE_ISCORRIDOR_get() {
		return "isCorridor";
	}

	public static String PROP_ISSPEAKING_get() {
		return "isSpeaking";
	}

	public static String PROP_PHONENUM_get() {
		return "phoneNum";
	}

	public static String PROP_STATUS_get() {
		return "status";
	}

	public static String PROP_VIDEOSHARESTATUS_get() {
		return "videoShareStatus";
	}

	public static String PROP_USER_RAWDATA_get() {
		return "rawData";
	}

	public static String USER_PROP_CUSTOM_STR_get() {
		return "customString";
	}

	public static int TANGUSERTYPE_DATAUSER_get() {
		return 0;
	}

	public static int TANGUSERTYPE_PHONEUSER_get() {
		return 1;
	}

	public static int TANGCLIENTTYPE_PC_get() {
		return 1;
	}

	public static int TANGCLIENTTYPE_PUREPHONE_get() {
		return 2;
	}

	public static int TANGCLIENTTYPE_MOBILE_get() {
		return 3;
	}

	public static int TNAGUSERROLE_NONE_get() {
		return 0;
	}

	public static int TANGUSERROLE_GUEST_get() {
		return 1;
	}

	public static int TANGUSERROLE_PRESENTER_get() {
		return 2;
	}

	public static int TANGUSERROLE_HOST_get() {
		return 4;
	}

	public static int TANGUSERROLE_PRESENTERHOST_get() {
		return 6;
	}

	public static int TANGUSERAUDIOSTATUS_NONE_get() {
		return 0;
	}

	public static int TANGUSERAUDIOSTATUS_VOIPUNMUTE_get() {
		return 1;
	}

	public static int TANGUSERAUDIOSTATUS_VOIPMUTEBYSELF_get() {
		return 2;
	}

	public static int TANGUSERAUDIOSTATUS_VOIPMUTEBYHOST_get() {
		return 3;
	}

	public static int TANGUSERAUDIOSTATUS_PSTNUNMUTE_get() {
		return 4;
	}

	public static int TANGUSERAUDIOSTATUS_PSTNMUTEBYSELF_get() {
		return 5;
	}

	public static int TANGUSERAUDIOSTATUS_PSTNMUTEBYHOST_get() {
		return 6;
	}

	public static int TANGUSERAUDIOSTATUS_PSTNCALLING_get() {
		return 7;
	}

	public static int TANGUSERAUDIOSTATUS_PSTNCORRIDOR_get() {
		return 8;
	}

	public static int PROP_CONFSESSION_UI_NOTREADY_get() {
		return 0;
	}

	public static int PROP_CONFSESSION_UI_READY_get() {
		return 1;
	}

	public static String PROP_AUDIO_NOTIFYEVENT_get() {
		return "notifyevent";
	}

	public static String PROP_AUDIO_CONFERMUTESTATUS_get() {
		return "conferMuteStatus";
	}

	public static String PROP_AUDIO_NETWORKQUALITY_get() {
		return "networkQuality";
	}

	public static String PROP_AUDIO_WIZARDMICLEVEL_get() {
		return "wizardmiclevel";
	}

	public static String PROP_AUDIO_WIZARDSPEAKERLEVEL_get() {
		return "wizardspeakerlevel";
	}

	public static String PROP_AUDIO_MICVOLUME_get() {
		return "micvolume";
	}

	public static String PROP_AUDIO_SPEAKERVOLUME_get() {
		return "speakervolume";
	}

	public static String PROP_AUDIO_AFTERMUTE_JOIN_get() {
		return "aftermuteJoin";
	}

	public static String PROP_AUDIO_LOUDSPEAKERSTATUS_get() {
		return "loudSpeakerStatus";
	}

	public static String PROP_AUDIO_PHONE_CONF_RECORD_get() {
		return "phoneConfRecording";
	}

	public static String PROP_AUDIO_ISSERVICEREADY_get() {
		return "isServiceReady";
	}

	public static String PROP_CHAT_RECORD_STATUS_get() {
		return "recordStatus";
	}

	public static String PROP_CHAT_ERROR_OPERATION_get() {
		return "errorOperation";
	}

	public static String PROP_CHAT_ERROR_INFO_get() {
		return "errorInfo";
	}

	public static String PROP_CHAT_ERROR_ID_get() {
		return "errorId";
	}

	public static String PROP_CHAT_MESSAGES_get() {
		return "messages";
	}

	public static String PROP_CHAT_MESSAGE_TYPE_get() {
		return "type";
	}

	public static String PROP_CHAT_MESSAGE_LOCALTIME_get() {
		return "localTime";
	}

	public static String PROP_CHAT_MESSAGE_TIMESTAMP_get() {
		return "timestamp";
	}

	public static String PROP_CHAT_MESSAGE_SENDER_NAME_get() {
		return "senderName";
	}

	public static String PROP_CHAT_MESSAGE_SENDER_ID_get() {
		return "senderId";
	}

	public static String PROP_CHAT_MESSAGE_RECEIVER_NAME_get() {
		return "receiverName";
	}

	public static String PROP_CHAT_MESSAGE_RECEIVER_ID_get() {
		return "receiverId";
	}

	public static String PROP_CHAT_MESSAGE_CONTENT_get() {
		return "content";
	}

	public static int TANGCHAT_MSGTYPE_PUBLIC_get() {
		return 0;
	}

	public static int TANGCHAT_MSGTYPE_PRIVATE_get() {
		return 1;
	}

	public static String GNETTANGCONFIG_SETRUNNINGMODE_get() {
		return "setrunningmode";
	}

	public static String GNETTANGCONFIG_SETAPPLOGPATH_get() {
		return "setapplogpath";
	}

	public static String GNETTANGCONFIG_SETPHONECALLBACKDISPLAYNAME_get() {
		return "setphonecallbackdisplayname";
	}

	public static String GNETTANGCONFIG_SETTHREADTYPE_get() {
		return "setthreadtype";
	}

	public static String GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM_get() {
		return "getrunningconferencesum";
	}

	public static String GNETTANG_PRIVATECONFIG_DESKTOP_SUPPORTS_ANNOTATION_get() {
		return "privateconfigDesktopSupportsAnnotation";
	}

	public static int S_OK_get() {
		return 0;
	}

	public static int S_FALSE_get() {
		return 1;
	}

	public static int TANGSDKERROR_COMMONERROR_MAXINDEX_get() {
		return 999;
	}

	public static int TANGSDKERROR_COMMON_CHANNELAUTH_FAILED_get() {
		return 1;
	}

	public static int TANGSDKERROR_CONF_BASEERROR_get() {
		return 1000;
	}

	public static int TANGSDKERROR_CONF_KICKOUTUSER_FAILED_get() {
		return 1001;
	}

	public static int TANGSDKERROR_CONF_LOCK_FAILED_get() {
		return 1002;
	}

	public static int TANGSDKERROR_CONF_UNLOCK_FAILED_get() {
		return 1003;
	}

	public static int TANGSDKERROR_CONF_ADDROLE_FAILED_get() {
		return 1004;
	}

	public static int TANGSDKERROR_CONF_SWITCHUSERROLE_FAILED_get() {
		return 1005;
	}

	public static int TANGSDKERROR_CONF_UPDATE_USERRAWDATA_FAILED_get() {
		return 1006;
	}

	public static int TANGSDKERROR_CONF_UPDATE_USERCUSTOMSTR_FAILED_get() {
		return 1007;
	}

	public static int TANGSDKERROR_AUDIO_BASEERROR_get() {
		return 2000;
	}

	public static int TANGSDKERROR_VIDEO_BASEERROR_get() {
		return 3000;
	}

	public static int TANGSDKERROR_WB_BASEERROR_get() {
		return 4000;
	}

	public static int TANGSDKERROR_DOC_BASEERROR_get() {
		return 5000;
	}

	public static int TANGSDKERROR_DESKTOP_BASEERROR_get() {
		return 6000;
	}

	public static int TANGSDKERROR_CHAT_BASEERROR_get() {
		return 7000;
	}

	public static int TANGSDKERROR__BASEERROR_get() {
		return 8000;
	}

	public static String TMC_ACCOUNT_LOGINTYPE_get() {
		return "accountLogintype";
	}

	public static String TMC_ACCOUNT_SITE_get() {
		return "accountSite";
	}

	public static String TMC_ACCOUNT_ACCOUNTID_get() {
		return "accountAccountid";
	}

	public static String TMC_ACCOUNT_USERNAME_get() {
		return "accountUsername";
	}

	public static String TMC_ACCOUNT_EMAIL_get() {
		return "accountEmail";
	}

	public static String TMC_ACCOUNT_MOBILEPHONE_get() {
		return "accountMobilephone";
	}

	public static String TMC_ACCOUNT_PASSWORD_get() {
		return "accountPassword";
	}

	public static String TMC_ACCOUNT_COUNTRYCODE_get() {
		return "accountCountrycode";
	}

	public static String TMC_MEETING_PASSWORD_get() {
		return "meetingPassword";
	}

	public static String TMC_DATATYPE_USERROLE_get() {
		return "datatypeUserrole";
	}

	public static String TMC_DATATYPE_USERDATA_get() {
		return "datatypeUserdata";
	}

	public static String TMC_DATATYPE_USERLIST_get() {
		return "datatypeUserlist";
	}

	public static String TMC_DATATYPE_PHONEUSERDATA_get() {
		return "datatypePhoneuserdata";
	}

	public static String TMC_DATATYPE_PHONEUSERLIST_get() {
		return "datatypePhoneuserlist";
	}

	public static String TMC_DATATYPE_DOCENTITY_get() {
		return "datatypeDocentity";
	}

	public static String TMC_DATATYPE_DOCENTITIES_get() {
		return "datatypeDocentities";
	}

	public static String TMC_DATATYPE_UPLOADTASKENTITY_get() {
		return "datatypeUploadtaskentity";
	}

	public static String TMC_DATATYPE_UPLOADTASKENTITIES_get() {
		return "datatypeUploadtaskentities";
	}

	public static String TMC_DOC_NAME_NODE_NAME_get() {
		return "docNameNodeName";
	}

	public static String TMC_SCALING_NODE_NAME_get() {
		return "scalingNodeName";
	}

	public static String TMC_SHARE_USER_ID_NODE_NAME_get() {
		return "shareUserIdNodeName";
	}

	public static String TMC_CURRENT_PAGE_ID_NODE_NAME_get() {
		return "currentPageIdNodeName";
	}

	public static String TMC_HORIZON_POS_get() {
		return "horizonPos";
	}

	public static String TMC_VERTICAL_POS_get() {
		return "verticalPos";
	}

	public static String TMC_PAGE_COUNT_NODE_NAME_get() {
		return "pageCountNodeName";
	}

	public static String TMC_READY_PAGE_COUNT_NODE_NAME_get() {
		return "readyPageCountNodeName";
	}

	public static String TMC_SERVICE_STATUS_NODE_NAME_get() {
		return "serviceStatusNodeName";
	}

	public static String TMC_RECORDER_STATUS_NODE_NAME_get() {
		return "recorderStatusNodeName";
	}

	public static String TMC_WHITEBOARD_INSTANCE_LIST_get() {
		return "whiteboardInstanceList";
	}

	public static String TMC_DESKTOP_SERVICE_STATUS_get() {
		return "desktopServiceStatus";
	}

	public static String TMC_DESKTOP_RECORD_STATUS_get() {
		return "desktopRecordStatus";
	}

	public static String TMC_DESKTOP_SHARE_USER_ID_get() {
		return "shareUserID";
	}

	public static String TMC_DESKTOP_WIDTH_get() {
		return "width";
	}

	public static String TMC_DESKTOP_HEIGHT_get() {
		return "height";
	}

	public static String TMC_DESKTOP_SHOW_VIEWER_get() {
		return "desktopShowViewer";
	}

	public static String PROP_PHONE_ISBAND_get() {
		return "isBand";
	}

	public static String PROP_ISSERVICEREADY_get() {
		return "isServiceReady";
	}
}
