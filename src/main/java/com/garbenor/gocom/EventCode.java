/*
 * Gives each named event a distinct int code by drawing from one private counter. The class's
 * static initializer advances that counter once per constant, so codes run 0, 1, 2 and so on in
 * the order the fields are written. The constants share no other state and the class has no
 * methods, so callers only compare these ints or pass them along. Because every initializer calls
 * CODE_INC++, none of the fields is a compile-time constant. Java therefore does not inline them
 * into other classes, reading one triggers EventCode's class initialization, and none can be used
 * as a case label in a switch statement. Inserting, removing or reordering a field renumbers every
 * field written after it.
 */
package com.garbenor.gocom;

/**
 * Holds only static fields, and all their values are fixed once the JVM has initialized the class.
 * The JVM runs the static initializers once, on one thread, strictly in the order they appear in
 * the text, so the sequence of increments is the same on every run.
 */
public class EventCode {
	
	/**
	 * Counter that hands out the next code. It must stay declared above every constant: a constant
	 * placed earlier in the text that used it by simple name would be an illegal forward
	 * reference. Its own initializer of 0 runs first, so numbering starts at 0. Post-increment
	 * returns the old value and then adds one, so each field receives the number of fields written
	 * before it. Nothing in the class reads or changes it after initialization.
	 */
	private static int CODE_INC = 0;
	
	/**
	 * First field to draw from the counter, so it gets 0: CODE_INC++ yields 0 and leaves the
	 * counter at 1. Zero is therefore a real event code here, not a free value for "no event".
	 */
	public static final int GC_Login = CODE_INC++;
	/**
	 * Receives 1, and the next field receives 2. The pattern goes on one step per field with no
	 * gaps or repeats, so every code in the class is unique.
	 */
	public static final int GC_LoginActivityCreated = CODE_INC++;
	public static final int GC_GetUploadURLPrefix = CODE_INC++;
	public static final int GC_GetAsURLPrefix = CODE_INC++;
	public static final int GC_GetORG = CODE_INC++;
	public static final int GC_GetDomain = CODE_INC++;
	public static final int GC_SearchORG = CODE_INC++;
	public static final int GC_GetAddressBooks = CODE_INC++;
	public static final int GC_GetWhitelist = CODE_INC++;
	public static final int GC_CheckWhitelist = CODE_INC++;
	public static final int GC_CheckWhitelistForRight = CODE_INC++;
	public static final int GC_AddressBooksChanged = CODE_INC++;
	public static final int GC_GetKeyWords = CODE_INC++;
	public static final int GC_IsInAddressBooks= CODE_INC++;
	public static final int GC_AddAddressBooks= CODE_INC++;
	public static final int GC_RequestWhitelist= CODE_INC++;
	public static final int GC_WhitelistApproved= CODE_INC++;
	public static final int GC_WhitelistApprove= CODE_INC++;
	public static final int GC_DeleteAddressBooks= CODE_INC++;
	public static final int GC_DownloadAvatar = CODE_INC++;
	public static final int GC_UploadAvatar = CODE_INC++;
	public static final int GC_UploadGroupAvatar = CODE_INC++;
	public static final int GC_UploadBigAvatar = CODE_INC++;
	public static final int GC_UploadGroupBigAvatar = CODE_INC++;
	public static final int GC_CheckNews = CODE_INC++;
	public static final int GC_CheckSysMsg = CODE_INC++;
	public static final int GC_GetSign = CODE_INC++;
	public static final int GC_GetReciveMessageSetting = CODE_INC++;
	public static final int GC_SetReciveMessageSetting = CODE_INC++;
	public static final int GC_SetSign = CODE_INC++;
	/**
	 * The DB_ prefix starts here at 30, directly after GC_SetSign at 29. Prefixes do not form
	 * separate numbering ranges; they only continue the one shared sequence.
	 */
	public static final int DB_SaveToFolder = CODE_INC++;
	public static final int DB_ReadFolder = CODE_INC++;
	public static final int DB_DeleteFileItem = CODE_INC++;
	public static final int DB_SaveMessage = CODE_INC++;
	public static final int DB_SaveSyncMessage = CODE_INC++;
	public static final int DB_MessageColumnCheck = CODE_INC++;
	public static final int DB_SaveMoments = CODE_INC++;
	public static final int DB_DeleteMoments = CODE_INC++;
	public static final int DB_ReadMoments = CODE_INC++;
	public static final int DB_MomentsTableCheck = CODE_INC++;	
	public static final int DB_MomentsUnSend = CODE_INC++;
	public static final int DB_FreshMomentsUnSend = CODE_INC++;
	public static final int DB_SaveComments = CODE_INC++;
	public static final int DB_DeleteComments = CODE_INC++;
	public static final int DB_ReadComments = CODE_INC++;
	/**
	 * These two names break the run of DB_ prefixes but still take the next values, 45 and 46.
	 * Only a field's position decides its code, never its name.
	 */
	public static final int Comments_Change = CODE_INC++;
	public static final int Comments_Changed = CODE_INC++;
	public static final int DB_ReadMessage = CODE_INC++;
	public static final int DB_ReadMessage2 = CODE_INC++;
	public static final int DB_ReadMessageByAutoId = CODE_INC++;
	public static final int DB_ReadOldMessageByAutoId = CODE_INC++;
	public static final int DB_ReadMessageByMsgId = CODE_INC++;
	public static final int DB_ReadMessageByMsgId2 = CODE_INC++;
	public static final int DB_ReadMessageBySid = CODE_INC++;
	public static final int DB_ReadMessageByTag = CODE_INC++;
	public static final int DB_ReadPhotosMessage = CODE_INC++;
	public static final int DB_ReadMessageFromSeqId = CODE_INC++;
	public static final int DB_DeleteMessage = CODE_INC++;
	public static final int DB_DeleteRevokeMessage = CODE_INC++;
	public static final int DB_ReadLastMessage= CODE_INC++;
	public static final int DB_ReadMessageCount= CODE_INC++;
	public static final int DB_ReadRecentChat = CODE_INC++;
	public static final int DB_ReadAllRecentChat = CODE_INC++;
	public static final int DB_ReadWhitelistValidate = CODE_INC++;
	public static final int DB_SaveWhitelistValidate = CODE_INC++;
	public static final int DB_DeleteWhitelistValidate = CODE_INC++;
	public static final int DB_ReadRecentChatBySid = CODE_INC++;
	public static final int DB_SaveRecentChat = CODE_INC++;
	public static final int DB_CancelTopRecentChat = CODE_INC++;
	public static final int DB_TopRecentChatCount = CODE_INC++;
	public static final int DB_TopRecentChatChanged = CODE_INC++;
	public static final int DB_DeleteRecentChat = CODE_INC++;
	public static final int DB_SaveUserBaseInfo = CODE_INC++;
	public static final int DB_ReadUserBaseInfo = CODE_INC++;
	public static final int DB_ReadVCard = CODE_INC++;
	public static final int DB_SaveVCard = CODE_INC++;
	public static final int DB_ReadMessageId = CODE_INC++;
	/**
	 * Closes the first unbroken run of fields with 77.
	 */
	public static final int DB_SaveMessageId = CODE_INC++;
	
