package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's phone call list (IGNetTangAudioSession.call). cast()
 * hands the array itself to the session call.
 */
public class phoneCallNumArray {
	private final phoneCallNum[] items;

	public phoneCallNumArray(int count) {
		items = new phoneCallNum[count];
	}

	phoneCallNum getitem(int index) {
		return items[index];
	}

	public void setitem(int index, phoneCallNum value) {
		items[index] = value;
	}

	public phoneCallNumArray cast() {
		return this;
	}
}
