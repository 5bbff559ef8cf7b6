package com.tang.gnettangsdk;

/**
 * Stand-in for one shared video stream of the conferencing engine: whose it is, its instance id
 * (which is also its group id) and the capturing device ("instanceID", "strDevice").
 */
public class IGNetTangVideoInstance {
	private final long userId;
	private final long instanceId;
	private String device;

	IGNetTangVideoInstance(long userId, long instanceId, String device) {
		this.userId = userId;
		this.instanceId = instanceId;
		this.device = device;
	}

	void setDevice(String device) {
		this.device = device;
	}

	public long getVideoUserID() {
		return userId;
	}

	public long getVideoGroupID() {
		return instanceId;
	}

	/** "instanceID" (uint) or "strDevice" (string); other names give an empty variant. */
	public CGNetTangVariant getProperty(String name) {
		if ("instanceID".equals(name)) {
			return CGNetTangVariant.ofUint(instanceId);
		} else if ("strDevice".equals(name)) {
			return CGNetTangVariant.ofString(device);
		}
		return new CGNetTangVariant();
	}
}
