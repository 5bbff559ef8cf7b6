/*
 * Exposes the SDK's shared constants to Java code. Every field here gets its value at
 * class-initialization time by calling a matching static getter on gnettangsdkJNI, so the Java
 * compiler never knows any of the values. String fields carry names for properties, settings, data
 * types and nodes, and int fields carry numeric codes. The JVM runs all these getters in
 * declaration order the first time any field is read; implementing the interface alone does not
 * trigger them. If one getter throws, the interface fails to initialize and every later field read
 * throws NoClassDefFoundError.
 */
package com.tang.gnettangsdk;

/**
 * Interface fields are implicitly public, static and final, so the explicit modifiers change
 * nothing. A class implementing this interface can use the names unqualified, and that still
 * defers the getter calls until a field is first read.
 */
public interface gnettangsdkConstants {	
	/**
	 * The initializer is a method call, not a constant expression, so S_SUCCEED is not inlined
	 * into callers and cannot label a switch case. Compare it with == in an if chain; it holds
	 * whatever gnettangsdkJNI returned when the interface was initialized.
	 */
	public final static int S_SUCCEED = gnettangsdkJNI.S_SUCCEED_get();
	/**
	 * String keys are fetched the same way. Since each value comes from a call, code that matches
	 * a received key against these fields should use equals rather than rely on reference
	 * identity.
	 */
	public final static String PROP_NOTIFYEVENT = gnettangsdkJNI.PROP_NOTIFYEVENT_get();
	public final static String PROP_ISSESSIONREADY = gnettangsdkJNI.PROP_ISSESSIONREADY_get();
	public final static String PROP_CONFSTATUS = gnettangsdkJNI.PROP_CONFSTATUS_get();
	public final static String PROP_CONF_LOCKED = gnettangsdkJNI.PROP_CONF_LOCKED_get();
	public final static String PROP_IS_DATA_READY = gnettangsdkJNI.PROP_IS_DATA_READY_get();
	public final static String PROP_CONF_THEME = gnettangsdkJNI.PROP_CONF_THEME_get();
	public final static String PROP_UPDATE_USERDATA_OVER = gnettangsdkJNI.PROP_UPDATE_USERDATA_OVER_get();
	public final static String PROP_UPDATE_USERSTATUS = gnettangsdkJNI.PROP_UPDATE_USERSTATUS_get();
	public final static String PROP_UPDATE_DELTAUSERSTATUS = gnettangsdkJNI.PROP_UPDATE_DELTAUSERSTATUS_get();
	public final static String PROP_NETWORKQUALITY = gnettangsdkJNI.PROP_NETWORKQUALITY_get();
	public final static String PROP_NETTYPE = gnettangsdkJNI.PROP_NETTYPE_get();
	public final static String PROP_CONFTYPE = gnettangsdkJNI.PROP_CONFTYPE_get();
	public final static String PROP_CONF_CREATESESSIONREADY = gnettangsdkJNI.PROP_CONF_CREATESESSIONREADY_get();
	public final static String PROP_CONF_DOC_STATUS = gnettangsdkJNI.PROP_CONF_DOC_STATUS_get();
	public final static String PROP_CONF_WB_STATUS = gnettangsdkJNI.PROP_CONF_WB_STATUS_get();
	public final static String PROP_CONF_USER_AV_STATUSINITREADY = gnettangsdkJNI.PROP_CONF_USER_AV_STATUSINITREADY_get();
	public final static String PROP_NETWORK_CTS_CONNECTION_TYPE = gnettangsdkJNI.PROP_NETWORK_CTS_CONNECTION_TYPE_get();
	public final static String PROP_NETWORK_DTS_CONNECTION_TYPE = gnettangsdkJNI.PROP_NETWORK_DTS_CONNECTION_TYPE_get();
	public final static String PROP_READY_TO_LEAVE_CONF = gnettangsdkJNI.PROP_READY_TO_LEAVE_CONF_get();
	/**
	 * These three int codes sit among the String keys. Whether they are distinct depends only on
	 * what the getters return; the interface itself checks nothing.
	 */
	public final static int  CONFTYPE_PURE_PHONECONF = gnettangsdkJNI.CONFTYPE_PURE_PHONECONF_get();
	public final static int  CONFTYPE_PURE_DATACONF = gnettangsdkJNI.CONFTYPE_PURE_DATACONF_get();
	public final static int  CONFTYPE_DATAPHONECONF = gnettangsdkJNI.CONFTYPE_DATAPHONECONF_get();
	/**
	 * From here to USER_PROP_CUSTOM_STR the String values name user-level fields. Like every key
	 * here, each is read once at initialization and then stays fixed for as long as the interface
	 * is loaded.
	 */
	public final static String PROP_USERTYPE = gnettangsdkJNI.PROP_USERTYPE_get();
	public final static String PROP_CLIENTTYPE = gnettangsdkJNI.PROP_CLIENTTYPE_get();
	public final static String PROP_USERID = gnettangsdkJNI.PROP_USERID_get();
	public final static String PROP_USERNAME = gnettangsdkJNI.PROP_USERNAME_get();
	public final static String PROP_EMAIL = gnettangsdkJNI.PROP_EMAIL_get();
	public final static String PROP_MOBILE = gnettangsdkJNI.PROP_MOBILE_get();
	public final static String PROP_USERROLES = gnettangsdkJNI.PROP_USERROLES_get();
	public final static String PROP_USERROLE = gnettangsdkJNI.PROP_USERROLE_get();
	public final static String PROP_USERAUDIOSTATUS = gnettangsdkJNI.PROP_USERAUDIOSTATUS_get();
	public final static String PROP_PHONE_ISCORRIDOR = gnettangsdkJNI.PROP_PHONE_ISCORRIDOR_get();
	public final static String PROP_ISSPEAKING = gnettangsdkJNI.PROP_ISSPEAKING_get();
	public final static String PROP_PHONENUM = gnettangsdkJNI.PROP_PHONENUM_get();
	public final static String PROP_STATUS = gnettangsdkJNI.PROP_STATUS_get();
	public final static String PROP_VIDEOSHARESTATUS = gnettangsdkJNI.PROP_VIDEOSHARESTATUS_get();
	public final static String PROP_USER_RAWDATA = gnettangsdkJNI.PROP_USER_RAWDATA_get();
	public final static String USER_PROP_CUSTOM_STR = gnettangsdkJNI.USER_PROP_CUSTOM_STR_get();
	
