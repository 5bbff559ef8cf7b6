/*
 * Holds a conference's properties read from an IGNetTangConference and keeps them current as
 * single-property change events arrive. init pulls every value once into a new instance.
 * updateByPropChanged then rewrites only the property named by the change type and stores its
 * prior value in the matching Old field. The Old fields stay at zero, false or null until their
 * own property changes, and otherwise hold the previous value from that property's most recent
 * change.
 */
package com.cydelix.client.bean;

import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangConference;

public class CbConfProperty {
    private long userId;

    /**
     * Named values for the unsigned conference status; for example, an update from 1 to 2 records
     * STOP as old and START as current.
     */
    public final static long CONF_STATUS_INIT = 0;
    public final static long CONF_STATUS_STOP = 1;
    public final static long CONF_STATUS_START = 2;
    public final static long CONF_STATUS_END = 3;

    private long ConfStatus;
    private String confTitle;
    private long networkQuality;
    private long isConfDataReady;
    private boolean isUserDataReady;
    private long confLocked;
    private long muteStatus;

    private long confLockedOld;
    private long ConfStatusOld;
    private String confTitleOld;
    private long isConfDataReadyOld;
    private boolean isUserDataReadyOld;
    private long muteStatusOld;
    private long networkQualityOld;

    public enum ConfPropertyChangeType {
        none,                 //无任何变化
        chgNetworkQuality,    //网络质量变化
        chgUserDataReady,     //用户数据准备标记
        chgConfTitle,         //会议标题
        chgConfDataReady,     //会议数据准备标记
        chgConfStatus,        //会议状态变化
        chgConfLocked,        //会议锁定状态变化
        chgConferMuteStatus   //会议静音状态
    }

    /**
     * Records the event that last touched this instance, including none.
     */
    private ConfPropertyChangeType propChangeType;

    public static CbConfProperty init(IGNetTangConference confHandle, ConfPropertyChangeType propChangeType){
        CbConfProperty cbConfProperty = new CbConfProperty();
        // One variant is reused for every read, so each value is copied out before the next
        // getPropertyValue overwrites it.
        CGNetTangVariant confPropertyVal = new CGNetTangVariant();

        confHandle.getPropertyValue("userId", confPropertyVal);
        // userId is filled only here, and change events never update it.
        cbConfProperty.userId = confPropertyVal.getUintVal();

        confHandle.getPropertyValue("confStatus", confPropertyVal);
        cbConfProperty.ConfStatus = confPropertyVal.getUintVal();

        confHandle.getPropertyValue("isConfDataReady", confPropertyVal);
        cbConfProperty.isConfDataReady = confPropertyVal.getUintVal();

        confHandle.getPropertyValue("confTitle", confPropertyVal);
        cbConfProperty.confTitle = confPropertyVal.getPUtf8Val();

        confHandle.getPropertyValue("isUserDataReady", confPropertyVal);
        cbConfProperty.isUserDataReady = confPropertyVal.getBoolVal();

        confHandle.getPropertyValue("networkQuality", confPropertyVal);
        cbConfProperty.networkQuality = confPropertyVal.getUintVal();

        confHandle.getPropertyValue("confLocked", confPropertyVal);
        cbConfProperty.confLocked = confPropertyVal.getUintVal();

        confHandle.getPropertyValue("conferMuteStatus", confPropertyVal);
        // The conference's conferMuteStatus property is stored raw as muteStatus, with no
        // conversion to boolean.
        cbConfProperty.muteStatus = confPropertyVal.getUintVal();

        cbConfProperty.propChangeType = propChangeType;

        return cbConfProperty;
    }

    public static final long MUTE_ALL = 1;
    public static final long NO_MUTE_ALL = 0;

    public void updateByPropChanged(CGNetTangVariant pPreVal, CGNetTangVariant pCurVal, ConfPropertyChangeType propChangeType) {
        // The change type is stored before the switch, so even a none event replaces the previous
        // type while leaving every value untouched.
        this.propChangeType = propChangeType;

        // Only the case matching the event touches its pair of fields; for example, chgConfLocked
        // with previous 0 and current 1 sets confLockedOld to 0 and confLocked to 1 and leaves all
        // other values as they were.
        switch (propChangeType) {
            case chgConfDataReady:
                isConfDataReadyOld = pPreVal.getUintVal();
                isConfDataReady = pCurVal.getUintVal();
                break;
            case chgConfStatus:
                ConfStatusOld = pPreVal.getUintVal();
                ConfStatus = pCurVal.getUintVal();
                break;
            case chgConfLocked:
                confLockedOld = pPreVal.getUintVal();
                confLocked = pCurVal.getUintVal();
                break;
            case chgConfTitle:
                // Both titles are read as UTF-8 strings, and the old title stays null until a
                // title change has arrived.
                confTitleOld = pPreVal.getPUtf8Val();
                confTitle = pCurVal.getPUtf8Val();
                break;
            case chgUserDataReady:
                isUserDataReadyOld = pPreVal.getBoolVal();
                isUserDataReady = pCurVal.getBoolVal();
                break;
            case chgConferMuteStatus:
                muteStatusOld = pPreVal.getUintVal();
                muteStatus = pCurVal.getUintVal();
                break;
            case chgNetworkQuality:
                networkQualityOld = pPreVal.getUintVal();
                networkQuality = pCurVal.getUintVal();
                break;
            case none:
                return;
            default:
                break;
        }
    }

    /**
     * Ready only when the raw value is exactly 1, while getIsConfDataReadyOld gives the raw number
     * instead.
     */
    public boolean isConfDataReady() {
        return 1 == isConfDataReady;
    }

    public long getConfStatus() {
        return ConfStatus;
    }

    public String getConfTitle() {
        return confTitle;
    }

    public long getNetworkQuality() {
        return networkQuality;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isUserDataReady() {
        return isUserDataReady;
    }
    public ConfPropertyChangeType getPropChangeType() {
        return propChangeType;
    }

    public long getConfLocked() {
        return confLocked;
    }
    public long getMuteStatus() {
        return muteStatus;
    }

    public long getConfLockedOld() {
        return confLockedOld;
    }

    public long getConfStatusOld() {
        return ConfStatusOld;
    }

    public String getConfTitleOld() {
        return confTitleOld;
    }

    public long getIsConfDataReadyOld() {
        return isConfDataReadyOld;
    }

    public boolean isUserDataReadyOld() {
        return isUserDataReadyOld;
    }

    public long getMuteStatusOld() {
        return muteStatusOld;
    }

    public long getNetworkQualityOld() {
        return networkQualityOld;
    }
}
