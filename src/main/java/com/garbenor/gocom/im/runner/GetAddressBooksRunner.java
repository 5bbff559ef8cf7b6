/*
 * Fetches the address books into the shared GCIMSystem.mAdb field and also returns them through
 * the event.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetAddressBooksRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		GCIMSystem.mAdb = GCIMSystem.mConnection.getAddressBooks();
		event.addReturnParam(GCIMSystem.mAdb);
		// The cached address-book id map is cleared only if the changed flag was set; the flag is
		// then reset either way.
		if(GCIMSystem.mAddressBooksChanged)
			GCIMSystem.mMapCacheAddAdbId.clear();
		GCIMSystem.mAddressBooksChanged = false;
		return true;
	}

}
