/*
 * Defines fixed string keys and nothing else: each public static nested class groups the keys for
 * one kind of record, and nine of those classes also carry a TABLENAME string next to their keys.
 * No code here runs and nothing changes at run time, because every member is a public static final
 * String initialised from a literal. Callers read the keys as DBColumns.Group.KEY. The compiler
 * copies each value into the classes that use it, so a changed value reaches a caller only when
 * that caller is recompiled.
 */
package com.garbenor.im;

/**
 * The outer class declares only nested classes and has no fields of its own, so it works purely as
 * a namespace; its implicit public constructor builds an empty object.
 */
public class DBColumns {

	/**
	 * Every value in this group starts with message_, and no value in Message below does, so keys
	 * from these two groups never clash even when mixed in one key space.
	 */
	public static class Msg{
		/**
		 * Each constant is a compile-time literal, so a rename of the field changes no stored
		 * string, but a change to the string itself only reaches callers that are recompiled.
		 */
		public static final String COLUMN_MSG_ID = "message_msgid";
		public static final String COLUMN_MSG_SEVERID = "message_severid";
		public static final String COLUMN_MSG_SID = "message_sid";
		public static final String COLUMN_MSG_SEQID = "message_seqid";
		public static final String COLUMN_MSG_LOCALID = "message_localid";
		public static final String COLUMN_MSG_USERID = "message_userid";
		public static final String COLUMN_MSG_USERNAME = "message_username";
		public static final String COLUMN_MSG_FROM = "message_from";
		public static final String COLUMN_MSG_FROM_NAME = "message_fromname";
		/**
		 * This group keeps two separate type keys, message_msgtype here and message_type on the
		 * next line, where Message has only messagetype.
		 */
		public static final String COLUMN_MSG_TYPE = "message_msgtype";
		public static final String COLUMN_TYPE = "message_type";
		public static final String COLUMN_MSG_SESSION_TYPE = "message_session_type";
		public static final String COLUMN_MSG_STATUS = "message_status";
		/**
		 * This is a separate key from message_status above, so writing one leaves the other
		 * untouched.
		 */
		public static final String COLUMN_MSG_STATUS_MID_BEGIN = "message_status_beginid";
		public static final String COLUMN_MSG_PROCESS = "message_process";
		public static final String COLUMN_MSG_SCENETYPE = "message_scenetype";
		public static final String COLUMN_MSG_FROMSELF = "message_fromself";
		public static final String COLUMN_MSG_ISREADED = "message_isreaded";
		public static final String COLUMN_MSG_ISDELETE = "message_isdelete";
		public static final String COLUMN_MSG_ISREPLYMSG = "message_isreply";
		public static final String COLUMN_MSG_CONFIRM = "message_confirm";
		public static final String COLUMN_MSG_ISCONFIRMED = "message_isconfirmed";
		public static final String COLUMN_MSG_CONTENT = "message_content";
		public static final String COLUMN_MSG_LENGTH = "message_length";
		public static final String COLUMN_MSG_ANDROID_URL = "message_androidurl";
		public static final String COLUMN_MSG_IOS_URL = "message_iosurl";
		public static final String COLUMN_MSG_WEB_URL = "message_weburl";
		/**
		 * The value is spelled videothumb here, while Message uses vediothumb, so the two groups
		 * differ by more than the prefix for this field.
		 */
		public static final String COLUMN_MSG_VIDEOTHUMB = "message_videothumb";
		/**
		 * The _x and _y suffixes and the map_scale key below match the Message group's values
		 * apart from the message_ prefix.
		 */
		public static final String COLUMN_MSG_LATITUDE = "message_latitude_x";
		public static final String COLUMN_MSG_LONGITUDE = "message_longitude_y";
		public static final String COLUMN_MSG_SCALE = "message_map_scale";
		/**
		 * Spelled location_address here, while Message's counterpart is location_adress, so no
		 * shared suffix can be used to derive one key from the other.
		 */
		public static final String COLUMN_MSG_LOCATION_ADDRESS = "message_location_address";
		public static final String COLUMN_MSG_SENDTIME = "message_sendtime";
		public static final String COLUMN_MSG_SENDINGTIME = "message_sendingtime";
		public static final String COLUMN_MSG_EXTSTR = "message_extstring";
		public static final String COLUMN_MSG_EXTSTR2 = "message_extstring2";
		
