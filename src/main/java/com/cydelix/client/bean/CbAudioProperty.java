/*
 * Builds a one-shot snapshot of an AudioSession's speaker, readiness, mute, permission and
 * recording properties, tagged with the change type that triggered it. Only the static init fills
 * it from the session; the setters and getters then just hold and return those values.
 */
package com.cydelix.client.bean;

import com.cydelix.client.tangsdkwapper.AudioSession;
import com.tang.gnettangsdk.CGNetTangVariant;

public class CbAudioProperty {
    private boolean loudSpeakerStatus;
    private boolean isServiceReady;
    private boolean conferMuteStatus;
    private boolean devicePermission;//音频权限
    private boolean phoneConfRecording;

    public enum AudioPropertyChangeType {
        none,                                      //无任何变化
        loudSpeakerStatus,                         //扬声器状态变化
        isServiceReady,                            //音频服务就绪状态变化
        conferMuteStatus,                          //会议静音状态变化
        devicePermission,                          //设备相关权限变化
        phoneConfRecording,                        //手机录音状态变化
    }

    /**
     * Set only by init, since there is no setter, so a snapshot keeps the change type it was built
     * with.
     */
    private AudioPropertyChangeType changeType;

    public static CbAudioProperty init(AudioSession audioSession, CGNetTangVariant pPropValue, AudioPropertyChangeType changeType){
        CbAudioProperty cbAudioProperty = new CbAudioProperty();

        // A caller-supplied variant is reused as scratch space: each getPropertyValue overwrites
        // it, so after init it holds the phoneConfRecording value.
        if (null == pPropValue)
            pPropValue = new CGNetTangVariant();

        // The reads run one after another into the same variant, so each value must be taken out
        // before the next getPropertyValue replaces it.
        audioSession.getPropertyValue("loudSpeakerStatus", pPropValue);
        cbAudioProperty.setLoudSpeakerStatus(pPropValue.getBoolVal());

        audioSession.getPropertyValue("isServiceReady", pPropValue);
        cbAudioProperty.setServiceReady(pPropValue.getBoolVal());

        audioSession.getPropertyValue("conferMuteStatus", pPropValue);
        // Mute state comes back as an unsigned int and counts as muted only when it is exactly 1;
        // 0 or 2 both give false.
        long nConfMuteState = pPropValue.getUintVal();
        cbAudioProperty.setConferMuteStatus(1 == nConfMuteState);

        audioSession.getPropertyValue("devicePermission", pPropValue);
        cbAudioProperty.setDevicePermission(pPropValue.getBoolVal());

        audioSession.getPropertyValue("phoneConfRecording", pPropValue);
        // Recording is read the same way and is true only for exactly 1, unlike the three flags
        // read with getBoolVal.
        cbAudioProperty.setPhoneConfRecording(1 == pPropValue.getUintVal());

        cbAudioProperty.changeType = changeType;

        return cbAudioProperty;
    }

    public boolean isServiceReady() {
        return isServiceReady;
    }

    public void setServiceReady(boolean serviceReady) {
        isServiceReady = serviceReady;
    }

    public boolean isLoudSpeakerStatus() {
        return loudSpeakerStatus;
    }

    public void setLoudSpeakerStatus(boolean loudSpeakerStatus) {
        this.loudSpeakerStatus = loudSpeakerStatus;
    }

    public boolean isPhoneConfRecording() {
        return phoneConfRecording;
    }

    public void setPhoneConfRecording(boolean phoneConfRecording) {
        this.phoneConfRecording = phoneConfRecording;
    }

    public boolean getConferMuteStatus() {
        return conferMuteStatus;
    }

    public void setConferMuteStatus(boolean conferMuteStatus) {
        this.conferMuteStatus = conferMuteStatus;
    }

    public AudioPropertyChangeType getChangeType() {
        return changeType;
    }
    public void setDevicePermission(boolean devicePermission) {
        this.devicePermission = devicePermission;
    }

    public boolean getDevicePermission() {
        return devicePermission;
    }
}
