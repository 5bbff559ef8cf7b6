/*
 * pushEventEx puts the event on mQueuedEvents and hands a task to a pool of daemon threads. The
 * task moves the event to mRunningEvents, runs the code's runner, then has notifyListeners call
 * the code's registered listeners and the event's one-off listeners on the main looper. Every map
 * and list is guarded by the instance's lock, but runners and listeners are called outside it.
 * Cancelling works by taking an event off the queue before its task starts: the task then finds it
 * missing and returns.
 */
package com.garbenor.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The event bus of the app. One runner per code does the work of a pushed event on a worker
 * thread; the listeners of the code (and the listener handed to pushEventEx for that one event)
 * are then told on the main thread. runEvent does the work on the calling thread and returns the
 * event.
 */
public class AndroidEventManager extends EventManager {

	private static AndroidEventManager sInstance;

	/**
	 * Carries listener calls and delayed pushes onto the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * A cached pool starts a new thread when none is idle, so events never wait behind one
	 * another; daemon threads do not keep the process alive.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "EventRunner");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Map<Integer, OnEventRunner> mMapCodeToRunner = new HashMap<Integer, OnEventRunner>();
	private final Map<Integer, List<OnEventListener>> mMapCodeToListeners = new HashMap<Integer, List<OnEventListener>>();
	/**
	 * An event appears here only when it was given a one-off listener; its entry goes when the
	 * event is told, dropped or cancelled.
	 */
	private final Map<Event, List<OnEventListener>> mMapEventToOnceListeners = new HashMap<Event, List<OnEventListener>>();
	private final Set<Integer> mSingleRunningCodes = new HashSet<Integer>();
	/** pushed and not started yet: cancelAllEvent and removeEventEx drop them */
	private final List<Event> mQueuedEvents = new ArrayList<Event>();
	private final List<Event> mRunningEvents = new ArrayList<Event>();
	/**
	 * The delayed Runnables still pending, so cancelAllEvent can pull them from the handler and a
	 * run can tell that it was cancelled.
	 */
	private final List<Runnable> mDelayedPushes = new ArrayList<Runnable>();

	public static synchronized AndroidEventManager getInstance() {
		if (sInstance == null) {
			sInstance = new AndroidEventManager();
		}
		return sInstance;
	}

	private AndroidEventManager() {
	}

	@Override
	public void pushEvent(int code, Object... args) {
		pushEventEx(code, null, args);
	}

