package com.garbenor.view.markdown;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import java.util.regex.Pattern;

/**
 * ItalicTag is used to emphasize the specified text in italic font.
 * It uses the following syntax：*content*
 * For instance:
 * now I want to emphasize the following text.*- -!*
 *
 */
public class ItalicTag extends SpanTag {

    /**
     * Run on raw bold markup "**x**", this matches "**x*" with group "*x". Bold markers must be
     * consumed before this tag runs.
     */
    private static final String MARKDOWN_REGEX_ITALIC = "\\*(.+?)\\*";

    @Override
    protected Object getSpanElement(String key, String[] arguments) {
        return new StyleSpan(Typeface.ITALIC);
    }

    @Override
    protected Pattern getPattern() {
        return Pattern.compile(MARKDOWN_REGEX_ITALIC);
    }

    @Override
    public String getTextElement() {
        return "$1";
    }

    @Override
    public String key() {
        return "italic";
    }
}
