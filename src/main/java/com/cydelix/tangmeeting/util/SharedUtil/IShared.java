/*
 * Declares getter and setter pairs for persisted module settings and holds no storage itself; an
 * implementation decides where the values live and how long they last. Login has two setters, one
 * taking a boolean and one taking a string flag together with cname. Callers must use the same
 * implementation for writing and reading a value.
 */
package com.cydelix.tangmeeting.util.SharedUtil;

import com.cydelix.net.http.resp.bean.MeetingInfoResp;

/**
 * The module's stored settings: login, address book versions, the joined meeting's info, upgrade
 * and sign-in data.
 */
public interface IShared {

    boolean getLogin();

    void setLogin(boolean isLogin);

    void setLoginUserName(String userName);

    String getLoginUserName();

    int getLoginUserId();

    void setLoginUserId(int userId);

    String getContactsVerson();

    void setContactsVerson(String version);

    String getGroupversion();

    void setGroupversion(String version);

    void setIsNeedPullAddressFromServer(boolean needPull);

    boolean getIsNeedPullAddressFromServer();

    void setMeetingInfoData(MeetingInfoResp mi);

    MeetingInfoResp getMeetingInfoData();

    String getUpdateUrl();

    void setUpdateUrl(String strUrl);

    String getSignUrl();

    /**
     * isLogout, getSignUrl and getCname have no paired setter of the same name in this interface.
     */
    boolean isLogout();

    String getCname();

    void setLogin(String isLogin, String cname);

    void setLogout();

    void setStopMsgService();

    void setVersionUpdateDownloadAdress(String downLoadAdress);

    String getVersionUpdateDownloadAdress();

    void setVersionUpdateFlag(String updateOrNot);

    String getVersionUpdateFlag();

    String getServiceFromStart();

    void setServiceFromStart(String isServiceFromStart);

    void setSignMessageCookie(String signMessageCookie);

    String getSignMessageCookie();

    String getDeployment();

    void setDeployment(String deployment);
}
