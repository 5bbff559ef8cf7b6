package com.cydelix.tangmeeting.meeting.sharevideo.player;

// SKELETON
public interface IPlayerViewManager {
}
