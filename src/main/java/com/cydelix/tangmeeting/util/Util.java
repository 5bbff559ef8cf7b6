/*
 * String and resource helpers for meeting screens: they normalize phone numbers, pick a
 * placeholder avatar from a name and format a meeting's time span. The two phone helpers are
 * independent and each strips at most one prefix, so a caller wanting both must apply them in
 * turn.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydelix.tangmeeting.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util {

    /**
     * Tried in this order; the first prefix that matches and leaves at least 11 digits is the one
     * stripped.
     */
    private static final String[] IP_CALL_PREFIXES = {"17951", "17911", "12593", "17909", "10193"};
    private static final int[] RANDOM_AVATARS = {R.drawable.gnet_random_avatar_0,
            R.drawable.gnet_random_avatar_1, R.drawable.gnet_random_avatar_2,
            R.drawable.gnet_random_avatar_3};

    /**
     * "+8613800000000", "008613800000000" and "8613800000000" all give "13800000000"; other
     * numbers come back unchanged.
     */
    public static String removeCountryCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        if (phone.startsWith("+86")) {
            return phone.substring(3);
        }
        if (phone.startsWith("0086")) {
            return phone.substring(4);
        }
        // The length check stops a bare "86" from being cut off numbers that merely begin with 86.
        // The 13 is 2 country digits plus an 11-digit mobile number.
        if (phone.startsWith("86") && phone.length() == 13) {
            return phone.substring(2);
        }
        return phone;
    }

    /**
     * Drops an IP-call prefix dialled before a mobile number, e.g. "1795113800000000".
     */
    public static String removeLongNumberPrefix(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        for (String prefix : IP_CALL_PREFIXES) {
            // "1795113800000000" has 16 digits and 11 remain after "17951", so "13800000000" comes
            // back; "1795112345" keeps its prefix because only 5 digits would remain.
            if (phone.startsWith(prefix) && phone.length() - prefix.length() >= 11) {
                return phone.substring(prefix.length());
            }
        }
        return phone;
    }

    /**
     * The same name always picks the same placeholder avatar.
     */
    public static int getRandomAvatarRef(String name) {
        int hash = name == null ? 0 : name.hashCode();
        // Masking the sign bit keeps the index non-negative for negative hash codes, which
        // Math.abs cannot do for Integer.MIN_VALUE. A null name maps to the first avatar.
        return RANDOM_AVATARS[(hash & 0x7fffffff) % RANDOM_AVATARS.length];
    }

    /**
     * Times in unix seconds: "2020-05-06 09:00-10:00" on one day, both dates in full otherwise.
     */
    public static String getMeetingTimeString(Context context, long startUnix, long endUnix) {
        // Multiplying in long arithmetic turns seconds into milliseconds without overflow.
        Date start = new Date(startUnix * 1000);
        Date end = new Date(endUnix * 1000);
        Calendar cs = Calendar.getInstance();
        cs.setTime(start);
        Calendar ce = Calendar.getInstance();
        ce.setTime(end);
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Year and day of year come from the device's time zone, so a span that crosses local
        // midnight prints both dates in full.
        if (cs.get(Calendar.YEAR) == ce.get(Calendar.YEAR)
                && cs.get(Calendar.DAY_OF_YEAR) == ce.get(Calendar.DAY_OF_YEAR)) {
            // On one day the dash has no spaces and the end keeps only hours and minutes;
            // otherwise a spaced " - " joins two full dates.
            return full.format(start) + "-" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(end);
        }
        return full.format(start) + " - " + full.format(end);
    }
}
