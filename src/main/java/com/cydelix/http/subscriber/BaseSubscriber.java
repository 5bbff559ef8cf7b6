/*
 * Turns the three Rx callbacks into two. onNext branches on the envelope's status, onError maps a
 * thrown error to a code, and onCompleted does nothing because every outcome is already reported
 * by the other two.
 */
package com.cydelix.http.subscriber;

import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.net.utils.LogUtil;

import java.io.IOException;

import rx.Subscriber;

/**
 * Receives one server call: onSuccess with the result when the status is 0, otherwise onFailed
 * with the status, the server's message and its result; a call that got no answer fails with an
 * HttpErrorCode code.
 */
public abstract class BaseSubscriber<T> extends Subscriber<BaseResponse<T>> {

    private static final String TAG = "BaseSubscriber";

    public abstract void onSuccess(T t);

    public abstract void onFailed(int code, String message, Object data);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.e(TAG, "request failed: " + e, e);
        // IOException covers transport failures such as no connection or a timeout, reported as
        // NETWORK_ERROR. Anything else, including a JSON parse error, which Gson throws unchecked,
        // becomes SERVER_ERROR.
        int code = e instanceof IOException ? HttpErrorCode.NETWORK_ERROR : HttpErrorCode.SERVER_ERROR;
        onFailed(code, HttpErrorCode.getMessage(code), null);
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        // A null answer, as an empty body yields, counts as a server error rather than success.
        if (response == null) {
            onFailed(HttpErrorCode.SERVER_ERROR, HttpErrorCode.getMessage(HttpErrorCode.SERVER_ERROR), null);
        } else if (response.getStatus() == 0) {
            // Status 0 with a null result still reaches onSuccess with null, so implementations
            // must accept it.
            onSuccess(response.getResult());
        } else {
            onFailed(response.getStatus(), response.getMessage(), response.getResult());
        }
    }
}
