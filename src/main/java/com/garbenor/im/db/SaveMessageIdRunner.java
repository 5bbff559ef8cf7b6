/*
 * Records a message id in the msgid table through safeInsert, queued with requestExecute(false,
 * …). A null or empty id is ignored and nothing is written.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.garbenor.core.Event;

import net.sqlcipher.database.SQLiteDatabase;

public class SaveMessageIdRunner extends MessageIdRunner {

    @Override
    public void onEventRun(Event event) throws Exception {
        requestExecute(false, event);
    }

    @Override
    protected void onExecute(SQLiteDatabase db, Event event) {
        String Id = (String) event.getParamAtIndex(0);
        if (!TextUtils.isEmpty(Id)) {
            ContentValues values = new ContentValues();
            values.put("id", Id);
            safeInsert(db, "msgid", values);
        }
    }
}
