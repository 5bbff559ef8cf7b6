/*
 * Holds app-wide settings as static fields: public tunables, private defaults for login,
 * registration and UI switches, and QR code URL templates. Most getters first look up appConfigMap
 * under the field's own name. A non-empty entry there overwrites the static field, which is then
 * returned. The setters write both the field and the map. The QR helpers fill the token and id
 * placeholders in a template and prefix GCApplication.qrcode_baseurl.
 */
package com.garbenor.gocom.config;

import android.os.Environment;
import android.text.TextUtils;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.GoComConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/*******
 * 项目配置文件
 */
public class AppConfig {
	public static int syncCount = 50;
	public static int maxMeetingTimeOut = 30000;// 默认30000毫秒（30S）
	
	public static String guid_mesgid_Split = "=#=";//截取组guid及消息id的Split
	public static String sid_seqid_Split = "=#=";//截取sid及seqid的Split
	public static String upSeqIdSplit = "-#-";//上报seseid时消息id的Split
	public static String upTopMessageSplit = "-#-";//上报置顶消息时消息id的Split
	/**
	 * Integer.MAX_VALUE sets no practical limit on group size unless it is reassigned.
	 */
	public static int maxGroupMemberSize = Integer.MAX_VALUE;// 讨论组人数限制
	public static int maxAtCount = 5;// 讨论组@人数限制(默认5个)
	public static String group_qrcode_type = "group";//组二维码类型
	public static String ui_auto_avatar = "true";//自动上传头像控制(true:允许，false:不允许)
	public static String ui_entry_scan = "true";//扫一扫入口控制(true:显示，false:不显示)
	public static String ui_watermark_fullid = "true";//Demo水印默认显示完整userid控制
	/**
	 * Built once, at class load, from the external storage root plus "gocom/screen".
	 */
	public static String screenPath = Environment.getExternalStorageDirectory()+ File.separator + "gocom/screen";
	/**
	 * Override store read by most getters. Keys equal the field names, and values are strings such
	 * as "true" or "false".
	 */
	public static Map<String,String> appConfigMap = new HashMap<String,String>();

/*************************域名登录中的ui控制及字段区域*******************************/
	private static String login_port="9902";
	private static String login_server="172.20.95.91";
    private static String login_domain="gocom";
    private static String ui_entry_tab="sessions"; //登录后默认页签
    private static String register_url="http://172.20.95.91:9910/PublicCloud/?type=PL";//域名注册中的注册URL
    private static String ui_register="true";//域名注册中的注册控制true:显示，false:不显示
    private static String ui_login_sms="true";//域名登录-启动界面-短信快捷与连接帮助的考虑控制true:显示，false:不显示
    private static String ui_forget_pwd="false";
    private static String ui_network="false";//域名登录同网络登录一样呢-设置-网络和同步的考虑控制true:显示，false:不显示
    private static String ui_modify_pwd="false";//域名登录-设置-我的模块下的修改密码的考虑控制true:显示，false:不显示
    private static String ui_file_download="false";//域名登录-文件下载控制true:显示，false:不显示
    private static String register_server="172.20.95.152";//注册及重置密码服务器
    private static String register_port="9901";

	private static String ui_org_counts="false";//域名登录-群公告、讨论组中选择成员时，显示的组织机构的负责人、副负责人和成员数量控制的考虑true:显示，false:不显示

/**********************域名登录中的ui控制及字段区域结束**************************/    
    
/*************************网络登录中的ui控制及字段*******************************/
    private static String url_loginservers="http://im.chatserver.example:9910/login/mobile.json";//网络登录中获取服务器列表
    private static String ui_switch_domain="false";//网络登录中的切换域名显示控制true:显示，false:不显示
    private static String ui_userinfo_id="false";//用户详情中的用户ID显示控制true:显示，false:不显示
    private static String ui_change_avatar="true";//网络登录中的设置界面下头像点击（更改头像）控制true:可点击，false:不可点击
    private static String login_forget_url = "http://172.20.95.91:9910/PublicCloud/?type=FG";//域名登录中的忘记密码的URL
    private static String ui_show_loginsetup="false";//网络登录中启动界面的设置按钮的显示隐藏控制true:显示，false:不显示
    
