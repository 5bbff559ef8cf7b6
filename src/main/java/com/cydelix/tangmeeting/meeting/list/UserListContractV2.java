package com.cydelix.tangmeeting.meeting.list;

// SKELETON
public interface UserListContractV2 {
}
