package com.garbenor.view.markdown;

import java.util.regex.Pattern;

/**
 * Provides capability to add text with specified link.
 * This class implements MarkdownTag and processes all links as request text elements
 * and process links into clickable text's span.
 * <p>
 * for example:
 * <p>
 * now [I use clickable text](http://www.baidu.com), hope you can use it efficiently.
 * <p>
 * In the above example. 'I use clickable text' will be displayed and linked to http://www.baidu.com 
 * 
 */
public class LinkTag extends ClickableTag {

    /**
     * Group 1 is the shown text and group 2 the target. Both are non-greedy, so the first "]" and
     * the first ")" end them.
     */
    private static final String MARKDOWN_REGEX_LINK = "\\[(.+?)\\]\\((.+?)\\)";

    @Override
    protected Pattern getPattern() {
        return Pattern.compile(MARKDOWN_REGEX_LINK);
    }

    @Override
    public String getTextElement() {
        // Only the link text stays visible; the target goes on only as an element of the match
        // arguments.
        return "$1";
    }

    @Override
    public String key() {
        return "link";
    }
}