    private static String ui_show_label="false";//标签控制(显示:true 不显示：false)
    private static String ui_show_guide="false";//引导角标控制(显示:true 不显示：false)
    private static String ui_show_watermark="false";//通用版水印的登录后显示控制(显示:true 不显示：false)，默认不显示
    private static String ui_show_workpanel="false";//通用版工作台插件显示控制(显示:true 不显示：false)
    private static String ui_show_supplier="true";//群组及讨论组设置界面供货商控制(显示:true 不显示：false)默认显示
    
/*************************网络登录中的ui控制及字段结束*******************************/

	private static String login_qrcode_url = "/qrcode/users/login?token=%httptoken%";//登录二维码
	/**
	 * A non-empty map value is copied into the field, so it persists even if the map entry is
	 * later removed. For example, after the map holds "false", the method returns "false" from
	 * then on. A missing or empty entry returns the field as it stands.
	 */
	public static String getUi_entry_scan() {
		String data = appConfigMap.get("ui_entry_scan");
		if(!TextUtils.isEmpty(data)){
			ui_entry_scan = data;
		}
		return ui_entry_scan;
	}

	/**
	 * "xxx" is the slot that getGroupQrcodeUrl fills with the group guid.
	 */
	private static String group_qrcode_url = "/qrcode/groups/card?token=%httptoken%&guid=xxx";//讨论组二维码
	private static String user_qrcode_url = "/qrcode/users/card?token=%httptoken%";//用户二维码
	/**
	 * "xxx" is the slot that getAppsQrcodeUrl fills with the app id.
	 */
	private static String apps_qrcode_url = "/qrcode/apps/card?token=%httptoken%&appid=xxx";//应用二维码

