/*
 * makeUser copies a participant's engine properties into plain fields. The object also holds state
 * the screens keep that the engine never sets, such as the list group, sort letters, video shown
 * and calling. The audio, role and client checks all decode these copied fields, so they show the
 * state at the time of the copy, not the engine's state now. PropertyChangeType turns an engine
 * property name into the kind of change the screens react to, and a copy made for a change carries
 * that kind.
 */
package com.cydelix.client.bean;

import android.text.TextUtils;

import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.gnettangsdkConstants;

/**
 * A participant as the meeting screens show it, read from the engine's user properties, plus what
 * the screens keep about it (list group and sort letters, video shown, calling, unread messages).
 *
 * Audio status: 0 none, 1 VoIP, 2 VoIP muted by the user, 3 VoIP muted by the host, 4 phone,
 * 5 phone muted by the user, 6 phone muted by the host, 7 phone being called. Roles are the
 * engine's bits (2 speaker, 4 host). Customized roles are a comma-separated list of codes: 16 may
 * unmute, 20 raises the hand, 21 may speak; 30 no chat, 31 no video sharing, 32 no page turning,
 * 33 no participant list, 34 starts its video itself when the host monitors videos. Besides the
 * engine's client types, 4 is an MCU conference room, 5 an MCU endpoint and 6 a video box.
 */
public class CbTangUser {

    /**
     * Codes as they appear in the comma-separated customized roles: the first three grant a right
     * when present, and the 3x codes take one away.
     */
    public static final String ROLE_UNMUTE = "16";
    public static final String ROLE_HANDUP = "20";
    public static final String ROLE_SPEAK = "21";
    public static final String ROLE_NO_CHAT = "30";
    public static final String ROLE_NO_SHARE_VIDEO = "31";
    public static final String ROLE_NO_TURN_PAGE = "32";
    public static final String ROLE_NO_USER_LIST = "33";
    public static final String ROLE_MANUAL_MONITOR = "34";
    /**
     * Client types beyond the engine's own constants, compared with clientType by isMcuRoom,
     * isMcuEquipment and isBox.
     */
    private static final long CLIENT_TYPE_MCU_ROOM = 4;
    private static final long CLIENT_TYPE_MCU_EQUIPMENT = 5;
    private static final long CLIENT_TYPE_BOX = 6;

    /**
     * Which property a change reported about the user was.
     */
    public enum PropertyChangeType {
        chgNone, chgUserName, chgPhoneNum, chgAudioStatus, chgVideoShareStatus, chgUserRoles,
        chgUserCustomizedRoles, chgIsSpeaking, chgCorridor;

        /**
         * The change type of an engine user property, chgNone for one the screens do not follow.
         */
        public static PropertyChangeType ofProperty(String name) {
            // Compared in order with the engine's property names; any other name, the email
            // property for instance, gives chgNone.
            if (gnettangsdkConstants.PROP_USERAUDIOSTATUS.equals(name)) {
                return chgAudioStatus;
            } else if (gnettangsdkConstants.PROP_VIDEOSHARESTATUS.equals(name)) {
                return chgVideoShareStatus;
            } else if (gnettangsdkConstants.PROP_USERROLES.equals(name)) {
                return chgUserRoles;
            } else if (gnettangsdkConstants.USER_PROP_CUSTOM_STR.equals(name)) {
                return chgUserCustomizedRoles;
            } else if (gnettangsdkConstants.PROP_ISSPEAKING.equals(name)) {
                return chgIsSpeaking;
            } else if (gnettangsdkConstants.PROP_PHONE_ISCORRIDOR.equals(name)) {
                return chgCorridor;
            } else if (gnettangsdkConstants.PROP_USERNAME.equals(name)) {
                return chgUserName;
            } else if (gnettangsdkConstants.PROP_PHONENUM.equals(name)) {
                return chgPhoneNum;
            }
            return chgNone;
        }
    }

    public static class IsSpeaking {
        /**
         * Reads the speaking flag straight from the engine user, so it is current even when a
         * cached copy is old.
         */
        public static boolean isSpeaking(IGNetTangUser user) {
            return user.getProperty(gnettangsdkConstants.PROP_ISSPEAKING).getBoolVal();
        }
    }