	/**
	 * Pushes the event and tells the listener about this event only. While an event of a code
	 * given to registerSingleRunningEventCode waits or runs with the same parameters, a new push
	 * is not run again: its listener is told when the one in progress ends.
	 */
	public void pushEventEx(int code, OnEventListener listener, Object... args) {
		final Event event;
		synchronized (this) {
			// A null array becomes one null parameter, so the event still has a first parameter to
			// compare.
			Object[] params = args == null ? new Object[]{null} : args;
			if (mSingleRunningCodes.contains(code)) {
				Event same = findSameRequest(code, params);
				if (same != null) {
					// The duplicate is not run again; the new listener joins the event in
					// progress. Example: pushing code 7 with "a" while code 7 with "a" runs adds
					// the listener to that run's one-off list.
					addOnceListener(same, listener);
					return;
				}
			}
			event = new Event(code, params);
			addOnceListener(event, listener);
			mQueuedEvents.add(event);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (AndroidEventManager.this) {
					// False when cancelAllEvent or removeEventEx took the event out first; then
					// nothing runs and no one is told.
					if (!mQueuedEvents.remove(event)) {
						return;
					}
					mRunningEvents.add(event);
				}
				execute(event);
				synchronized (AndroidEventManager.this) {
					mRunningEvents.remove(event);
				}
				// The event has left mRunningEvents by now, so an equal push from here on starts a
				// run of its own.
				notifyListeners(event);
			}
		});
	}

	public void pushEventDelayed(final int code, long delayMillis, final Object... args) {
		Runnable push = new Runnable() {
			@Override
			public void run() {
				synchronized (AndroidEventManager.this) {
					// Removing itself under the lock both marks the push as done and shows whether
					// cancelAllEvent came first.
					if (!mDelayedPushes.remove(this)) {
						return;
					}
				}
				pushEvent(code, args);
			}
		};
		synchronized (this) {
			mDelayedPushes.add(push);
		}
		// Even a delay of 0 waits its turn in the main thread's queue.
		mMainHandler.postDelayed(push, delayMillis);
	}

	@Override
	public Event runEvent(int code, Object... args) {
		// Skips the queue and the single-running check, so cancelling cannot stop it. Called from
		// a worker thread, it returns before the listeners, which run on the main thread, are
		// told.
		Event event = new Event(code, args);
		execute(event);
		notifyListeners(event);
		return event;
	}

	/**
	 * Tells the listeners of the code that it happened, without a runner: the event is a success.
	 */
	public void notifyEvent(int code, Object... args) {
		Event event = new Event(code, args);
		event.setSuccess(true);
		notifyListeners(event);
	}

	/**
	 * Drops the events that wait for a worker or for their delay. Events already running still end
	 * and are told to their listeners.
	 */
	public void cancelAllEvent() {
		List<Runnable> delayed;
		synchronized (this) {
			for (Event event : mQueuedEvents) {
				mMapEventToOnceListeners.remove(event);
			}
			mQueuedEvents.clear();
			// Copied under the lock and taken off the handler after it; a delayed push that is
			// already running finds itself missing from the list and returns.
			delayed = new ArrayList<Runnable>(mDelayedPushes);
			mDelayedPushes.clear();
		}
		for (Runnable push : delayed) {
			mMainHandler.removeCallbacks(push);
		}
	}

	/**
	 * For the events of the code pushed with pushEventEx whose first parameter equals key: drops
	 * those still waiting and forgets the listener of those running.
	 */
	public synchronized void removeEventEx(int code, Object key) {
		// Walks a copy of the keys because entries are removed in the loop. Only events with a
		// one-off listener are in this map, so a push without one is never dropped here.
		for (Event event : new ArrayList<Event>(mMapEventToOnceListeners.keySet())) {
			if (event.getEventCode() == code) {
				Object first = event.getParamAtIndex(0);
				if (key == null ? first == null : key.equals(first)) {
					mMapEventToOnceListeners.remove(event);
					mQueuedEvents.remove(event);
				}
			}
		}
	}

	/**
	 * Forgets the listener handed to pushEventEx for the events of the code.
	 */
	public synchronized void removeListenerUserOnce(int code, OnEventListener listener) {
		// Leaves empty lists in the map until their event is told.
		for (Map.Entry<Event, List<OnEventListener>> entry : mMapEventToOnceListeners.entrySet()) {
			if (entry.getKey().getEventCode() == code) {
				entry.getValue().remove(listener);
			}
		}
	}

	public synchronized void registerSingleRunningEventCode(int code) {
		mSingleRunningCodes.add(code);
	}

	@Override
	public synchronized void addEventListener(int code, OnEventListener eventListener, boolean isAddFirst) {
		List<OnEventListener> listeners = mMapCodeToListeners.get(code);
		if (listeners == null) {
			listeners = new ArrayList<OnEventListener>();
			mMapCodeToListeners.put(code, listeners);
		}
		// Adding the same listener twice does nothing, even with a different isAddFirst.
		if (listeners.contains(eventListener)) {
			return;
		}
		if (isAddFirst) {
			// A listener added first is told before the others.
			listeners.add(0, eventListener);
		} else {
			listeners.add(eventListener);
		}
	}

	@Override
	public synchronized void removeEventListener(int code, OnEventListener eventListener) {
		List<OnEventListener> listeners = mMapCodeToListeners.get(code);
		if (listeners != null) {
			listeners.remove(eventListener);
		}
	}

	@Override
	public synchronized void registerEventRunner(int code, OnEventRunner eventRunner) {
		mMapCodeToRunner.put(code, eventRunner);
	}

	public synchronized void removeEventRunner(int code, OnEventRunner eventRunner) {
		// Removes the runner only while it is still the one registered, so an earlier owner cannot
		// remove its replacement.
		if (mMapCodeToRunner.get(code) == eventRunner) {
			mMapCodeToRunner.remove(code);
		}
	}

	private Event findSameRequest(int code, Object[] params) {
		for (Event event : mQueuedEvents) {
			if (event.isSameRequest(code, params)) {
				return event;
			}
		}
		for (Event event : mRunningEvents) {
			if (event.isSameRequest(code, params)) {
				return event;
			}
		}
		return null;
	}

	private void addOnceListener(Event event, OnEventListener listener) {
		if (listener == null) {
			return;
		}
		List<OnEventListener> listeners = mMapEventToOnceListeners.get(event);
		if (listeners == null) {
			listeners = new ArrayList<OnEventListener>();
			mMapEventToOnceListeners.put(event, listeners);
		}
		listeners.add(listener);
	}

	private void execute(Event event) {
		OnEventRunner runner;
		synchronized (this) {
			runner = mMapCodeToRunner.get(event.getEventCode());
		}
		// A code with no runner still reaches its listeners, without having run.
		if (runner == null) {
			return;
		}
		try {
			runner.onEventRun(event);
		} catch (Exception e) {
			e.printStackTrace();
			event.onRunException(e);
		}
	}

	private void notifyListeners(final Event event) {
		// When called from a worker, it reposts itself to the main thread and returns.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyListeners(event);
				}
			});
			return;
		}
		List<OnEventListener> listeners = new ArrayList<OnEventListener>();
		synchronized (this) {
			// The one-off list is removed so it is used only once. The registered listeners are
			// copied, so they can add or remove listeners while being told.
			List<OnEventListener> once = mMapEventToOnceListeners.remove(event);
			List<OnEventListener> registered = mMapCodeToListeners.get(event.getEventCode());
			if (registered != null) {
				listeners.addAll(registered);
			}
			if (once != null) {
				for (OnEventListener listener : once) {
					// A listener that is both registered and one-off is told only once.
					if (!listeners.contains(listener)) {
						listeners.add(listener);
					}
				}
			}
		}
		for (OnEventListener listener : listeners) {
			listener.onEventRunEnd(event);
		}
	}
}
