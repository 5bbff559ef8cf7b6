package com.cydelix.http.biz.resp;

/**
 * Result of IServerAPI's endpoint of the same name; nothing in the module reads it yet.
 */
public class InviteeInfoResp {
}
