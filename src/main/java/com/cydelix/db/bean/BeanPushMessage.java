/*
 * Maps a PushMessageTable111 row through ORMLite. Only the database-generated id, assigned on
 * insert, is readable here; msgId has no accessor.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A push message received, by its message id (table PushMessageTable111).
 */
@DatabaseTable(tableName = "PushMessageTable111")
public class BeanPushMessage {
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "MsgID", canBeNull = true)
    private String msgId;

    public int getId() {
        return id;
    }
}
