package com.cydelix.tangmeeting.meeting.list;

// SKELETON
public class UserListFragment extends android.app.Fragment implements UserListContract.View {
}
