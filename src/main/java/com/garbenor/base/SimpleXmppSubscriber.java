/*
 * Subscribes to a given Observable, forwarding each item to onNext and any error to onError;
 * completion is ignored, so subclasses only see items and failures.
 */
package com.garbenor.base;

import rx.Observable;
import rx.Subscriber;

public abstract class SimpleXmppSubscriber {

    public void subscribeCommit(Observable objectObservable){
        objectObservable.subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SimpleXmppSubscriber.this.onError(e);
            }

            @Override
            public void onNext(Object o) {
                SimpleXmppSubscriber.this.onNext(o);
            }
        });
    }

    public abstract void onError(Throwable e);
    public abstract void onNext(Object t);

}
