/*
 * Singleton over the application context, so holding it never keeps an activity alive; only the
 * first caller's context is used.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;

import java.util.Locale;

public class LanguageSettingUtil {

    private static LanguageSettingUtil instance;
    private Context mContext;

    public static synchronized LanguageSettingUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageSettingUtil(context.getApplicationContext());
        }
        return instance;
    }

    private LanguageSettingUtil(Context context) {
        mContext = context;
    }

    /**
     * Follows the language the app's resources are shown in.
     */
    public boolean isChinese() {
        Locale locale = mContext.getResources().getConfiguration().locale;
        // Only the language is compared, so any "zh" locale counts whatever its region; the locale
        // is read on each call, so it follows configuration changes.
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
