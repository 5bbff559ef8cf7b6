/*
 * An immutable pair of a call id and its date string, both set once in the constructor.
 */
package com.garbenor.gocom.improtocol;

/**
 * A call of the call history: its id and the date it was recorded.
 */
public class Record {

	private final String mCallId;
	private final String mDate;

	public Record(String callId, String date) {
		mCallId = callId;
		mDate = date;
	}
}
