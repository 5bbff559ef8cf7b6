/*
 * Stores one string per signed-in user: either the resource entry name of a built-in background or
 * a picture file path. The getters tell the two apart by a leading "/" and turn the value back
 * into a resource id or a drawable.
 */
package com.garbenor.gocom;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.gocom.zhixuntong.R;
import com.garbenor.core.XApplication;

import java.util.Arrays;
import java.util.List;

/**
 * The background of the chat screens, chosen per user: one of the app's backgrounds, or a
 * picture file of the user's.
 */
public class ChatBackgroundProvider {

	private static final List<Integer> BACKGROUNDS = Arrays.asList(R.drawable.chat_bg_1, R.drawable.chat_bg_2,
			R.drawable.chat_bg_3, R.drawable.chat_bg_4);

	public static List<Integer> getBackgroundResIds() {
		return BACKGROUNDS;
	}

	/**
	 * The chosen background of the app's; 0 when the user chose a picture file; the first one
	 * when nothing was chosen.
	 */
	public static int getCurrentBackgroundResId() {
		// The key goes in as the fallback key with the first key null, so only this key is read;
		// when nothing is stored the result is "" and the first background is returned.
		String saved = (String) SharedPreferenceManager.getSPValue(null, getKey(), "");
		if (saved.length() == 0) {
			return BACKGROUNDS.get(0);
		}
		if (saved.startsWith("/")) {
			return 0;
		}
		XApplication app = XApplication.getApplication();
		// Turns the stored name back into an id, e.g. "chat_bg_2" back into R.drawable.chat_bg_2;
		// getIdentifier gives 0 for a name with no drawable.
		return app.getResources().getIdentifier(saved, "drawable", app.getPackageName());
	}

	/** The chosen background as the chat screens show it: the app's, or the picture file. */
	public static Drawable getCurrentBackground(Context context) {
		int resId = getCurrentBackgroundResId();
		return resId != 0 ? context.getResources().getDrawable(resId)
				: Drawable.createFromPath((String) SharedPreferenceManager.getSPValue(null, getKey(), ""));
	}

	/** one of the app's backgrounds (kept by its name, which stays the same between builds) */
	public static void saveBackground(Integer resId) {
		SharedPreferenceManager.putSPValue(getKey(),
				XApplication.getApplication().getResources().getResourceEntryName(resId));
	}

	/** a picture file */
	public static void saveBackground(String filePath) {
		SharedPreferenceManager.putSPValue(getKey(), filePath);
	}

	private static String getKey() {
		// The local user in the key gives each user of the phone a choice of their own.
		return "chatbackground" + GCApplication.getLocalUser();
	}
}
