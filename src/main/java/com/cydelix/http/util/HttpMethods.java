/*
 * Keeps one lazily created instance that owns one ServerAPI, built by ServerAPIAdapter from a new
 * Config. Each public method asks that ServerAPI for the call's Observable and hands it, with the
 * caller's subscriber, to toSubscribe, which sets the threads and starts the call. No method
 * returns a value or blocks; answers arrive only through the subscriber, which unSubscribe can
 * cancel.
 */
package com.cydelix.http.util;

import com.cydelix.http.ServerAPI;
import com.cydelix.http.biz.req.ClusterStatusReq;
import com.cydelix.http.biz.req.ConfLinkToUCReq;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.http.biz.req.JoinConferenceReq;
import com.cydelix.http.biz.req.MeetingInfoReq;
import com.cydelix.http.biz.req.RollCallReq;
import com.cydelix.http.biz.req.SecondaryDataReq;
import com.cydelix.http.biz.req.StopConferenceRequest;
import com.cydelix.http.biz.resp.AttendeeSignResp;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.ClusterStatusResp;
import com.cydelix.http.biz.resp.GetInterfaceDomainResp;
import com.cydelix.http.biz.resp.SecondaryDataResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.subscriber.JoinConferSubscriber;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.sellelor.network.Config;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The module's server calls: each runs on an I/O thread and answers its subscriber on the main
 * thread.
 */
public class HttpMethods {

    /**
     * Created by the first getInstance and never reset, so the same ServerAPI serves every later
     * call.
     */
    private static HttpMethods instance;
    private final ServerAPI serverAPI;

    /**
     * Synchronized so two threads calling first at once cannot build two instances; every later
     * call still takes the lock.
     */
    public static synchronized HttpMethods getInstance() {
        if (instance == null) {
            instance = new HttpMethods();
        }
        return instance;
    }

    private HttpMethods() {
        serverAPI = new ServerAPIAdapter(new Config());
    }

    public void joinConference(JoinConferenceReq req, JoinConferSubscriber subscriber) {
        toSubscribe(serverAPI.joinConference(req), subscriber);
    }

    public void getMeetingInfo(MeetingInfoReq req, BaseSubscriber<MeetingInfoResp> subscriber) {
        toSubscribe(serverAPI.getMeetingInfo(req), subscriber);
    }

    public void getJoinSecondaryData(SecondaryDataReq req, BaseSubscriber<SecondaryDataResp> subscriber) {
        toSubscribe(serverAPI.getJoinSecondaryData(req), subscriber);
    }

    public void stopConference(StopConferenceRequest req, BaseSubscriber<Object> subscriber) {
        toSubscribe(serverAPI.stopConference(req), subscriber);
    }

    public void getInterfaceDomain(BaseSubscriber<GetInterfaceDomainResp> subscriber) {
        toSubscribe(serverAPI.getInterfaceDomain(), subscriber);
    }

    public void getConfLinkToUC(ConfLinkToUCReq req, BaseSubscriber<String> subscriber) {
        // Passes the fixed value "phoneSDK" alongside the body on every call.
        toSubscribe(serverAPI.getConfLinkToUC(req, "phoneSDK"), subscriber);
    }

    public void getAttendeeSign(RollCallReq req, BaseSubscriber<AttendeeSignResp> subscriber) {
        toSubscribe(serverAPI.getAttendeeSign(req), subscriber);
    }

    public void checkIn(RollCallReq req, BaseSubscriber<String> subscriber) {
        toSubscribe(serverAPI.checkIn(req), subscriber);
    }

    public void getClusterStatus(ClusterStatusReq req, BaseSubscriber<ClusterStatusResp> subscriber) {
        toSubscribe(serverAPI.getClusterStatus(req), subscriber);
    }

    /**
     * Unlike the others, takes a plain Subscriber of the whole BaseResponse, so the caller reads
     * status and message itself instead of the onSuccess and onFailed split.
     */
    public void feedback(FeedbackRequest req, Subscriber<BaseResponse<String>> subscriber) {
        toSubscribe(serverAPI.feedback(req), subscriber);
    }

    /**
     * Drops the subscriber's call: it gets no answer any more.
     */
    public void unSubscribe(Subscriber<?> subscriber) {
        // Null and already unsubscribed subscribers are skipped, so calling this twice, or before
        // any request, has no effect.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
    }

    /**
     * The bound ? super T lets a BaseSubscriber<X>, which is a Subscriber<BaseResponse<X>>, take
     * an Observable<BaseResponse<X>>.
     */
    private <T> void toSubscribe(Observable<T> observable, Subscriber<? super T> subscriber) {
        // subscribeOn moves the request to the I/O pool and observeOn delivers onNext and onError
        // on the Android main thread, so callbacks may touch the UI; the request starts as soon as
        // subscribe runs.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
