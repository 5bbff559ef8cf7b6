package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's int array (user id lists for mute, unmute and hang-up).
 * cast() hands the array itself to the session calls.
 */
public class intArray {
	private final int[] items;

	public intArray(int count) {
		items = new int[count];
	}

	int getitem(int index) {
		return items[index];
	}

	public void setitem(int index, int value) {
		items[index] = value;
	}

	public intArray cast() {
		return this;
	}
}