	/**
	 * The int groups that follow are plain codes with no enum around them. The compiler therefore
	 * accepts any int where one is expected, and code that needs to validate a value must compare
	 * it against these fields at run time.
	 */
	public final static int TANGUSERTYPE_DATAUSER = gnettangsdkJNI.TANGUSERTYPE_DATAUSER_get();
	public final static int TANGUSERTYPE_PHONEUSER = gnettangsdkJNI.TANGUSERTYPE_PHONEUSER_get();
	public final static int TANGCLIENTTYPE_PC = gnettangsdkJNI.TANGCLIENTTYPE_PC_get();
	public final static int TANGCLIENTTYPE_PUREPHONE = gnettangsdkJNI.TANGCLIENTTYPE_PUREPHONE_get();
	public final static int TANGCLIENTTYPE_MOBILE = gnettangsdkJNI.TANGCLIENTTYPE_MOBILE_get();
	public final static int TNAGUSERROLE_NONE = gnettangsdkJNI.TNAGUSERROLE_NONE_get();
	public final static int TANGUSERROLE_GUEST = gnettangsdkJNI.TANGUSERROLE_GUEST_get();
	public final static int TANGUSERROLE_PRESENTER = gnettangsdkJNI.TANGUSERROLE_PRESENTER_get();
	public final static int TANGUSERROLE_HOST = gnettangsdkJNI.TANGUSERROLE_HOST_get();
	public final static int TANGUSERROLE_PRESENTERHOST = gnettangsdkJNI.TANGUSERROLE_PRESENTERHOST_get();
	public final static int TANGUSERAUDIOSTATUS_NONE = gnettangsdkJNI.TANGUSERAUDIOSTATUS_NONE_get();
	public final static int TANGUSERAUDIOSTATUS_VOIPUNMUTE = gnettangsdkJNI.TANGUSERAUDIOSTATUS_VOIPUNMUTE_get();
	public final static int TANGUSERAUDIOSTATUS_VOIPMUTEBYSELF = gnettangsdkJNI.TANGUSERAUDIOSTATUS_VOIPMUTEBYSELF_get();
	public final static int TANGUSERAUDIOSTATUS_VOIPMUTEBYHOST = gnettangsdkJNI.TANGUSERAUDIOSTATUS_VOIPMUTEBYHOST_get();
	public final static int TANGUSERAUDIOSTATUS_PSTNUNMUTE = gnettangsdkJNI.TANGUSERAUDIOSTATUS_PSTNUNMUTE_get();
	public final static int TANGUSERAUDIOSTATUS_PSTNMUTEBYSELF = gnettangsdkJNI.TANGUSERAUDIOSTATUS_PSTNMUTEBYSELF_get();
	public final static int TANGUSERAUDIOSTATUS_PSTNMUTEBYHOST = gnettangsdkJNI.TANGUSERAUDIOSTATUS_PSTNMUTEBYHOST_get();
	public final static int TANGUSERAUDIOSTATUS_PSTNCALLING = gnettangsdkJNI.TANGUSERAUDIOSTATUS_PSTNCALLING_get();
	public final static int TANGUSERAUDIOSTATUS_PSTNCORRIDOR = gnettangsdkJNI.TANGUSERAUDIOSTATUS_PSTNCORRIDOR_get();
	/**
	 * Despite the PROP_ prefix, these two are int codes, not String keys. The compiler rejects
	 * them where a String key is expected, so they are compared as numbers.
	 */
	public final static int PROP_CONFSESSION_UI_NOTREADY = gnettangsdkJNI.PROP_CONFSESSION_UI_NOTREADY_get();
	public final static int PROP_CONFSESSION_UI_READY = gnettangsdkJNI.PROP_CONFSESSION_UI_READY_get();
	/**
	 * Audio and chat key Strings follow. Reading any one of them forces every getter in the
	 * interface to run, not only the audio or chat ones.
	 */
	public final static String PROP_AUDIO_NOTIFYEVENT = gnettangsdkJNI.PROP_AUDIO_NOTIFYEVENT_get();
	public final static String PROP_AUDIO_CONFERMUTESTATUS = gnettangsdkJNI.PROP_AUDIO_CONFERMUTESTATUS_get();
	public final static String PROP_AUDIO_NETWORKQUALITY = gnettangsdkJNI.PROP_AUDIO_NETWORKQUALITY_get();
	public final static String PROP_AUDIO_WIZARDMICLEVEL = gnettangsdkJNI.PROP_AUDIO_WIZARDMICLEVEL_get();
	public final static String PROP_AUDIO_WIZARDSPEAKERLEVEL = gnettangsdkJNI.PROP_AUDIO_WIZARDSPEAKERLEVEL_get();
	public final static String PROP_AUDIO_MICVOLUME = gnettangsdkJNI.PROP_AUDIO_MICVOLUME_get();
	public final static String PROP_AUDIO_SPEAKERVOLUME = gnettangsdkJNI.PROP_AUDIO_SPEAKERVOLUME_get();
	public final static String PROP_AUDIO_AFTERMUTE_JOIN = gnettangsdkJNI.PROP_AUDIO_AFTERMUTE_JOIN_get();
	public final static String PROP_AUDIO_LOUDSPEAKERSTATUS = gnettangsdkJNI.PROP_AUDIO_LOUDSPEAKERSTATUS_get();
	public final static String PROP_AUDIO_PHONE_CONF_RECORD = gnettangsdkJNI.PROP_AUDIO_PHONE_CONF_RECORD_get();
	public final static String PROP_AUDIO_ISSERVICEREADY = gnettangsdkJNI.PROP_AUDIO_ISSERVICEREADY_get();
	public final static String PROP_CHAT_RECORD_STATUS = gnettangsdkJNI.PROP_CHAT_RECORD_STATUS_get();
	public final static String PROP_CHAT_ERROR_OPERATION = gnettangsdkJNI.PROP_CHAT_ERROR_OPERATION_get();
	public final static String PROP_CHAT_ERROR_INFO = gnettangsdkJNI.PROP_CHAT_ERROR_INFO_get();
	public final static String PROP_CHAT_ERROR_ID = gnettangsdkJNI.PROP_CHAT_ERROR_ID_get();
	public final static String PROP_CHAT_MESSAGES = gnettangsdkJNI.PROP_CHAT_MESSAGES_get();
	public final static String PROP_CHAT_MESSAGE_TYPE = gnettangsdkJNI.PROP_CHAT_MESSAGE_TYPE_get();
	public final static String PROP_CHAT_MESSAGE_LOCALTIME = gnettangsdkJNI.PROP_CHAT_MESSAGE_LOCALTIME_get();
	public final static String PROP_CHAT_MESSAGE_TIMESTAMP = gnettangsdkJNI.PROP_CHAT_MESSAGE_TIMESTAMP_get();
	public final static String PROP_CHAT_MESSAGE_SENDER_NAME = gnettangsdkJNI.PROP_CHAT_MESSAGE_SENDER_NAME_get();
	public final static String PROP_CHAT_MESSAGE_SENDER_ID = gnettangsdkJNI.PROP_CHAT_MESSAGE_SENDER_ID_get();
	public final static String PROP_CHAT_MESSAGE_RECEIVER_NAME = gnettangsdkJNI.PROP_CHAT_MESSAGE_RECEIVER_NAME_get();
	public final static String PROP_CHAT_MESSAGE_RECEIVER_ID = gnettangsdkJNI.PROP_CHAT_MESSAGE_RECEIVER_ID_get();
	public final static String PROP_CHAT_MESSAGE_CONTENT = gnettangsdkJNI.PROP_CHAT_MESSAGE_CONTENT_get();
	/**
	 * Message-type codes are ints that are not compile-time constants. Code that branches on them
	 * needs an if chain, because a switch rejects these fields as case labels.
	 */
	public final static int  TANGCHAT_MSGTYPE_PUBLIC = gnettangsdkJNI.TANGCHAT_MSGTYPE_PUBLIC_get();
	public final static int  TANGCHAT_MSGTYPE_PRIVATE = gnettangsdkJNI.TANGCHAT_MSGTYPE_PRIVATE_get();
	/**
	 * Setting names are fetched at initialization like the rest. Callers read the field rather
	 * than an inlined copy, so a different value from gnettangsdkJNI takes effect without
	 * recompiling them.
	 */
	public final static String GNETTANGCONFIG_SETRUNNINGMODE = gnettangsdkJNI.GNETTANGCONFIG_SETRUNNINGMODE_get();
	public final static String GNETTANGCONFIG_SETAPPLOGPATH = gnettangsdkJNI.GNETTANGCONFIG_SETAPPLOGPATH_get();
	public final static String GNETTANGCONFIG_SETPHONECALLBACKDISPLAYNAME = gnettangsdkJNI.GNETTANGCONFIG_SETPHONECALLBACKDISPLAYNAME_get();
	public final static String GNETTANGCONFIG_SETTHREADTYPE = gnettangsdkJNI.GNETTANGCONFIG_SETTHREADTYPE_get();
	public final static String GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM = gnettangsdkJNI.GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM_get();
	public final static String GNETTANG_PRIVATECONFIG_DESKTOP_SUPPORTS_ANNOTATION = gnettangsdkJNI.GNETTANG_PRIVATECONFIG_DESKTOP_SUPPORTS_ANNOTATION_get();
	/**
	 * S_OK and S_FALSE are separate fields from S_SUCCEED. Whether any two of them are equal
	 * depends only on the getters, so code should not assume they are equal or distinct.
	 */
	public final static int S_OK = gnettangsdkJNI.S_OK_get();
	public final static int S_FALSE = gnettangsdkJNI.S_FALSE_get();