	/**
	 * Gets 78, right after DB_SaveMessageId at 77. Blank lines and comments between declarations
	 * leave the counter unchanged; only field initializers advance it.
	 */
	public static final int AppBackground = CODE_INC++;
	public static final int AppForceground = CODE_INC++;
	public static final int HandleRecentChat = CODE_INC++;
	public static final int UnreadMessageCountChanged = CODE_INC++;
	public static final int UnreadNewMonent = CODE_INC++;
	public static final int ClearUnreadNewMonentDot = CODE_INC++;
	public static final int ClearUnreadCommentDot = CODE_INC++;
	public static final int RecentChatChanged = CODE_INC++;

	/**
	 * Gets 86, directly after RecentChatChanged at 85, despite the blank line between them.
	 */
	public static final int RecentChannelChatChanged = CODE_INC++;
	public static final int DownloadChatPhoto = CODE_INC++;
	public static final int DownloadChatThumbPhoto = CODE_INC++;
	public static final int DownloadChatPhotoPercentChanged= CODE_INC++;
	public static final int DownloadChatThumbPhotoPercentChanged = CODE_INC++;
	public static final int UploadChatPhoto = CODE_INC++;
	public static final int UploadChatPhotoPercentChanged= CODE_INC++;
	
	/**
	 * Gets 93, and this unbroken run goes on to 105. A progress code sits one above its transfer
	 * code only while the two fields are adjacent. UploadChatFile is 102 and
	 * UploadChatFilePerChanged is 103, but UploadChatVideo is 95 and UploadChatVideoPercentChanged
	 * is 97, because UploadChatVideoThumb sits between them.
	 */
	public static final int DownloadChatVoice = CODE_INC++;
	public static final int UploadChatVoice = CODE_INC++;
	public static final int UploadChatVideo = CODE_INC++;
	public static final int UploadChatVideoThumb = CODE_INC++;
	public static final int UploadChatVideoPercentChanged = CODE_INC++;
	public static final int DownloadChatVideo= CODE_INC++;
	public static final int DownloadChatVideoThumb= CODE_INC++;
	public static final int DownloadChatVideoPerChanged= CODE_INC++;
	public static final int DownloadChatVideoThumbPerChanged= CODE_INC++;
	public static final int UploadChatFile= CODE_INC++;
	public static final int UploadChatFilePerChanged= CODE_INC++;
	public static final int DownloadChatFile= CODE_INC++;
	public static final int DownloadChatFilePerChanged= CODE_INC++;


	/**
	 * The four voice-playback codes take 106 through 109. Inserting a field anywhere above would
	 * shift all four up by one together.
	 */
	public static final int VoicePlayStarted = CODE_INC++;
	public static final int VoicePlayErrored = CODE_INC++;
	public static final int VoicePlayCompletioned= CODE_INC++;
	public static final int VoicePlayStoped = CODE_INC++;

