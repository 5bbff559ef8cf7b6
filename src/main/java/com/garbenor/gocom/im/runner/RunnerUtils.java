/*
 * Binds each IM event code the client handles to the runner object that services it, through
 * GCIMSystem.managerRegisterRunner. All bindings are made in one pass by the static initRunner, so
 * none of them exist until it has run. The runners shown below all read typed parameters from the
 * Event by index, call a method on GCIMSystem.mConnection and add any result as a return
 * parameter. Some runner classes are reused for more than one code, either as separate plain
 * instances or built with a string argument that tells each instance what to fetch.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.im.messageprocessor.NetTestProcessor;

/**
 * Holds no state; its only member is the static registration routine.
 */
public class RunnerUtils {
	
	/**
	 * Every call builds fresh runner instances and registers them again. How GCIMSystem treats a
	 * second registration for the same code is decided there, not here, and codes dispatched
	 * before this runs get no runner from this method.
	 */
	public static void initRunner(){
		//Gocom
		GCIMSystem.managerRegisterRunner(EventCode.GC_GetUploadURLPrefix, new GetUploadUrlPrefxRunner());
		//获取云文件网址前缀
		GCIMSystem.managerRegisterRunner(EventCode.GC_GetAsURLPrefix, new GetAsUrlPrefixRunner());
		//获取正常用户自定义状态码
		GCIMSystem.managerRegisterRunner(EventCode.IM_StatusQuery, new StatusQueryRunner());
		//获取用户登入凭证
		GCIMSystem.managerRegisterRunner(EventCode.TOKEN_GETACCESS, new AccessTokenRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_SendChannelId, new SendChannelRunner());
		//上报手机token接口
		GCIMSystem.managerRegisterRunner(EventCode.IM_SendMobileToken, new SendMobileTokenRunner());		
		//检查是否可以拉人进群
		GCIMSystem.managerRegisterRunner(EventCode.GET_OFFLINE_ADD_MEMBER_CHECK_LIST, new GetOfflineAddMemberCheckRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_SendMessage, new SendMessageRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_MessageIsSending, new MessageIsSendingRunner());
		
		GCIMSystem.managerRegisterRunner(EventCode.GC_GetORG, new GetOrgRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_GetDomain, new GetDomainRunner());
		// SearchOrgRunner expects a String at parameter 0, passes it to searchDepartmembers and
		// adds the result as a return parameter, returning true unless a call throws.
		GCIMSystem.managerRegisterRunner(EventCode.GC_SearchORG, new SearchOrgRunner());
		
		// Check, check-for-right, request and approve each get their own runner class here, not
		// one class built with a string argument like GetOrgToolsUrlRunner further down.
		GCIMSystem.managerRegisterRunner(EventCode.GC_GetAddressBooks, new GetAddressBooksRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_GetKeyWords, new GetKeyWordsRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_GetWhitelist, new GetWhitelistRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_CheckWhitelist, new CheckWhitelistRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_CheckWhitelistForRight, new CheckWhitelistForRightRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_RequestWhitelist, new RequestWhitelistRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_WhitelistApprove, new WhitelistApproveRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_IsInAddressBooks, new IsInAddressBooksRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_AddAddressBooks, new AddAddressBooksRunner());
		GCIMSystem.managerRegisterRunner(EventCode.MODIFYWHITELIST, new modifyWhiteListRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_DeleteAddressBooks, new DeleteAddressBooksRunner());
		
		GCIMSystem.managerRegisterRunner(EventCode.IM_LoadVCard, new LoadVCardRunner());
		// SaveVCardRunner casts parameter 0 to GoComVCard and hands it to setVCard without adding
		// a return parameter; any other type fails with ClassCastException, which onExecute lets
		// propagate.
		GCIMSystem.managerRegisterRunner(EventCode.IM_SaveVCard, new SaveVCardRunner());
		
		// Personal and group avatars, each in normal and big size, make four codes, each with its
		// own runner class; none of them is shared or takes an argument.
		GCIMSystem.managerRegisterRunner(EventCode.GC_UploadAvatar, new UploadAvatarRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_UploadGroupAvatar, new UploadGroupAvatarRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_UploadBigAvatar, new UploadBigAvatarRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_UploadGroupBigAvatar, new UploadGroupBigAvatarRunner());
		
		GCIMSystem.managerRegisterRunner(EventCode.GC_SetSign, new SetSignRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_GetSign, new GetSignRunner());
		
		GCIMSystem.managerRegisterRunner(EventCode.GC_GetReciveMessageSetting, new GetReciveMessageRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GC_SetReciveMessageSetting, new SetReciveMessageRunner());
		
		GCIMSystem.managerRegisterRunner(EventCode.IM_GetGroup, new GetGroupRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_GetGroupMember, new GetGroupMemberRunner());
		//设置群管理员
		GCIMSystem.managerRegisterRunner(EventCode.IM_SetGrpManager, new IM_SetGrpManagerRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_GetGroupInfo, new GetGroupInfoRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_GetGroupInfoEx, new GetGroupInfoExRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_GetGroupMembersForDetail, new GetGroupMembersForDetailRunner());
		// The same runner class serves both the member-detail and all-members-detail codes, as two
		// separate instances. Its constructor takes no argument, so if the two requests need
		// different handling, the runner has to tell them apart from the Event it receives.
		GCIMSystem.managerRegisterRunner(EventCode.IM_GetGroupAllMembersForDetail, new GetGroupMembersForDetailRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_IsSelfInGroup, new IsSelfInGroupRunner());
		
		GCIMSystem.managerRegisterRunner(EventCode.IM_CreateGroup, new CreateGroupRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_DeleteComment, new DeleteCommentRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_ChangeGroupInfo, new ChangeGroupInfoRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_AddGroupMember, new AddGroupMemberRunner());
		GCIMSystem.managerRegisterRunner(EventCode.IM_DeleteGroupMember, new DeleteGroupMemberRunner());
		//退出群
		GCIMSystem.managerRegisterRunner(EventCode.IM_ExitGroup, new ExitGroupRunner());
		//解散群
		GCIMSystem.managerRegisterRunner(EventCode.IM_DismissGroup, new DismissGroupRunner());
		//版本检查
		GCIMSystem.managerRegisterRunner(EventCode.APP_Updata, new GetAppUpdataRunner());
		GCIMSystem.managerRegisterRunner(EventCode.BIZ_DownloadMeun, new GetMeunMSGRunner());
		GCIMSystem.managerRegisterRunner(EventCode.Service_DownloadMeun, new GetServiceMeunMSGRunner());
		GCIMSystem.managerRegisterRunner(EventCode.APP_Download, new GetAppDownloadRunner());
		GCIMSystem.managerRegisterRunner(EventCode.BIZ_DownloadRightImage, new DownloadRightIconRunner());
		//邮件附件发送与下载
		GCIMSystem.managerRegisterRunner(EventCode.SendEmail_File, new sendEmailFileRunner());
		GCIMSystem.managerRegisterRunner(EventCode.DownloadEmail_File, new DownloadMailFileRunner());
		
		GCIMSystem.managerRegisterRunner(EventCode.ReceiveChat_File, new SendReceiveFile());
		GCIMSystem.managerRegisterRunner(EventCode.Chang_PWD, new ChangPWDRunner());
		
		//修改消息推送同步时间戳
       	GCIMSystem.managerRegisterRunner(EventCode.UPDATE_TIMESTAMP,new updateTimestampRunner());
		//获取白名单是否开启
		GCIMSystem.managerRegisterRunner(EventCode.IFWHITELISTOPEN, new GetIfWhiteListOpenRunner());
		// GetOrgToolsUrlRunner is one class reused with a string argument. This line, the next two
		// and GET_READ_STATUS further down make four registrations that differ only in that
		// string. Another lookup of this kind needs only a new code and a new instance with its
		// own string.
		GCIMSystem.managerRegisterRunner(EventCode.GET_ORG_TOOLS_URL, new GetOrgToolsUrlRunner("smartorg"));
		GCIMSystem.managerRegisterRunner(EventCode.GET_ORG_READ_URL, new GetOrgToolsUrlRunner("smartorg.read"));
		GCIMSystem.managerRegisterRunner(EventCode.get_supplier_url, new GetOrgToolsUrlRunner("supplier.mobile.url"));
		GCIMSystem.managerRegisterRunner(EventCode.GETBIZINFO, new getChannelInfoRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GET_RIGHTS, new GetRightsRunner());
		//获取工作圈列表
		GCIMSystem.managerRegisterRunner(EventCode.IM_GetMoments, new GetMomentsRunner());
		//获取离线消息
		GCIMSystem.managerRegisterRunner(EventCode.IM_GetOfflineMoments, new GetOfflineMomentsRunner());
		//评论话题
		GCIMSystem.managerRegisterRunner(EventCode.IM_PublishComment, new PublishCommentRunner());
		//获取详情
		GCIMSystem.managerRegisterRunner(EventCode.IM_MsgDetailInfo, new GetDetailInfoRunner());
		//删除话题
		GCIMSystem.managerRegisterRunner(EventCode.IM_DeleteMoment, new DeleteMomentRunner());
		//点赞
		GCIMSystem.managerRegisterRunner(EventCode.IM_Praise, new PraiseRunner());
		//上传话题图片
		GCIMSystem.managerRegisterRunner(EventCode.Upload_MomentPhotos, new UploadMomentPhotosRunner());
		//发送工作圈话题
		GCIMSystem.managerRegisterRunner(EventCode.START_ISSUE_MOMENT, new IssueMomentRunner());
		
		//获取服务列表
		GCIMSystem.managerRegisterRunner(EventCode.GET_SERVICENUMBER, new GetServiceNumberRunner());
		//获取所有服务列表
		GCIMSystem.managerRegisterRunner(EventCode.GET_ALLSERVICENUMBER, new GetAllServiceNumberRunner());
		//搜索服务号
		GCIMSystem.managerRegisterRunner(EventCode.SEARCH_SERVICENUMBER, new SearchServiceNumberRunner());
		//退订服务号
		GCIMSystem.managerRegisterRunner(EventCode.UNSUBSCRIBE_SERVICENUMBER, new UnsubscribeServiceNumberRunner());
		//关注服务号
		GCIMSystem.managerRegisterRunner(EventCode.SUBSCRIBE_SERVICENUMBER, new SubscribeServiceNumberRunner());
		//获取服务号信息
		GCIMSystem.managerRegisterRunner(EventCode.GET_SERVICENUMBER_INFO, new GetServiceNumberInfoRunner());
		
		//检查是否变更app群
		GCIMSystem.managerRegisterRunner(EventCode.CHECK_GROUP_APP_LIST, new CheckGroupAppListRunner());
		//菜单事件
		GCIMSystem.managerRegisterRunner(EventCode.MENU_EVENT_CLICK, new MenuEventClickRunner());  //点击菜单拉取消息
		GCIMSystem.managerRegisterRunner(EventCode.MENU_EVENT_URL, new MenuEventUrlRunner());     //url菜单事件
		GCIMSystem.managerRegisterRunner(EventCode.MENU_EVENT_VIEW, new MenuEventViewRunner());   //view类事件
		GCIMSystem.managerRegisterRunner(EventCode.MENU_EVENT_GETTOKEN, new MenuEventGetTokenRunner()); //获取token
		GCIMSystem.managerRegisterRunner(EventCode.MENU_EVENT_SEND_PHOTO, new MenuEventSendPhoto());    //上传图片
		GCIMSystem.managerRegisterRunner(EventCode.MENU_EVENT_LOCATION_CURRENT,new MenuEventLocationCurrentRunner());//获取地址位置
		GCIMSystem.managerRegisterRunner(EventCode.GETALLGROUPAPP, new getGroupApp()); //获取所有群服务
		//获取单个app信息
		GCIMSystem.managerRegisterRunner(EventCode.GET_GROUP_INFO, new getGroupAppInfo());
		//卸载群app
		GCIMSystem.managerRegisterRunner(EventCode.UNINSTALL_GROUP_APP, new uninstallAppRunner());
		//安装群app
		GCIMSystem.managerRegisterRunner(EventCode.INSTALL_GROUP_APP, new installAppRunner());
		//获取群app token
		GCIMSystem.managerRegisterRunner(EventCode.GET_GROUP_APP_TOKEN,new GetGroupAppToken());
		//获取轻应用列表
		GCIMSystem.managerRegisterRunner(EventCode.GET_LITE_APP_LIST,new GetLiteAppListRunner());
		//获取轻应用banner
		GCIMSystem.managerRegisterRunner(EventCode.GET_LITE_APP_BANNER,new GetLiteAppBannerRunner());
		//获取轻应用token
		GCIMSystem.managerRegisterRunner(EventCode.GET_LITE_APP_TOKEN,new GetLiteAppTokenRunner());
		//删除自定义头像
		GCIMSystem.managerRegisterRunner(EventCode.DEL_USER_AVATER,new DeleteAvatarRunner());
		//增强型搜索
		GCIMSystem.managerRegisterRunner(EventCode.ENHANCED_SEARCH,new SearchXRunner());
		//搜索我所在的群
		GCIMSystem.managerRegisterRunner(EventCode.ENHANCED_SEARCH_MYGROUPS,new SearchMyGroupsRunner());
		//获取门户
		GCIMSystem.managerRegisterRunner(EventCode.GETPORTAL,new GetPortalRunner());
		//获取门户token
		GCIMSystem.managerRegisterRunner(EventCode.GETPORTALTOKEN,new GetPortalTokenRunner());
		//获取群文件列表
		GCIMSystem.managerRegisterRunner(EventCode.GET_GROUPFILE_LIST,new GetGroupFileListRunner());
		//删除群文件
		GCIMSystem.managerRegisterRunner(EventCode.DELETE_GROUPFILE,new DeleteGroupFileRunner());
		//添加置顶消息
		GCIMSystem.managerRegisterRunner(EventCode.ADD_TOP_MESSAGE,new AddTopMessageRunner());
		//置顶消息记录
		GCIMSystem.managerRegisterRunner(EventCode.GET_TOP_MESSAGE_LIST,new GetTopMessageListRunner());
		//更新置顶消息
		GCIMSystem.managerRegisterRunner(EventCode.UPDATE_TOP_MESSAGE,new UpdateTopMessageRunner());
		//获取回复列表消息
		GCIMSystem.managerRegisterRunner(EventCode.IM_GetReplyListsMessages,new GetReplyListsRunner());
		//获取群回复消息
		GCIMSystem.managerRegisterRunner(EventCode.IM_GetReplyGroupMessages,new GetReplyGroupRunner());
		//删除置顶消息
		GCIMSystem.managerRegisterRunner(EventCode.DELETE_TOP_MESSAGE,new DeleteTopMessageRunner());
		
		GCIMSystem.managerRegisterRunner(EventCode.REQUEST_APPROVED, new RequestApprovedRunner());
		GCIMSystem.managerRegisterRunner(EventCode.REQUEST_REJECTED, new RequestRejectedRunner());
		GCIMSystem.managerRegisterRunner(EventCode.WEBRTC_VA, new WebRTCVARunner());
		
		//网络测试消息
		GCIMSystem.managerRegisterRunner(EventCode.NET_FILE_TEST, new NetTestProcessor(GCApplication.getInstance()));
		// NetTestProcessor comes from the messageprocessor package, not this runner package, and
		// takes the application object in its constructor. The three network test codes each get
		// their own processor, and each one calls GCApplication.getInstance() when it is built.
		GCIMSystem.managerRegisterRunner(EventCode.NET_VIDEO_TEST_TURN, new NetTestProcessor(GCApplication.getInstance()));
		GCIMSystem.managerRegisterRunner(EventCode.NET_WORK_TEST, new NetTestProcessor(GCApplication.getInstance()));
		
		//应用拓展接口
		GCIMSystem.managerRegisterRunner(EventCode.GET_GROUP_APP_EXT, new GetAppExtRunnner());
		// SendAppExtRunner returns false and adds no return parameter when sendAppExt yields null,
		// so a caller must check the outcome before it reads a return parameter.
		GCIMSystem.managerRegisterRunner(EventCode.SEND_APP_EXT, new SendAppExtRunner());
		GCIMSystem.managerRegisterRunner(EventCode.SEND_CHANNEL_APP_EXT, new SendChannelAppExtRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GET_CHANNEL_APP_EXT, new GetChannelAppExtRunnner());
		
		//添加表情包相关接口
		GCIMSystem.managerRegisterRunner(EventCode.GET_EMOTION_LIST, new GetEmotionListRunnner());          //获取个人表情包
		GCIMSystem.managerRegisterRunner(EventCode.GET_EMOTIONLIB_LIST, new GetEmotionLibListRunnner());    //获取表情包商城列表
		GCIMSystem.managerRegisterRunner(EventCode.UPLOAD_EMOTION, new UploadEmotionRunnner());             //上传个人表情
		GCIMSystem.managerRegisterRunner(EventCode.ADD_EMOTION, new AddEmotionRunnner());                   //添加表情包
		GCIMSystem.managerRegisterRunner(EventCode.DELETE_EMOTION, new DeleteEmotionRunnner());             //删除表情
		
		//通知
		//检查通知时间戳
		GCIMSystem.managerRegisterRunner(EventCode.CHECK_TIMEPSTAMP, new CheckTimestampRunner());
		//发送群通知
		GCIMSystem.managerRegisterRunner(EventCode.SEND_GROUP_STATUS_EXT, new SendGroupStatusExtRunner());
		//发送业务号通知
		GCIMSystem.managerRegisterRunner(EventCode.SEND_BIZ_STATUS_EXT, new SendBizStatusExtRunner());
		//获取top
		GCIMSystem.managerRegisterRunner(EventCode.GET_TOP_LIST, new GetTopListRunnner());
		
		
		//圈子
		//确认
		GCIMSystem.managerRegisterRunner(EventCode.SEND_CONFIRM, new SendConfirmRunner());
		//获取确认列表
		GCIMSystem.managerRegisterRunner(EventCode.GET_CONFIRM_LIST, new GetConfirmListRunner());
		
		GCIMSystem.managerRegisterRunner(EventCode.IM_GetSessionList, new GetSessionListRunner()); //获取会话列表
		GCIMSystem.managerRegisterRunner(EventCode.UpdateLastSeqid, new UpdateLastSeqidRunner());  //更新LastSeqid
		GCIMSystem.managerRegisterRunner(EventCode.GetMessage, new GetMessageRunner());            //从本地获取要显示在IM界面的记录
		GCIMSystem.managerRegisterRunner(EventCode.GetRoamMessage, new GetRoamMessageRunner());    //从服务器获取漫游消息
		GCIMSystem.managerRegisterRunner(EventCode.SyncRoamMessage, new GetSyncRoamMessageRunner());//获取同步消息
		//单聊置顶
		GCIMSystem.managerRegisterRunner(EventCode.addTop, new AddOrDeleteTopRunner("addtop"));//添加置顶单聊
		// AddOrDeleteTopRunner takes its action as a string, "addtop" for the line above and
		// "deletetop" here, so one class serves both pin and unpin of a single chat.
		GCIMSystem.managerRegisterRunner(EventCode.deleteTop, new AddOrDeleteTopRunner("deletetop"));//删除置顶单聊
		
		
		// 获取domain列表
		GCIMSystem.managerRegisterRunner(EventCode.getdomains, new GetDoMainsRunner());
		// 切换domain
		GCIMSystem.managerRegisterRunner(EventCode.changedomain, new ChangeDoMainRunner());
		// 获取可用功能列表
		GCIMSystem.managerRegisterRunner(EventCode.getfunction, new getFunctionRunner());
		// 获取部门导航
		GCIMSystem.managerRegisterRunner(EventCode.get_departnavbar, new GetDepartNavBarRunner());
		// 获取标签列表
		GCIMSystem.managerRegisterRunner(EventCode.getlabels, new GetLabelsRunner());
		// 获取标签下用户列表
		GCIMSystem.managerRegisterRunner(EventCode.getlabelusers, new GetLabelUsersRunner());
		// 获取屏幕图片
		GCIMSystem.managerRegisterRunner(EventCode.getScreenImage, new getScreenImageRunner());
		//工作圈部门域的权限列表
		GCIMSystem.managerRegisterRunner(EventCode.get_moment_departs, new GetMomentDepartRunner());
		//获取二维码所需要的公共参数
		GCIMSystem.managerRegisterRunner(EventCode.getBaseQrCodeUrl, new GetSrvarsRunner("qrcode.url.prefix"));
		//获取我的轻应用及面板列表
		GCIMSystem.managerRegisterRunner(EventCode.GET_MY_LITE_APP_LIST,new GetMyLiteAppListRunner());
		GCIMSystem.managerRegisterRunner(EventCode.GET_MY_PANEL_LIST,new GetMyPanelListRunner());
		//获取用户token
		GCIMSystem.managerRegisterRunner(EventCode.getusertokens,new GetUserTokensRunner());		
		// This registration reuses GetLiteAppTokenRunner, the class already bound to
		// GET_LITE_APP_TOKEN, as a separate instance with no argument, so both codes run the same
		// logic unless the runner inspects the event.
		GCIMSystem.managerRegisterRunner(EventCode.GET_LITE_APP_TOKEN1,new GetLiteAppTokenRunner());		
		// GetSrvarsRunner is built with a string argument in the same way as GetOrgToolsUrlRunner.
		// Three codes use it, each instance getting a different string: "qrcode.url.prefix",
		// "workpanel.url" and "qrcode.scan.apps".
		GCIMSystem.managerRegisterRunner(EventCode.getsrvars, new GetSrvarsRunner("workpanel.url"));
		//获取某消息接收列表
		GCIMSystem.managerRegisterRunner(EventCode.GET_READ_STATUS, new GetOrgToolsUrlRunner("message.receiver.read"));
		GCIMSystem.managerRegisterRunner(EventCode.GET_BATCH_SESSION_LIST, new GetBatchSessionListRunner());
		//获取扫码相关
		GCIMSystem.managerRegisterRunner(EventCode.GET_SCAN_ID_LIST,new GetSrvarsRunner("qrcode.scan.apps"));
		// GetSrvarsListRunner is built with no string argument, unlike GetSrvarsRunner on the line
		// above.
		GCIMSystem.managerRegisterRunner(EventCode.GET_SCAN_AP_URL,new GetSrvarsListRunner());
	}
	
}
