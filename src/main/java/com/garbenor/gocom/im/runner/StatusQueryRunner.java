/*
 * Answers a status query by copying the connection-availability flag into the IMStatus object
 * passed as event parameter 0. The caller sees the answer through the object it passed in.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.parampool.IMStatus;

public class StatusQueryRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		IMStatus imStatus = event.getParamAtIndex(0);
		imStatus.mIsLogined = GCIMSystem.mIsConnectionAvailable;
	}

}
