/*
 * Wires the layout's title, text field and two button views in the constructor, and the setters
 * fill them and return the dialog so calls chain. A text watcher and the two validity setters keep
 * the positive button's enabled state in step with isInputValid, and the positive click checks
 * validity again before calling out. Closing is left to the listener, except for the negative
 * button when no listener is set.
 */
package com.cydelix.tangmeeting.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

import java.util.regex.Pattern;

/**
 * Asks for one line of text. The positive button works only while the text matches the pattern
 * (and, with the e-mail filter on, is no e-mail address); both buttons hand the text to the
 * listener, which closes the dialog.
 */
public class QsEditDialog extends Dialog {

    public interface OnClickListener {
        void onPositiveClick(QsEditDialog dialog, String inputText);

        void onNegativeClick(QsEditDialog dialog, String inputText);
    }

    private final TextView titleView;
    private final EditText input;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private Pattern pattern;
    private boolean filterEmail = false;
    private OnClickListener listener;

    public QsEditDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gnet_layout_qs_edit_dialog);
        if (getWindow() != null) {
            // A transparent window background leaves only the layout's own background visible, not
            // the default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        titleView = (TextView) findViewById(R.id.gnet_qs_edit_dialog_title);
        input = (EditText) findViewById(R.id.gnet_qs_edit_dialog_input);
        positiveButton = (TextView) findViewById(R.id.gnet_qs_edit_dialog_positive);
        negativeButton = (TextView) findViewById(R.id.gnet_qs_edit_dialog_negative);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validity is checked again here because the enabled state is refreshed only on
                // text changes and by setPattern or setFilterEmail; until one of those runs, the
                // button keeps whatever state the layout gives it. With no listener, a tap does
                // nothing and the dialog stays open.
                if (listener != null && isInputValid()) {
                    // The listener gets the untrimmed text, while validation looked at the trimmed
                    // text.
                    listener.onPositiveClick(QsEditDialog.this, input.getText().toString());
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(QsEditDialog.this, input.getText().toString());
                } else {
                    dismiss();
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                positiveButton.setEnabled(isInputValid());
            }
        });
    }

    public QsEditDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public QsEditDialog setEditTextHint(String hint) {
        input.setHint(hint);
        return this;
    }

    public QsEditDialog setPositiveButton(String text) {
        positiveButton.setText(text);
        return this;
    }

    public QsEditDialog setNegativeButton(String text) {
        negativeButton.setText(text);
        return this;
    }

    public QsEditDialog setPattern(Pattern pattern) {
        this.pattern = pattern;
        // Refreshed at once, so a pattern set after the text was typed takes effect without
        // waiting for the next edit.
        positiveButton.setEnabled(isInputValid());
        return this;
    }

    public QsEditDialog setFilterEmail(boolean filterEmail) {
        this.filterEmail = filterEmail;
        positiveButton.setEnabled(isInputValid());
        return this;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    private boolean isInputValid() {
        // Surrounding spaces are ignored: "  abc " is tested as "abc". A text of only spaces
        // becomes empty, and an empty text is never valid.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // matches() needs the whole trimmed text to fit the pattern, not just a part of it. A null
        // pattern accepts any non-empty text.
        if (pattern != null && !pattern.matcher(text).matches()) {
            return false;
        }
        // With the filter on, a text the platform's e-mail pattern recognises is refused; with it
        // off, this line always returns true.
        return !(filterEmail && android.util.Patterns.EMAIL_ADDRESS.matcher(text).matches());
    }
}
