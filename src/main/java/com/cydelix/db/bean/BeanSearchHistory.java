/*
 * Maps a search_history row through ORMLite, where type separates kinds of search kept in one
 * table. lastTime is stored as text, so ordering on it in SQL compares strings, not times.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A search the user made, of a kind (type), with the time it was last made (table search_history).
 */
@DatabaseTable(tableName = "search_history")
public class BeanSearchHistory {
    /**
     * Generated on insert, yet it has a setter, so a caller can point an object at an existing
     * row.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "type")
    private int type;

    @DatabaseField(columnName = "search_data", canBeNull = true)
    private String searchData;

    @DatabaseField(columnName = "last_time", canBeNull = true)
    private String lastTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSearchData(String searchData) {
        this.searchData = searchData;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
}
