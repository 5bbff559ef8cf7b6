/*
 * Derives an account name from the configured username: the trimmed text before the first "@", the
 * whole trimmed name when no "@" splits it, or null when blank.
 */
package com.garbenor.gocom.utils;

import android.text.TextUtils;

import com.garbenor.gocom.im.GoComIMConfig;

public class UserUtils {
	public static String getUserAccount(GoComIMConfig config){
		if (!TextUtils.isEmpty(config.getUsername())) {
			String userName = config.getUsername();
			if (userName != null&&userName.trim().length()>0) {
				String[] split = userName.trim().split("@");
				// For " user@host " split yields two parts, so "user" is returned.
				return split.length>1?split[0]:userName.trim();
			}
		}
		return null;
	}
}
