package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's phone call entry: the number to call and the participant
 * it is for (0 for a new phone participant).
 */
public class phoneCallNum {
	private long userID;
	private String phoneNum;

	long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
