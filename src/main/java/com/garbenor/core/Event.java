/*
 * Carries one event from the code that pushes it, through the runner that fills in its return
 * values and outcome, to the listeners that read them. Parameters are fixed at construction, and
 * return values only grow, in the order the runner adds them. The package-private onRunException
 * records a failed run and whether the network caused it. The package-private isSameRequest
 * compares a new request with this one.
 */
package com.garbenor.core;

import org.jivesoftware.smack.XMPPException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One run of an event code: the parameters it was pushed with, the values its runner returns,
 * and how the run ended. Listeners receive the same object after the runner is done.
 */
public class Event {

	private final int mEventCode;
	private final Object[] mParams;
	private final List<Object> mReturnParams = new ArrayList<Object>();
	private boolean mSuccess;
	private String mFailMessage;
	private boolean mFailByNet;
	private boolean mHaveBeenRun;

	public Event(int code, Object... params) {
		mEventCode = code;
		// When null is passed as the vararg array, it is kept as one null parameter: new Event(3,
		// (Object[]) null) has getParams().length 1 and getParamAtIndex(0) null.
		mParams = params == null ? new Object[]{null} : params;
	}

	public int getEventCode() {
		return mEventCode;
	}

	public Object[] getParams() {
		return mParams;
	}

	/**
	 * Null when the event was pushed with fewer parameters.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getParamAtIndex(int index) {
		if (index >= 0 && index < mParams.length) {
			return (T) mParams[index];
		}
		return null;
	}

	public void addReturnParam(Object obj) {
		mReturnParams.add(obj);
	}

	/**
	 * Null when the runner returned fewer values.
	 */
	public Object getReturnParamAtIndex(int index) {
		if (index >= 0 && index < mReturnParams.size()) {
			return mReturnParams.get(index);
		}
		return null;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public void setSuccess(boolean success) {
		mSuccess = success;
	}

	public String getFailMessage() {
		return mFailMessage;
	}

	public void setFailMessage(String failMessage) {
		mFailMessage = failMessage;
	}

	/**
	 * True when the runner ended with an exception caused by the network (an IOException
	 * somewhere in its cause chain).
	 */
	public boolean isFailByNet() {
		return mFailByNet;
	}

	/**
	 * Marks a handled event, so that other listeners of the same event can skip it.
	 */
	public boolean isHaveBeenRun() {
		return mHaveBeenRun;
	}

	public void setHaveBeenRun(boolean haveBeenRun) {
		mHaveBeenRun = haveBeenRun;
	}

	void onRunException(Throwable e) {
		mSuccess = false;
		Throwable t = e;
		// Walks the cause chain, taking an XMPPException's wrapped throwable in place of getCause.
		// It stops at the first IOException or at a throwable that names itself as next. Example:
		// an XMPPException wrapping a SocketTimeoutException sets mFailByNet on the second step.
		while (t != null && !mFailByNet) {
			mFailByNet = t instanceof IOException;
			Throwable next = t instanceof XMPPException
					? ((XMPPException) t).getWrappedThrowable() : t.getCause();
			t = next == t ? null : next;
		}
	}

	boolean isSameRequest(int code, Object[] params) {
		if (mEventCode != code || mParams.length != params.length) {
			return false;
		}
		for (int i = 0; i < params.length; i++) {
			Object a = mParams[i];
			Object b = params[i];
			// Elements are compared with equals, and null matches only null; params must not be
			// null.
			if (a == null ? b != null : !a.equals(b)) {
				return false;
			}
		}
		return true;
	}
}
