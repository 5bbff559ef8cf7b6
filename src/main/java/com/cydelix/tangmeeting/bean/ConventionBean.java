/*
 * Holds one section of the grouped participant list, pairing a group label with the participants
 * filed under it.
 */
package com.cydelix.tangmeeting.bean;

import com.cydelix.client.bean.CbTangUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the participant list: its group type (an initial letter, "#", or "" for the
 * pinned participants) and the participants in it.
 */
public class ConventionBean {

    private String groupType;
    /**
     * Starts as an empty list and has no setter, so callers fill it through getUserList, which
     * hands back this same list.
     */
    private List<CbTangUser> userList = new ArrayList<>();

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public List<CbTangUser> getUserList() {
        return userList;
    }
}
