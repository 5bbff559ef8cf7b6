/*
 * Every setText call runs the text through the shared MarkdownTextParser, so the view shows spans
 * instead of markdown marks. On the first call it also binds a LinkMovementMethod. Clickable spans
 * made by ClickableTag reach back into the view through getOnElementClickListener, so the listener
 * can be set or changed after the text.
 */
package com.garbenor.view.markdown;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * markdown text view allows to add markdown supported full layout inside TextView.
 *
 */
public class MarkdownTextView extends TextView {

    /**
     * Null until the first setText; init then binds the shared instance.
     */
    private MarkdownTextParser parser;
    private OnElementClickListener onElementClickListener;

    public MarkdownTextView(Context context) {
        super(context);
    }

    public MarkdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from setText, and only while the parser is still null.
     */
    protected void init(){
        setParser(MarkdownTextParser.getInstance());
        // ClickableSpans only get taps when a LinkMovementMethod is set.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Protected so a subclass can bind a different parser; setText calls init only while this
     * field is null.
     */
    protected void setParser(MarkdownTextParser parser){
        this.parser = parser;
    }

    @Override
    public void setText(CharSequence src, BufferType type) {
        // The TextView constructor can call setText before any constructor here finishes, so the
        // parser is created on first use.
        if(parser == null){
            init();
        }
        // Whitespace is trimmed before parsing, so span ranges index the trimmed text.
        super.setText(this.parser.load(src == null ? "" : src.toString().trim()).parse(), type);
    }

    public OnElementClickListener getOnElementClickListener() {
        return onElementClickListener;
    }

    /**
     * Read by spans at click time; setting it to null makes taps on elements do nothing.
     */
    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    public interface OnElementClickListener {
        /**
         * type is "normal" for auto-detected links; arguments hold the match groups or the URL.
         */
        void onClick(View view, String key, String type, String[] arguments);
    }
}
