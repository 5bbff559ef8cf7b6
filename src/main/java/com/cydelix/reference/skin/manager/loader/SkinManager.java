/*
 * Lazily created singleton that needs init before use. getDrawable and restoreDefaultTheme both
 * work through the context stored there and throw NullPointerException if init never ran.
 */
package com.cydelix.reference.skin.manager.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.cydelix.reference.skin.manager.SkinConfig;

/**
 * Hands out the skin's resources. Only the default skin exists: the app's own resources.
 */
public class SkinManager {

    private static SkinManager instance;
    private Context mContext;

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    private SkinManager() {
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the static instance does not
        // hold an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Goes back to the app's own resources and forgets any stored skin.
     */
    public void restoreDefaultTheme() {
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // SkinConfig.getSkinPath sees the removal immediately.
        mContext.getSharedPreferences(SkinConfig.PREF_NAME, Context.MODE_PRIVATE).edit()
                .remove(SkinConfig.KEY_SKIN_PATH).apply();
    }

    public Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(mContext, resId);
    }
}
