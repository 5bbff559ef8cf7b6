/*
 * Gives the rest of the app one shared IShared instance that forwards every call to an SpfImpl
 * built on the application context. The instance is created lazily on the first getInstance call
 * and reused afterwards, so all callers read and write the same QS_SPF preferences. Each
 * forwarding method checks mImpl for null and falls back to the same defaults SpfImpl uses for
 * unset keys: "" for strings, false for booleans, 0 for the user id and null for meeting info.
 */
package com.cydelix.tangmeeting.util.SharedUtil;

import android.content.Context;

import com.cydelix.TangSdkApp;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;

public class SpfUtil implements IShared {

    /**
     * Lazily created singleton; stays null until the first getInstance call.
     */
    private static SpfUtil instance;
    /**
     * Delegate that does the actual storage; assigned once in the constructor.
     */
    private SpfImpl mImpl = null;

    /**
     * The context argument is not used; the application context from TangSdkApp is passed instead,
     * so a context given here is never held by the singleton.
     */
    public static SpfUtil getInstance(Context context) {
        // The first call builds the instance; later calls return it unchanged.
        if (instance == null) {
            instance = new SpfUtil(TangSdkApp.getAppContext());
        }
        return instance;
    }

    /**
     * Behaves like getInstance(Context), so callers without a context get the identical shared
     * instance.
     */
    public static SpfUtil getInstance() {
        if (instance == null) {
            instance = new SpfUtil(TangSdkApp.getAppContext());
        }
        return instance;
    }

    /**
     * Private, so instances come only from the getInstance methods.
     */
    private SpfUtil(Context context) {
        mImpl = new SpfImpl(context);
    }

    @Override
    public boolean getLogin() {
        if (mImpl != null)
            return mImpl.getLogin();
        else
            return false;
    }

    @Override
    public void setLogin(boolean isLogin) {
        if (mImpl != null)
            mImpl.setLogin(isLogin);
    }

    @Override
    public void setLoginUserName(String userName) {
        if (mImpl != null)
            mImpl.setLoginUserName(userName);
    }

    @Override
    public String getLoginUserName() {
        if (mImpl != null)
            return mImpl.getLoginUserName();
        else
            return "";
    }

    @Override
    public int getLoginUserId() {
        // Falls back to 0, matching SpfImpl's default for an unset user id.
        if (mImpl != null)
            return mImpl.getLoginUserId();
        else
            return 0;
    }

    @Override
    public void setLoginUserId(int userId) {
        if (mImpl != null)
            mImpl.setLoginUserId(userId);
    }

    @Override
    public String getContactsVerson() {
        if (mImpl != null)
            return mImpl.getContactsVerson();
        else
            return "";
    }

    @Override
    public void setContactsVerson(String version) {
        if (mImpl != null)
            mImpl.setContactsVerson(version);
    }

    @Override
    public String getGroupversion() {
        if (mImpl != null)
            return mImpl.getGroupversion();
        else
            return "";
    }

    @Override
    public void setGroupversion(String version) {
        if (mImpl != null)
            mImpl.setGroupversion(version);
    }

    @Override
    public void setIsNeedPullAddressFromServer(boolean needPull) {
        if (mImpl != null)
            mImpl.setIsNeedPullAddressFromServer(needPull);
    }

    @Override
    public boolean getIsNeedPullAddressFromServer() {
        if (mImpl != null)
            return mImpl.getIsNeedPullAddressFromServer();
        else
            return false;
    }

    @Override
    public void setMeetingInfoData(MeetingInfoResp mi) {
        // A null meeting info is passed through; SpfImpl ignores it and keeps the cached value.
        if (mImpl != null)
            mImpl.setMeetingInfoData(mi);
    }

    @Override
    public MeetingInfoResp getMeetingInfoData() {
        // null covers both the no-cached-data case and a failed decode in SpfImpl.
        if (mImpl != null)
            return mImpl.getMeetingInfoData();
        else
            return null;
    }

    @Override
    public String getUpdateUrl() {
        if (mImpl != null) {
            return mImpl.getUpdateUrl();
        } else
            return "";
    }

    @Override
    public void setUpdateUrl(String strUrl) {
        if (mImpl != null) {
            mImpl.setUpdateUrl(strUrl);
        }
    }



    @Override
    public String getSignUrl() {
        if (mImpl != null) {
            return mImpl.getSignUrl();
        }
        return "";
    }

    @Override
    public boolean isLogout() {
        if (mImpl != null) {
            // SpfImpl returns a constant false here, so this result does not depend on stored
            // data.
            return mImpl.isLogout();
        }
        return false;
    }

    @Override
    public String getCname() {
        if (mImpl != null) {
            return mImpl.getCname();
        }
        return "";
    }

    @Override
    public void setLogin(String isLogin, String cname) {
        if (mImpl != null) {
            // Forwards the sign url and cname pair, which SpfImpl commits together.
            mImpl.setLogin(isLogin, cname);
        }
    }

    @Override
    public void setLogout() {
        if (mImpl != null) {
            // SpfImpl clears both sign url and cname to "".
            mImpl.setLogout();
        }
    }

    @Override
    public void setStopMsgService() {
        if (mImpl != null) {
            // Forwards to SpfImpl, which writes the stopService marker under the isLogout key.
            mImpl.setStopMsgService();
        }
    }

    @Override
    public void setVersionUpdateDownloadAdress(String downLoadAdress) {
        if (mImpl != null) {
            mImpl.setVersionUpdateDownloadAdress(downLoadAdress);
        }
    }

    @Override
    public String getVersionUpdateDownloadAdress() {
        if (mImpl != null) {
            return mImpl.getVersionUpdateDownloadAdress();
        }
        return "";
    }

    @Override
    public void setVersionUpdateFlag(String updateOrNot) {
        if (mImpl != null) {
            mImpl.setVersionUpdateFlag(updateOrNot);
        }
    }

    @Override
    public String getVersionUpdateFlag() {
        if (mImpl != null) {
            // Returns "" when no update flag has been stored.
            return mImpl.getVersionUpdateFlag();
        }
        return "";
    }

    @Override
    public String getServiceFromStart() {
        if (mImpl != null) {
            return mImpl.getServiceFromStart();
        }
        return "";
    }

    @Override
    public void setServiceFromStart(String isServiceFromStart) {
        if (mImpl != null) {
            mImpl.setServiceFromStart(isServiceFromStart);
        }
    }

    @Override
    public void setSignMessageCookie(String signMessageCookie) {
        if (mImpl != null) {
            mImpl.setSignMessageCookie(signMessageCookie);
        }
    }

    @Override
    public String getSignMessageCookie() {
        if (mImpl != null) {
            return mImpl.getSignMessageCookie();
        }
        return "";
    }

    @Override
    public String getDeployment() {
        if (mImpl != null) {
            return mImpl.getDeployment();
        }
        return "";
    }

    @Override
    public void setDeployment(String deployment) {
        if (mImpl != null) {
            // Stored under the deployment key; getDeployment returns it afterwards.
            mImpl.setDeployment(deployment);
        }
    }

}
