/*
 * Maps the four codes to built-in pictures and returns any other value unchanged, so callers can
 * store either a code or a drawable id and pass both through here.
 */
package com.garbenor.gocom;

import com.gocom.zhixuntong.R;

/**
 * The pictures of the conversations that have no avatar of their own: the code a recent chat
 * keeps for them, or a drawable id kept as it is.
 */
public class LocalAvatar {

	private static final int NEWS = 4;
	private static final int EMAIL = 5;
	private static final int SYSMSG = 6;
	private static final int VALIDATE = 8;

	public static int getLocalAvatarResId(int localAvatar) {
		switch (localAvatar) {
			case NEWS:
				return R.drawable.avatar_news;
			case EMAIL:
				return R.drawable.avatar_email;
			case SYSMSG:
				return R.drawable.default_systemnotify;
			case VALIDATE:
				return R.drawable.avatar_validate;
			default:
				return localAvatar;
		}
	}
}
