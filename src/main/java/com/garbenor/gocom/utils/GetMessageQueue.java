/*
 * Starts GetMessage fetches for message ids the server announces, and pushes no new fetch while
 * one is marked as running. enQueue and onEventRunEnd decide under the instance lock, then call
 * fetchMessages outside it. mIsRunning is set only through setIsRunning(true). It is cleared when
 * the event manager reports the end of a GetMessage run, or by clear.
 */
package com.garbenor.gocom.utils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;

import java.util.LinkedList;

/**
 * The ids of the messages the server said are waiting (session notify). While they wait and no
 * fetch runs, the messages after the newest one kept here are fetched (GetMessage, as pushed
 * messages: type 1, which puts each into its recent chat and the open chat); ids noted during a
 * fetch start another once the event manager is done with it (pushed before, with the same last
 * id, the new one would be folded into the one still running).
 */
public class GetMessageQueue implements EventManager.OnEventListener {

	private static GetMessageQueue sInstance;

	private final LinkedList<String> mMessageIds = new LinkedList<String>();
	private boolean mIsRunning;

	public static synchronized GetMessageQueue getInstance() {
		if (sInstance == null) {
			sInstance = new GetMessageQueue();
			// Registered once, when the single instance is made, so every GetMessage run end
			// reaches onEventRunEnd.
			AndroidEventManager.getInstance().addEventListener(EventCode.GetMessage, sInstance, false);
		}
		return sInstance;
	}

	public void enQueue(String msgId) {
		boolean fetch;
		synchronized (this) {
			mMessageIds.add(msgId);
			// While a run is marked, the id only waits in the list, and the run end picks it up.
			fetch = !mIsRunning;
		}
		if (fetch) {
			fetchMessages();
		}
	}

	/** GetMessage tells here when its fetch starts and ends; the end counts once the event manager tells it (onEventRunEnd) */
	public void setIsRunning(boolean isRunning) {
		if (isRunning) {
			synchronized (this) {
				mIsRunning = true;
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		boolean fetch;
		synchronized (this) {
			mIsRunning = false;
			fetch = !mMessageIds.isEmpty();
		}
		if (fetch) {
			fetchMessages();
		}
	}

	public synchronized void clear() {
		mMessageIds.clear();
		mIsRunning = false;
	}

	private void fetchMessages() {
		synchronized (this) {
			// Every waiting id is dropped because one fetch from the last message id covers them
			// all.
			mMessageIds.clear();
		}
		AndroidEventManager.getInstance().pushEvent(EventCode.GetMessage, 1, GCApplication.getLastMessageId());
	}
}
