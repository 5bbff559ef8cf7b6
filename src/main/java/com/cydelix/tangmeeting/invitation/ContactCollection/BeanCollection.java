/*
 * Builds a contact from its five fields through the inherited setters, so it fits wherever the
 * response's Contacts type is expected.
 */
package com.cydelix.tangmeeting.invitation.ContactCollection;

import com.cydelix.http.biz.resp.GetAllContactsResp;

/**
 * A contact picked for a phone invitation.
 */
public class BeanCollection extends GetAllContactsResp.Contacts {

    public BeanCollection(String id, String name, String phone, String email, String avatar) {
        setId(id);
        setName(name);
        setPhone(phone);
        setEmail(email);
        setAvatar(avatar);
    }
}
