/*
 * Requests keywords with the force flag from parameter 0, which defaults to "0" when empty. The
 * result is returned even when null, but a null result fails the event.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetKeyWordsRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String isforce = (String) event.getParamAtIndex(0);
		if(TextUtils.isEmpty(isforce)){
			isforce="0";
		}
		String finish = GCIMSystem.mConnection.getKeyWords(isforce);
		event.addReturnParam(finish);
		if (finish != null) {
			return true;
		} else {
			return false;
		}
	}
}
