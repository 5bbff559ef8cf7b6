package com.garbenor.view.markdown;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Pair;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for various Tags which use android's SpanElement to process tags.
 *
 */
public abstract class SpanTag implements MarkdownTag {

    @Override
    public SpannableStringBuilder process(SpannableStringBuilder input) {
        Map<Object, Pair<Integer, Integer>> spans = new HashMap<>();
        String text = input.toString();
        Pattern pattern = this.getPattern();
        Matcher matcher = pattern.matcher(text);
        int origLength = input.length();

        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // shift match positions from the original text into the already shortened builder
            int offset = origLength - input.length();
            // Example: in "**a** **b**" the first replacement shrinks the builder by 4, so the
            // second match at 6..11 maps to 2..7.
            int start = matcher.start() - offset;
            int end = matcher.end() - offset;
            matcher.appendReplacement(sb, this.getTextElement());
            // sb mirrors the rewritten builder up to this point, so the text from start onward is
            // just the expanded replacement.
            String value = sb.substring(start);
            input.replace(start, end, value);
            // The key is the visible replacement text. Matches run left to right, so later edits
            // never move a range already stored.
            spans.put(this.getSpanElement(value, matcher), new Pair<>(start, start + value.length()));
        }
        // Spans are applied only after every replacement, on the final text.
        for(Map.Entry<Object, Pair<Integer, Integer>> x : spans.entrySet()){
            input.setSpan(x.getKey(), x.getValue().first, x.getValue().second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return getClickableHtml(input);
    }

    private SpannableStringBuilder getClickableHtml(SpannableStringBuilder span) {
        // The copy keeps the spans set above; Linkify then works on text with markup already
        // removed.
        SpannableStringBuilder ssb = new SpannableStringBuilder(span);
        Linkify.addLinks(ssb, Linkify.ALL);
        URLSpan[] urlSpans = ssb.getSpans(0,ssb.length(), URLSpan.class);
        for (int i =0;i <urlSpans.length;i++) {
            URLSpan span1 = urlSpans[i];
            int start = ssb.getSpanStart(span1);
            int end = ssb.getSpanEnd(span1);
            final String url = span1.getURL();
            final String[] arguments = new String[]{url};
            // A ClickableSpan is added over the same range as each URLSpan, which stays in place.
            ssb.setSpan(getSpanNormalElement(url, arguments),start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     *  get normal span element which is the default for not tagged parts.
     * @param arguments
     * @param key the key which represents the span element
     * @return The new span element from default span.
     */
    protected Object getSpanNormalElement(final String key, final String[] arguments){
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // "normal" marks auto-linked text, unlike the tagged elements.
                final String Type = "normal";
                // Only a MarkdownTextView host reports the click, and only when it has a listener.
                if (widget instanceof MarkdownTextView) {
                    MarkdownTextView.OnElementClickListener onElementClickListener = ((MarkdownTextView) widget).getOnElementClickListener();
                    if (onElementClickListener != null) {
                        onElementClickListener.onClick(widget, key, Type, arguments);
                    }
                }
            }
        };
    }

    /**
     * Collects all groups of the current match and builds the span element for them.
     */
    private Object getSpanElement(String key, Matcher matcher) {
        // Index 0 is the whole match, then one entry per group, e.g. {"**hi**", "hi"} for bold.
        String[] arguments = new String[matcher.groupCount() + 1];
        for (int i = 0; i <= matcher.groupCount(); i++) {
            arguments[i] = matcher.group(i);
        }
        return getSpanElement(key, arguments);
    }

    /**
     *  get span element which represents the input key.
     * @param arguments
     * @param key the key which represents the span element
     * @return the span element
     */
    protected abstract Object getSpanElement(String key, String[] arguments);

    /**
     * Answer a pattern which is used to match all span related markdown tags
     *
     * @return A pattern which is used to match all span related markdown tags
     */
    protected abstract Pattern getPattern();

    /**
     * get text to replace the markdown tag contents. According to the above definition. we should know that.
     * **This is a bold text** is a markdown tagged text.
     * When the text is displayed. The tag text is  "This is a bold text", not "**This is a bold text**"
     *
     * @return the tag text
     */
    @Override
    public abstract String getTextElement();
}
