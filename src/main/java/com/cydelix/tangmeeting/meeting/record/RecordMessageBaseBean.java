/*
 * Builds a layout message from a type plus content supplied by a subclass; with type "x" and an
 * empty customMessage the result is "mps800<layout><type>x</type></layout>", and a null type is
 * written as "null".
 */
package com.cydelix.tangmeeting.meeting.record;

import android.text.TextUtils;

public abstract class RecordMessageBaseBean implements IRecordMessageBean {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }


    public abstract String customMessage();

    @Override
    public String toMesssage() {
        StringBuilder sb = new StringBuilder();
        sb.append("mps800");
        sb.append("<layout>");
        sb.append(String.format("<type>%s</type>", this.type));

        String customMessage = this.customMessage();
        if (!TextUtils.isEmpty(this.customMessage())) {
            sb.append(customMessage);
        }
        sb.append("</layout>");
        return sb.toString();
    }
}
