/*
 * Maps one contact row through ORMLite, and through inheritance also defines every column of
 * BeanContactServer's table. Most columns are nullable strings written through setters, and only
 * name, phone and email can be read back here. gid is the database-generated key. id, cId, userId
 * and rawDataId are plain columns whose values come from the caller. status is text, so one table
 * can mix rows from different sources.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A contact offered for invitations (table contact): the phone's contacts and those the server
 * keeps for the user, with status LOCAL or SERVER.
 */
@DatabaseTable(tableName = "contact")
public class BeanContact {
    /**
     * The only non-null column, and the database fills it on insert. setGid lets a caller put the
     * key onto an object, since ORMLite needs the id to update or delete that row.
     */
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "gid")
    private int gid;

    /**
     * A string column named id, separate from the key gid. It is neither unique nor indexed here,
     * so duplicates are allowed.
     */
    @DatabaseField(columnName = "id", canBeNull = true)
    private String id;

    /**
     * A primitive int, so a row that never had cId set stores 0 rather than null, despite
     * canBeNull.
     */
    @DatabaseField(columnName = "cId", canBeNull = true)
    private int cId;

    @DatabaseField(columnName = "name", canBeNull = true)
    private String name;

    @DatabaseField(columnName = "nameAbb", canBeNull = true)
    private String nameAbb;

    @DatabaseField(columnName = "phone", canBeNull = true)
    private String phone;

    @DatabaseField(columnName = "email", canBeNull = true)
    private String email;

    @DatabaseField(columnName = "letters", canBeNull = true)
    private String letters;

    @DatabaseField(columnName = "company", canBeNull = true)
    private String company;

    @DatabaseField(columnName = "org_name", canBeNull = true)
    private String orgName;

    @DatabaseField(columnName = "szm", canBeNull = true)
    private String szm;

    @DatabaseField(columnName = "userId", canBeNull = true)
    private String userId;

    @DatabaseField(columnName = "avatar", canBeNull = true)
    private String avatar;

    /**
     * Same as cId: an int left unset is stored as 0.
     */
    @DatabaseField(columnName = "rawDataId", canBeNull = true)
    private int rawDataId;

    @DatabaseField(columnName = "status", canBeNull = true)
    private String status;

    @DatabaseField(columnName = "position", canBeNull = true)
    private String position;

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameAbb(String nameAbb) {
        this.nameAbb = nameAbb;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setSzm(String szm) {
        this.szm = szm;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setRawDataId(int rawDataId) {
        this.rawDataId = rawDataId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
