/*
 * Mutable state for syncing one session: the session id and name, the starting sequence id, the
 * batch size, the direction, and the index, max and time. The batch size is fixed from AppConfig
 * when the object is created.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.gocom.config.AppConfig;

/**
 * One session to fetch during the message sync: where to start, how many and in which direction, and the sync's progress.
 */
public class SyncModel {

	private String sid;
	private String name;
	/**
	 * The sequence id the fetch starts from; 0 until setSeqid is called.
	 */
	private long seqid;
	/** each batch reads syncCount messages, older ones first (direction 0) */
	private int cout = AppConfig.syncCount;
	/**
	 * No setter exists, so the direction is 0 for every instance.
	 */
	private int direction;
	/**
	 * Read back through getIndex; set from outside as the sync advances.
	 */
	private int index;
	private int max;
	private long time;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSeqid() {
		return seqid;
	}

	public void setSeqid(long seqid) {
		this.seqid = seqid;
	}

	public int getCout() {
		return cout;
	}

	public int getDirection() {
		return direction;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
