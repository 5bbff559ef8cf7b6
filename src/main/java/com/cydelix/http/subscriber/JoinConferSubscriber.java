/*
 * Works like BaseSubscriber but on a raw BaseResponse, so the result arrives as Object. Server
 * refusals use the four-argument onFailed with fullDesc. Network, parsing and null-answer failures
 * use the three-argument one.
 */
package com.cydelix.http.subscriber;

import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.net.utils.LogUtil;

import java.io.IOException;

import rx.Subscriber;

/**
 * Receives the join answer: onSuccess with the conference call string; a refusal of the server
 * comes with the whole answer as fullDesc, a call that got no answer with an HttpErrorCode code.
 */
public abstract class JoinConferSubscriber extends Subscriber<BaseResponse> {

    private static final String TAG = "JoinConferSubscriber";

    public abstract void onSuccess(Object data);

    public abstract void onFailed(int code, String message, Object data);

    /**
     * Called only for a nonzero status; fullDesc is null when the answer was parsed by a converter
     * that does not set it, such as StringRespConverter.
     */
    public abstract void onFailed(int code, String message, Object data, String fullDesc);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.e(TAG, "join request failed: " + e, e);
        int code = e instanceof IOException ? HttpErrorCode.NETWORK_ERROR : HttpErrorCode.SERVER_ERROR;
        onFailed(code, HttpErrorCode.getMessage(code), null);
    }

    @Override
    public void onNext(BaseResponse response) {
        if (response == null) {
            onFailed(HttpErrorCode.SERVER_ERROR, HttpErrorCode.getMessage(HttpErrorCode.SERVER_ERROR), null);
        } else if (response.getStatus() == 0) {
            // Without a type argument, Gson builds result from the JSON alone: a string value
            // becomes a String, a number a Double, an object a map.
            onSuccess(response.getResult());
        } else {
            onFailed(response.getStatus(), response.getMessage(), response.getResult(), response.getFullDesc());
        }
    }
}
