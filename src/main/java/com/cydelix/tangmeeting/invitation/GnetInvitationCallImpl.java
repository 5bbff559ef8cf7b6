package com.cydelix.tangmeeting.invitation;

// SKELETON
public class GnetInvitationCallImpl {
}
