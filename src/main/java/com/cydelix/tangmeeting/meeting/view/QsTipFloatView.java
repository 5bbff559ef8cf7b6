package com.cydelix.tangmeeting.meeting.view;

// SKELETON
public class QsTipFloatView extends android.widget.FrameLayout {
}
