/*
 * Wraps one EditText built from the layout's attributes and tracks a validation state that the
 * QsValidater decides. Losing focus runs the first validation. From then on, because the state is
 * no longer 0, every edit validates again, and each result goes back through afterValidate. A form
 * reads getText, getState and isEmpty to check itself.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * An input that checks itself: the field is validated when it loses the focus, and again on every
 * change once it has been validated. Its state is 0 while untouched, 1 when valid and 2 when the
 * validater rejected the text. The input attributes of the layout (hint, inputType, maxLength...)
 * go to the inner EditText.
 */
public class QsValidateEditText extends LinearLayout {

    public interface QsValidater {
        /**
         * True when the text is valid.
         */
        boolean validate(EditText view, String text);

        /**
         * Told the state the field is in after a validation.
         */
        void afterValidate(int state);
    }

    private final EditText editText;
    private QsValidater validater;
    private int state = 0;

    public QsValidateEditText(Context context) {
        this(context, null);
    }

    public QsValidateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context, attrs);
        // The attributes carry the layout's android:id as well; clearing it on the inner field
        // keeps that id on this wrapper alone.
        editText.setId(View.NO_ID);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validate();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No validation runs while the state is 0, so typing into an untouched field shows
                // no error before the field first loses focus.
                if (state != 0) {
                    validate();
                }
            }
        });
    }

    public void setValidater(QsValidater validater) {
        this.validater = validater;
    }

    private void validate() {
        // Without a validater the state stays 0, so neither focus loss nor later edits ever change
        // it.
        if (validater == null) {
            return;
        }
        // The trimmed text is validated, e.g. "  a " is checked as "a".
        state = validater.validate(editText, getText()) ? 1 : 2;
        validater.afterValidate(state);
    }

    public String getText() {
        return editText.getText().toString().trim();
    }

    public int getState() {
        return state;
    }

    /**
     * Every field counts as required; a page leaves its optional fields out of that check.
     */
    public boolean isRequired() {
        return true;
    }

    public boolean isEmpty() {
        return getText().isEmpty();
    }
}
