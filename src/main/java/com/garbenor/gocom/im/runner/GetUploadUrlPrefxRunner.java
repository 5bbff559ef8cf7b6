/*
 * Implements OnEventRunner directly instead of IMEventRunner, returning GCIMSystem.getUrlPrefix()
 * as the only return param.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.im.GCIMSystem;

public class GetUploadUrlPrefxRunner implements EventManager.OnEventRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		String domain=GCIMSystem.getUrlPrefix();
		event.addReturnParam(domain);
	}

}