  	// IM MSG_CODE
  	public static final int IM_LoginStart = CODE_INC++;
  	/**
  	 * The field just above, under the IM comment, takes 110, so this one is 111.
  	 */
  	public static final int IM_Login= CODE_INC++;
  	public static final int TOKEN_GETACCESS = CODE_INC++;
  	public static final int IM_SendChannelId= CODE_INC++;
  	public static final int IM_Register = CODE_INC++;
  	public static final int IM_ReSetPwd = CODE_INC++;
  	public static final int IM_GetRegValidateCode = CODE_INC++;
  	public static final int IM_Pwd_Error = CODE_INC++;
  	public static final int IM_Conflict = CODE_INC++;
  	public static final int IM_StatusQuery = CODE_INC++;
  	public static final int IM_ConnectionInterrupt = CODE_INC++;
  	public static final int IM_ReceiveMessage= CODE_INC++;
  	public static final int IM_SendMessageStart= CODE_INC++;
  	public static final int IM_SendMessage= CODE_INC++;
  	public static final int IM_SendMessageSuccess= CODE_INC++;
  	public static final int IM_MessageIsSending= CODE_INC++;
  	public static final int IM_MessageIsSendSuccess= CODE_INC++;
  	public static final int IM_LoadVCard= CODE_INC++;
  	public static final int IM_LoadVCardBatStart= CODE_INC++;
  	/**
  	 * Takes 129 and sits between the two batch-load fields. IM_LoadVCardBatStart is therefore 128
  	 * and IM_LoadVCardBatEnd is 130, so the batch pair do not have consecutive codes.
  	 */
  	public static final int CLEAR_AVATAR_CATCH= CODE_INC++;

  	public static final int IM_LoadVCardBatEnd= CODE_INC++;
  	public static final int IM_SaveVCard= CODE_INC++;
  	public static final int IM_GetGroup= CODE_INC++;
	public static final int Upload_MomentPhotos = CODE_INC++;
	public static final int Moment_SendStart = CODE_INC++;
	public static final int Upload_MomentPhotoSuccess = CODE_INC++;
	public static final int Upload_MomentPhotoFail = CODE_INC++;
	public static final int START_ISSUE_MOMENT = CODE_INC++;
	public static final int ISSUE_SUCEED = CODE_INC++;
	public static final int ISSUE_FAIL = CODE_INC++;
	public static final int ISSUE_SUCEED_FROMGROUP = CODE_INC++;
	public static final int IM_GetMoments= CODE_INC++;
	public static final int IM_GetMoments_Detail = CODE_INC++;
	public static final int IM_GetOfflineMoments = CODE_INC++;
	public static final int IM_PublishComment= CODE_INC++;
	public static final int IM_Praise= CODE_INC++;
	public static final int IM_MsgDetailInfo= CODE_INC++;
	public static final int IM_MsgDetailInfoEnd= CODE_INC++;
	public static final int IM_DeleteComment= CODE_INC++;
	public static final int IM_DeleteMoment= CODE_INC++;
	public static final int IM_GetMomentsEnd = CODE_INC++;
	public static final int IM_GetMonentsMsg_DOWN = CODE_INC++;
	/**
	 * Ends this run at 152. The blank lines that follow consume nothing, so IM_GetGroupMember gets
	 * 153.
	 */
	public static final int IM_GETMONENTSMSG_UP = CODE_INC++;
	


