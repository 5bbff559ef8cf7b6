/*
 * Small view helpers: dp-to-pixel conversion and bulleted text.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.util.TypedValue;

public class CommonUtil {

    public static int getPixelFromDp(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive sizes to the nearest pixel: 10 dp at density
        // 1.75 is 17.5, plus 0.5, which gives 18.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * One bulleted paragraph a line, the bullets drawn in the given colour.
     */
    public static CharSequence addBulletSpan(int bulletColor, String... lines) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < lines.length; i++) {
            int start = builder.length();
            builder.append(lines[i]);
            if (i < lines.length - 1) {
                builder.append("\n");
            }
            // The span includes the trailing newline, so each line is a whole paragraph for
            // BulletSpan, with a 20 px gap. For "a" and "b" the spans are [0,2) and [2,3); no
            // lines gives an empty result.
            builder.setSpan(new BulletSpan(20, bulletColor), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