		//emotion
		public static final String COLUMN_MSG_EMOTIONID = "message_emotionid";
		public static final String COLUMN_MSG_EMOTIONICON = "message_emotionicon";
		
		public static final String COLUMN_MSG_EXTENSION = "message_extension";
		
		//for group chat
		public static final String COLUMN_MSG_GROUPID = "message_groupid";
		public static final String COLUMN_MSG_GROUPNAME = "message_groupname";
		
		//for group app
		public static final String COLUMN_MSG_GROUPAPPID = "message_groupappid";
		public static final String COLUMN_MSG_GROUPAPPNAME = "message_groupappname";
		public static final String COLUMN_MSG_MARKDOWN_TAG = "message_markdownusing";
		public static final String COLUMN_MSG_ADD_MEMBER_CHECK_FLAG = "message_add_member_check_flag";
		
		/**
		 * The autoid suffix also appears as Message.COLUMN_AUTOID, so the two groups line up on
		 * this key once the prefix is dropped.
		 */
		public static final String COLUMN_MSG_AUTOID = "message_autoid";
	}

	/**
	 * Mirrors most Msg keys without the message_ prefix. It lacks Msg's severid, sid, seqid,
	 * localid, from, session type, delete, reply and confirm keys, and it adds msgidofserver and
	 * twelve month keys.
	 */
	public static class Message{
		public static final String COLUMN_ID = "messageid";
		public static final String COLUMN_MSGIDOFSERVER = "msgidofserver";
		public static final String COLUMN_USERID = "userid";
		public static final String COLUMN_TYPE = "messagetype";
		/**
		 * The status and process values carry an m_ prefix, unlike the other keys in this group.
		 */
		public static final String COLUMN_STATUS = "m_status";
		public static final String COLUMN_PROCESS = "m_process";
		public static final String COLUMN_SCENETYPE = "scenetype";
		public static final String COLUMN_FROMSELF = "fromself";
		/**
		 * msg_isReaded is the only value in the whole file with an upper-case letter, so any exact
		 * string comparison against it must keep that casing.
		 */
		public static final String COLUMN_MSG_ISREADED = "msg_isReaded";
		public static final String COLUMN_CONTENT = "content";
		public static final String COLUMN_ANDROID_URL = "androidurl";
		public static final String COLUMN_IOS_URL = "iosurl";
		public static final String COLUMN_WEB_URL = "weburl";
		public static final String COLUMN_VEDIO_THUMB = "vediothumb";
		public static final String COLUMN_LATITUDE = "latitude_x";
		public static final String COLUMN_LONGITUDE = "longitude_y";
		public static final String COLUMN_SCALE = "map_scale";
		public static final String COLUMN_LOCATION_ADRESS = "location_adress";
		public static final String COLUMN_SENDTIME = "sendtime";
		public static final String COLUMN_SENDINGTIME = "sendingtime";
		public static final String COLUMN_EXTSTR="extstring";
		public static final String COLUMN_EXTSTR2="extstring2";
		
		//emotion
		public static final String COLUMN_EMOTIONID = "emotionid";
		public static final String COLUMN_EMOTIONICON = "emotionicon";
		
		public static final String COLUMN_EXTENSION = "extension";
		
		//for group chat
		public static final String COLUMN_GROUPID = "groupid";
		public static final String COLUMN_GROUPNAME = "groupname";
		public static final String COLUMN_USERNAME="username";
		
