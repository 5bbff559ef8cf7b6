package com.cydelix.net.http.resp.bean;

/**
 * An entry of the enterprise address book carried by BeanInvitation; nothing reads its fields yet.
 */
public class ContactData {
}
