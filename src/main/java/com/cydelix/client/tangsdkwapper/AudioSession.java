/*
 * Wraps an SDK audio session and registers itself as that session's callback sink, so property and
 * error events come back here. Control calls (VoIP, muting, phone calls, recording, audio capture)
 * pass straight through to the wrapped session. Property events either become
 * "onCbAudioPropertyChanged" broadcasts through MainBusiness or, for microphone and speaker
 * volume, are converted from the SDK's 0-500 scale to 0-10 and cached. getInputVolume and
 * getOutputVolume read that cache. Methods that check for a null session return false, 0 or -1
 * instead of calling it.
 */
package com.cydelix.client.tangsdkwapper;

import android.util.SparseArray;

import com.cydelix.client.bean.CbAudioProperty;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangAudioSession;
import com.tang.gnettangsdk.IGNetTangAudioSessionSink;
import com.tang.gnettangsdk.gnettangsdkConstants;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;

public class AudioSession extends IGNetTangAudioSessionSink{
	private int m_iCurInputVolume = 0;      //the current audio input volume.Range: 0->10
    private int m_iCurOutputVolume = 0;     //the current audio output volume.Range: 0->10
    private boolean isLoudSpeakerOn = false; //是否打开扩音

	/**
	 * May be null. The constructor, isLoudSpeakerOn, incomingPhoneCallStatusChanged and the
	 * record, bind and silent-VoIP methods test for this before use.
	 */
	private IGNetTangAudioSession m_audioSession=null;

	// key：[0-10] value:[0-500]
	private static SparseArray<Long> SDK_VOLUME_MAP = new SparseArray<Long>();
	static {
		SDK_VOLUME_MAP.put(0, new Long(0));
		SDK_VOLUME_MAP.put(1, new Long(20));
		SDK_VOLUME_MAP.put(2, new Long(40));
		SDK_VOLUME_MAP.put(3, new Long(60));
		SDK_VOLUME_MAP.put(4, new Long(80));
		SDK_VOLUME_MAP.put(5, new Long(100));
		SDK_VOLUME_MAP.put(6, new Long(150));
		SDK_VOLUME_MAP.put(7, new Long(200));
		SDK_VOLUME_MAP.put(8, new Long(300));
		SDK_VOLUME_MAP.put(9, new Long(400));
		SDK_VOLUME_MAP.put(10, new Long(500));
	}

	// value:[0-500]   key:[0-10]
	private static int convertScaleToVolume(long scale){
		// Each threshold is the table value of the next level, so a scale rounds down to the
		// nearest table entry. For example, 250 is at least 200 and below 300, so it gives 7.
		// Negative values give 0, and anything from 500 up gives 10.
		if(scale < 20){
			return 0;
		}else if(scale < 40){
			return 1;
		}else if(scale < 60){
			return 2;
		}else if(scale < 80){
			return 3;
		}else if(scale < 100){
			return 4;
		}else if(scale < 150){
			return 5;
		}else if(scale < 200){
			return 6;
		}else if(scale < 300){
			return 7;
		}else if(scale < 400){
			return 8;
		}else if(scale < 500){
			return 9;
		}else{
			return 10;
		}
	}

	private long convertVolumeToScale(int volume){
		if(SDK_VOLUME_MAP != null){
            // A volume outside 0-10 has no key and falls back to 0. Keys inside the range
            // round-trip: 7 gives 200, and 200 converts back to 7.
            return SDK_VOLUME_MAP.get(volume, new Long(0));
        }
		return 0;
	}
	
	public AudioSession(IGNetTangAudioSession audioSession){
		m_audioSession = audioSession;
		if(m_audioSession != null) {
			// Registering here is what routes property-change and error events into this object's
			// overrides.
			m_audioSession.setSessionCallback(this);
		}
	}
	
	public void enableLoudSpeaker(){
        m_audioSession.enableLoudSpeaker();
    }


    public void disableLoudSpeaker(){
    	m_audioSession.disableLoudSpeaker();
    }
    
    public boolean isLoudSpeakerOn() {
    	if(m_audioSession != null) {
    		CGNetTangVariant value = new CGNetTangVariant();
			// The variant is read as a boolean. The call's own result code is not consulted.
			m_audioSession.getPropertyValue("loudSpeakerStatus", value);
			return value.getBoolVal();
    	}
    	return false;
	}

	public boolean isAudioRecordOn(){
		boolean retval = false;
		CGNetTangVariant pVal = new CGNetTangVariant();
		this.m_audioSession.getPropertyValue("phoneConfRecording",pVal);
		long rc = pVal.getUintVal();
		// Only an unsigned value of exactly 1 counts as recording. Any other value, including 2,
		// yields false.
		if(rc == 1){
			retval = true;
		}
		return retval;
	}

	public void startVoip() {
    	m_audioSession.startVoip();
	}

	public void stopVoip() {
    	m_audioSession.stopVoip();
	}

	public void muteUser(intArray uids, int uidCount) {
    	// The array is passed in the pointer form the SDK call takes, and uidCount tells it how
    	// many entries to read.
    	m_audioSession.muteUser(uids.cast(), uidCount);
	}

	public  void unMuteUser(intArray uids, int uidCount) {
    	m_audioSession.unMuteUser(uids.cast(), uidCount);
	}

