/*
 * Collects the settings of one alert dialog through chained setters, each returning this, and
 * exposes them through getters for the code that builds the dialog. Nothing here shows a dialog;
 * it only carries values. Listeners and texts are stored as given, null included.
 */
package com.cydelix.tangmeeting.components;

import android.content.DialogInterface;

/**
 * What the presenter wants in a QsAlertDialog; the meeting screen builds the dialog from it.
 * showInQueue puts the dialog into AlertManager's queue instead of showing it at once.
 */
public class DialogConfig {
    private String title;
    private String message;
    private String positiveText;
    /**
     * The Negtive spelling runs through the field, setter and getter alike, so callers must use it
     * as written.
     */
    private String negtiveText;
    /**
     * Stored as given, including null; this class adds no default action for either button.
     */
    private DialogInterface.OnClickListener onPositiveClickListener;
    private DialogInterface.OnClickListener onNegtiveClickListener;
    /**
     * A new config allows cancelling and is not queued; both change only through their setters.
     */
    private boolean cancelable = true;
    private boolean showInQueue = false;
    private boolean usingSpannableString = false;
    private CharSequence spannableText;
    private boolean contentAlignCenter = false;
    private boolean delayShow = false;

    /**
     * Every setter overwrites the earlier value, so the later call in a chain wins.
     */
    public DialogConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogConfig setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogConfig setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public DialogConfig setNegtiveText(String negtiveText) {
        this.negtiveText = negtiveText;
        return this;
    }

    public DialogConfig setOnPositiveClickListener(DialogInterface.OnClickListener listener) {
        this.onPositiveClickListener = listener;
        return this;
    }

    public DialogConfig setOnNegtiveClickListener(DialogInterface.OnClickListener listener) {
        this.onNegtiveClickListener = listener;
        return this;
    }

    public DialogConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogConfig setShowInQueue(boolean showInQueue) {
        this.showInQueue = showInQueue;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegtiveText() {
        return negtiveText;
    }

    public DialogInterface.OnClickListener getOnPositiveClickListener() {
        return onPositiveClickListener;
    }

    public DialogInterface.OnClickListener getOnNegtiveClickListener() {
        return onNegtiveClickListener;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isShowInQueue() {
        return showInQueue;
    }

    public boolean isUsingSpannableString() {
        return usingSpannableString;
    }

    public CharSequence getSpannableText() {
        return spannableText;
    }

    public boolean isContentAlignCenter() {
        return contentAlignCenter;
    }

    public boolean isDelayShow() {
        return delayShow;
    }
}
