/*
 * Immutable trio of title, text and link; ShareManger puts the title in the subject and joins all
 * three, one per line, into the message body.
 */
package com.cydelix.tangmeeting.share;

/**
 * What an invitation share carries: a title, a text and the meeting link.
 */
public class ShareModel {

    private String title;
    private String text;
    private String url;

    public ShareModel(String title, String text, String url) {
        this.title = title;
        this.text = text;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
