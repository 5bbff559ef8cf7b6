package com.cydelix.tangmeeting.meeting.sharevideo.model;

// SKELETON
public class ShareVideoModel {
}
