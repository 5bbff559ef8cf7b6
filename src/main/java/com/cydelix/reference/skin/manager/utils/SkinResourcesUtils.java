/*
 * Static shortcut to SkinManager.getDrawable; SkinManager.init must have run first.
 */
package com.cydelix.reference.skin.manager.utils;

import android.graphics.drawable.Drawable;

import com.cydelix.reference.skin.manager.loader.SkinManager;

public class SkinResourcesUtils {

    public static Drawable getDrawable(int resId) {
        return SkinManager.getInstance().getDrawable(resId);
    }
}
