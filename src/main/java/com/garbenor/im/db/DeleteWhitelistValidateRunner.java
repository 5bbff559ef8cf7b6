/*
 * Deletes whitelist validation rows: all of them when the WhitelistValidate in the first parameter
 * has an empty id, otherwise only the row with that id.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.WhitelistValidate;

import net.sqlcipher.database.SQLiteDatabase;

public class DeleteWhitelistValidateRunner extends WhitelistValidateBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		WhitelistValidate whitelistValidate = (WhitelistValidate)event.getParamAtIndex(0);
		if(TextUtils.isEmpty(whitelistValidate.getId())){
			db.delete("whitelist", null, null);
		}else{
			db.delete("whitelist", "id = ?", new String[] {whitelistValidate.getId()});
		}
		// Success is set whether or not any row matched.
		event.setSuccess(true);
	}
}
