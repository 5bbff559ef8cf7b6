package com.cydelix.tangmeeting.meeting.audio;

// SKELETON
public class AudioService {
}
