/*
 * Has a single abstract method, so a caller may pass a lambda.
 */
package com.cydelix.sdk;

/**
 * Answer of an asynchronous call of the module to its caller.
 */
public interface TangCallback<T> {
    void onCallback(BaseResp<T> resp);
}
