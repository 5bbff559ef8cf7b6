/*
 * Detects emoji by checking each code point against a few fixed ranges.
 */
package com.garbenor.utils;

/**
 * Emoji in typed text (search boxes and names refuse them).
 */
public class EmojiUtils {

	public static boolean isContainsEmoji(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			// Everything from U+1F000 up counts, as do the symbol and dingbat blocks and the
			// variation selectors.
			if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0xFE00 && cp <= 0xFE0F)) {
				return true;
			}
			// Advances by the code point's length, so a surrogate pair is read as one character.
			i += Character.charCount(cp);
		}
		return false;
	}
}
