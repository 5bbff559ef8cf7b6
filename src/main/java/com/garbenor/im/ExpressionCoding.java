/*
 * Converts between expression pictures and their bracketed text codes, and renders message text
 * with the codes shown as pictures. RES_IDS and CODES are parallel arrays matched by index.
 * spanMessage finds candidate codes with CODE_PATTERN, covers the known ones with ImageSpans, and
 * can colour a leading bracket mark that is not a code.
 */
package com.garbenor.im;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.gocom.zhixuntong.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The built-in small expressions: each is written in the text as its code ("[微笑]") and shown as
 * its picture.
 */
public class ExpressionCoding {

	/**
	 * Index i here must stay paired with index i of CODES.
	 */
	private static final int[] RES_IDS = { R.drawable.expression_smile, R.drawable.expression_laugh,
			R.drawable.expression_grin, R.drawable.expression_cry, R.drawable.expression_angry,
			R.drawable.expression_surprise, R.drawable.expression_good, R.drawable.expression_handshake };

	private static final String[] CODES = { "[微笑]", "[大笑]", "[呲牙]", "[流泪]", "[生气]", "[惊讶]", "[点赞]", "[握手]" };

	/**
	 * A '[' followed by one to three characters without brackets and then ']'; a code longer than
	 * three characters would never be found.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,3}\\]");

	public static int[] getExpressionResIds() {
		return RES_IDS;
	}

	public static String getCodingByResId(int resId) {
		for (int i = 0; i < RES_IDS.length; i++) {
			if (RES_IDS[i] == resId) {
				return CODES[i];
			}
		}
		return "";
	}

	private static int getResIdByCoding(String code) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i].equals(code)) {
				return RES_IDS[i];
			}
		}
		// 0 means the text is not a known code, and spanMessage uses it as the not-found value.
		return 0;
	}

	public static SpannableStringBuilder spanMessage(Context context, String content, int alignment) {
		return spanMessage(context, content, 0.7f, alignment, false, false);
	}

	/**
	 * The text with each expression code drawn as its picture, scaled by scale and aligned with
	 * the ImageSpan alignment given. singleLine puts the text on one line (list previews);
	 * markPrefix shows a leading "[…]" mark such as a draft's in red.
	 */
	public static SpannableStringBuilder spanMessage(Context context, String content, float scale, int alignment,
			boolean singleLine, boolean markPrefix) {
		if (content == null) {
			return new SpannableStringBuilder();
		}
		// Newlines become spaces one for one, so the length does not change and match positions
		// stay valid.
		SpannableStringBuilder builder = new SpannableStringBuilder(singleLine ? content.replace('\n', ' ') : content);
		// Spans leave the characters unchanged, so the matcher keeps scanning the same text while
		// spans are added.
		Matcher matcher = CODE_PATTERN.matcher(builder);
		while (matcher.find()) {
			int resId = getResIdByCoding(matcher.group());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale),
						(int) (drawable.getIntrinsicHeight() * scale));
				builder.setSpan(new ImageSpan(drawable, alignment), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// The mark runs up to the first ']'. With markPrefix, "[Draft] hi" colours characters 0 to
		// 6, while a text starting with a known code is left as its picture.
		int markEnd = builder.toString().indexOf(']');
		if (markPrefix && builder.length() > 0 && builder.charAt(0) == '[' && markEnd > 0
				&& getResIdByCoding(builder.subSequence(0, markEnd + 1).toString()) == 0) {
			builder.setSpan(new ForegroundColorSpan(Color.RED), 0, markEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
