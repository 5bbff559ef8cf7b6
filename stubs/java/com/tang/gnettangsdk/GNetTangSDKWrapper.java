package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's entry point: hands out the one service object.
 */
public class GNetTangSDKWrapper {
	private static IGNetTangService service;

	public static synchronized IGNetTangService getGNetTangService() {
		if (service == null) {
			service = new IGNetTangService();
		}
		return service;
	}
}