	/**
	 * Gets 153, and the run is unbroken from here through DEL_USER_AVATER at 272. Within the run,
	 * a field's code is 153 plus the number of fields between IM_GetGroupMember and it. For
	 * example, IM_CreateGroup is six fields further on and gets 159.
	 */
	public static final int IM_GetGroupMember= CODE_INC++;
	public static final int IM_GetGroupInfo= CODE_INC++;
	public static final int IM_GetGroupInfoEx= CODE_INC++;
	public static final int IM_GetGroupMembersForDetail= CODE_INC++;
	public static final int IM_GetGroupAllMembersForDetail = CODE_INC++;
	public static final int IM_IsSelfInGroup = CODE_INC++;
	public static final int IM_CreateGroup =CODE_INC++;
	public static final int IM_ChangeGroupName =CODE_INC++;
	public static final int IM_ChangeGroupInfo =CODE_INC++;
	public static final int IM_AddGroupMember =CODE_INC++;
	public static final int IM_DeleteGroupMember =CODE_INC++;
	public static final int IM_SetGrpManager =CODE_INC++;
	public static final int IM_UpdateGM =CODE_INC++;
	public static final int IM_ExitGroup =CODE_INC++;
	public static final int IM_ExitToDismissGroup =CODE_INC++;
	public static final int IM_DismissGroup =CODE_INC++;
	public static final int IM_SelfKickedDiscussion =CODE_INC++;
	public static final int IM_SelfInvitedDiscussion =CODE_INC++;
	public static final int IM_GetUnreadMessages = CODE_INC++;
	public static final int IM_GetReplyListsMessages = CODE_INC++;
	public static final int IM_GetReplyGroupMessages = CODE_INC++;
	public static final int Download_BIZ_IMAGE = CODE_INC++;
	public static final int APP_Updata = CODE_INC++;
	public static final int APP_Updata_Handle = CODE_INC++;
	public static final int BIZ_DownloadMeun = CODE_INC++;
	public static final int Service_DownloadMeun = CODE_INC++;
	public static final int Service_UpdateMeun = CODE_INC++;
	public static final int START_WEBVIEW = CODE_INC++;
	public static final int BIZ_DownloadRightImage = CODE_INC++;
	public static final int APP_Download = CODE_INC++;
	public static final int BIZ_DownloadImage = CODE_INC++;
	public static final int INFO_DownloadImage = CODE_INC++;
	public static final int BIZ_DownloadItemImage = CODE_INC++;
	public static final int Recent_ContentChange = CODE_INC++;
	public static final int SendEmail_File = CODE_INC++;
	public static final int DownloadEmail_File = CODE_INC++;
	public static final int ReceiveChat_File = CODE_INC++;
	public static final int Chang_PWD = CODE_INC++;
	public static final int Result_Chang_PWD = CODE_INC++;
	public static final int INTRANSIT_FROMSINGLE = CODE_INC++;
	public static final int INTRANSIT_FROMGROUP = CODE_INC++;
	public static final int LARGE_INTRANSIT_FROMSINGLE = CODE_INC++;
	public static final int LARGE_INTRANSIT_FROMGROUP= CODE_INC++;
	public static final int APPLY_SENDINFO = CODE_INC++;
	public static final int UPDATE_TIMESTAMP = CODE_INC++;
	public static final int GETBIZINFO = CODE_INC++;
	public static final int MODIFYWHITELIST = CODE_INC++;
	public static final int IFWHITELISTOPEN = CODE_INC++;
	public static final int SEND_PHOTO = CODE_INC++;
	public static final int RETURN_PHOTO = CODE_INC++;
	public static final int GET_RIGHTS = CODE_INC++;
	public static final int IM_SENDSPORTMSG= CODE_INC++;
	public static final int IM_SENDFAILD= CODE_INC++;
	public static final int SELECT_PHOTO_FROMWORKCICLE= CODE_INC++;
	public static final int SELECT_PHOTO_FROMWORKCICLECHANGE= CODE_INC++;
	public static final int SELECT_GROUP = CODE_INC++;
	public static final int GET_SERVICENUMBER = CODE_INC++;
	public static final int UNSUBSCRIBE_SERVICENUMBER = CODE_INC++;
	public static final int SUBSCRIBE_SERVICENUMBER = CODE_INC++;
	public static final int SEARCH_SERVICENUMBER = CODE_INC++;
	public static final int GET_ALLSERVICENUMBER = CODE_INC++;
	public static final int UPDATE_UNSUBSCRIBE_SERVICENUMBER = CODE_INC++;
	public static final int UPDATE_SUBSCRIBE_SERVICENUMBER = CODE_INC++;
	public static final int SET_CHANNEL_FOLD = CODE_INC++;
	public static final int SET_CHANNEL_EXPEND = CODE_INC++;
	public static final int PUSH_CHANNEL_UPDATEINFO = CODE_INC++;
	public static final int PUSH_CHANNEL_SUBSCRIBE = CODE_INC++;
	public static final int PUSH_CHANNEL_UNSUBSCRIBE = CODE_INC++;
	public static final int GET_SERVICENUMBER_INFO= CODE_INC++;
	public static final int MENU_EVENT_CLICK= CODE_INC++;
	public static final int MENU_EVENT_URL= CODE_INC++;
	public static final int MENU_EVENT_VIEW= CODE_INC++;
	public static final int MENU_EVENT_QRCODE= CODE_INC++;
	public static final int MENU_EVENT_SCANCODE_PUSH= CODE_INC++;
	public static final int MENU_EVENT_SCANCODE_WAITMSG= CODE_INC++;
	public static final int MENU_EVENT_GETTOKEN= CODE_INC++;
	public static final int MENU_EVENT_PHOTO= CODE_INC++;
	public static final int MENU_EVENT_SEND_PHOTO= CODE_INC++;
	public static final int MENU_EVENT_LOCATION_CURRENT= CODE_INC++;
	public static final int STARTRECEIVEMSG =  CODE_INC++;
	public static final int SEND_MY_LOCATION=  CODE_INC++;
	public static final int LOCATIONRESULT =  CODE_INC++;
	/**
	 * Gets 235. A trailing comment after the semicolon has no effect on the value.
	 */
	public static final int LOCATIONRESULTFORNETAPP =  CODE_INC++;//定位我的位置，按坐标搜索
	public static final int GETLOCATION =  CODE_INC++;
	public static final int GETALLGROUPAPP =  CODE_INC++;//拉取所有群应用
	public static final int GETINSTALLEDGROUPAPP =  CODE_INC++;//拉取已安装的群应用
	public static final int CHECK_GROUP_APP_LIST =  CODE_INC++;//询问群应用列表
	public static final int GET_GROUP_INFO =  CODE_INC++;
	public static final int INSTALL_GROUP_APP =  CODE_INC++;//安装群应用
	public static final int UNINSTALL_GROUP_APP =  CODE_INC++;   //卸载群应用
	public static final int UPDATE_INSTALL_GROUP_APP =  CODE_INC++;//安装群应用 更新群应用列表
	public static final int UPDATE_UNINSTALL_GROUP_APP =  CODE_INC++;//卸载群应用  更新群应用列表
	public static final int DO_CHECK_APP_LIST =  CODE_INC++;//同步应用列表  不关注已安装 未安装
	public static final int GET_GROUP_APP_TOKEN =  CODE_INC++;//拉取群应用Token
	public static final int GROUP_APP_INSTALL =  CODE_INC++;//群应用安装  应用详情用
	public static final int GROUP_APP_INFO_UPDATE =  CODE_INC++;//群应用更新数据用
	public static final int GROUP_BUTTON_INFO_UPDATE =  CODE_INC++;
	public static final int GET_LITE_APP_LIST =  CODE_INC++;
	public static final int GET_LITE_APP_BANNER =  CODE_INC++;
	public static final int GET_LITE_APP_TOKEN =  CODE_INC++;
	public static final int CHECK_TALK_STATE =  CODE_INC++;
	public static final int CHECK_TALK_STATE_SPECIAL =  CODE_INC++;
	public static final int GET_TALKING_DETAIL =  CODE_INC++;
	public static final int GET_TALKING_DETAIL_INITIALDATA =  CODE_INC++;
	public static final int GET_TALKING_DETAIL_CHECK =  CODE_INC++;
	public static final int CLOSE_TALKING =  CODE_INC++;
	public static final int JOIN_TALKING=  CODE_INC++;
	public static final int EXIT_TALKING=  CODE_INC++;
	public static final int LOCAL_EXIT_TALKING=  CODE_INC++;
	public static final int LOCAL_CLOSE_TALKING=  CODE_INC++;
	public static final int HIDE_VIDEO=  CODE_INC++;
	public static final int CHANGE_VIDEO_MODE=  CODE_INC++;
	public static final int JOIN_NOTICE=  CODE_INC++;
	public static final int EXIT_NOTICE=  CODE_INC++;
	/**
	 * Gets 267. It keeps that value only as long as the count of fields written above it stays the
	 * same.
	 */
	public static final int FORCE_CLOSE = CODE_INC++;
	public static final int SHOW_AGORA_SERVICE = CODE_INC++;//对话界面显示Agora通知
	public static final int CHECK_TALK_STATE_AGAIN = CODE_INC++;
	public static final int PUSH_EXIT_TALKING = CODE_INC++;//会话通知结束通话
	public static final int FINISH_TALKING = CODE_INC++;//结束通话
	public static final int DEL_USER_AVATER = CODE_INC++;//删除头像

