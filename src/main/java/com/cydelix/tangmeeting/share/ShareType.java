/*
 * Names the two share targets; nothing here maps them to packages.
 */
package com.cydelix.tangmeeting.share;

public enum ShareType {
    QQ, WX
}
