/*
 * Plain holder of a dialog's texts and its code. Being Serializable, it can be put into an Intent
 * or Bundle.
 */
package com.cydelix.sdk;

import java.io.Serializable;

/**
 * What TransitActivity shows for a join dialog; the code ties its answer to the waiting callback.
 */
public class ShowAlertConfig implements Serializable {

    /**
     * Carried back with the answer to pick the waiting callback; 0 until setCode runs.
     */
    private int code;
    private String title;
    private String content;
    private String hintText;
    private String positiveText;
    /**
     * Null if never set, like every other text here; the dialog shows only the texts that were
     * set.
     */
    private String negativeText;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }
}