	/**
	 * Gets 273, after the blank line, and PRESENCE_NOTICE takes 274.
	 */
	public static final int PRESENCE_OF_STATUS = CODE_INC++;
	public static final int PRESENCE_NOTICE = CODE_INC++;

	public static final int GET_COMPOSITE_ITEM = CODE_INC++;//按名称搜索我的群聊
	public static final int GET_COMPOSITE_HEAD = CODE_INC++;//按名称搜索成员
	public static final int CHANGE_VIDEO_MODE_NOTICE = CODE_INC++;
	public static final int ENHANCED_SEARCH = CODE_INC++;
	public static final int ENHANCED_SEARCH_MYGROUPS = CODE_INC++;
	public static final int SEND_WEBSHARE_INFOMATION = CODE_INC++;//网页分享
	public static final int CHNNEL_INIT = CODE_INC++;//客户端跳转

	/**
	 * Gets 282, one above CHNNEL_INIT at 281.
	 */
	public static final int GETPORTAL = CODE_INC++;
	public static final int GETPORTALTOKEN = CODE_INC++;
	public static final int ADD_TOP_MESSAGE = CODE_INC++;
	public static final int GET_TOP_MESSAGE_LIST = CODE_INC++;
	public static final int UPDATE_TOP_MESSAGE = CODE_INC++;
	public static final int DELETE_TOP_MESSAGE  = CODE_INC++;
	public static final int NOTIFY_CHAT_AVATAR = CODE_INC++;
	public static final int GET_GROUPFILE_LIST= CODE_INC++;
    public static final int NOTIFY_CHAT_ADAPTER = CODE_INC++;
	public static final int DELETE_GROUPFILE = CODE_INC++;
	public static final int NOTIFY_MAIN_TAB = CODE_INC++;//群名片更新通知
	public static final int GROUP_MANAGER_CHANGED = CODE_INC++;//群管理员发生变更
	public static final int LITEAPP_BADGE_CHANGE = CODE_INC++;//轻应用通知数量变更
	public static final int IS_NOT_REFRESH = CODE_INC++;//是否不刷新工作圈。
	public static final int SHOW_IMPORT_MSG_ICON = CODE_INC++;//是否显示重要消息提醒的提示  紧急、重要、一般
	public static final int SEND_LOCATION_INFO = CODE_INC++;//进入聊天界面发送位置信息
	public static final int REFRESH_LITE_APP_LIST = CODE_INC++;//轻应用设置完成刷新轻应用列表
	public static final int REQUEST_APPROVED = CODE_INC++;//公众号添加申请已同意
	public static final int REQUEST_REJECTED = CODE_INC++;//公众号添加申请被拒绝

