/*
 * ORMLite entity for the contact_recently table, holding recently used contacts. Its mapping
 * constructor copies one ContactsListData.ContactsListBean, taking the bean's default phone and
 * email and forcing a blank or non-numeric cId to "0". initPinyinKey can rebuild the letters and
 * szm sort keys from the name, or from the phone when the name is blank. gid is generated by the
 * database, while id, rawDataId and status are left for callers to set.
 */
package com.cydelix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cydelix.net.http.resp.bean.ContactsListData;
import com.cydelix.reference.util.StringUtils;
import com.tang.addressbook.PinyinUtil;

/**
 * Function:
 * 存储 最近通讯录联系人
 */

@DatabaseTable(tableName = "contact_recently")
public class BeanContactRecently {
    /**
     * Generated primary key that the database assigns on insert; the mapping constructor leaves it
     * at 0.
     */
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "gid")
    private int gid;

    @DatabaseField(columnName = "id", canBeNull = true)
    private String id;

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

    @DatabaseField(columnName = "rawDataId", canBeNull = true)
    private int rawDataId;

    @DatabaseField(columnName = "status", canBeNull = true)
    private String status;

    public BeanContactRecently() {

    }

    /**
     * Copies letters and szm straight from the bean and does not call initPinyinKey, so the sort
     * keys are the bean's own values until a caller runs that method.
     */
    public BeanContactRecently(ContactsListData.ContactsListBean bean) {
        // cId must pass both StringUtils checks to be kept: "42" stays "42", while "abc", "" or
        // null all become "0".
        setcId(StringUtils.isNotBlank(bean.getCId()) && StringUtils.isNumeric(bean.getCId()) ? bean.getCId() : "0");
        setName(bean.getName());
        setNameAbb(bean.getNameAbb());
        // Only the bean's default phone and email are kept, so any other numbers or addresses on
        // the bean are not stored.
        setPhone(bean.getPhoneDefault());
        setEmail(bean.getEmailDefault());
        setLetters(bean.getLetters());
        setCompany(bean.getCompany());
        setSzm(bean.getSzm());
        setUserId(bean.getUserId());
        setAvatar(bean.getAvatar());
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

    /**
     * With a blank name, letters takes the phone number and then name is copied from letters, so
     * both end up equal to the phone. Otherwise letters is the upper-cased pinyin of the name. szm
     * becomes the first character of letters upper-cased, and is left unchanged when letters is
     * blank.
     */
    public void initPinyinKey(){
        if (StringUtils.isBlank(getName())) {
            setLetters(getPhone());
            setName(getLetters());
        } else {
            setLetters(PinyinUtil.hanziToPinyin(getName()).toUpperCase());
        }
        if (StringUtils.isNotBlank(getLetters())) {
            setSzm(getLetters().substring(0, 1).toUpperCase());
        }
    }
}
