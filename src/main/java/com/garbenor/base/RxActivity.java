/*
 * Feeds each lifecycle callback of the activity into a BehaviorSubject, and
 * RxLifecycleAndroid.bindActivity turns that subject into the transformer bindToLifecycle returns.
 * A BehaviorSubject replays its latest event, so a subscription bound after onResume still knows
 * the current state and ends at the event matching it.
 */
package com.garbenor.base;

import android.app.Activity;
import android.os.Bundle;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import rx.subjects.BehaviorSubject;

/**
 * Activity that reports its lifecycle, so a subscription composed with bindToLifecycle() ends
 * with the matching lifecycle event (one made in onCreate ends in onDestroy).
 */
public abstract class RxActivity extends Activity {

	private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

	public final <T> LifecycleTransformer<T> bindToLifecycle() {
		return RxLifecycleAndroid.bindActivity(lifecycleSubject);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The events of setting up are sent after super and those of tearing down before it, so
		// subscribers always see the activity set up when they react.
		lifecycleSubject.onNext(ActivityEvent.CREATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleSubject.onNext(ActivityEvent.START);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleSubject.onNext(ActivityEvent.RESUME);
	}

	@Override
	protected void onPause() {
		lifecycleSubject.onNext(ActivityEvent.PAUSE);
		super.onPause();
	}

	@Override
	protected void onStop() {
		lifecycleSubject.onNext(ActivityEvent.STOP);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		lifecycleSubject.onNext(ActivityEvent.DESTROY);
		super.onDestroy();
	}
}
