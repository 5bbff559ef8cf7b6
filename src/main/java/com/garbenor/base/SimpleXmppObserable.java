/*
 * Wraps subclass work in a cold Observable: nothing runs until something subscribes. Then
 * dealWithXmppBackGroud runs on a fresh thread, and its emissions reach subscribers on the main
 * thread, bound to the given activity's lifecycle.
 */
package com.garbenor.base;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 请求服务端(xmpp)   开启子线程
 *处理完后主线程通知UI >>>
 */
public abstract class SimpleXmppObserable {

    //创建事件被观察对象
    public Observable subscribeOnServiceCallback(RxActivity activity){
        Observable<Object> objectObservable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                dealWithXmppBackGroud(subscriber);
            }
        });
        return objectObservable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<Object>bindToLifecycle());
    }

    /**
     * The implementation must itself call the subscriber's onNext, onCompleted or onError;
     * otherwise subscribers see nothing.
     */
    public abstract void dealWithXmppBackGroud(Subscriber<? super Object> subscriber);
}