	public static final int CHECK_NOTIFY = CODE_INC++;//询问离线已读通知内容
	public static final int GET_OFFLINE_ADD_MEMBER_CHECK_LIST= CODE_INC++;//请求离线验证完成后，获取最新离线申请数据
	/**
	 * Gets 303. The WebRTC field under the next comment takes 304.
	 */
	public static final int CHECK_RESULT_NOTIFY = CODE_INC++;//离线已读通知完成后通知更新UI

	//WebRTC
	public static final int WEBRTC_VA = CODE_INC++;//webRtc 视频聊天回话信息

	/**
	 * Gets 305, and WEBRTC_VA_REJECTOTHERS takes 306.
	 */
	public static final int WEBRTC_VA_RECEIVE = CODE_INC++;//对方接受了话题请求
	public static final int WEBRTC_VA_REJECTOTHERS = CODE_INC++;//多设备登陆发现对方接受了请求的处理

	//会话
	public static final int DB_ReadRecentChatById = CODE_INC++;//按Id读会话
	/**
	 * Gets 308, one above DB_ReadRecentChatById at 307 under the comment.
	 */
	public static final int DB_ReadMsgUnreadCountId = CODE_INC++;//按Id 读未读消息数量

	//系统通知
	public static final int SAVA_SYSTEM_NOTIFY = CODE_INC++;
	/**
	 * Gets 310. SAVA_SYSTEM_NOTIFY, just above, took 309.
	 */
	public static final int READ_SYSTEM_NOTIFY = CODE_INC++;
	public static final int READ_SYSTEM_NOTIFY_BY_ID = CODE_INC++;
	public static final int DELETE_SYSTEM_NOTIFY = CODE_INC++;
	public static final int NOTIFY_SYSTEMNOTIFY_LIST = CODE_INC++;
	public static final int NOTIFY_UI_DELETE_ENHANCE_MESSAGE = CODE_INC++;//数据删除完成  通知增强界面刷新

    public static final int SYNC_SETMSG_READED = CODE_INC++;
    public static final int SYSTEM_NOTIFY_LIST_REFRESH = CODE_INC++;//已同意，刷新系统通知

	//重复登录通知关闭邮箱和签名界面
   	public static final int NOTIFY_CLOSE_CHECK_PAGE = CODE_INC++;
	/**
	 * Gets 318, after NOTIFY_CLOSE_CHECK_PAGE at 317.
	 */
	public static final int NOTIFY_CLOSE_GROUP_INFO_PAGE = CODE_INC++;
	public static final int CLEAR_EDITE_DRAFT = CODE_INC++;
	public static final int RecentChatDraftChanged = CODE_INC++;
	public static final int SAVE_TRANSFER_Draft = CODE_INC++;
	public static final int GET_RESETPWD_URL = CODE_INC++;
	public static final int GC_GET_URL = CODE_INC++;
	public static final int GET_ORG_TOOLS_URL = CODE_INC++;
	public static final int GET_ORG_READ_URL = CODE_INC++;
	public static final int TRANSFER_MESSAGE = CODE_INC++;
	//动画红点
	public static final int GROUPHEADER_REDMARK = CODE_INC++;
	/**
	 * Gets 328, one above GROUPHEADER_REDMARK at 327.
	 */
	public static final int UNREADMARKGONE = CODE_INC++;
	public static final int DOWNLOAD_GROUPFILE = CODE_INC++;
	public static final int NET_FILE_TEST = CODE_INC++ ;
	public static final int NET_VIDEO_TEST_TURN = CODE_INC++ ;
	public static final int NET_WORK_TEST = CODE_INC++ ;
	public static final int GET_GROUP_APP_EXT = CODE_INC++ ;
	public static final int SEND_APP_EXT = CODE_INC++ ;
	public static final int GET_CHANNEL_APP_EXT = CODE_INC++ ;
	public static final int SEND_CHANNEL_APP_EXT = CODE_INC++ ;
	//表情
	public static final int GET_EMOTION_LIST = CODE_INC++;//获得表情列表
	/**
	 * Gets 338. GET_EMOTION_LIST, just above, took 337.
	 */
	public static final int GET_EMOTIONLIB_LIST = CODE_INC++;//获得表情里列表
	public static final int UPLOAD_EMOTION = CODE_INC++;//获得表情图片token地址
	public static final int ADD_EMOTION = CODE_INC++;//添加表情
	public static final int DELETE_EMOTION = CODE_INC++;//删除表情
	public static final int SEND_EMOTION_MESSAGE = CODE_INC++;//发送自定义表情
	public static final int SAVE_DB_EMOTION  = CODE_INC++;//保存本地表情地址
	public static final int READ_DB_EMOTION  = CODE_INC++;//读取本地表情地址
	public static final int DELETE_DB_EMOTION  = CODE_INC++;//删除本地表情地址
	public static final int READ_EMOTION_BYICON  = CODE_INC++;//读取图片对应表情
	public static final int ADD_EMOTION_SUCCESS  = CODE_INC++;//添加表情到db成功
	public static final int ADD_GROUP_EMOTION_SUCCESS  = CODE_INC++;//添加表情到db成功
	public static final int DELETE_EMOTION_SUCCESS  = CODE_INC++;//删除本地db成功
	public static final int READ_EMOTION_COUNT  = CODE_INC++;//读取表情数量
	public static final int DELETE_GROUP_EMOTION_SUCCESS = CODE_INC++;
	public static final int UPDATE_SEARCH_RESULT = CODE_INC++;

