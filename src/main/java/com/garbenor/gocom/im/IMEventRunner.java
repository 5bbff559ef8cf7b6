/*
 * A template for IM event runners. onEventRun checks the shared connection, calls the subclass's
 * onExecute, and maps smack XMPPExceptions onto the event. Subclasses put the server work in
 * onExecute and may override onTimeout or canExecute.
 */
package com.garbenor.gocom.im;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;

import org.jivesoftware.smack.XMPPException;

/**
 * Base of the runners that talk to the IM server: a runner runs only while the connection is up,
 * its result is the event's success, a request the server leaves unanswered calls onTimeout and
 * one it refuses gives its reason as the event's fail message, before the failure goes on to the
 * event manager.
 */
public abstract class IMEventRunner implements EventManager.OnEventRunner {

	private static final String NO_RESPONSE = "No response from the server.";

	@Override
	public void onEventRun(Event event) throws Exception {
		// Without a connection the event simply fails: onExecute never runs and nothing is thrown.
		if (!canExecute()) {
			event.setSuccess(false);
			return;
		}
		try {
			event.setSuccess(onExecute(event));
		} catch (XMPPException e) {
			// Matching is on the exact message text. A fail message already set on the event is
			// kept in preference to the exception's.
			if (NO_RESPONSE.equals(e.getMessage())) {
				onTimeout();
			} else if (event.getFailMessage() == null) {
				// the server's reason for refusing, which the screens tell apart
				event.setFailMessage(e.getMessage());
			}
			// The exception is rethrown in every case, after the timeout hook or the fail message.
			throw e;
		}
	}

	/**
	 * Reads the static connection state of GCIMSystem; both the flag and the connection object
	 * must be set.
	 */
	protected boolean canExecute() {
		return GCIMSystem.mIsConnectionAvailable && GCIMSystem.mConnection != null;
	}

	protected abstract boolean onExecute(Event event) throws Exception;

	/**
	 * Does nothing by default.
	 */
	protected void onTimeout() {
	}
}
