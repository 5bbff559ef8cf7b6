/*
 * getValue gives each choice's int value; the four values are distinct bits, so no two overlap.
 */
package com.cydelix.sdk;

/**
 * The audio a caller wants to join with. VOIP and PSTN use the bits of AllowUserChooseVoiceType;
 * NONE leaves the choice to the user and the server, NO_VOICE joins without audio.
 */
public enum PreferredVoiceType {
    NONE(0), VOIP(1), PSTN(2), NO_VOICE(8);

    private final int value;

    PreferredVoiceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
