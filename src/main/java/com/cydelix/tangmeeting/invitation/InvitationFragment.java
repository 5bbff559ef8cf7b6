/*
 * Shows the invite page over the meeting and routes its three buttons. The phone button opens
 * DailingActivity for a result, while QQ and WeChat hand the host MeetingActivity's attendee-list
 * presenter the activity to send a link through. A dial result drains ContactCollection and passes
 * the contacts to both presenters for calling. A sticky EventBus subscription, held from onCreate
 * to onDestroy, keeps the static joinUserCount current.
 */
package com.cydelix.tangmeeting.invitation;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.call.DailingActivity;
import com.cydelix.tangmeeting.rxbus.event.UserListChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host's invite page over the meeting: call somebody in by phone (the dial page), or send the
 * meeting link through QQ or WeChat. joinUserCount follows the phone lines in use, which the dial
 * page checks against the meeting's limit.
 */
public class InvitationFragment extends Fragment {

    /**
     * Request code that ties the dial result back to this fragment in onActivityResult.
     */
    private static final int REQUEST_DIAL = 0x201;

    /**
     * Static, so it outlives this fragment and reads the same from any screen; it holds the last
     * value delivered.
     */
    public static int joinUserCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so the sticky event sets joinUserCount
        // even before the view exists; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gnet_fragment_invitation, container, false);
        AppBar appBar = (AppBar) root.findViewById(R.id.gnet_invitation_appbar);
        appBar.setTitle(getString(R.string.gnet_meeting_invitation));
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                // Up pops the back-stack entry that showInvitation added.
                getFragmentManager().popBackStack();
            }
        });
        root.findViewById(R.id.gnet_invitation_by_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), DailingActivity.class), REQUEST_DIAL);
            }
        });
        root.findViewById(R.id.gnet_invitation_by_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meeting().getUserListPresenter().sendQQMeetingInvite(getActivity());
            }
        });
        root.findViewById(R.id.gnet_invitation_by_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meeting().getUserListPresenter().sendWechatMeetingInvite(getActivity());
            }
        });
        return root;
    }

    /**
     * The dial page put the number into ContactCollection; it is called out now.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four must hold: the dial request code, RESULT_OK, a non-null intent and action
        // "dialing". Any other result leaves ContactCollection untouched.
        if (requestCode == REQUEST_DIAL && resultCode == android.app.Activity.RESULT_OK && data != null
                && "dialing".equals(data.getStringExtra("action"))) {
            // Snapshot before clearing, so the shared collection is empty for the next pick while
            // this batch is being called.
            List<BeanCollection> contacts = new ArrayList<>(ContactCollection.getInstance().getContacts());
            ContactCollection.getInstance().clearContracts();
            // With no picked contacts the page stays open and nothing is dialled.
            if (!contacts.isEmpty()) {
                // The attendee list gets the new call entries first, then the meeting presenter
                // dials them, and the page closes.
                meeting().getUserListPresenter().addMultiCall(contacts, false);
                meeting().getPresenter().multiCall(contacts);
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Sticky with MAIN threading: the latest posted event is delivered as soon as this registers,
     * and always on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserListChange(UserListChangeEvent event) {
        joinUserCount = event.getJoinUserCount();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Assumes the host is MeetingActivity, which is where showInvitation adds this page;
     * getActivity is null once the fragment is detached.
     */
    private MeetingActivity meeting() {
        return (MeetingActivity) getActivity();
    }
}
