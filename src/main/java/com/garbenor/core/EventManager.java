/*
 * Abstract contract for an event hub keyed by integer codes: a runner registered for a code does
 * the work in onEventRun, listeners added for that code receive the finished Event through
 * onEventRunEnd, and pushEvent or runEvent start an event with its arguments.
 */
package com.garbenor.core;

public abstract class EventManager {

    public abstract void pushEvent(final int code, Object... args);

    public abstract Event runEvent(final int code, Object... args);

    public abstract void addEventListener(int code, OnEventListener eventListener,
                                          boolean isAddFirst);

    public abstract void removeEventListener(int code,
                                             OnEventListener eventListener);

    public abstract void registerEventRunner(int code, OnEventRunner eventRunner);

    public interface OnEventListener {
        public void onEventRunEnd(Event event);

    }

    public interface OnEventRunner {
        public void onEventRun(Event event) throws Exception;
    }
}
