package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's join results, reported by
 * IGNetTangConferenceSink.onConfJoined and onConfReconnected.
 */
public enum TANG_JOINCONF_STATUS {
	JOINCONFSTATUS_SUCCEEDED,
	JOINCONFSTATUS_NETWORKCONNECTFAILED,
	JOINCONFSTATUS_NETWORKAUTHFAILED,
	JOINCONFSTATUS_GETCONFINFOFAILED,
	JOINCONFSTATUS_GETUSERINFOFAILED,
	JOINCONFSTATUS_RECONNECTSUCCEEDED,
	JOINCONFSTATUS_TOOMANYUSERS;

	public final int swigValue() {
		return ordinal();
	}
}
