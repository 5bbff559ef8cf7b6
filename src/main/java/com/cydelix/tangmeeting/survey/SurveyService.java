/*
 * Two static helpers that share no state. feedback posts a request over HttpMethods and turns
 * every outcome into one BaseResponse for the callback. canShowSurvey keeps the time of the last
 * offer under lastSurveyTime, and both checks and records it.
 */
package com.cydelix.tangmeeting.survey;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.HttpErrorCode;
import com.cydelix.tangmeeting.util.SharedUtils;

import java.io.IOException;

import rx.Subscriber;

/**
 * Sends surveys to the statistics server and decides when the survey after a meeting is offered:
 * at most once a day.
 */
public class SurveyService {

    private static final String KEY_LAST_SURVEY = "lastSurveyTime";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long SURVEY_INTERVAL = 24L * 60 * 60 * 1000;

    /**
     * The name the user had in the last meeting, shown on the survey.
     */
    public static String nikeName = "";

    public interface FeedbackCallback {
        void callback(BaseResponse<String> baseRsp);
    }

    /**
     * The callback gets the server's answer, or a failed one with an HttpErrorCode status when
     * there was none.
     */
    public static void feedback(FeedbackRequest request, final FeedbackCallback callback) {
        HttpMethods.getInstance().feedback(request, new Subscriber<BaseResponse<String>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // An IOException counts as a network error and any other error as a server error;
                // the same message fills both the message and the data of the response.
                int code = e instanceof IOException ? HttpErrorCode.NETWORK_ERROR : HttpErrorCode.SERVER_ERROR;
                String message = HttpErrorCode.getMessage(code);
                callback.callback(new BaseResponse<>(code, message, message));
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                callback.callback(response);
            }
        });
    }

    /**
     * True when no survey was offered in the last day; the offer is then recorded.
     */
    public static boolean canShowSurvey() {
        long now = System.currentTimeMillis();
        long last = (long) SharedUtils.get(TangSdkApp.getAppContext(), KEY_LAST_SURVEY, 0L);
        // With last at 0, no offer was recorded, so the answer is true at once; an offer 23 hours
        // ago gives 82,800,000 < 86,400,000 and false. With the clock set back the difference is
        // negative, so the answer stays false until a full day has passed since the recorded time.
        if (now - last < SURVEY_INTERVAL) {
            return false;
        }
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_LAST_SURVEY, now);
        return true;
    }
}
