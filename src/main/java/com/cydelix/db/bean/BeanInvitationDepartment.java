/*
 * Maps one invitation_department row through ORMLite. Unlike the other tables here, its key is not
 * generated: id is the primary key and the caller supplies it through setId. Every other column is
 * a nullable string with a getter, except group_id, which can be set but not read back through
 * this class.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A contact of an organisation's department, cached for invitations (table invitation_department).
 */
@DatabaseTable(tableName = "invitation_department")
public class BeanInvitationDepartment {
    /**
     * id = true makes this the primary key without generation, so it must be set before insert. A
     * second insert with the same id is rejected by the key; for example, two objects that both
     * carry id 7 map to one row.
     */
    @DatabaseField(id = true, columnName = "id")
    private int id;

    @DatabaseField(columnName = "group_id", canBeNull = true)
    private String groupId;

    @DatabaseField(columnName = "name", canBeNull = true)
    private String name;

    @DatabaseField(columnName = "phone", canBeNull = true)
    private String phone;

    @DatabaseField(columnName = "email", canBeNull = true)
    private String email;

    @DatabaseField(columnName = "avatar", canBeNull = true)
    private String avatar;

    @DatabaseField(columnName = "organization", canBeNull = true)
    private String organization;

    @DatabaseField(columnName = "position", canBeNull = true)
    private String position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
