/*
 * Maps a contact name to the resource entry name of its placeholder avatar.
 */
package com.cydelix.tangmeeting.invitation.Util;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.util.Util;

/**
 * Looks of the invitation pages.
 */
public class ThemeUtil {

    /**
     * The name of the placeholder avatar for a contact; the same name always gets the same one
     * (Util.getRandomAvatarRef).
     */
    public static String getRandomAvator(String name) {
        // Turns the drawable id from Util into its bare entry name, without package or type. An id
        // missing from the app's resources throws Resources.NotFoundException.
        return TangSdkApp.getAppContext().getResources().getResourceEntryName(Util.getRandomAvatarRef(name));
    }
}
