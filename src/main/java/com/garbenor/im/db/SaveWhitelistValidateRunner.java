/*
 * Saves a whitelist validation entry. When a row exists, only its havedone flag is updated. A
 * non-null second parameter switches the match key from id to userid. When nothing matches, the
 * full row is inserted with datetime set to now. If an exception occurs and the table is missing,
 * the table is created and the same full row inserted.
 */
package com.garbenor.im.db;

import android.content.ContentValues;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.WhitelistValidate;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class SaveWhitelistValidateRunner extends WhitelistValidateBaseRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        requestExecute(false, event);
    }

    @Override
    protected void onExecute(SQLiteDatabase database, Event event) {
        WhitelistValidate whiteValidate = (WhitelistValidate) event.getParamAtIndex(0);
        String userId = (String) event.getParamAtIndex(1);
        ContentValues values = new ContentValues();
        values.put("havedone", whiteValidate.getIsDone());
        try {
            int update = 0;
            // Only whether userId is null matters here; the match itself uses
            // whiteValidate.getUserId().
            if (userId != null) {
                update = database.update("whitelist", values, "userid=?", new String[]{String.valueOf(whiteValidate.getUserId())});
            } else {
                update = database.update("whitelist", values, "id=?", new String[]{String.valueOf(whiteValidate.getId())});
            }
            if (update <= 0) {
                values.put("id", whiteValidate.getId());
                values.put("userid", whiteValidate.getUserId());
                values.put("name", whiteValidate.getFromName());
                values.put("reason", whiteValidate.getReason());
                values.put("havedone", whiteValidate.getIsDone());
                // The insert time becomes datetime, the column ReadWhitelistValidateRunner sorts
                // on, newest first.
                values.put("datetime", new Date().getTime());
                safeInsert(database, "whitelist", values);
            }
        }catch (Exception e) {
            e.printStackTrace();
            if (!tabbleIsExist("whitelist", database)) {
                values.put("id", whiteValidate.getId());
                values.put("userid", whiteValidate.getUserId());
                values.put("name", whiteValidate.getFromName());
                values.put("reason", whiteValidate.getReason());
                values.put("havedone", whiteValidate.getIsDone());
                values.put("datetime", new Date().getTime());
                database.execSQL(createTableSql());
                database.insert("whitelist", null, values);
            }
        }
    }
}
