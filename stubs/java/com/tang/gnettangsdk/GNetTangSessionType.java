package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's session types, reported with each session created or
 * closed and with session errors.
 */
public enum GNetTangSessionType {
	TMC_SESSIONTYPE_AUDIO,
	TMC_SESSIONTYPE_VIDEO,
	TMC_SESSIONTYPE_DESKTOP,
	TMC_SESSIONTYPE_DOCUMENT,
	TMC_SESSIONTYPE_WHITEBOARD,
	TMC_SESSIONTYPE_CHAT
}
