/*
 * ORMLite entity for the contact_local table, filled from one of two sources. Device address-book
 * rows go through setData, which sorts each phone or email by its ContactsContract subtype into
 * the phones and emails maps. Server records go through convertFromRespBean, which copies fields,
 * derives pinyin sort keys through initPinyinKey and assigns a "#" bucket to names that do not
 * start with A–Z. getPhoneExtra and getEmailExtra pick one value out of those maps. toBeanContact
 * and toDataBeanList turn stored rows into the display bean and the upload request.
 */
package com.cydelix.db.bean;

import android.provider.ContactsContract;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cydelix.http.biz.req.ContactUploadReqNew;
import com.cydelix.http.biz.resp.ContactListResp;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.invitation.Util.ThemeUtil;
import com.tang.addressbook.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: 存储本地通讯录联系人; restore contact data in local database
 */

@DatabaseTable(tableName = "contact_local")
public class BeanContactLocal {
    /**
     * Generated primary key; convertFromRespBean leaves it at 0 so the database assigns it on
     * insert.
     */
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "gid")
    private int gid;

    @DatabaseField(columnName = "id", canBeNull = true)
    private String id;

    /**
     * Unlike the other contact tables, this cId is an int, so it defaults to 0 and is never set by
     * convertFromRespBean.
     */
    @DatabaseField(columnName = "cId", canBeNull = true)
    private int cId;

    @DatabaseField(columnName = "name", canBeNull = true)
    private String name;

    @DatabaseField(columnName = "nameAbb", canBeNull = true)
    private String nameAbb;

    /**
     * 实际存放的是该联系人的其中一个常用电话
     */
    @DatabaseField(columnName = "phone", canBeNull = true)
    private String phone;

    /**
     * 实际存放的是该联系人的其中一个 常用邮箱
     */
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

    @DatabaseField(columnName = "org_name", canBeNull = true)
    private String orgName;

    @DatabaseField(columnName = "position", canBeNull = true)
    private String position;

    /**
     * Has no canBeNull setting, unlike the other columns. convertFromRespBean fills it with the
     * same user_id as userId, and toBeanContact takes the BeanContact userId from this field
     * rather than from userId.
     */
    @DatabaseField(columnName = "puid")
    private String puid;

    public static final String TAG = "BeanContactLocal";

    //Phone common keys
    public static final String PHONE_WORKMOBILE_NUMBER = "workMobileNumber";
    public static final String PHONE_MOBILE = "mobileNumber";
    public static final String PHONE_OTHER = "otherNumber";
    public static final String PHONE_HOME = "homeNumber";
    public static final String PHONE_WORK = "workNumber";
    public static final String PHONE_COMPANYMAIN_NUMBER = "companyMainNumber";
    /**
     * Holds only the six common phone keys, with company main listed last; the four extra keys
     * below are not in it.
     */
    public static final String[] PhoneKeySeq = {
            PHONE_WORKMOBILE_NUMBER,
            PHONE_MOBILE,
            PHONE_OTHER,
            PHONE_HOME,
            PHONE_WORK,
            PHONE_COMPANYMAIN_NUMBER, //公司电话优先级最低
    };

    //Phone extor keys
    public static final String PHONE_QUICK_NUMBER = "quickNumber";
    /**
     * setPhoneByType fills these extra keys, but getPhoneExtra never reads them.
     */
    public static final String PHONE_PAGER_NUMBER = "pagerNumber";
    public static final String PHONE_HOMEFAX_NUMBER = "homeFaxNumber";
    public static final String PHONE_WORKFAX_NUMBER = "workFaxNumber";

    //Email common keys
    public static final String EMAIL_HOME = "homeEmail";
    public static final String EMAIL_WORK = "workEmail";
    public static final String EMAIL_MOBILE = "mobileEmail";

    //Email extor keys
    public static final String EMAIL_OTHER = "otherEmail";
    public static final String EMAIL_CUSTOME = "customEmail";

    //data contain key
    public static final String[] EmailKeySeq = {
            EMAIL_HOME,
            EMAIL_CUSTOME,
            EMAIL_OTHER,
            EMAIL_WORK,
            EMAIL_MOBILE
    };

    /*
    Select the data as the default key;*/
    public Map<String,String> phones = new HashMap<>();
    public Map<String,String> emails = new HashMap<>();

    public BeanContactLocal() {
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

    public int getcId() {
        return cId;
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

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * Needs name and phone set first. With a blank name both letters and name take the phone
     * number, so phone "13800" gives letters "13800" and szm "1". Otherwise letters is the
     * upper-cased pinyin of the name, and szm is its first character upper-cased. If name and
     * phone are both blank, letters receives the phone value and szm is left as it was.
     */
    public void initPinyinKey() {
        if (StringUtils.isBlank(getName())) {
            setLetters(getPhone());
            setName(getPhone());
        } else {
            setLetters(PinyinUtil.hanziToPinyin(getName()).toUpperCase());
        }
        if (StringUtils.isNotBlank(getLetters())) {
            setSzm(getLetters().substring(0, 1).toUpperCase());
        }
    }

    /**
     * Null or empty type or value is ignored. Only Phone, Email and Organization item types are
     * handled, and rows of any other MIME type are dropped.
     */
    public void setData(String type, int subType, String value)
    {
        if(type == null || type.length() == 0 || value == null || value.length() == 0)
            return;
        if(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
            setPhoneByType(subType, value);
            return;
        }
        if(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
            setEmailByType(subType, value);
            return;
        }

        if(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(type)) {
            setOrgByType(subType, value);
            return;
        }

    }

    /**
     * Maps a Phone subtype to a key in phones. A second number of the same subtype replaces the
     * first, and subtypes not listed here, such as TYPE_CUSTOM, are dropped. TYPE_CALLBACK is
     * stored under the quickNumber key.
     */
    public void setPhoneByType(int subType, String value)
    {
        switch (subType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                phones.put(PHONE_HOME, value);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                phones.put(PHONE_MOBILE, value);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                phones.put(PHONE_WORK, value);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                phones.put(PHONE_WORKFAX_NUMBER, value);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                phones.put(PHONE_HOMEFAX_NUMBER, value);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                phones.put(PHONE_PAGER_NUMBER, value);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                phones.put(PHONE_OTHER, value);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                phones.put(PHONE_COMPANYMAIN_NUMBER, value);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                phones.put(PHONE_WORKMOBILE_NUMBER, value);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                phones.put(PHONE_QUICK_NUMBER, value);
                break;
            default:
                break;
        }
    }

    /**
     * Maps an Email subtype to a key in emails. Here TYPE_CUSTOM is kept under customEmail, and
     * later values of the same subtype overwrite earlier ones.
     */
    public void setEmailByType(int subType, String value)
    {
        switch (subType) {
            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                emails.put(EMAIL_HOME, value);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                emails.put(EMAIL_CUSTOME, value);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                emails.put(EMAIL_WORK, value);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                emails.put(EMAIL_MOBILE, value);
                break;
            case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                emails.put(EMAIL_OTHER, value);
                break;
            default:
                break;
        }
    }

    /**
     * Only the Organization TYPE_CUSTOM subtype sets company, and any other organization subtype
     * leaves it unchanged.
     */
    public void setOrgByType(int subType, String value)
    {
        if(subType == ContactsContract.CommonDataKinds.Organization.TYPE_CUSTOM)
        {
            setCompany(value);
            return;
        }
    }

    /**
     * Gathers the non-empty values of the five email keys into a new HashMap and returns the value
     * of whichever entry that map yields first. HashMap iteration follows key hashing, not
     * insertion order, so the order of the puts below does not rank the keys. Returns "" when the
     * map is empty or every value is empty.
     */
    public String getEmailExtra()
    {
        if(emails == null || emails.size() <= 0)
            return "";
        Map<String,String> tmp = new HashMap<>();
        String v = emails.get(EMAIL_OTHER);
        if(v != null && v.length() > 0) tmp.put(EMAIL_OTHER, v);

        v = emails.get(EMAIL_HOME);
        if(v != null && v.length() > 0) tmp.put(EMAIL_HOME, v);

        v = emails.get(EMAIL_CUSTOME);
        if(v != null && v.length() > 0) tmp.put(EMAIL_CUSTOME, v);

        v = emails.get(EMAIL_WORK);
        if(v != null && v.length() > 0) tmp.put(EMAIL_WORK, v);

        v = emails.get(EMAIL_MOBILE);
        if(v != null && v.length() > 0) tmp.put(EMAIL_MOBILE, v);

        if(tmp.size() > 0)
        {
            for(Map.Entry<String, String> entry: tmp.entrySet())
            {
                return entry.getValue();
            }
        }

        return "";
    }

    /**
     * Considers only the other, home, work and mobile keys. Work-mobile, company-main and the fax,
     * pager and quick numbers are never returned. It picks a value the same way getEmailExtra
     * does, through HashMap iteration, and returns "" when nothing qualifies.
     */
    public String getPhoneExtra()
    {
        if(phones == null || phones.size() <= 0)
            return "";
        Map<String,String> tmp = new HashMap<>();
        String v = phones.get(PHONE_OTHER);
        if(v != null && v.length() > 0) tmp.put(PHONE_OTHER, v);

        v = phones.get(PHONE_HOME);
        if(v != null && v.length() > 0) tmp.put(PHONE_HOME, v);

        v = phones.get(PHONE_WORK);
        if(v != null && v.length() > 0) tmp.put(PHONE_WORK, v);

        v = phones.get(PHONE_MOBILE);
        if(v != null && v.length() > 0) tmp.put(PHONE_MOBILE, v);

        if(tmp.size() > 0)
        {
            for(Map.Entry<String, String> entry: tmp.entrySet())
            {
                return entry.getValue();
            }
        }

        return "";
    }

    /**
     * Copies the persisted columns into a new BeanContact, one by one. userId comes from puid, and
     * the phones and emails maps are not carried over.
     */
    public BeanContact toBeanContact() {
        BeanContact bean = new BeanContact();
        bean.setGid(this.getGid());
        bean.setId(this.getId());
        bean.setcId(this.getcId());
        bean.setName(this.getName());
        bean.setNameAbb(this.getNameAbb());
        bean.setPhone(this.getPhone());
        bean.setEmail(this.getEmail());
        bean.setLetters(this.getLetters());
        bean.setCompany(this.getCompany());
        bean.setOrgName(this.getOrgName());
        bean.setSzm(this.getSzm());
        bean.setUserId(this.getPuid());
        bean.setAvatar(this.getAvatar());
        bean.setRawDataId(this.getRawDataId());
        bean.setStatus(this.getStatus());
        bean.setPosition(this.getPosition());
        return bean;
    }

    /**
     * Builds one upload entry per contact, in list order, carrying email, display name, mobile and
     * the pinyin letters, and logs each name. A null list throws NullPointerException from the
     * for-each loop.
     */
    public static List<ContactUploadReqNew.DataBean> toDataBeanList(List<BeanContactLocal> localList) {
        List<ContactUploadReqNew.DataBean> dataBeans = new ArrayList<>();
        for (BeanContactLocal local : localList) {
            ContactUploadReqNew.DataBean dataBean = new ContactUploadReqNew.DataBean();
            dataBean.setEmail(local.getEmail());
            dataBean.setDisplay_name(local.getName());
            dataBean.setMobile(local.getPhone());
            dataBean.setName_pinyin(local.getLetters());
            dataBeans.add(dataBean);
            Log.i(TAG, "name-->" + dataBean.getDisplay_name());
        }
        return dataBeans;
    }

    /**
     * Name and phone are set before initPinyinKey because that method reads them. A server record
     * with a blank display name therefore ends up named after its mobile number.
     */
    public static BeanContactLocal convertFromRespBean(ContactListResp.DataBean contact) {
            BeanContactLocal contactLocal = new BeanContactLocal();
            contactLocal.setName(contact.getDisplay_name());
            contactLocal.setPhone(contact.getMobile());
            contactLocal.initPinyinKey();
            contactLocal.setEmail(contact.getEmail());
            contactLocal.setCompany(contact.getCompany_name());
            contactLocal.setOrgName(contact.getOrg_name());
            contactLocal.setId(String.valueOf(contact.getContact_id()));

            // Keeps szm only when letters starts with it and it is an upper-case A–Z letter, or
            // when it is empty; every other case becomes "#". For example, letters "ZHANGSAN"
            // keeps "Z", while letters taken from the phone "13800" give szm "1", which becomes
            // "#".
            if (StringUtils.startsWith(contactLocal.getLetters(), contactLocal.getSzm())) {
                if (contactLocal.getSzm().length() <= 0 || (contactLocal.getSzm().charAt(0) >= 'A' && contactLocal.getSzm().charAt(0) <= 'Z')) {
                } else {
                    contactLocal.setSzm("#");
                }
            } else {
                contactLocal.setSzm("#");
            }

            // Marks the row as coming from the server rather than from the device address book.
            contactLocal.setStatus("SERVER");
            // Overwrites the server email with getEmailExtra() only when that returns an email. The
            // emails map is always empty on a freshly built object, so the server email is kept.
            if (StringUtils.isNotBlank(contactLocal.getEmailExtra())) contactLocal.setEmail(contactLocal.getEmailExtra());
            // Avatar is derived from the final name, which may already be the phone number when
            // the display name was blank.
            contactLocal.setAvatar(ThemeUtil.getRandomAvator(contactLocal.getName()));
            contactLocal.setPosition(contact.getPosition());
            contactLocal.setUserId(String.valueOf(contact.getUser_id()));
            contactLocal.setPuid(String.valueOf(contact.getUser_id()));
            return contactLocal;
    }
}
