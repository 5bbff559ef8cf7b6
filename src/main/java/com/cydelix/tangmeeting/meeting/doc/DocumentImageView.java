package com.cydelix.tangmeeting.meeting.doc;

// SKELETON
public class DocumentImageView extends android.widget.ImageView {
}
