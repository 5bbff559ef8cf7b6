package com.cydelix.tangmeeting.meeting.view;

// SKELETON
public class QsFloatView extends android.widget.FrameLayout {
}
