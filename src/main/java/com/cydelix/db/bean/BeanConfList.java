/*
 * Maps a conf_list row through ORMLite. It has only a generated id and a userId that can be set
 * but not read back through this class.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A meeting in a logged-in user's meeting list (table conf_list).
 */
@DatabaseTable(tableName = "conf_list")
public class BeanConfList {
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "userId")
    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
