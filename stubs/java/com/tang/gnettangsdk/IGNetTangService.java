package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's service object (GNetTangSDKWrapper.getGNetTangService()):
 * its version and the conferences it creates.
 */
public class IGNetTangService {
	IGNetTangService() {
	}

	public String getGNetTangVersion() {
		return "stand-in 1.0";
	}

	/** A conference object whose callbacks go to sink; join it with joinConference. */
	public IGNetTangConference createConference(IGNetTangConferenceSink sink) {
		return new IGNetTangConference(sink);
	}
}
