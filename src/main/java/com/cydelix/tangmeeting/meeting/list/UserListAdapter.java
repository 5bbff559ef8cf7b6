package com.cydelix.tangmeeting.meeting.list;

// SKELETON
public class UserListAdapter extends android.support.v7.widget.RecyclerView.Adapter {
}
