/*
 * Shared string identifiers, each a lowercase key that code uses in place of the literal.
 */
package com.garbenor.gocom.im;

public class ConstantID {

	public static final String News = "news";//新闻
    public static final String Bulletin="posts";//公告
    public static final String Email="email";//电子邮件
    public static final String Systemmsg="systemmsg";//系统消息
    public static final String SystemNotify="systemnotify";//系统通知
    public static final String ChannelFold =  "channelfold";//频道好友折叠
    public static final String Validate = "validate";//好友验证
}
