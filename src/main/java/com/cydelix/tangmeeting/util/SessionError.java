/*
 * Builds two lookup tables from audio error codes to localized messages when the class first
 * loads. Each code is the SDK's audio base error plus 1, 2 or 3. put stores the message under the
 * code, as a string, in one map, and under the code plus STAT_OFFSET in the other. The static
 * block reads strings through TangSdkApp.getAppContext(), so the application context must be set
 * before anything touches this class.
 */
package com.cydelix.tangmeeting.util;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;
import com.tang.gnettangsdk.gnettangsdkConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Why a phone call into the meeting failed, by the status code of the audio session's error.
 * PHONE_CALL_FAIL_MSG is keyed by that code; PHONE_CALL_ERROR_MSG by the code plus 16000, the
 * number the join statistics report.
 */
public class SessionError {

    private static final int INVALID_NUMBER = gnettangsdkConstants.TANGSDKERROR_AUDIO_BASEERROR + 1;
    private static final int NO_ANSWER = gnettangsdkConstants.TANGSDKERROR_AUDIO_BASEERROR + 2;
    private static final int CONF_FULL = gnettangsdkConstants.TANGSDKERROR_AUDIO_BASEERROR + 3;
    private static final int STAT_OFFSET = 16000;

    public static final Map<String, String> PHONE_CALL_FAIL_MSG = new HashMap<>();
    public static final Map<String, String> PHONE_CALL_ERROR_MSG = new HashMap<>();

    static {
        put(INVALID_NUMBER, TangSdkApp.getAppContext().getString(R.string.gnet_call_error_invalid_number));
        put(NO_ANSWER, TangSdkApp.getAppContext().getString(R.string.gnet_call_error_no_answer));
        put(CONF_FULL, TangSdkApp.getAppContext().getString(R.string.gnet_call_error_conf_full));
    }

    /**
     * Example: a code of 1001 is stored under "1001" in the fail map and under "17001" in the
     * error map.
     */
    private static void put(int code, String message) {
        PHONE_CALL_FAIL_MSG.put(String.valueOf(code), message);
        PHONE_CALL_ERROR_MSG.put(String.valueOf(code + STAT_OFFSET), message);
    }

    /**
     * Whether the call failed because the meeting has no room for another phone.
     */
    public static boolean isConfFull(String statusCode) {
        // Compares as strings, so a null or padded status code gives false rather than an
        // exception.
        return String.valueOf(CONF_FULL).equals(statusCode);
    }
}
