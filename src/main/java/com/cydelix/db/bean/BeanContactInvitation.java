/*
 * ORMLite entity for the contact_invitation table that stores one row summarising a whole group of
 * schedule invitees rather than one row per person. The static factory walks a set of server
 * contacts and joins their names, phones, emails and avatars into four parallel strings separated
 * by "、". It writes a pair of single quotes for each missing value so that positions stay aligned
 * across the four strings. It then stamps the row's cId with the logged-in user's meeting user id
 * from LoginContext, and the class is Serializable so the summary can be passed around whole.
 */
package com.cydelix.db.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.tangmeeting.state.LoginContext;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

/**
 * Function:
 * 存储 日程邀请者联系人
 */

@DatabaseTable(tableName = "contact_invitation")
public class BeanContactInvitation implements Serializable {
    /**
     * Primary key that ORMLite assigns on insert, so a freshly built object holds 0 until it is
     * saved.
     */
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "gid")
    private int gid;

    @DatabaseField(columnName = "id", canBeNull = true)
    private String id;

    /**
     * In rows built by getBeanContactInvitation this holds the meeting user id of the current
     * login, not an id taken from any invitee.
     */
    @DatabaseField(columnName = "cId", canBeNull = true)
    private String cId;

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

    @DatabaseField(columnName = "szm", canBeNull = true)
    private String szm;

    @DatabaseField(columnName = "userId", canBeNull = true)
    private String userId;

    @DatabaseField(columnName = "avatar", canBeNull = true)
    private String avatar;

    /**
     * Primitive int, so it reads 0 when never set, even though the column is declared nullable;
     * the factory never sets it.
     */
    @DatabaseField(columnName = "rawDataId", canBeNull = true)
    private int rawDataId;

    @DatabaseField(columnName = "status", canBeNull = true)
    private String status;

    /**
     * 数据来源
     */
    @DatabaseField(columnName = "from_where", canBeNull = true)
    private String from;

    public BeanContactInvitation() {
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameAbb() {
        return nameAbb;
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

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getSzm() {
        return szm;
    }

    public void setSzm(String szm) {
        this.szm = szm;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRawDataId() {
        return rawDataId;
    }

    public void setRawDataId(int rawDataId) {
        this.rawDataId = rawDataId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Each contact appends exactly one entry to each of the four builders, so the Nth entry of
     * name, phone, email and avatar all belong to the same contact, in the set's iteration order.
     * For example, {name A, phone 123, no email} then {name B, no phone, email b@x} gives name
     * "A、B", phone "123、''" and email "''、b@x". The set must hold at least one contact: when it is
     * empty every builder is empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
     */
    public static BeanContactInvitation getBeanContactInvitation(Set<GetAllContactsResp.Contacts> allContactse) {
        BeanContactInvitation beanContactInvitation = new BeanContactInvitation();
        StringBuilder nameBuilder = new StringBuilder("");
        StringBuilder phoneBuilder = new StringBuilder("");
        StringBuilder emailBuilder = new StringBuilder("");
        StringBuilder avatarBuilder = new StringBuilder("");
        Iterator<GetAllContactsResp.Contacts> iterator = allContactse.iterator();
        while (iterator.hasNext()) {
            GetAllContactsResp.Contacts contacts = iterator.next();
            String name = contacts.getName();
            String phone = contacts.getPhone();
            String email = contacts.getEmail();
            String avatar = contacts.getAvatar();
            if (!TextUtils.isEmpty(name)) {
                nameBuilder.append(name);
                nameBuilder.append("、");
            } else {
                // An empty or null name becomes the literal '' so that later entries keep their
                // index.
                nameBuilder.append("''").append("、");
            }
            if (!TextUtils.isEmpty(phone)) {
                phoneBuilder.append(phone);
                phoneBuilder.append("、");
            } else {
                phoneBuilder.append("''").append("、");
            }
            if (!TextUtils.isEmpty(email)) {
                emailBuilder.append(email);
                emailBuilder.append("、");
            } else {
                emailBuilder.append("''").append("、");
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarBuilder.append(avatar);
                avatarBuilder.append("、");
            } else {
                avatarBuilder.append("''").append("、");
            }
        }
        // Removes only the final "、" separator, which is a single char, so "A、B、" becomes "A、B".
        beanContactInvitation.setName(nameBuilder.deleteCharAt(nameBuilder.length() - 1).toString());
        beanContactInvitation.setAvatar(avatarBuilder.deleteCharAt(avatarBuilder.length() - 1).toString());
        beanContactInvitation.setEmail(emailBuilder.deleteCharAt(emailBuilder.length() - 1).toString());
        beanContactInvitation.setPhone(phoneBuilder.deleteCharAt(phoneBuilder.length() - 1).toString());
        // Reads the global login state at build time, so the result depends on who is logged in
        // when this runs.
        beanContactInvitation.setcId(LoginContext.getInstance().getMeetingUserId());
        return beanContactInvitation;
    }
}
