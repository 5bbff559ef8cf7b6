package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's session base class: every session belongs to one joined
 * conference object.
 */
public class IGNetTangBaseSession {
	final IGNetTangConference conference;

	IGNetTangBaseSession(IGNetTangConference conference) {
		this.conference = conference;
	}
}
