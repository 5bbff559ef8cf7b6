/*
 * getSpanElement wraps a tag match in a ClickableSpan. When the span is tapped inside a
 * MarkdownTextView, it reads the view's current listener and passes it the key argument, this
 * tag's key() as the type, and the arguments.
 */
package com.garbenor.view.markdown;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Base of tags whose text is clickable: a click reaches the MarkdownTextView's element listener with
 * the shown text, the tag's key and the match groups.
 */
public abstract class ClickableTag extends SpanTag {

    @Override
    protected Object getSpanElement(final String key, final String[] arguments) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Clicks in any other kind of view are ignored.
                if (widget instanceof MarkdownTextView) {
                    // The listener is read at click time, so one set after the text was parsed
                    // still gets clicks.
                    MarkdownTextView.OnElementClickListener listener = ((MarkdownTextView) widget).getOnElementClickListener();
                    if (listener != null) {
                        listener.onClick(widget, key, key(), arguments);
                    }
                }
            }
        };
    }
}
