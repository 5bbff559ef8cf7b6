package com.cydelix.tangmeeting.meeting.video;

// SKELETON
public class VideoViewReplacement {
}