	/**
	 * Gets 353. REFRESH_CHOOSE_FILE below it takes 354.
	 */
	public static final int CHECK_TIMEPSTAMP = CODE_INC++;//判断时间戳对应APIS
	//选文件回刷
	public static final int REFRESH_CHOOSE_FILE = CODE_INC++;//选择文件刷新界面
	//status
	public static final int SEND_GROUP_STATUS_EXT = CODE_INC++;//发送群好状态
	/**
	 * Gets 356, one above SEND_GROUP_STATUS_EXT at 355.
	 */
	public static final int SEND_BIZ_STATUS_EXT = CODE_INC++;//发送公众号状态
	public static final int SEND_GROUP_STATUS_EXT_SUCCESS = CODE_INC++;//发送群好状态成功
	public static final int SEND_BIZ_STATUS_EXT_SUCCESS = CODE_INC++;//发送公众号状态成功
	public static final int GET_REPLY_LIST = CODE_INC++;//获取会回复列表
	public static final int DB_ReadMessageByDate = CODE_INC++;//按时间读消息
	public static final int DB_ReadFirstMessage = CODE_INC++;//读取第一条消息
	//置顶
	public static final int GET_TOP_LIST = CODE_INC++;//置顶列表
	/**
	 * Gets 363, one above GET_TOP_LIST at 362. Later in the class, addTop and deleteTop are
	 * separate fields with their own codes, 389 and 390, so comparing against ADD_TOP never
	 * matches addTop.
	 */
	public static final int ADD_TOP = CODE_INC++;//添加置顶
	public static final int DELETE_TOP = CODE_INC++;//删除置顶
	public static final int ADD_TOP_SUCCESS = CODE_INC++;//添加置顶DB
	public static final int DELETE_TOP_SUCCESS = CODE_INC++;//删除置顶DB
	public static final int TopChannelRecentChatChanged = CODE_INC++;//置顶垂直新会话
	//离线转发
	public static final int SELECTED_USERS = CODE_INC++;//离线转发
	/**
	 * Gets 369, one above SELECTED_USERS at 368.
	 */
	public static final int OTHERS_EXIT_GROUP = CODE_INC++;

	public static final int SEND_CONFIRM = CODE_INC++;//上班确认打卡
	public static final int GET_CONFIRM_LIST = CODE_INC++;//获取上班确认列表
	public static final int NOTIFY_CONFIRM_ADAPTER = CODE_INC++;//获取通知确认adapter

	//未读
	public static final int JUMP_UNREADCHAT_ITEM=CODE_INC++;

	/**
	 * Gets 374. The two upload variants after it take 375 and 376.
	 */
	public static final int MULTITRANSFORM=CODE_INC++;
	public static final int MULTITRANSFORM_USER_UPLOADED=CODE_INC++;
	public static final int MULTITRANSFORM_GROUP_UPLOADED=CODE_INC++;


	//BIZ2
	public static final int IM_SendMobileToken = CODE_INC++;
	/**
	 * Gets 378, one above IM_SendMobileToken at 377.
	 */
	public static final int IM_GetSessionList = CODE_INC++;// 批量拉取用户的全部群信息

