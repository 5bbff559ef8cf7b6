/*
 * Each value is a bit mask built from the bits named below, so a combined type includes VoIP.
 */
package com.cydelix.sdk;

/**
 * The audio types a user may choose from, as bits: 1 VoIP, 2 phone call-back, 4 dial-in. Nil puts
 * no limit.
 */
public enum AllowUserChooseVoiceType {
    AllowUserChooseVoiceType_Nil(0),
    AllowUserChooseVoiceType_VOIP(1),
    AllowUserChooseVoiceType_PSTN_VOIP(3),
    AllowUserChooseVoiceType_CallIn_VOIP(5);

    private final int value;

    AllowUserChooseVoiceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type with the given bits; Nil for a value no type has.
     */
    public static AllowUserChooseVoiceType valueOf(int value) {
        // Linear scan of the four constants; any other value, e.g. 2 or 7, falls back to Nil. This
        // overloads the generated valueOf(String), which looks up by constant name instead.
        for (AllowUserChooseVoiceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return AllowUserChooseVoiceType_Nil;
    }
}
