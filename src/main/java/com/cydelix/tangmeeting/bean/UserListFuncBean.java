/*
 * Mutable description of one function-menu entry, filled and read through plain getters and
 * setters.
 */
package com.cydelix.tangmeeting.bean;

/**
 * An entry of the participant list's function menu: its type, icon, name, state (0 off, 1 on,
 * 2 disabled) and whether it shows an unread dot.
 */
public class UserListFuncBean {

    private int type;
    /**
     * resId and nameId hold Android resource ids for the icon and the name, not the icon or the
     * text itself.
     */
    private int resId;
    private int nameId;
    /**
     * Fields start at zero and false, so a fresh entry has type 0, state 0 and no unread dot until
     * it is set.
     */
    private int status;
    private boolean hasMessage;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isHasMessage() {
        return hasMessage;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }
}
