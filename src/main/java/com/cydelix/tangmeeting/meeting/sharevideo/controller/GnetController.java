package com.cydelix.tangmeeting.meeting.sharevideo.controller;

// SKELETON
public class GnetController extends GnetVideoPlayerController {
}