	/**
	 * Each error code is its own getter call. Adding a code needs both a field here and a matching
	 * static getter on gnettangsdkJNI; without the getter the interface will not compile.
	 */
	public final static int TANGSDKERROR_COMMONERROR_MAXINDEX = gnettangsdkJNI.TANGSDKERROR_COMMONERROR_MAXINDEX_get();	
	public final static int TANGSDKERROR_COMMON_CHANNELAUTH_FAILED = gnettangsdkJNI.TANGSDKERROR_COMMON_CHANNELAUTH_FAILED_get();		
	public final static int TANGSDKERROR_CONF_BASEERROR = gnettangsdkJNI.TANGSDKERROR_CONF_BASEERROR_get();		
	public final static int TANGSDKERROR_CONF_KICKOUTUSER_FAILED = gnettangsdkJNI.TANGSDKERROR_CONF_KICKOUTUSER_FAILED_get();		
	public final static int TANGSDKERROR_CONF_LOCK_FAILED = gnettangsdkJNI.TANGSDKERROR_CONF_LOCK_FAILED_get();		
	public final static int TANGSDKERROR_CONF_UNLOCK_FAILED = gnettangsdkJNI.TANGSDKERROR_CONF_UNLOCK_FAILED_get();		
	public final static int TANGSDKERROR_CONF_ADDROLE_FAILED = gnettangsdkJNI.TANGSDKERROR_CONF_ADDROLE_FAILED_get();		
	public final static int TANGSDKERROR_CONF_SWITCHUSERROLE_FAILED = gnettangsdkJNI.TANGSDKERROR_CONF_SWITCHUSERROLE_FAILED_get();		
	public final static int TANGSDKERROR_CONF_UPDATE_USERRAWDATA_FAILED = gnettangsdkJNI.TANGSDKERROR_CONF_UPDATE_USERRAWDATA_FAILED_get();		
	public final static int TANGSDKERROR_CONF_UPDATE_USERCUSTOMSTR_FAILED = gnettangsdkJNI.TANGSDKERROR_CONF_UPDATE_USERCUSTOMSTR_FAILED_get();
	
