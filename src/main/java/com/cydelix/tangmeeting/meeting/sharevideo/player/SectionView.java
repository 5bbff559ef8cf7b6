package com.cydelix.tangmeeting.meeting.sharevideo.player;

// SKELETON
public class SectionView extends android.widget.FrameLayout {
}