		//for group app
		public static final String COLUMN_GROUPAPPID = "groupappid";
		public static final String COLUMN_GROUPAPPNAME = "groupappname";
		public static final String COLUMN_MARKDOWN_TAG = "markdownusing";
		public static final String COLUMN_ADD_MEMBER_CHECK_FLAG = "add_member_check_flag";
		
		
		public static final String COLUMN_AUTOID = "autoid";
		
		//one column per month
		public static final String COLUMN_JANURARY = "janurary";
		public static final String COLUMN_FEBRUARY = "february";
		public static final String COLUMN_MARCH = "march";
		public static final String COLUMN_APRIL = "april";
		public static final String COLUMN_MAY = "may";
		public static final String COLUMN_JUNE = "june";
		public static final String COLUMN_JULY = "july";
		public static final String COLUMN_AUGUST = "august";
		public static final String COLUMN_SEPTEMBER = "september";
		public static final String COLUMN_OCTOBER = "october";
		public static final String COLUMN_NOVEMBER = "november";
		public static final String COLUMN_DECEMBER = "december";
	}
	
	/**
	 * All twelve keys share the emotion_ prefix, while TABLENAME is the bare string emotion.
	 */
	public static class Emotion{
		public static final String TABLENAME = "emotion";
		
		public static final String COLUMN_EMOTION_ID = "emotion_id";
		public static final String COLUMN_EMOTION_PACKAGEID = "emotion_packageid";
		public static final String COLUMN_EMOTION_NAME = "emotion_name";
		public static final String COLUMN_EMOTION_ICON = "emotion_icon";
		/**
		 * The field name says total count, but the stored string is just emotion_count.
		 */
		public static final String COLUMN_EMOTION_TOTAL_COUNT = "emotion_count";
		public static final String COLUMN_EMOTION_FIRSTID = "emotion_firstid";
		public static final String COLUMN_EMOTION_LASTID = "emotion_lastid";
		public static final String COLUMN_EMOTION_DESCRIPTION = "emotion_description";
		public static final String COLUMN_EMOTION_TYPE = "emotion_type";
		public static final String COLUMN_EMOTION_SUBSCRIPED = "emotion_subscriped";
		public static final String COLUMN_EMOTION_MESSAGE_TYPE = "emotion_message_type";
		/**
		 * The constant's name has an extra I, but its value is the plain emotion_fromid; code that
		 * refers to it must use the name as written.
		 */
		public static final String COLUMN_EMOTIONI_FROMID = "emotion_fromid";
	
	}
	 
	/**
	 * Five unprefixed keys. The sendtime value is the same string as Message.COLUMN_SENDTIME, so
	 * the two constants can be used interchangeably as plain text.
	 */
	public static class Folder{
		public static final String TABLENAME = "folder";
		
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_FILETYPE = "filetype";
		public static final String COLUMN_PATH = "path";
		public static final String COLUMN_SENDTIME = "sendtime";
		public static final String COLUMN_SENDER = "sender";
	}
	