	public static String getLogin_server() {
		String data = appConfigMap.get("login_server");
		if(!TextUtils.isEmpty(data)){
			login_server = data;
		}
		return login_server;
	}
	/**
	 * This is an instance method although it touches only static state, so callers need an
	 * AppConfig object. Writing the map as well keeps the next getLogin_server call from restoring
	 * an older map value.
	 */
	public void setLogin_server(String login_server) {
		AppConfig.login_server = login_server;
		appConfigMap.put("login_server", login_server);
	}
	/**
	 * The port is kept as a string, so no numeric check is made here.
	 */
	public static String getLogin_port() {
		String data = appConfigMap.get("login_port");
		if(!TextUtils.isEmpty(data)){
			login_port = data;
		}
		return login_port;
	}
	public void setLogin_port(String login_port) {
		AppConfig.login_port = login_port;
		appConfigMap.put("login_port", login_port);
	}
	public static String getLogin_domain() {
		String data = appConfigMap.get("login_domain");
		if(!TextUtils.isEmpty(data)){
			login_domain = data;
		}
		return login_domain;
	}
	/**
	 * A null or empty value is stored in both places. The getter then skips the empty map entry
	 * and returns the field, which holds the same value.
	 */
	public void setLogin_domain(String login_domain) {
		AppConfig.login_domain = login_domain;
		appConfigMap.put("login_domain", login_domain);
	}
	public static String getUi_entry_tab() {
		String data = appConfigMap.get("ui_entry_tab");
		if(!TextUtils.isEmpty(data)){
			ui_entry_tab = data;
		}
		return ui_entry_tab;
	}
	public void setUi_entry_tab(String ui_entry_tab) {
		AppConfig.ui_entry_tab = ui_entry_tab;
		appConfigMap.put("ui_entry_tab", ui_entry_tab);
	}
	public static String getRegister_url() {
		String data = appConfigMap.get("register_url");
		if(!TextUtils.isEmpty(data)){
			register_url = data;
		}
		return register_url;
	}
	public void setRegister_url(String register_url) {
		AppConfig.register_url = register_url;
		appConfigMap.put("register_url", register_url);
	}
	public static String getUi_register() {
		String data = appConfigMap.get("ui_register");
		if(!TextUtils.isEmpty(data)){
			ui_register = data;
		}
		return ui_register;
	}
	public void setUi_register(String ui_register) {
		AppConfig.ui_register = ui_register;
		appConfigMap.put("ui_register", ui_register);
	}
	public static String getUi_login_sms() {
		String data = appConfigMap.get("ui_login_sms");
		if(!TextUtils.isEmpty(data)){
			ui_login_sms = data;
		}
		return ui_login_sms;
	}
	public void setUi_login_sms(String ui_login_sms) {
		AppConfig.ui_login_sms = ui_login_sms;
		appConfigMap.put("ui_login_sms", ui_login_sms);
	}
	public static String getUi_forget_pwd() {
		String data = appConfigMap.get("ui_forget_pwd");
		if(!TextUtils.isEmpty(data)){
			ui_forget_pwd = data;
		}
		return ui_forget_pwd;
	}
	public void setUi_forget_pwd(String ui_forget_pwd) {
		AppConfig.ui_forget_pwd = ui_forget_pwd;
		appConfigMap.put("ui_forget_pwd", ui_forget_pwd);
	}
	public static String getUi_network() {
		String data = appConfigMap.get("ui_network");
		if(!TextUtils.isEmpty(data)){
			ui_network = data;
		}
		return ui_network;
	}
	public void setUi_network(String ui_network) {
		AppConfig.ui_network = ui_network;
		appConfigMap.put("ui_network", ui_network);
	}
	public static String getUi_modify_pwd() {
		String data = appConfigMap.get("ui_modify_pwd");
		if(!TextUtils.isEmpty(data)){
			ui_modify_pwd = data;
		}
		return ui_modify_pwd;
	}
	public void setUi_modify_pwd(String ui_modify_pwd) {
		AppConfig.ui_modify_pwd = ui_modify_pwd;
		appConfigMap.put("ui_modify_pwd", ui_modify_pwd);
	}
	public static String getUi_file_download() {
		String data = appConfigMap.get("ui_file_download");
		if(!TextUtils.isEmpty(data)){
			ui_file_download = data;
		}
		return ui_file_download;
	}
	public void setUi_file_download(String ui_file_download) {
		AppConfig.ui_file_download = ui_file_download;
		appConfigMap.put("ui_file_download", ui_file_download);
	}
	/**
	 * No setter exists for the register server or port, so they change only through appConfigMap.
	 */
	public static String getRegister_server() {
		String data = appConfigMap.get("register_server");
		if(!TextUtils.isEmpty(data)){
			register_server = data;
		}
		return register_server;
	}
	public static String getRegister_port() {
		String data = appConfigMap.get("register_port");
		if(!TextUtils.isEmpty(data)){
			register_port = data;
		}
		return register_port;
	}
	public static String getLogin_forget_url() {
		String data = appConfigMap.get("login_forget_url");
		if(!TextUtils.isEmpty(data)){
			login_forget_url = data;
		}
		return login_forget_url;
	}
	/**
	 * Unlike the login setters, this one and the other network-login setters are static.
	 */
	public static void setLogin_forget_url(String login_forget_url) {
		AppConfig.login_forget_url = login_forget_url;
		appConfigMap.put("login_forget_url", login_forget_url);
	}
	public static String getUi_switch_domain() {
		String data = appConfigMap.get("ui_switch_domain");
		if(!TextUtils.isEmpty(data)){
			ui_switch_domain = data;
		}
		return ui_switch_domain;
	}
	public static void setUi_switch_domain(String ui_switch_domain) {
		AppConfig.ui_switch_domain = ui_switch_domain;
		appConfigMap.put("ui_switch_domain", ui_switch_domain);
	}
	public static String getUi_change_avatar() {
		String data = appConfigMap.get("ui_change_avatar");
		if(!TextUtils.isEmpty(data)){
			ui_change_avatar = data;
		}
		return ui_change_avatar;
	}
	public static void setUi_change_avatar(String ui_change_avatar) {
		AppConfig.ui_change_avatar = ui_change_avatar;
		appConfigMap.put("ui_change_avatar", ui_change_avatar);
	}
	public static String getUi_show_loginsetup() {
		String data = appConfigMap.get("ui_show_loginsetup");
		if(!TextUtils.isEmpty(data)){
			ui_show_loginsetup = data;
		}
		return ui_show_loginsetup;
	}
	public static String getUrl_loginservers() {
		String data = appConfigMap.get("url_loginservers");
		if(!TextUtils.isEmpty(data)){
			url_loginservers = data;
		}
		return url_loginservers;
	}
	public static String getUi_show_label() {
		String data = appConfigMap.get("ui_show_label");
		if(!TextUtils.isEmpty(data)){
			ui_show_label = data;
		}
		return ui_show_label;
	}
	public static String getUi_show_guide() {
		String data = appConfigMap.get("ui_show_guide");
		if(!TextUtils.isEmpty(data)){
			ui_show_guide = data;
		}
		return ui_show_guide;
	}
	public static String getUi_show_watermark() {
		String data = appConfigMap.get("ui_show_watermark");
		if(!TextUtils.isEmpty(data)){
			ui_show_watermark = data;
		}
		return ui_show_watermark;
	}
	public static String getUi_show_workpanel() {
		String data = appConfigMap.get("ui_show_workpanel");
		if(!TextUtils.isEmpty(data)){
			ui_show_workpanel = data;
		}
		return ui_show_workpanel;
	}
	public static String getUi_org_counts() {
		String data = appConfigMap.get("ui_org_counts");
		if(!TextUtils.isEmpty(data)){
			ui_org_counts = data;
		}
		return ui_org_counts;
	}
	/**
	 * This getter does not consult appConfigMap, so a "ui_show_supplier" entry there has no effect
	 * and the field's value is returned.
	 */
	public static String getUi_show_supplier() {
		return ui_show_supplier;
	}

