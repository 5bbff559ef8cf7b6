package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's property value: a type tag (TANG_VARENUM.swigValue())
 * and one value. A new variant is empty and reads as 0, false and null.
 */
public class CGNetTangVariant {
	private int vt = TANG_VARENUM.TANG_VT_EMPTY.swigValue();
	private long number;
	private String text;

	public CGNetTangVariant() {
	}

	static CGNetTangVariant ofUint(long value) {
		CGNetTangVariant v = new CGNetTangVariant();
		v.vt = TANG_VARENUM.TANG_VT_UINT.swigValue();
		v.number = value;
		return v;
	}

	static CGNetTangVariant ofBool(boolean value) {
		CGNetTangVariant v = new CGNetTangVariant();
		v.vt = TANG_VARENUM.TANG_VT_BOOL.swigValue();
		v.number = value ? 1 : 0;
		return v;
	}

	static CGNetTangVariant ofString(String value) {
		CGNetTangVariant v = new CGNetTangVariant();
		v.vt = TANG_VARENUM.TANG_VT_BSTR.swigValue();
		v.text = value;
		return v;
	}

	/** Copies this value into the caller's variant, as the engine's getPropertyValue does. */
	void copyTo(CGNetTangVariant out) {
		out.vt = vt;
		out.number = number;
		out.text = text;
	}

	public int getVt() {
		return vt;
	}

	public long getUintVal() {
		return number;
	}

	public int getIntVal() {
		return (int) number;
	}

	public long getLVal() {
		return number;
	}

	public boolean getBoolVal() {
		return number != 0;
	}

	public String getPUtf8Val() {
		return text;
	}
}