	/**
	 * Each area's base value is fetched independently, and the interface enforces no order or
	 * non-overlap among them or the codes above.
	 */
	public final static int TANGSDKERROR_AUDIO_BASEERROR = gnettangsdkJNI.TANGSDKERROR_AUDIO_BASEERROR_get();		
	public final static int TANGSDKERROR_VIDEO_BASEERROR = gnettangsdkJNI.TANGSDKERROR_VIDEO_BASEERROR_get();		
	public final static int TANGSDKERROR_WB_BASEERROR = gnettangsdkJNI.TANGSDKERROR_WB_BASEERROR_get();		
	public final static int TANGSDKERROR_DOC_BASEERROR = gnettangsdkJNI.TANGSDKERROR_DOC_BASEERROR_get();		
	public final static int TANGSDKERROR_DESKTOP_BASEERROR = gnettangsdkJNI.TANGSDKERROR_DESKTOP_BASEERROR_get();		
	public final static int TANGSDKERROR_CHAT_BASEERROR = gnettangsdkJNI.TANGSDKERROR_CHAT_BASEERROR_get();		
	public final static int TANGSDKERROR__BASEERROR = gnettangsdkJNI.TANGSDKERROR__BASEERROR_get();
	

	/**
	 * Account and meeting names are public interface constants. They are visible to every class
	 * that can see the interface and are final references that callers cannot reassign.
	 */
	public final static String TMC_ACCOUNT_LOGINTYPE = gnettangsdkJNI.TMC_ACCOUNT_LOGINTYPE_get();
	public final static String TMC_ACCOUNT_SITE = gnettangsdkJNI.TMC_ACCOUNT_SITE_get();
	public final static String TMC_ACCOUNT_ACCOUNTID = gnettangsdkJNI.TMC_ACCOUNT_ACCOUNTID_get();
	public final static String TMC_ACCOUNT_USERNAME = gnettangsdkJNI.TMC_ACCOUNT_USERNAME_get();
	public final static String TMC_ACCOUNT_EMAIL = gnettangsdkJNI.TMC_ACCOUNT_EMAIL_get();
	public final static String TMC_ACCOUNT_MOBILEPHONE = gnettangsdkJNI.TMC_ACCOUNT_MOBILEPHONE_get();
	public final static String TMC_ACCOUNT_PASSWORD = gnettangsdkJNI.TMC_ACCOUNT_PASSWORD_get();
	public final static String TMC_ACCOUNT_COUNTRYCODE = gnettangsdkJNI.TMC_ACCOUNT_COUNTRYCODE_get();
	public final static String TMC_MEETING_PASSWORD = gnettangsdkJNI.TMC_MEETING_PASSWORD_get();

