package com.cydelix.net.http.resp.bean;

/**
 * Result of an IServerAPI account or contacts endpoint; nothing in the module reads it yet.
 */
public class LoginResp {
}