    private long userId;
    /**
     * Filled from the engine property PROP_USERID, which is separate from the id that getUserID
     * returns and userId holds.
     */
    private long umsUserId;
    private String userName;
    private String mobile;
    private String phoneNumber;
    private String email;
    private long clientType;
    private long userType;
    private long roles;
    /**
     * Never null: makeUser turns a missing property into the empty string, and hasCustomizedRole
     * treats that as no roles.
     */
    private String userCustomizedRoles = "";
    private long audioStatus;
    /** Kept by the participant list across the engine's updates; the share status is videoShareStatus. */
    private long videoState;
    private long videoShareStatus;
    private boolean corridor;
    private boolean speaking;
    /**
     * Null until set; makeUser leaves it null.
     */
    private PropertyChangeType propertyChangeType;
    private int index;
    /**
     * True by default, and makeUser leaves it so; only setOnline changes it.
     */
    private boolean online = true;
    private int group;
    private String letters;
    private String sortType;
    private String imagePath;
    private String callResult;
    private boolean showVideo;
    private boolean sync;
    private boolean calling;
    private boolean newMessage;

    /**
     * The participant as the engine reports it now; index is its place in the list.
     */
    public static CbTangUser makeUser(IGNetTangUser user, int index) {
        // Each call builds a new object from the engine's properties. List state such as group,
        // letters, showVideo, calling, videoState and newMessage starts at its default, so the
        // caller must copy it over if it should survive.
        CbTangUser u = new CbTangUser();
        u.userId = user.getUserID();
        u.userName = user.getUserName();
        u.umsUserId = user.getProperty(gnettangsdkConstants.PROP_USERID).getUintVal();
        u.email = user.getProperty(gnettangsdkConstants.PROP_EMAIL).getPUtf8Val();
        u.mobile = user.getProperty(gnettangsdkConstants.PROP_MOBILE).getPUtf8Val();
        u.phoneNumber = user.getProperty(gnettangsdkConstants.PROP_PHONENUM).getPUtf8Val();
        u.clientType = user.getProperty(gnettangsdkConstants.PROP_CLIENTTYPE).getUintVal();
        u.userType = user.getProperty(gnettangsdkConstants.PROP_USERTYPE).getUintVal();
        u.roles = user.getProperty(gnettangsdkConstants.PROP_USERROLES).getUintVal();
        String customized = user.getProperty(gnettangsdkConstants.USER_PROP_CUSTOM_STR).getPUtf8Val();
        u.userCustomizedRoles = customized == null ? "" : customized;
        u.audioStatus = user.getProperty(gnettangsdkConstants.PROP_USERAUDIOSTATUS).getUintVal();
        u.videoShareStatus = user.getProperty(gnettangsdkConstants.PROP_VIDEOSHARESTATUS).getUintVal();
        u.corridor = user.getProperty(gnettangsdkConstants.PROP_PHONE_ISCORRIDOR).getBoolVal();
        // Goes through IsSpeaking, so makeUser and other callers read the flag the same way.
        u.speaking = IsSpeaking.isSpeaking(user);
        u.index = index;
        return u;
    }

