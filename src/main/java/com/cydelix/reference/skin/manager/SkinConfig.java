/*
 * Keeps the registry of skinnable view attributes in a static map. It also reads the chosen skin
 * package path from the private preferences that SkinManager.restoreDefaultTheme clears.
 */
package com.cydelix.reference.skin.manager;

import android.content.Context;

import com.cydelix.reference.skin.manager.attr.SkinAttr;

import java.util.HashMap;
import java.util.Map;

/**
 * The attributes that follow the skin, and which skin is in use: the app's own resources (the
 * default skin) unless a skin package was stored.
 */
public class SkinConfig {

    public static final String PREF_NAME = "gnet_skin";
    public static final String KEY_SKIN_PATH = "skinPath";

    /**
     * Keyed by attribute name; registering the same name again replaces its handler.
     */
    private static final Map<String, SkinAttr> SUPPORT_ATTRS = new HashMap<>();

    public static void addSupportAttr(String attrName, SkinAttr skinAttr) {
        SUPPORT_ATTRS.put(attrName, skinAttr);
    }

    public static boolean isDefaultSkin(Context context) {
        return getSkinPath(context) == null;
    }

    /**
     * A null path, returned when the key is absent, means the default skin is in use.
     */
    static String getSkinPath(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_SKIN_PATH, null);
    }
}
