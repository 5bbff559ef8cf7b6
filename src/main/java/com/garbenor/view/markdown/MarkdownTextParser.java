/*
 * A single shared instance holds the tags and the last loaded text. parse wraps that text in a
 * SpannableStringBuilder and passes it through each tag in list order, with each tag getting the
 * previous one's result. Because mText is shared, load and parse must be called together, with no
 * other load in between.
 */
package com.garbenor.view.markdown;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns text with markdown tags (links, bold, italic) into styled text: load the text, then parse.
 * Bold runs before italic, since "**" would otherwise be read as two italic marks.
 */
public class MarkdownTextParser {

    private static MarkdownTextParser sInstance;

    private List<MarkdownTag> mTags = new ArrayList<MarkdownTag>();

    private String mText = "";

    private MarkdownTextParser() {
        // Links are processed first, ahead of both emphasis tags.
        mTags.add(new LinkTag());
        mTags.add(new BoldTag());
        mTags.add(new ItalicTag());
    }

    public static synchronized MarkdownTextParser getInstance() {
        if (sInstance == null) {
            sInstance = new MarkdownTextParser();
        }
        return sInstance;
    }

    public MarkdownTextParser load(String text) {
        mText = text;
        return this;
    }

    public SpannableStringBuilder parse() {
        // Empty text gives an empty builder, which every tag still receives.
        SpannableStringBuilder builder = new SpannableStringBuilder(mText);
        for (MarkdownTag tag : mTags) {
            builder = tag.process(builder);
        }
        return builder;
    }
}
