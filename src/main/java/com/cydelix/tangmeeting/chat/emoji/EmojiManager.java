/*
 * Keeps the list of emoji file names found under the gnet_emoji assets folder, shared through one
 * lazily created instance.
 */
package com.cydelix.tangmeeting.chat.emoji;

import android.content.Context;

import com.cydelix.net.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoji package of the meeting chat: the images under assets/gnet_emoji, one file an emoji,
 * named by its code.
 */
public class EmojiManager {
    private static final String TAG = "EmojiManager";
    private static final String EMOJI_DIR = "gnet_emoji";
    private static EmojiManager instance;

    private final List<String> emojis = new ArrayList<>();

    /**
     * Synchronized on the class, so two threads calling it first at the same time cannot create
     * two instances.
     */
    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    public void loadEmojiPackage(Context context) {
        // Clearing first makes a reload replace the list instead of appending duplicate names.
        emojis.clear();
        try {
            String[] files = context.getAssets().list(EMOJI_DIR);
            if (files != null) {
                emojis.addAll(Arrays.asList(files));
            }
        } catch (IOException e) {
            // If listing fails, the error is only logged and the list stays empty, so the count
            // logged below is 0.
            LogUtil.e(TAG, "no emoji package: " + e.getMessage());
        }
        LogUtil.i(TAG, "emoji package loaded, count=" + emojis.size());
    }
}