    private boolean hasCustomizedRole(String role) {
        // Wraps the list and the role in commas so that only whole codes match. With roles 16,30
        // the text ,16,30, contains ,30,, but role 3 looks for ,3, and finds nothing, even though
        // 30 starts with 3.
        return !TextUtils.isEmpty(userCustomizedRoles)
                && ("," + userCustomizedRoles + ",").contains("," + role + ",");
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUmsUserId() {
        return umsUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public long getClientType() {
        return clientType;
    }

    public long getUserType() {
        return userType;
    }

    public void setUserType(long userType) {
        this.userType = userType;
    }

    public long getRoles() {
        return roles;
    }

    public void setRoles(long roles) {
        this.roles = roles;
    }

    public String getUserCustomizedRoles() {
        return userCustomizedRoles;
    }

    public long getAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(long audioStatus) {
        this.audioStatus = audioStatus;
    }

    public long getVideoState() {
        return videoState;
    }

    public void setVideoState(long videoState) {
        this.videoState = videoState;
    }

    public PropertyChangeType getPropertyChangeType() {
        return propertyChangeType;
    }

    public void setPropertyChangeType(PropertyChangeType propertyChangeType) {
        this.propertyChangeType = propertyChangeType;
    }

    public String getCallResult() {
        return callResult;
    }

    public void setCallResult(String callResult) {
        this.callResult = callResult;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isRoleMaster() {
        // Tests one bit of the roles mask, so other bits do not change the answer: roles 6 (host 4
        // plus speaker 2) is both host and main speaker.
        return (roles & gnettangsdkConstants.TANGUSERROLE_HOST) != 0;
    }

    public boolean isRoleMainSpeaker() {
        return (roles & gnettangsdkConstants.TANGUSERROLE_PRESENTER) != 0;
    }

    public boolean isRoleCommon() {
        // Common means neither the host bit nor the speaker bit is set.
        return !isRoleMaster() && !isRoleMainSpeaker();
    }

    public boolean isAudioOpen() {
        // Open for statuses 1 to 6, VoIP or phone, muted or not; 0 (no audio) and 7 (a phone still
        // being called) are closed.
        return audioStatus >= 1 && audioStatus <= 6;
    }

    public boolean isAudioVoip() {
        // VoIP covers 1 to 3 and phone covers 4 to 6; status 7 is in neither.
        return audioStatus >= 1 && audioStatus <= 3;
    }

    public boolean isAudioPstn() {
        return audioStatus >= 4 && audioStatus <= 6;
    }

    public boolean isAudioMute() {
        // Muted by the user or by the host, on either line: statuses 2, 3, 5 and 6.
        return audioStatus == 2 || audioStatus == 3 || audioStatus == 5 || audioStatus == 6;
    }

    public boolean isAudioMuteByHost() {
        // Only a mute by the host counts (3 and 6); a participant who muted themself (2 or 5) does
        // not.
        return audioStatus == 3 || audioStatus == 6;
    }

    public boolean isCorridor() {
        return corridor;
    }

    public boolean isVideoShare() {
        // Any nonzero share status counts as sharing.
        return videoShareStatus != 0;
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public boolean isPC() {
        // isPC and isPhone compare the device's client type, while isPhoneUser and isNetUser
        // compare the user type, so these two pairs test different fields.
        return clientType == gnettangsdkConstants.TANGCLIENTTYPE_PC;
    }

    public boolean isPhone() {
        return clientType == gnettangsdkConstants.TANGCLIENTTYPE_MOBILE;
    }

    public boolean isBox() {
        return clientType == CLIENT_TYPE_BOX;
    }

    public boolean isMcu() {
        // True for the MCU conference room (4) and the MCU endpoint (5), not for the video box
        // (6).
        return isMcuRoom() || isMcuEquipment();
    }

    public boolean isMcuRoom() {
        return clientType == CLIENT_TYPE_MCU_ROOM;
    }

    public boolean isMcuEquipment() {
        return clientType == CLIENT_TYPE_MCU_EQUIPMENT;
    }

    public boolean isPhoneUser() {
        return userType == gnettangsdkConstants.TANGUSERTYPE_PHONEUSER;
    }

    public boolean isNetUser() {
        return userType == gnettangsdkConstants.TANGUSERTYPE_DATAUSER;
    }

    public boolean isCalling() {
        return calling;
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setIsNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public boolean isManualMonitor() {
        // True only when code 34 is among the customized roles.
        return hasCustomizedRole(ROLE_MANUAL_MONITOR);
    }

    public boolean hasUnmuteRole() {
        return hasCustomizedRole(ROLE_UNMUTE);
    }

    public boolean hasHandupRole() {
        return hasCustomizedRole(ROLE_HANDUP);
    }

    public boolean hasSpeakRole() {
        return hasCustomizedRole(ROLE_SPEAK);
    }

    public boolean hasChatRole() {
        // The 3x codes deny, so these four checks answer true unless their code is listed; an
        // empty role list allows all of them.
        return !hasCustomizedRole(ROLE_NO_CHAT);
    }

    public boolean hasShareVideoRole() {
        return !hasCustomizedRole(ROLE_NO_SHARE_VIDEO);
    }

    public boolean hasTurnPageRole() {
        return !hasCustomizedRole(ROLE_NO_TURN_PAGE);
    }

    public boolean hasShowUserListRole() {
        return !hasCustomizedRole(ROLE_NO_USER_LIST);
    }
}
