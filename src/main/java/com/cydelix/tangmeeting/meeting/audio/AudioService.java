/*
 * Holds no state; its one method logs the choice and asks MainBusiness to start network voice.
 */
package com.cydelix.tangmeeting.meeting.audio;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;

/**
 * Starts the meeting's audio once the audio session is there.
 */
public class AudioService {
    private static final String TAG = "AudioService";

    /**
     * The user chose network voice when entering (the microphone permission was asked then).
     */
    public void enterMeetingWithVoip() {
        LogUtil.i(TAG, "enter meeting with voip");
        // The call goes to the shared MainBusiness, so it acts on whatever conference MainBusiness
        // holds.
        MainBusiness.getInstance().startVoip();
    }
}
