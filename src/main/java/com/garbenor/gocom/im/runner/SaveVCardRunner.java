/*
 * Saves a vCard by casting the first event parameter to GoComVCard and passing it to the
 * connection's setVCard, returning true with no result.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.GoComVCard;

public class SaveVCardRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		GoComVCard goComVCard = (GoComVCard) event.getParamAtIndex(0);
		GCIMSystem.mConnection.setVCard(goComVCard);
		return true;
	}

}
