/*
 * Persists login state, user identity, contact and group sync versions, update and deployment
 * settings, and a cached meeting info object in one private SharedPreferences file named QS_SPF.
 * Each setter opens an editor, writes one or two keys and calls commit(). Each getter reads its
 * key back with a fixed default of "", false or 0 when the key is absent. The meeting info object
 * is stored as a Java-serialized, Base64-encoded string and restored by reversing those two steps.
 */
package com.cydelix.tangmeeting.util.SharedUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.cydelix.net.http.resp.bean.MeetingInfoResp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SpfImpl implements IShared {

    /**
     * Handle to the QS_SPF file, opened once in the constructor and shared by every getter and
     * setter below.
     */
    private SharedPreferences mSpf = null;
    private Context mContext = null;

    public SpfImpl(Context mContext) {
        this.mContext = mContext;
        // All keys live in this one file, so the same key string used in two methods refers to the
        // same stored value.
        mSpf = mContext.getSharedPreferences("QS_SPF", Context.MODE_PRIVATE);
    }

    @Override
    public boolean getLogin() {
        boolean isLogin = false;
        isLogin = mSpf.getBoolean("SPF_KEY_ISLOGIN", false);
        return isLogin;
    }

    @Override
    public void setLogin(boolean isLogin) {
        SharedPreferences.Editor edi = mSpf.edit();
        edi.putBoolean("SPF_KEY_ISLOGIN", isLogin);
        // commit() writes to disk synchronously on the calling thread; its returned success flag
        // is ignored here.
        edi.commit();
    }

    @Override
    public void setLoginUserName(String userName) {
        SharedPreferences.Editor edi = mSpf.edit();
        edi.putString("SPF_KEY_LOGIN_USERNAME", userName);
        edi.commit();
    }

    @Override
    public String getLoginUserName() {
        String userName = "";
        // An unset name reads as the empty string, not null.
        userName = mSpf.getString("SPF_KEY_LOGIN_USERNAME", "");
        return userName;
    }

    @Override
    public int getLoginUserId() {
        int userId = 0;
        // 0 stands for no stored user id, so a stored id of 0 cannot be told apart from an unset
        // one.
        userId = mSpf.getInt("SPF_KEY_LOGIN_USERID", 0);
        return userId;
    }

    @Override
    public void setLoginUserId(int userId) {
        SharedPreferences.Editor edi = mSpf.edit();
        edi.putInt("SPF_KEY_LOGIN_USERID", userId);
        edi.commit();
    }

    @Override
    public String getContactsVerson() {
        String version = "";
        // The key spelling must match setContactsVerson exactly; an unset version reads as "".
        version = mSpf.getString("SPF_KEY_CONTACT_VVERSION", "");
        return version;
    }

    @Override
    public void setContactsVerson(String version) {
        SharedPreferences.Editor edi = mSpf.edit();
        edi.putString("SPF_KEY_CONTACT_VVERSION", version);
        edi.commit();
    }

    @Override
    public String getGroupversion() {
        String version = "";
        version = mSpf.getString("SPF_KEY_GROUP_VVERSION", "");
        return version;
    }

    @Override
    public void setGroupversion(String version) {
        SharedPreferences.Editor edi = mSpf.edit();
        edi.putString("SPF_KEY_GROUP_VVERSION", version);
        edi.commit();
    }

    @Override
    public void setIsNeedPullAddressFromServer(boolean needPull) {
        SharedPreferences.Editor edi = mSpf.edit();
        // false is also the default that getIsNeedPullAddressFromServer reads back, so writing
        // false looks the same as never setting it.
        edi.putBoolean("SPF_KEY_ISNEEDPULLADDRESSFROMSERVER", needPull);
        edi.commit();
    }

    @Override
    public boolean getIsNeedPullAddressFromServer() {
        boolean is = false;
        is = mSpf.getBoolean("SPF_KEY_ISNEEDPULLADDRESSFROMSERVER", false);
        return is;
    }

    @Override
    public void setMeetingInfoData(MeetingInfoResp mi) {
        // A null argument writes nothing, leaving any previously cached meeting info in place.
        if (mi != null) {
            // 创建一个内存输出流
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try {
                // 然后将对象放进输出流
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(bo);
                // 将对象序列化成二进制字节数据
                objectOutputStream.writeObject(mi);
                byte[] dates = bo.toByteArray();
                // Base64 turns the binary stream into text that putString can store; DEFAULT wraps
                // lines, which decoding with the same flag accepts.
                String string = new String(Base64.encode(dates, Base64.DEFAULT));

                SharedPreferences.Editor edi = mSpf.edit();
                edi.putString("SPF_KEY_MEETING_INFODATA", string);
                edi.commit();

            } catch (IOException e1) {
                // Failures are only logged; the stored value stays as it was.
                e1.printStackTrace();
            }
        }
    }

    @Override
    public MeetingInfoResp getMeetingInfoData() {
        MeetingInfoResp meetingInfoResp = null;

        String returnObjectString = mSpf.getString("SPF_KEY_MEETING_INFODATA", "");

        // A missing key and an empty stored string both mean no cached meeting info.
        if (TextUtils.isEmpty(returnObjectString)) {
            return null;
        }

        // Decoding with DEFAULT mirrors the flag used in setMeetingInfoData.
        byte[] dateBytes = Base64.decode(returnObjectString.getBytes(), Base64.DEFAULT);
        // 输入流
        ByteArrayInputStream bi = new ByteArrayInputStream(dateBytes);
        // Any deserialization failure, such as a missing class or a corrupted stream, is logged
        // and leaves meetingInfoResp null, so callers get null just as for an empty cache.
        try {
            ObjectInputStream oi = new ObjectInputStream(bi);
            try {
                // The cast assumes the stored bytes hold a MeetingInfoResp written by
                // setMeetingInfoData.
                meetingInfoResp = (MeetingInfoResp) oi.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closing oi here runs whether readObject succeeds or throws
                // ClassNotFoundException.
                oi.close();
            }
        } catch (StreamCorruptedException e) {
            // StreamCorruptedException subclasses IOException, so this clause has to come before
            // the general one to compile.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return meetingInfoResp;
    }

    @Override
    public String getUpdateUrl() {
        // Returns "" until setUpdateUrl stores a value.
        return mSpf.getString("updateurl", "");
    }

    @Override
    public void setUpdateUrl(String strUrl) {
        SharedPreferences.Editor edi = mSpf.edit();
        edi.putString("updateurl", strUrl);
        edi.commit();
    }



    @Override
    public String getSignUrl() {
        // Reads the value written as the first argument of setLogin(String, String); setLogout
        // resets it to "".
        return mSpf.getString("signurl", "");
    }

    @Override
    public String getCname() {
        return mSpf.getString("cname", "");
    }

    @Override
    public boolean isLogout() {
        // Returns a constant false without reading any stored key.
        return false;
    }

    @Override
    public void setLogin(String isLogin, String cname) {
        SharedPreferences.Editor edi = mSpf.edit();
        // signurl and cname are written in one editor and one commit, so both change together.
        edi.putString("signurl", isLogin);
        edi.putString("cname", cname);
        edi.commit();
    }

    @Override
    public void setLogout() {

        SharedPreferences.Editor edi = mSpf.edit();
        // Writing empty strings makes getSignUrl and getCname return "", the same as when nothing
        // was ever stored.
        edi.putString("signurl", "");
        edi.putString("cname", "");
        edi.commit();
    }

    @Override
    public void setStopMsgService() {
        SharedPreferences.Editor edi = mSpf.edit();
        // Stores the fixed text stopService under the isLogout key; no getter in this class reads
        // that key back.
        edi.putString("isLogout", "stopService");
        edi.commit();
    }

    @Override
    public void setVersionUpdateDownloadAdress(String downLoadAdress) {
        SharedPreferences.Editor edi = mSpf.edit();
        edi.putString("downloadpackageurl", downLoadAdress);
        edi.commit();

    }

    @Override
    public String getVersionUpdateDownloadAdress() {
        return mSpf.getString("downloadpackageurl", "");
    }

    @Override
    public void setVersionUpdateFlag(String updateOrNot) {
        SharedPreferences.Editor edi = mSpf.edit();
        // The flag is kept as free-form text; an unset flag reads as "".
        edi.putString("versionupdateflag", updateOrNot);
        edi.commit();
    }

    @Override
    public String getVersionUpdateFlag() {
        return mSpf.getString("versionupdateflag", "");
    }

    @Override
    public String getServiceFromStart() {
        return mSpf.getString("serviceFromStart", "");
    }

    @Override
    public void setServiceFromStart(String isServiceFromStart) {
        SharedPreferences.Editor edi = mSpf.edit();
        edi.putString("serviceFromStart", isServiceFromStart);
        edi.commit();
    }

    @Override
    public void setSignMessageCookie(String signMessageCookie) {
        SharedPreferences.Editor edi = mSpf.edit();
        edi.putString("signMessageCookie", signMessageCookie);
        edi.commit();
    }

    @Override
    public String getSignMessageCookie() {
        return mSpf.getString("signMessageCookie", "");
    }

    @Override
    public String getDeployment() {
        // Reads as "" until setDeployment runs.
        return mSpf.getString("deployment", "");
    }

    @Override
    public void setDeployment(String deployment) {
        SharedPreferences.Editor edi = mSpf.edit();
        edi.putString("deployment", deployment);
        edi.commit();
    }
}
