/*
 * Validates user input against precompiled patterns. The phone and email checks return 0, 1 or 2,
 * so a caller can show different messages for an empty field and a malformed one. The name check
 * is a plain boolean that rejects empty names too.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class VerifyUtil {

    /**
     * Characters a display name may not hold, the ones the name prompt of TransitActivity refuses.
     */
    private static final Pattern ILLEGAL_NAME = Pattern.compile("[%&\"'\\\\]");
    /**
     * Matches eleven digits starting with 1, such as "13800000000". "+8613800000000" fails, so the
     * country code must be removed first, for example with Util.removeCountryCode.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isVaildUserName(String name) {
        // find looks for a forbidden character anywhere in the name, so "Tom's" is refused.
        return !TextUtils.isEmpty(name) && !ILLEGAL_NAME.matcher(name).find();
    }

    /**
     * 0 for a valid mobile number, 1 for an empty one, 2 for a malformed one.
     */
    public static int isPhoneNumValid(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return 1;
        }
        return PHONE.matcher(phone).matches() ? 0 : 2;
    }

    /**
     * 0 for a valid address, 1 for an empty one, 2 for a malformed one.
     */
    public static int isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return 1;
        }
        return EMAIL.matcher(email).matches() ? 0 : 2;
    }
}