	/**
	 * Data-type names include singular and list forms such as USERDATA and USERLIST, or DOCENTITY
	 * and DOCENTITIES. They are distinct fields with separate getters, so the compiler does not
	 * catch one being used where the other is meant.
	 */
	public final static String TMC_DATATYPE_USERROLE = gnettangsdkJNI.TMC_DATATYPE_USERROLE_get();
	public final static String TMC_DATATYPE_USERDATA = gnettangsdkJNI.TMC_DATATYPE_USERDATA_get();
	public final static String TMC_DATATYPE_USERLIST = gnettangsdkJNI.TMC_DATATYPE_USERLIST_get();
	public final static String TMC_DATATYPE_PHONEUSERDATA = gnettangsdkJNI.TMC_DATATYPE_PHONEUSERDATA_get();
	public final static String TMC_DATATYPE_PHONEUSERLIST = gnettangsdkJNI.TMC_DATATYPE_PHONEUSERLIST_get();
	public final static String TMC_DATATYPE_DOCENTITY = gnettangsdkJNI.TMC_DATATYPE_DOCENTITY_get();
	public final static String TMC_DATATYPE_DOCENTITIES = gnettangsdkJNI.TMC_DATATYPE_DOCENTITIES_get();
	public final static String TMC_DATATYPE_UPLOADTASKENTITY = gnettangsdkJNI.TMC_DATATYPE_UPLOADTASKENTITY_get();
	public final static String TMC_DATATYPE_UPLOADTASKENTITIES = gnettangsdkJNI.TMC_DATATYPE_UPLOADTASKENTITIES_get();