	public int muteAll() {
		return m_audioSession.muteAll();
	}

	public int unMuteAll() {
		return m_audioSession.unMuteAll();
	}

	public void call(phoneCallNumArray phone, int count) {
    	m_audioSession.call( phone.cast(), count);
	}

	public void hangUp(intArray uids, int uidCount) {
		m_audioSession.hangUp(uids.cast(), uidCount);
	}
	
	public int getInputVolume(){
        return m_iCurInputVolume;
    }

    public int getOutputVolume(){
        return m_iCurOutputVolume;
    }

	public int getPropertyValue(String name, CGNetTangVariant value) {
		return m_audioSession.getPropertyValue(name, value);
	}

	@Override
	public void onSessionErrorHandle(CGNetTangSessionErrorInfo errInfo) {
        // Errors go to conference listeners unchanged, under the same event name the chat and
        // desktop sessions use.
        MainBusiness.getInstance().broadcastConf("onCbSessionErrorHandle", errInfo);
	}

	@Override
	public void onAudioSessionPropertyChanged(String propName,
			CGNetTangVariant oldValue, CGNetTangVariant newValue) {
		LogUtil.i("AudioSession", "onAudioSessionPropertyChanged():"+propName);
		// Names match without regard to case; the two volumes are kept on the 0-10 scale, the five
		// other names are broadcast, and names other than these are logged and then dropped.
		if (propName.compareToIgnoreCase("loudSpeakerStatus") == 0) {
            MainBusiness.getInstance().broadcastAudio("onCbAudioPropertyChanged",
                    CbAudioProperty.init(this, newValue, CbAudioProperty.AudioPropertyChangeType.loudSpeakerStatus));
		}
		else if(propName.compareToIgnoreCase("isServiceReady") == 0){
			MainBusiness.getInstance().broadcastAudio("onCbAudioPropertyChanged",
					CbAudioProperty.init(this, newValue, CbAudioProperty.AudioPropertyChangeType.isServiceReady));
		}else if (propName.compareToIgnoreCase("conferMuteStatus") == 0){
			MainBusiness.getInstance().broadcastAudio("onCbAudioPropertyChanged",
					CbAudioProperty.init(this, newValue, CbAudioProperty.AudioPropertyChangeType.conferMuteStatus));

		} else if (propName.compareToIgnoreCase("devicePermission") == 0){
			MainBusiness.getInstance().broadcastAudio("onCbAudioPropertyChanged",
					CbAudioProperty.init(this, newValue, CbAudioProperty.AudioPropertyChangeType.devicePermission));

		} else if (propName.compareToIgnoreCase("phoneConfRecording") == 0) {
			MainBusiness.getInstance().broadcastAudio("onCbAudioPropertyChanged",
					CbAudioProperty.init(this, newValue, CbAudioProperty.AudioPropertyChangeType.phoneConfRecording));
		} else if (propName.compareToIgnoreCase(gnettangsdkConstants.PROP_AUDIO_MICVOLUME) == 0) {
			// For example, a new mic value of 120 is at least 100 and below 150, so the stored
			// input volume becomes 5.
			m_iCurInputVolume = convertScaleToVolume(newValue.getUintVal());
		} else if (propName.compareToIgnoreCase(gnettangsdkConstants.PROP_AUDIO_SPEAKERVOLUME) == 0) {
			m_iCurOutputVolume = convertScaleToVolume(newValue.getUintVal());
		}
	}

	public int incomingPhoneCallStatusChanged(boolean incomingState){
		if (m_audioSession != null) {
			// The SDK takes the incoming-call state as a number: true becomes 1 and false becomes
			// 0.
			Long isIncoming = incomingState ? (long) 1 : 0;
			return m_audioSession.incomingPhoneCallStatusChanged(isIncoming);
		}
		return 0;
	}

	public int startRecord() {
		if (m_audioSession != null) {
			return m_audioSession.startRecordPhoneConference();
		}
		// -1 signals that no session was wrapped. The same convention holds for stopRecord,
		// bindPhoneUser and startVoipSilently.
		return -1;
	}

	public int stopRecord() {
		if (m_audioSession != null) {
			return m_audioSession.stopRecordPhoneConference();
		}
		return -1;
	}

	public int bindPhoneUser(long uid, long gid) {
		if (m_audioSession != null) {
			return m_audioSession.bind(uid, gid);
		}
		return -1;
	}

	public int startVoipSilently() {
		if (m_audioSession != null) {
			return m_audioSession.startVoipSilently();
		}
		return -1;
	}

	public int startCaptureAudioData() {
		return m_audioSession.StartCaptureAudioData();
	}

	public int stopCaptureAudioData() {
		return m_audioSession.StopCaptureAudioData();
	}

	public int getRecordAudioData(short buf[]) {
		// The caller supplies the buffer to be filled, and the SDK's return value is passed back
		// unchanged.
		return m_audioSession.GetRecordAudioData(buf);
	}

	public int getPlaybackAudioData(short buf[]) {
		return m_audioSession.GetPlaybackAudioData(buf);
	} 

	public int getAudioSamplingFreq() {
		return m_audioSession.GetAudioSamplingFreq();
	}
	
}
