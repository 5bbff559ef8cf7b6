package com.garbenor.view.macd;

import android.text.SpannableStringBuilder;

/**
 * Macd Tags Generate various kinds of tag support.
 *
 */
public interface MacdTag {

    /**
     * input the string contains Macd tags and return the parsed String. 
     *
     * @param text the input String with macd tags.
     * @return A SpannableStringBuilder with parsered macd tag as span。
     */
    SpannableStringBuilder process(SpannableStringBuilder text);

    /**
     * get text to replace the macd tag contents. According to the above definition. we should know that. 
     * **This is a bold text** is a macd tagged text.
     * When the text is displayed. The tag text is  "This is a bold text", not "**This is a bold text**"
     *
     * @return the tag text
     */
    String getTextElement();

    /**
     * get the macd tag key.because we support custom tag. we should know the tag key to find a tag.
     *
     * @return the key of the tag.
     */
    String key();
}
