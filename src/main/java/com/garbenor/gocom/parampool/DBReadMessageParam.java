/*
 * Holds the inputs for a message read (id, source type, sid, starting sequence id) plus read
 * paging fields and the message list, which all start at zero or null.
 */
package com.garbenor.gocom.parampool;

import com.garbenor.im.XMessage;

import java.util.List;

public class DBReadMessageParam {
	public String mId;
	public int mFromType;
	public String mSid;
	public long mSeqId;
	public int mReadCount;
	public int mReadPosition;
	public long lastSeqId;

	public List<XMessage> mMessages;

	public DBReadMessageParam(String id, int fromType, String sid, long seqId){
        this.mId = id;
        this.mFromType = fromType;
        this.mSid = sid;
        this.mSeqId = seqId;
    }
}