	/**
	 * There is no TABLENAME here. The id, userid, username, fromself, content, extstring and
	 * extstring2 values repeat strings used by other groups, so these keys are only unique within
	 * this class.
	 */
	public static class Moments{
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_UUID = "uuid";
		public static final String COLUMN_USERID = "userid";
		public static final String COLUMN_USERNAME = "username";
		/**
		 * The value is spelled timestemp, and Comments.COLUMN_TIMESTEMP holds the identical
		 * string.
		 */
		public static final String COLUMN_TIMESTEMP = "timestemp";
		public static final String COLUMN_FROMSELF = "fromself";
		/**
		 * The field name is plural but the value is the singular picurl.
		 */
		public static final String COLUMN_PICURLS = "picurl";
		public static final String COLUMN_CONTENT = "content";
		public static final String COLUMN_MOMENTTYPE = "momenttype";
		public static final String COLUMN_RECEIVERID = "receiverid";
		public static final String COLUMN_RECEIVERNAME = "receivername";
		public static final String COLUMN_SENDSUCCESS = "sendsuccess";
		public static final String COLUMN_EXTSTR="extstring";
		public static final String COLUMN_EXTSTR2="extstring2";
		/**
		 * releasetime is a separate key from timestemp above, so the two times are kept apart.
		 */
		public static final String COLUMN_RELEASETIME = "releasetime";
		public static final String COLUMN_RECEIVERTYPE = "receivertype";
	}
	/**
	 * content and r_content are separate keys here, and m_id sits alongside the plain id key.
	 */
	public static class  Comments{
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_M_ID = "m_id";
		public static final String COLUMN_FROM_USERID = "from_userid";
		public static final String COLUMN_FROM_USERNAME = "from_username";
		public static final String COLUMN_R_CONTENT = "r_content";
		public static final String COLUMN_CONTENT = "content";
		public static final String COLUMN_COMMENT_TYPE = "comment_type";
		public static final String COLUMN_TO_USERID = "to_userid";
		public static final String COLUMN_TO_USERNAME = "to_username";
		public static final String COLUMN_TIMESTEMP = "timestemp";
		/**
		 * The value readed differs from both Msg's message_isreaded and Message's msg_isReaded, so
		 * read flags cannot be matched across these groups by value.
		 */
		public static final String COLUMN_ISREADED = "readed";
		public static final String COLUMN_ISFROMSELF = "isfromself";
	}
	
	/**
	 * COLUMN_ID holds userid, not id, and VCard and RecentChatDB below do the same, so an id
	 * lookup in any of these three groups uses the userid string.
	 */
	public static class UserBaseInfo{
		public static final String TABLENAME = "userbaseinfo";
		public static final String COLUMN_ID = "userid";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_AVATARURL = "avatarurl";
		public static final String COLUMN_UPDATETIME = "updatetime";
	}
	
	public static class VCard{
		public static final String TABLENAME = "vcard";
		public static final String COLUMN_ID = "userid";
		public static final String COLUMN_UPDATETIME = "updatetime";
		/**
		 * obj is the only key in this group beyond the user id and update time.
		 */
		public static final String COLUMN_OBJ = "obj";
	}
	
	/**
	 * The keys are unprefixed, unlike SessionRecentChatDB below, which spreads its ids over
	 * session_syid, session_userid and session_id.
	 */
	public static class RecentChatDB{
		public static final String TABLENAME = "recentchat";
		public static final String COLUMN_ID = "userid";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_LOCAL_AVATAR="localavatar";
		public static final String COLUMN_ACTIVITY_TYPE = "activitytype";
		public static final String COLUMN_CONTENT = "content";
		public static final String COLUMN_UPDATETIME = "updatetime";
		public static final String COLUMN_DRAFTTEXT="drafttext";
		public static final String COLUMN_UNREADCOUNT="unreadcount";
	}
	
	/**
	 * Every key starts with session_, and TABLENAME is session_recentchat.
	 */
	public static class SessionRecentChatDB {
		public static final String TABLENAME = "session_recentchat";
		
		public static final String COLUMN_SESSION_SYID = "session_syid";
		public static final String COLUMN_SESSION_USER_ID = "session_userid";
		public static final String COLUMN_SESSION_ID = "session_id";
		public static final String COLUMN_SESSION_TIME = "session_updatetime";
		public static final String COLUMN_SESSION_TYPE = "session_type";
		public static final String COLUMN_SESSION_NAME = "session_name";
		public static final String COLUMN_SESSION_ISTOP = "session_istop";
		public static final String COLUMN_SESSION_ISVALID = "session_isvalid";
		public static final String COLUMN_SESSION_ISDELETE = "session_isdelete";
		/**
		 * The field is named ISNOTIFY but its value is session_isshieldremind; code must go
		 * through the constant rather than build the string from the name.
		 */
		public static final String COLUMN_SESSION_ISNOTIFY = "session_isshieldremind";
		public static final String COLUMN_SESSION_ISBAN = "session_isban";
		public static final String COLUMN_SESSION_ATMSGID = "session_atmsgid";
		public static final String COLUMN_SESSION_ATTYPE = "session_attype";	
		public static final String COLUMN_SESSION_HAVE_AT = "session_haveat";
		public static final String COLUMN_SESSION_HAVE_CONFIRM = "session_haveconfirm";
		public static final String COLUMN_SESSION_CONFIRM_ID = "session_confirmmsgid";
		
