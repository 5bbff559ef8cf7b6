/*
 * Each bottom-bar button receives one STATE value through setState, from a single enum that covers
 * on and off, enabling, fault and the VoIP and PSTN mute variants.
 */
package com.cydelix.tangmeeting.meeting.menu;

/**
 * A button of the meeting screen's bottom bar; each item draws the states it knows and ignores the
 * others.
 */
public interface BottomMenuItem {

    enum STATE {
        ON, OFF, NONE, FAULT, ENABLE, DISABLE, VOIP, PSTN, VOIP_MUTE_ON, VOIP_MUTE_OFF, PSTN_MUTE_ON, PSTN_MUTE_OFF
    }

    void setState(STATE state);
}
