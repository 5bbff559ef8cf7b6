package com.garbenor.view.markdown;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import java.util.regex.Pattern;

/**
 * BoldTag is used to emphasize the specified text in bold font.
 * It uses the following syntax：**content**
 * For instance:
 * now I want to emphasize the following text.**- -!**
 *
 */
public class BoldTag extends SpanTag {
    /**
     * Non-greedy, so "**a** and **b**" gives two bold runs. Group 1 is the inner text, kept
     * through $1.
     */
    private static final String MARKDOWN_REGEX_BOLD = "\\*\\*(.+?)\\*\\*";

    @Override
    protected Object getSpanElement(String key, String[] arguments) {
        return new StyleSpan(Typeface.BOLD);
    }

    @Override
    protected Pattern getPattern() {
        return Pattern.compile(MARKDOWN_REGEX_BOLD);
    }

    @Override
    public String getTextElement() {
        return "$1";
    }

    @Override
    public String key() {
        return "bold";
    }
}
