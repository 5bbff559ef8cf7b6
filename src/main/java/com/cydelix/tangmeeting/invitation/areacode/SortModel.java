package com.cydelix.tangmeeting.invitation.areacode;

// SKELETON
public class SortModel implements java.io.Serializable {
}
