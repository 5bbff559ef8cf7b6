package com.cydelix.tangmeeting.meeting.sharevideo.view;

// SKELETON
public class GnetTextureView extends android.view.TextureView {
}
