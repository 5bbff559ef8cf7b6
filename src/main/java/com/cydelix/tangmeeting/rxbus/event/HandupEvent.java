/*
 * The type is fixed at construction, while the alert flag and the message may be set afterwards on
 * the same instance before it is posted.
 */
package com.cydelix.tangmeeting.rxbus.event;

/**
 * A change of the hand-raising state: the host turned it on or off, the user's hand is raised,
 * lowered, or turned into the right to speak.
 */
public class HandupEvent {

    public enum TYPE {
        ON, OFF, DISABLE, HANDING, CANCEL, SPEAK
    }

    private final TYPE type;
    private boolean showAlert;
    /**
     * Null until setMessage is called; no constructor sets it.
     */
    private String message;

    /**
     * The single-argument form leaves showAlert false.
     */
    public HandupEvent(TYPE type) {
        this(type, false);
    }

    public HandupEvent(TYPE type, boolean showAlert) {
        this.type = type;
        this.showAlert = showAlert;
    }

    public TYPE getType() {
        return type;
    }

    public boolean isShowAlert() {
        return showAlert;
    }

    public void setShowAlert(boolean showAlert) {
        this.showAlert = showAlert;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
