package com.cydelix.tangmeeting.meeting;

// SKELETON
public class ScreenListener {
}
