package com.cydelix.http.biz.req;

/**
 * Request body of IServerAPI's endpoint of the same name; nothing in the module builds one yet.
 */
public class WxUnbundlingReq {
}
