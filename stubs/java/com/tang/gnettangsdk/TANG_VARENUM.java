package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's variant type tags (the native engine's Java side is not
 * served). The values follow the usual VARENUM numbering.
 */
public enum TANG_VARENUM {
	TANG_VT_EMPTY(0),
	TANG_VT_I4(3),
	TANG_VT_BSTR(8),
	TANG_VT_BOOL(11),
	TANG_VT_I8(20),
	TANG_VT_UINT(23);

	private final int value;

	TANG_VARENUM(int value) {
		this.value = value;
	}

	public final int swigValue() {
		return value;
	}

	public static TANG_VARENUM swigToEnum(int value) {
		for (TANG_VARENUM e : values()) {
			if (e.value == value) {
				return e;
			}
		}
		throw new IllegalArgumentException("No enum " + TANG_VARENUM.class + " with value " + value);
	}
}
