/*
 * Maps a login_data row through ORMLite that holds a user id, a name and an icon url. Only userId
 * can be read back through this class, and it has no setters.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A login to the meeting service remembered on this phone (table login_data).
 */
@DatabaseTable(tableName = "login_data")
public class BeanLoginData {
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "userId")
    private int userId;

    @DatabaseField(columnName = "userName", canBeNull = true)
    private String userName;

    @DatabaseField(columnName = "icon_url", canBeNull = true)
    private String iconUrl;

    public int getUserId() {
        return userId;
    }
}