	public static final int Read_RecentChat_lastId = CODE_INC++;// 取出最近聊天记录表最后一个得记录
	public static final int Read_RecentChat_lastSeqId = CODE_INC++;// 取出最近聊天记录表中最新消息id
	public static final int Read_Message_lastSeqId = CODE_INC++;// 取出聊天表中最新消息id
	public static final int UpdateLastSeqid = CODE_INC++;
	public static final int DB_UpdateMessageBySeqId = CODE_INC++;
	public static final int GetMessage = CODE_INC++;
	public static final int GetRoamMessage = CODE_INC++;
	public static final int SyncRoamMessage = CODE_INC++;
	public static final int RefreshSyncRoamMessageProgress = CODE_INC++;
	public static final int SyncRoamMessageError = CODE_INC++;
	/**
	 * Gets 389, and deleteTop takes 390. These are distinct from ADD_TOP at 363 and DELETE_TOP at
	 * 364 even though the names read alike.
	 */
	public static final int addTop = CODE_INC++;
	public static final int deleteTop = CODE_INC++;
	public static final int revokeMessage = CODE_INC++;
	public static final int refreahDeleteMessage = CODE_INC++;
	public static final int updateDeleteMessage = CODE_INC++;
	public static final int readDeleteStstusMessage = CODE_INC++;
	public static final int updateDeleteStstusMessage = CODE_INC++;
	public static final int refreahConfirmMessage = CODE_INC++;
	public static final int updateConfirmMessage = CODE_INC++;
    public static final int warnMessageTip = CODE_INC++;

    /**
     * Gets 399, starting an unbroken run that ends with dissmiss_dialog at 406.
     */
    public static final int getLoginSmsCode = CODE_INC++;//服务器获取验证码
    public static final int getLoginSmsCode_Success = CODE_INC++;//服务器获取验证码成功
    public static final int getdomains = CODE_INC++;//获取未知域名
    public static final int changedomain = CODE_INC++;//获取切换域名
    public static final int getfunction = CODE_INC++;//函数回调
    public static final int finishMainActivity = CODE_INC++;//完成mainactivity
    public static final int refreshDomain = CODE_INC++;//刷新domain
    public static final int dissmiss_dialog = CODE_INC++;
//meeting
	public static final int START_MEETING_SERVICE = CODE_INC++;
	public static final int JOIN_MEETING = CODE_INC++;
	/**
	 * Gets 409, after START_MEETING_SERVICE at 407 and JOIN_MEETING at 408.
	 */
	public static final int UPDATE_IMPORT_MSG_ICON = CODE_INC++;//发起会议 通知首页会议铃铛显示

	public static final int update_groupMerbers_progress = CODE_INC++;//更新成员命令结束
	public static final int update_topMessage_redPoint = CODE_INC++;//更新置顶消息红点

	public static final int get_departnavbar = CODE_INC++;
	public static final int getlabels = CODE_INC++;
	public static final int getlabelusers = CODE_INC++;
	public static final int CLOSE_LABEL_LIST_PAGE = CODE_INC++;
	public static final int DOWNLOAD_REPLYFILE = CODE_INC++;

	//服务号文件下载
	public static final int DOWNLOAD_FILE_PROGRESS = CODE_INC++;
	public static final int getScreenImage = CODE_INC++;

	//带入组件参数 selectOrg
	public static final int select_org = CODE_INC++;
	public static final int get_moment_departs = CODE_INC++;
	public static final int getBaseQrCodeUrl = CODE_INC++;
	public static final int GET_MY_LITE_APP_LIST = CODE_INC++;
	public static final int GET_MY_PANEL_LIST = CODE_INC++;
	public static final int UPDATE_MY_PANEL_LIST = CODE_INC++;
	public static final int UPDATE_MY_LITE_APP_LIST = CODE_INC++;

	public static final int getusertokens = CODE_INC++;
	public static final int getsrvars = CODE_INC++;
	/**
	 * Gets 428. It is a different code from GET_LITE_APP_TOKEN, which took 252, so a handler
	 * comparing against one never matches the other.
	 */
	public static final int GET_LITE_APP_TOKEN1 = CODE_INC++;//生成地址参数 非免登录应用

	//供应商接入 ~~begin
	public static final int get_supplier_url = CODE_INC++;//获取供应商信息成功 返回信息
	public static final int supplierInfo_pop_closed = CODE_INC++;//assistantPop点击关闭时发送此action
	//~~end
	//查询会话已读状态
	public static final int GET_READ_STATUS = CODE_INC++;
	//修改会话已读lastSeqId
	public static final int UPDATE_LAST_READ_SEQID = CODE_INC++;
	//批量查询存在的session
	public static final int GET_BATCH_SESSION_LIST = CODE_INC++;
	//获取通知消息的详细消息
	public static final int UPDATE_NOTIFICATION_MESSAGE = CODE_INC++;
	/**
	 * Gets 435, after UPDATE_NOTIFICATION_MESSAGE at 434.
	 */
	public static final int GET_SCAN_ID_LIST = CODE_INC++;
	/**
	 * Gets 436, the last code handed out, so after initialization CODE_INC holds 437, one per
	 * field. A new field added below this one would get 437 and leave every existing code
	 * unchanged, unlike an insertion higher up.
	 */
	public static final int GET_SCAN_AP_URL = CODE_INC++;
	
}
