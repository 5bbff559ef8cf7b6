package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK entry point (not served): the kits given start nothing and send
 * nothing.
 */
public class Fabric {
	private Fabric() {
	}

	/**
	 * The kits are ignored and each call gives a new object, while Fabric starts the kits and
	 * keeps one shared instance.
	 */
	public static Fabric with(Context context, Object... kits) {
		return new Fabric();
	}
}
