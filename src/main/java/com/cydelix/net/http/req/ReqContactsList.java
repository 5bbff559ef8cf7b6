package com.cydelix.net.http.req;

/**
 * Request body of an IServerAPI account or contacts endpoint; nothing in the module builds one yet.
 */
public class ReqContactsList {
}
