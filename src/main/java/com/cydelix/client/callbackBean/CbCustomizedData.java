/*
 * Carries one customized data change to the conference listeners: its key, which Conference
 * narrows to int, and its text.
 */
package com.cydelix.client.callbackBean;

/**
 * A customized data value of the conference, set by a participant under a numeric key.
 */
public class CbCustomizedData {

	private int key;
	private String data;

	public CbCustomizedData(int key, String data) {
		this.key = key;
		this.data = data;
	}

	public int getKey() {
		return key;
	}

	public String getData() {
		return data;
	}
}