	/**
	 * 查询用户ID是否显示
     */
	public static String getUi_userinfo_id() {
		// Follows the same override rule: a non-empty map entry replaces the default "false".
		String data = appConfigMap.get("ui_userinfo_id");
		if(!TextUtils.isEmpty(data)){
			ui_userinfo_id = data;
		}
		return ui_userinfo_id;
	}

	/**
	 * 水印显示内容的控制
	 */
	public static String getUi_watermark_fullid() {
		// A non-empty "ui_watermark_fullid" entry replaces the public default "true".
		String data = appConfigMap.get("ui_watermark_fullid");
		if(!TextUtils.isEmpty(data)){
			ui_watermark_fullid = data;
		}
		return ui_watermark_fullid;
	}
	public static String getUi_auto_avatar() {
		String data = appConfigMap.get("ui_auto_avatar");
		if(!TextUtils.isEmpty(data)){
			ui_auto_avatar = data;
		}
		return ui_auto_avatar;
	}

	public static String getFileServer(String ip,String port,String ssl_port){
		String protocol = "";
		String spValue = (String) SharedPreferenceManager.getSPValue("isSSlUsed", "", "");
		if("true".equals(spValue)){
			protocol = "https://";
			port = ssl_port;
		}
		return protocol+ip+":"+port;
	}
    /**
     * Substitutes the current HTTP token, then the guid. With guid "g1" the result is
     * qrcode_baseurl + "/qrcode/groups/card?token=<token>&guid=g1".
     */
    public static String getGroupQrcodeUrl(String guid){
        String url = group_qrcode_url;
        if(!TextUtils.isEmpty(url)){
            if(url.contains("%httptoken%")){
                url = url.replace("%httptoken%", GoComConnection.getHttpToken());
            }
            if(url.contains("xxx")){
                url = url.replace("xxx", guid);
            }
        }
        return GCApplication.qrcode_baseurl + url;
    }
	/**
	 * Only the token is filled in. The user is identified by that token, not by an id argument.
	 */
	public static String getUserQrcodeUrl(){
		String url = user_qrcode_url;
		if(!TextUtils.isEmpty(url) && url.contains("%httptoken%")){
			url = url.replace("%httptoken%", GoComConnection.getHttpToken());
		}
		return GCApplication.qrcode_baseurl + url;
	}
	/**
	 * Same token substitution as getUserQrcodeUrl, applied to the login template.
	 */
	public static String getLoginQrcodeUrl(){
		String url = login_qrcode_url;
		if(!TextUtils.isEmpty(url) && url.contains("%httptoken%")){
			url = url.replace("%httptoken%", GoComConnection.getHttpToken());
		}
		return GCApplication.qrcode_baseurl + url;
	}
	/**
	 * Same two-step fill as getGroupQrcodeUrl, with the app id in the "xxx" slot.
	 */
	public static String getAppsQrcodeUrl(String appid){
		String url = apps_qrcode_url;
		if(!TextUtils.isEmpty(url)){
			if(url.contains("%httptoken%")){
				url = url.replace("%httptoken%", GoComConnection.getHttpToken());
			}
			if(url.contains("xxx")){
				url = url.replace("xxx", appid);
			}
		}
		return GCApplication.qrcode_baseurl + url;
	}
}
