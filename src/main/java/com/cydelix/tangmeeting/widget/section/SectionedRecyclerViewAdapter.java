package com.cydelix.tangmeeting.widget.section;

// SKELETON
public class SectionedRecyclerViewAdapter {
}
