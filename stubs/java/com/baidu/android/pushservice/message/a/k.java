package com.baidu.android.pushservice.message.a;

/**
 * Stand-in for the Baidu push SDK's internal message types, as the tree's j.java switches on them.
 */
public enum k {
	MSG_TYPE_SINGLE_PRIVATE,
	MSG_TYPE_MULTI_PRIVATE,
	MSG_TYPE_MULTI_PRIVATE_NOTIFICATION,
	MSG_TYPE_PRIVATE_MESSAGE,
	MSG_TYPE_SINGLE_PUBLIC,
	MSG_TYPE_MULTI_PUBLIC,
	MSG_TYPE_INNERBIND,
	MSG_TYPE_CROSS_PUSH
}
