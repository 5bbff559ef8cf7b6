package com.cydelix.tangmeeting.invitation;

// SKELETON
public class InvitationFragment extends android.app.Fragment {
}