	/**
	 * TMC_HORIZON_POS and TMC_VERTICAL_POS lack the _NODE_NAME suffix of their neighbours, but
	 * they are declared and fetched exactly like them.
	 */
	public final static String TMC_DOC_NAME_NODE_NAME = gnettangsdkJNI.TMC_DOC_NAME_NODE_NAME_get();
	public final static String TMC_SCALING_NODE_NAME = gnettangsdkJNI.TMC_SCALING_NODE_NAME_get();
	public final static String TMC_SHARE_USER_ID_NODE_NAME = gnettangsdkJNI.TMC_SHARE_USER_ID_NODE_NAME_get();
	public final static String TMC_CURRENT_PAGE_ID_NODE_NAME = gnettangsdkJNI.TMC_CURRENT_PAGE_ID_NODE_NAME_get();
	public final static String TMC_HORIZON_POS = gnettangsdkJNI.TMC_HORIZON_POS_get();
	public final static String TMC_VERTICAL_POS = gnettangsdkJNI.TMC_VERTICAL_POS_get();
	public final static String TMC_PAGE_COUNT_NODE_NAME = gnettangsdkJNI.TMC_PAGE_COUNT_NODE_NAME_get();
	public final static String TMC_READY_PAGE_COUNT_NODE_NAME = gnettangsdkJNI.TMC_READY_PAGE_COUNT_NODE_NAME_get();
	public final static String TMC_SERVICE_STATUS_NODE_NAME = gnettangsdkJNI.TMC_SERVICE_STATUS_NODE_NAME_get();
	public final static String TMC_RECORDER_STATUS_NODE_NAME = gnettangsdkJNI.TMC_RECORDER_STATUS_NODE_NAME_get();

	/**
	 * TMC_DESKTOP_WIDTH and TMC_DESKTOP_HEIGHT are String names, not numeric sizes, and they
	 * initialize in the same pass as the other desktop names.
	 */
	public final static String TMC_WHITEBOARD_INSTANCE_LIST = gnettangsdkJNI.TMC_WHITEBOARD_INSTANCE_LIST_get();
	public final static String TMC_DESKTOP_SERVICE_STATUS = gnettangsdkJNI.TMC_DESKTOP_SERVICE_STATUS_get();
	public final static String TMC_DESKTOP_RECORD_STATUS = gnettangsdkJNI.TMC_DESKTOP_RECORD_STATUS_get();
	public final static String TMC_DESKTOP_SHARE_USER_ID = gnettangsdkJNI.TMC_DESKTOP_SHARE_USER_ID_get();
	public final static String TMC_DESKTOP_WIDTH = gnettangsdkJNI.TMC_DESKTOP_WIDTH_get();
	public final static String TMC_DESKTOP_HEIGHT = gnettangsdkJNI.TMC_DESKTOP_HEIGHT_get();
	public final static String TMC_DESKTOP_SHOW_VIEWER = gnettangsdkJNI.TMC_DESKTOP_SHOW_VIEWER_get();
	
	/**
	 * These last two keys are assigned after every field above in the same initialization pass. If
	 * an earlier getter throws, they are never assigned at all.
	 */
	public final static String PROP_PHONE_ISBAND = gnettangsdkJNI.PROP_PHONE_ISBAND_get();
	public final static String PROP_ISSERVICEREADY = gnettangsdkJNI.PROP_ISSERVICEREADY_get();
	
}
