/*
 * Shows the attendees of a conference-mode meeting grouped under headers, over an adapter that
 * takes whole groups through addAllGroupList. Row voice and video taps are forwarded by position
 * to UserListPresenterV2, which must be set before the first tap. The layout is shared with
 * UserListFragment, but only the list and its close button are bound here.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelix.TangSdkApp;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.ConventionBean;
import com.cydelix.tangmeeting.meeting.info.ConferenceInfoActivity;

import java.util.ArrayList;

/**
 * The attendee list of a meeting in conference mode: the attendees in groups (host and speakers,
 * attendees, phones...), each group folding under its header.
 */
public class UserListFragmentV2 extends Fragment {

    /**
     * Created at field initialisation with an empty list, so groups can be set before the view
     * exists.
     */
    private final UserGroupListAdapter mAdapter =
            new UserGroupListAdapter(TangSdkApp.getAppContext(), new ArrayList<ConventionBean>());
    private UserListPresenterV2 presenter;

    public UserListFragmentV2() {
        mAdapter.setOnItemViewClickListener(new OnRecyclerViewItemClickAdapter() {
            @Override
            public void onVoiceBtnClick(int position) {
                // presenter is read at tap time, so setPresenter only needs to run before the
                // first tap.
                presenter.voiceBtnClicked(position);
            }

            @Override
            public void onVedioBtnClick(int position) {
                presenter.vedioBtnClicked(position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gnet_fragment_user_list, container, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.gnet_user_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        root.findViewById(R.id.gnet_user_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the fragment instead of removing it, so its adapter and groups
                // stay for the next showing; commitAllowingStateLoss lets this run even after the
                // activity's state has been saved.
                getFragmentManager().beginTransaction().hide(UserListFragmentV2.this).commitAllowingStateLoss();
            }
        });
        return root;
    }

    public void setPresenter(UserListPresenterV2 presenter) {
        this.presenter = presenter;
    }

    public UserGroupListAdapter getmAdapter() {
        return mAdapter;
    }

    public void addAllGroupList(ArrayList<ConventionBean> groups) {
        // The adapter's setData receives the given groups in place of the current ones.
        mAdapter.setData(groups);
    }

    /**
     * The grouped list has no function bar; the rows are drawn again.
     */
    public void onConfLockChanged(boolean isLock) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same full redraw as onConfLockChanged; the flag is not read.
     */
    public void onConferMuteStatusChanged(boolean isAllMute) {
        mAdapter.notifyDataSetChanged();
    }

    public void showMeetingInfoPage(MeetingInfoResp meetingInfoResp) {
        Intent intent = new Intent(getActivity(), ConferenceInfoActivity.class);
        // Uses the same "meetingInfo" extra key as UserListFragment, so ConferenceInfoActivity is
        // opened the same way from both lists.
        intent.putExtra("meetingInfo", meetingInfoResp);
        startActivity(intent);
    }
}
