/*
 * Implemented by whoever waits on a join dialog; the type of data depends on the dialog.
 */
package com.cydelix.sdk;

/**
 * Answer of a dialog shown while joining: the button pressed and what the dialog hands back (the
 * name typed in, for the name prompt).
 */
public interface AlertCallback {
    void positive(Object data);

    void negative(Object data);
}
