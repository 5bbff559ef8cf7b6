/*
 * Defines the numeric media kinds, paging and timeout values, and the string type tags used for
 * chat messages. Every field is public static and not final, so any caller can reassign it at
 * runtime.
 */
package com.garbenor.gocom.config;

public class MessageConfig {
	/** 视频 */
	public static int videoMessage = 1;
	/** 声音 */
	public static int audioMessage = 2;
	/** 单次读取消息数 */
	public static int messageCount = 20;
	/**
	 * No unit is given here for this timeout value.
	 */
	public static int messageTimeOut = 15;

	/* 会话插件 */
	/** 文本 */
	public static String MessageType_text = "text";
	/** 图片 */
	public static String MessageType_image = "image";
	/** 消息状态提醒 */
	public static String MessageType_status = "status";
	/** 声音 */
	public static String MessageType_sound = "sound";
	/** 位置 */
	public static String MessageType_location = "location";
	/** 文件 */
	public static String MessageType_file = "offline_send";
	/** 收到不能再回复的消息 */
	public static String MessageType_offline_receive = "offline_receive";
	/** 表情 */
	public static String MessageType_emotion = "emotion";
	/** 宗旨、内置消息 */
	public static String MessageType_information = "information";
	/** 消息确认 */
	public static String MessageType_confirm = "confirm";
	/** 消息回复 */
	public static String MessageType_reply = "text";
	/** 消息事件 */
	public static String MessageType_event = "event";
	/** 警告 */
	public static String MessageType_warn = "text";
	/** 消息撤回 */
	public static String MessageType_revoke = "revoke";
	/** 视频 */
	public static String MessageType_movie = "movie";
}