		public static final String COLUMN_SESSION_ACTIVITYTYPE = "session_activity_type";
		public static final String COLUMN_SESSION_MSGID = "session_msgid";
		public static final String COLUMN_SESSION_MSGTYPE = "session_msgtype";
		public static final String COLUMN_SESSION_CONTENT = "session_content";
		public static final String COLUMN_SESSION_EXTEND = "session_extend";
		public static final String COLUMN_SESSION_FROM = "session_from";
		public static final String COLUMN_SESSION_FROMNAME = "session_fromname";	
		public static final String COLUMN_SESSION_UNREADCONT = "session_unreadcount";
		public static final String COLUMN_SESSION_DRAFT = "session_drafttext";
		public static final String COLUMN_SESSION_AV_STATUS = "session_avstatus";
		public static final String COLUMN_SESSION_TOP_MSG_ID = "session_grptopmsgid";
		
		public static final String COLUMN_SESSION_SEQ_ID = "session_seqid";
		public static final String COLUMN_SESSION_FIRST_SEQ_ID = "session_firstseqid"; 
		/**
		 * The constant name reads SQE, while its value is session_lastseqid, matching the
		 * firstseqid key above.
		 */
		public static final String COLUMN_SESSION_LAST_SQE_ID = "session_lastseqid";
		
		public static final String COLUMN_SESSION_KEYWORD_STR1 = "session_keyword_str1";
        public static final String COLUMN_SESSION_KEYWORD_STR2 = "session_keyword_str2";
        public static final String COLUMN_SESSION_KEYWORD_STR3 = "session_keyword_str3";
        /**
         * KEYWORD_STR4 and KEYWORD_STR5 hold the values session_keyword_int1 and
         * session_keyword_int2, while STR1 to STR3 hold str values.
         */
        public static final String COLUMN_SESSION_KEYWORD_STR4 = "session_keyword_int1";
        public static final String COLUMN_SESSION_KEYWORD_STR5 = "session_keyword_int2";       
        
        public static final String COLUMN_SESSION_LOCAL_LEGACYID = "session_legacyid";  //旧版id
	}
	
	/**
	 * These keys use underscores between words, for example user_id and date_time, unlike the
	 * joined forms such as userid used in other groups.
	 */
	public static class SysNotify {
        public static final String TABLENAME = "sysnotify";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_USER_NAME = "user_name";
        public static final String COLUMN_MSG_ID = "msg_id";
        public static final String COLUMN_DATE_TIME = "date_time";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_GROUP_ID = "group_id";
        public static final String COLUMN_GROUP_NAME = "group_name";
        public static final String COLUMN_CONTENT = "content";
        /**
         * check_state is the only key in this group not tied to an id, a name, a time, a type or
         * content.
         */
        public static final String COLUMN_CHECK_STATE = "check_state";
    }
	
	/**
	 * Holds a single key, id, under the table string msgid, which differs from every key in Msg
	 * and Message.
	 */
	public static class MessageId{
		public static final String TABLENAME = "msgid";
		public static final String COLUMN_ID = "id";
	}
	
	/**
	 * Holds an id key next to a separate userid key, and TABLENAME is whitelist.
	 */
	public static class WhitelistValidateDB{
		public static final String TABLENAME = "whitelist";
		
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_USERID = "userid";
		public static final String COLUMN_NAME = "name";	
		public static final String COLUMN_DATETIME = "datetime";
		public static final String COLUMN_REASON = "reason";
		/**
		 * havedone is the last key here and is separate from reason and datetime.
		 */
		public static final String COLUMN_HAVEDONE = "havedone";
	}
}
