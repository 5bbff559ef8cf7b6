package com.cydelix.tangmeeting.meeting.list;

// SKELETON
public class UserListFragmentV2 extends android.app.Fragment {
}
