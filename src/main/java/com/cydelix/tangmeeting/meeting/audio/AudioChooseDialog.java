package com.cydelix.tangmeeting.meeting.audio;

// SKELETON
public class AudioChooseDialog extends android.app.Dialog {
}
