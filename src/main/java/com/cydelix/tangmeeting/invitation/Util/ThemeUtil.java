package com.cydelix.tangmeeting.invitation.Util;

// SKELETON
public class ThemeUtil {
}
