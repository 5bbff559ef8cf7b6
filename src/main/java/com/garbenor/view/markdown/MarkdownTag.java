package com.garbenor.view.markdown;

import android.text.SpannableStringBuilder;

/**
 * Markdown Tags Generate various kinds of tag support.
 *
 */
public interface MarkdownTag {

    /**
     * input the string contains Markdown tags and return the parsed String. 
     *
     * @param text the input String with markdown tags.
     * @return A SpannableStringBuilder with parsered markdown tag as span。
     */
    SpannableStringBuilder process(SpannableStringBuilder text);

    /**
     * get text to replace the markdown tag contents. According to the above definition. we should know that. 
     * **This is a bold text** is a markdown tagged text.
     * When the text is displayed. The tag text is  "This is a bold text", not "**This is a bold text**"
     *
     * @return the tag text
     */
    String getTextElement();

    /**
     * get the markdown tag key.because we support custom tag. we should know the tag key to find a tag.
     *
     * @return the key of the tag.
     */
    String key();
}
