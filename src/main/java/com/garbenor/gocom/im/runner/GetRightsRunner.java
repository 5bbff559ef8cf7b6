/*
 * Fetches the local user's rights string over the IM connection, stores it in shared preferences
 * under "rights_encrypt", then reports success by returning true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetRightsRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String rights_encrypt = GCIMSystem.mConnection.getRights(GCApplication.getLocalUser());
		SharedPreferenceManager.putSPValue("rights_encrypt", rights_encrypt);
		return true;
	}

}
