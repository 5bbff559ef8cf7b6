/*
 * Picks and creates a handler for an incoming message type, with each handler built on the stored
 * Context. Two pairs of types share a handler class, and an unrecognised type is logged and yields
 * null.
 */
package com.baidu.android.pushservice.message.a;

import android.content.Context;

import com.baidu.android.pushservice.i.l;

public class j {

    private Context context;

    public j(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a new instance. A null msgType makes the switch throw
     * NullPointerException, and the default branch returns null, so callers must check the result.
     */
    public b createHandler(k msgType) {
        switch (msgType) {
            case MSG_TYPE_MULTI_PRIVATE_NOTIFICATION:
                return new d(context);
            case MSG_TYPE_INNERBIND:
                return new c(context);
            case MSG_TYPE_SINGLE_PRIVATE:
            case MSG_TYPE_MULTI_PRIVATE:
                return new f(context);
            case MSG_TYPE_PRIVATE_MESSAGE:
                return new g(context);
            case MSG_TYPE_SINGLE_PUBLIC:
            case MSG_TYPE_MULTI_PUBLIC:
                return new h(context);
            case MSG_TYPE_CROSS_PUSH:
                return new a(context);
            default:
                l.b(">>> Unknown msg_type : " + msgType, context);
                return null;
        }
    }


}
