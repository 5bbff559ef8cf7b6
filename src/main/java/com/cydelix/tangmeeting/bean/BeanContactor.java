/*
 * Holds one address-book contact assembled from Android contact data rows: setData routes each row
 * by MIME type into phone and email maps keyed by the PHONE_ and EMAIL_ constants, or into the
 * company name. initPinyinKey then derives the sort key and its first-letter label from the name,
 * falling back to a phone number. The filled object is written out either as a row of the
 * tbl_contacts table by insertDb or as a JSONObject whose default phone and email follow
 * PhoneKeySeq and EmailKeySeq.
 */
package com.cydelix.tangmeeting.bean;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.tang.addressbook.PinyinUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BeanContactor
{
  /**
   * Replaced by the pinyin key when initPinyinKey finds it empty.
   */
  public String contactsName = null;
  public String pinyinLabel = null;
  /**
   * Also read and written as the pinyin key; filled by initPinyinKey.
   */
  public String contactsNamePinyin = null;
  public String companyName = null;
  public String contactId = null;
  /**
   * Keys of the phones map; setPhoneByType sets each from one CommonDataKinds.Phone type.
   */
  public final static String PHONE_HOME = "homeNumber";
  public final static String PHONE_WORK = "workNumber";
  public final static String PHONE_MOBILE = "mobileNumber";
  public final static String PHONE_WORKFAX_NUMBER = "workFaxNumber";
  public final static String PHONE_HOMEFAX_NUMBER = "homeFaxNumber";
  public final static String PHONE_PAGER_NUMBER = "pagerNumber";
  public final static String PHONE_OTHER = "otherNumber";
  public final static String PHONE_QUICK_NUMBER = "quickNumber";
  public final static String PHONE_COMPANYMAIN_NUMBER = "companyMainNumber";
  public final static String PHONE_WORKMOBILE_NUMBER = "workMobileNumber";
  /**
   * Priority for the JSON phoneDefault: the first key present wins, so a work mobile beats a
   * mobile; fax, pager and quick numbers are never chosen.
   */
  public final static String[] PhoneKeySeq = {PHONE_WORKMOBILE_NUMBER,PHONE_MOBILE,PHONE_OTHER,PHONE_HOME,PHONE_WORK,PHONE_COMPANYMAIN_NUMBER};
  
  public final static String EMAIL_HOME = "homeEmail";
  public final static String EMAIL_CUSTOME = "customEmail";
  public final static String EMAIL_WORK = "workEmail";
  public final static String EMAIL_OTHER = "otherEmail";
  public final static String EMAIL_MOBILE = "mobileEmail";
  /**
   * Priority for the JSON emailDefault: home first, mobile last.
   */
  public final static String [] EmailKeySeq = {EMAIL_HOME,EMAIL_CUSTOME,EMAIL_OTHER,EMAIL_WORK,EMAIL_MOBILE};
  
  public String getContactId()
  {
    return contactId;
  }
  public void setContactId(String contactId)
  {
    this.contactId = contactId;
  }
  public String getPinyinLabel()
  {
    return pinyinLabel;
  }
  public void setPinyinLabel(String pinyinLabel)
  {
    this.pinyinLabel = pinyinLabel;
  }
  
  public String getContactsNamePinyin()
  {
    return contactsNamePinyin;
  }
  public void setContactsNamePinyin(String contactsNamePinyin)
  {
    this.contactsNamePinyin = contactsNamePinyin;
  }
  public String getCompanyName()
  {
    return companyName;
  }
  public void setCompanyName(String companyName)
  {
    this.companyName = companyName;
  }

  /**
   * Keyed by the PHONE_ and EMAIL_ constants; a later row of the same type overwrites the earlier
   * value.
   */
  public Map<String,String> phones = new HashMap<>();
  public Map<String,String> emails = new HashMap<>();
  /**
   * @return the phones
   */
  public Map<String, String> getPhones()
  {
    return phones;
  }
  /**
   * @param phones the phones to set
   */
  public void setPhones(Map<String, String> phones)
  {
    this.phones = phones;
  }
  /**
   * @return the emails
   */
  public Map<String, String> getEmails()
  {
    return emails;
  }
  /**
   * @param emails the emails to set
   */
  public void setEmails(Map<String, String> emails)
  {
    this.emails = emails;
  }
  /**
   * @param pinyinKey the pinyin key to set
   */
  public void setPinyinKey(String pinyinKey)
  {
    // Shares contactsNamePinyin with setContactsNamePinyin; there is no separate pinyin-key field.
    this.contactsNamePinyin = pinyinKey;
  }
  public String getPinyinKey()
  {
    return contactsNamePinyin;
  }
  /**
   * @param contactsName the contactsName to set
   */
  public void setContactsName(String contactsName)
  {
    this.contactsName = contactsName;
  }
  /**
   * @return the contactsName
   */
  public String getContactsName()
  {
    return contactsName;
  }
  
  /**
   * Unlisted phone types, such as custom ones, are dropped; the map keeps one number per type.
   */
  public void setPhoneByType(int type,String number)
  {
    switch (type)
    {
      case CommonDataKinds.Phone.TYPE_HOME:
       phones.put(PHONE_HOME, number);
       break;
      case CommonDataKinds.Phone.TYPE_WORK:
        phones.put(PHONE_WORK, number);
        break;
      case CommonDataKinds.Phone.TYPE_MOBILE:
        phones.put(PHONE_MOBILE, number);
        break;
      case CommonDataKinds.Phone.TYPE_FAX_WORK:
        phones.put(PHONE_WORKFAX_NUMBER, number);
        break;
      case CommonDataKinds.Phone.TYPE_FAX_HOME:
        phones.put(PHONE_HOMEFAX_NUMBER, number);
        break;
      case CommonDataKinds.Phone.TYPE_PAGER:
        phones.put(PHONE_PAGER_NUMBER, number);
        break;
      case CommonDataKinds.Phone.TYPE_OTHER:
        phones.put(PHONE_OTHER, number);
        break;
      case CommonDataKinds.Phone.TYPE_CALLBACK:
        phones.put(PHONE_QUICK_NUMBER, number);
        break;
      case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
        phones.put(PHONE_COMPANYMAIN_NUMBER, number);
        break;
      case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
        phones.put(PHONE_WORKMOBILE_NUMBER, number);
        break;
      default:
        break;
    }
  }
  
  /**
   * Only five email types are kept; any other type code is ignored.
   */
  public void setEmailByType(int type,String emailAddr)
  {
    switch (type)
    {
      case CommonDataKinds.Email.TYPE_HOME:
        emails.put(EMAIL_HOME, emailAddr);
       break;
      case CommonDataKinds.Email.TYPE_WORK:
        emails.put(EMAIL_WORK, emailAddr);
        break;
      case CommonDataKinds.Email.TYPE_MOBILE:
        emails.put(EMAIL_MOBILE, emailAddr);
        break;
      case CommonDataKinds.Email.TYPE_OTHER:
        emails.put(EMAIL_OTHER, emailAddr);
        break;
      case CommonDataKinds.Email.TYPE_CUSTOM:
        emails.put(EMAIL_CUSTOME, emailAddr);
        break;
      default:
        break;
    }
  }
  
  /**
   * Only the custom organization type sets the company name; rows of any other organization type
   * leave it unchanged.
   */
  public void setOrgByType(int type,String data)
  {
    switch (type)
    {
      case CommonDataKinds.Organization.TYPE_CUSTOM:
        companyName = data;
        break;
      default:
        break;
    }
  }
  
  /**
   * A null or empty MIME type or value is ignored, as is any MIME type other than phone, email and
   * organization.
   */
  public void setData(String mimeType,int type,String data)
  {
    if (mimeType == null || mimeType.length() == 0)
      return;
    if (data == null || data.length() == 0)
      return;
    if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType) )
    {
      setPhoneByType(type,data);
    } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType) ) {
      setEmailByType(type,data);
    } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
      setOrgByType(type,data);
    }
  }
  
  /**
   * Copies the non-empty addresses into a new HashMap and returns whichever entry it iterates
   * first, which depends on key hashing rather than on the order of the checks; returns an empty
   * string when none is non-empty.
   */
  public String getEmail()
  {
    String email = "";
    if (emails == null || emails.size() <= 0)
      return email;
    Map<String,String> result = new HashMap<>();
    String tmp = emails.get(EMAIL_OTHER);
    if (tmp != null && tmp.length() > 0)
    {
      result.put(EMAIL_OTHER, tmp);
    }
    tmp = emails.get(EMAIL_HOME);
    if (tmp != null && tmp.length() > 0)
    {
      result.put(EMAIL_HOME, tmp);
    }
    tmp = emails.get(EMAIL_CUSTOME);
    if (tmp != null && tmp.length() > 0)
    {
      result.put(EMAIL_CUSTOME, tmp);
    }
    tmp = emails.get(EMAIL_WORK);
    if (tmp != null && tmp.length() > 0)
    {
      result.put(EMAIL_WORK, tmp);
    }
    tmp = emails.get(EMAIL_MOBILE);
    if (tmp != null && tmp.length() > 0)
    {
      result.put(EMAIL_MOBILE, tmp);
    }
    if (result.size() > 0)
    {
      Iterator<Map.Entry<String,String>> entries = result.entrySet().iterator();
      if (entries.hasNext())
      {
        Map.Entry<String,String> entry = entries.next();
        email = entry.getValue();
      }
    }
    
    return email;

  }
  
  /**
   * Works like getEmail but looks only at the other, home, work and mobile numbers, so a contact
   * whose sole number is a work mobile gets an empty string.
   */
  public String getPhoneNumber()
  {
      String phoneNumber = "";
      if (phones == null || phones.size() <= 0)
        return phoneNumber;
      Map<String,String> result = new HashMap<>();
      String tmp = phones.get(PHONE_OTHER);
      if (tmp != null && tmp.length() > 0)
      {
        result.put(PHONE_OTHER, tmp);
      }
      tmp = phones.get(PHONE_HOME);
      if (tmp != null && tmp.length() > 0)
      {
        result.put(PHONE_HOME, tmp);
      }
      tmp = phones.get(PHONE_WORK);
      if (tmp != null && tmp.length() > 0)
      {
        result.put(PHONE_WORK, tmp);
      }
      tmp = phones.get(PHONE_MOBILE);
      if (tmp != null && tmp.length() > 0)
      {
        result.put(PHONE_MOBILE, tmp);
      }
      if (result.size() > 0)
      {
        Iterator<Map.Entry<String,String>> entries = result.entrySet().iterator();
        if (entries.hasNext())
        {
          Map.Entry<String,String> entry = entries.next();
          phoneNumber = entry.getValue();
        }
      }
      return phoneNumber;
  }
  
  /**
   * Leaves an empty key alone; a key whose first character is not an ASCII letter or digit, such
   * as one starting with a space, is replaced by getPhoneNumber.
   */
  private void checkKey()
  {
    String phoneNumber = getPinyinKey();
    if (TextUtils.isEmpty(phoneNumber))
      return;
    Pattern p = Pattern.compile("^[A-Za-z0-9].*");
    Matcher m = p.matcher(phoneNumber);
    if (!m.matches()) {
      setPinyinKey(getPhoneNumber());
    }
  }
  /**
   * Debug text of name, key, company and every phone and email entry, in map iteration order.
   */
  public String toString0()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("name:");
    sb.append(contactsName);
    sb.append(",py:");
    sb.append(contactsNamePinyin);
    sb.append(",compName:");
    sb.append(companyName);
    sb.append(" \n");
    Iterator<String> iter = phones.keySet().iterator();
    String key;
    String val;
    sb.append("phones:");
    while(iter.hasNext())
    {
      key = iter.next();
      val = phones.get(key);
      sb.append(" ");
      sb.append(key);
      sb.append("=");
      sb.append(val);
    }
    
    iter = emails.keySet().iterator();
    sb.append("\nemails:");
    while(iter.hasNext())
    {
      key = iter.next();
      val = emails.get(key);
      sb.append(" ");
      sb.append(key);
      sb.append("=");
      sb.append(val);
    }
    return sb.toString();
  }
  
  /**
   * Without a name, both the key and the name become getPhoneNumber's result; a contact with only
   * home number 5551234 gets key and name "5551234" and label "5". With a name, the key is
   * PinyinUtil's conversion upper-cased.
   */
  public void initPinyinKey()
  {
    if (contactsName == null || contactsName.length() == 0)
    {
        setPinyinKey(getPhoneNumber());
        setContactsName(contactsNamePinyin);
    } else {
      String key = PinyinUtil.hanziToPinyin(contactsName);
      setPinyinKey(key.toUpperCase());
    }
    // No label is set when the key is empty, as for a nameless contact with no usable phone
    // number.
    if (contactsNamePinyin != null && contactsNamePinyin.length() > 0)
    {
      pinyinLabel = contactsNamePinyin.substring(0, 1).toUpperCase();
    }

  }
  
  /**
   * Writes one row to tbl_contacts with the caller's label; only the home, other, mobile, work and
   * work-fax numbers get columns, while all five email types do. Returns false only when an
   * exception is thrown.
   */
  public boolean insertDb(SQLiteDatabase db,String label)
  {
    try
    {
      ContentValues values = new ContentValues();
      values.put("id", contactId);
      values.put("name", this.getContactsName());
      values.put("label", label);
      values.put("company", this.getCompanyName());
      values.put("pinyin", this.getPinyinKey());
      values.put("pinyin_label", this.getPinyinLabel());
      
      Map<String,String> phones = this.getPhones();
      if (phones != null && phones.size() > 0)
      {
        if (phones.containsKey(PHONE_HOME))
        {
          values.put("phone_home", phones.get(PHONE_HOME));
        }
        if (phones.containsKey(PHONE_OTHER))
        {
          values.put("phone_other", phones.get(PHONE_OTHER));
        }
        if (phones.containsKey(PHONE_MOBILE))
        {
          values.put("phone_mobile", phones.get(PHONE_MOBILE));
        }
        if (phones.containsKey(PHONE_WORK))
        {
          values.put("phone_work", phones.get(PHONE_WORK));
        }
        if (phones.containsKey(PHONE_WORKFAX_NUMBER))
        {
          values.put("phone_workfax", phones.get(PHONE_WORKFAX_NUMBER));
        }

      }
      Map<String,String> emails = this.getEmails();
      if (emails != null && emails.size() > 0)
      {
        if (emails.containsKey(EMAIL_HOME))
        {
          values.put("email_home", emails.get(EMAIL_HOME));
        }
        if (emails.containsKey(EMAIL_CUSTOME))
        {
          values.put("email_custom", emails.get(EMAIL_CUSTOME));
        }
        if (emails.containsKey(EMAIL_OTHER))
        {
          values.put("email_other", emails.get(EMAIL_OTHER));
        }
        if (emails.containsKey(EMAIL_WORK))
        {
          values.put("email_work", emails.get(EMAIL_WORK));
        }
        if (emails.containsKey(EMAIL_MOBILE))
        {
          values.put("email_mobile", emails.get(EMAIL_MOBILE));
        }
      }
      db.insert("tbl_contacts", null, values);
      return true;
    }catch(Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Builds the JSON form; phoneDefault and emailDefault come from the first key present in
   * PhoneKeySeq and EmailKeySeq, so phones holding a mobile and a home number give the mobile one.
   */
  public JSONObject ConvertToJSON()
  {
    JSONObject ret = new JSONObject();
    try
    {
      ret.put("id", this.contactId);
      ret.put("name", getContactsName());
      // JSONObject.put with a null value stores no key, so a null name makes this get throw and
      // the method return null.
      ret.put("nameAbb", ret.get("name"));
      ret.put("company", this.getCompanyName());
      ret.put("letters", this.getPinyinKey());
      ret.put("szm", this.getPinyinLabel());
      Map<String,String> phones = this.getPhones();
      if (phones != null && phones.size() > 0)
      {
        for (int i = 0; i < PhoneKeySeq.length; i++)
        {
          if (phones.containsKey(PhoneKeySeq[i]))
          {
            ret.put("phoneDefault", phones.get(PhoneKeySeq[i]));
            break;
          }
          
        }
      }
      Map<String,String> emails = this.getEmails();
      if (emails != null && emails.size() > 0)
      {
        for (int i = 0; i < EmailKeySeq.length; i++)
        {
          if (emails.containsKey(EmailKeySeq[i]))
          {
            ret.put("emailDefault", emails.get(EmailKeySeq[i]));
            break;
          }
          
        }
      }

     
    }catch(Exception e)
    {
      e.printStackTrace();
      // Any JSON failure yields null instead of a partly filled object.
      ret = null;
      
    }
    return ret;

  }
  
}
