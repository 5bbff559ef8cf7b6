/*
 * Three results of a permission check, returned by PermissionsChecker.checkRecordAudioRecPerm.
 */
package com.cydelix.tangmeeting.util;

/**
 * GRANTED and DENIED come from the system; DEFAULT means the user was never asked.
 */
public enum PermState {
    GRANTED, DENIED, DEFAULT
}
