/*
 * Wraps one entry of an invitation list, which holds a NodeData, a ContactData or both references,
 * together with its type tag and checked state.
 */
package com.cydelix.tangmeeting.bean;

import com.cydelix.net.http.resp.bean.ContactData;
import com.cydelix.net.http.resp.bean.NodeData;

public class BeanInvitation {
    public static final int TYPE_NODE = 1;
    public static final int TYPE_CONTACT = 2;

    /**
     * The constructor overwrites this -1 default with its argument, stored as given.
     */
    private int type = -1;
    private NodeData mNode;
    private ContactData mContact;
    /**
     * Selection flag, false until setChecked is called.
     */
    private boolean isChecked;

    /**
     * Static accessors that return the same values as TYPE_NODE and TYPE_CONTACT.
     */
    public static int getTypeNode(){
        return TYPE_NODE;
    }

    public static int getTypeContact(){
        return TYPE_CONTACT;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public NodeData getmNode() {
        return mNode;
    }

    public void setmNode(NodeData mNode) {
        this.mNode = mNode;
    }

    public ContactData getmContact() {
        return mContact;
    }

    public void setmContact(ContactData mContact) {
        this.mContact = mContact;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public BeanInvitation(int type, NodeData mNode, ContactData mContact) {
        this.type = type;
        this.mNode = mNode;
        this.mContact = mContact;
    }
}
