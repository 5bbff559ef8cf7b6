/*
 * Public fields passed into and back out of the newest-message read. The caller fills mId or mSid
 * and mSetMessage, and the reader writes mMessageOut.
 */
package com.garbenor.gocom.parampool;

import com.garbenor.im.XMessage;

/**
 * Input and output of reading a chat's newest message: the chat by its id or by its session
 * id; with mSetMessage the reader leaves the message in mMessageOut.
 */
public class DBReadLastMessageParam {
	public String mId;
	public String mSid;
	public boolean mSetMessage;
	public XMessage mMessageOut;
}
