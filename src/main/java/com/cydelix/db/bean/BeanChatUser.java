/*
 * Maps one chat_user row through ORMLite, pairing a sender id with an image path. The id is
 * generated by the database on insert and has no accessor.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The avatar of a chat sender (table chat_user).
 */
@DatabaseTable(tableName = "chat_user")
public class BeanChatUser {
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    /**
     * Nothing here makes sender_id unique, so two rows may hold the same sender.
     */
    @DatabaseField(columnName = "sender_id")
    private long senderId;

    @DatabaseField(columnName = "image_path", canBeNull = true)
    private String imagePath;

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
