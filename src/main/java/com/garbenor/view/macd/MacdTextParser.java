package com.garbenor.view.macd;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns text with macd tags (links, bold, italic) into styled text: load the text, then parse.
 * Bold runs before italic, since "**" would otherwise be read as two italic marks.
 */
public class MacdTextParser {

    private static MacdTextParser sInstance;

    private List<MacdTag> mTags = new ArrayList<MacdTag>();

    private String mText = "";

    private MacdTextParser() {
        mTags.add(new LinkTag());
        mTags.add(new BoldTag());
        mTags.add(new ItalicTag());
    }

    public static synchronized MacdTextParser getInstance() {
        if (sInstance == null) {
            sInstance = new MacdTextParser();
        }
        return sInstance;
    }

    public MacdTextParser load(String text) {
        mText = text;
        return this;
    }

    public SpannableStringBuilder parse() {
        SpannableStringBuilder builder = new SpannableStringBuilder(mText);
        for (MacdTag tag : mTags) {
            builder = tag.process(builder);
        }
        return builder;
    }
}
