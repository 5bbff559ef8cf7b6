/*
 * Shows the attendee list over the meeting screen and implements the view side of
 * UserListContract. The fragment owns the list and adapter, but the presenter edits them through
 * getUserList and getUserListAdapter. Conference state changes come back as calls that rebuild the
 * function bar from UserListFuncHelper. Taps on the bar run through onFuncClicked to MainBusiness
 * or the meeting presenter, and a long press lets the host pick a main speaker. New-message events
 * arrive over EventBus between onCreate and onDestroy, and releaseResource clears the pending
 * runnable, the menu and the dialog.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickAdapter;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.UserListFuncBean;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.MeetingContext;
import com.cydelix.tangmeeting.meeting.MeetingContract;
import com.cydelix.tangmeeting.meeting.MeetingPresenter;
import com.cydelix.tangmeeting.meeting.info.ConferenceInfoActivity;
import com.cydelix.tangmeeting.meeting.sync.SyncUserListAdapter;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.UserListChangeEvent;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The attendee list over the meeting screen: the count, the tips, the meeting's functions for the
 * user's role (UserListFuncHelper) and one row an attendee. The list itself belongs to the
 * presenter, which changes it and the adapter directly.
 */
public class UserListFragment extends Fragment implements UserListContract.View {

    /**
     * The list is final because every adapter, including the one swapped in by
     * onSyncOrMonitorChanged, is built over this same instance; setUsers refills it in place
     * instead of replacing it.
     */
    private final List<CbTangUser> userList = new ArrayList<>();
    /**
     * Runs the delayed runnables of onCallFailed on the main thread, where the list and adapter
     * are touched; releaseResource drops whatever is still queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UserListAdapter adapter;
    private UserListContract.Presenter presenter;
    private RecyclerView recyclerView;
    private TextView titleText;
    private TextView errorTip;
    private UserListTip userListTip;
    private LinearLayout funcBar;
    private UserActionMenu userActionMenu;
    private ProgressDialog progressDialog;
    private boolean kickOut = false;
    /**
     * Keeps the last count from showCount so onCreateView can title a view that did not exist when
     * the count arrived.
     */
    private int count = 0;

    private final OnRecyclerViewItemClickAdapter itemClickListener = new OnRecyclerViewItemClickAdapter() {
        @Override
        public void onVoiceBtnClick(int position) {
            presenter.voiceBtnClicked(position);
        }

        @Override
        public void onVedioBtnClick(int position) {
            presenter.videoBtnClicked(position);
        }

        @Override
        public void onSyncVideoBtnClick(int position, CbTangUser user) {
            getMeetingPresenter().onSyncVideoBtnClick(user);
        }

        @Override
        public void onItemLongClick(View view, int position) {
            showUserActionMenu(view, position);
        }
    };

    public UserListFragment() {
        // The adapter exists before any view, so the presenter can fill the list before
        // onCreateView runs.
        adapter = new UserListAdapter(TangSdkApp.getAppContext(), userList, false);
        adapter.setOnItemViewClickListener(itemClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is sticky, so a NewMessageEvent posted before registration is still
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gnet_fragment_user_list, container, false);
        titleText = (TextView) root.findViewById(R.id.gnet_user_list_title);
        errorTip = (TextView) root.findViewById(R.id.gnet_user_list_error_tip);
        userListTip = (UserListTip) root.findViewById(R.id.gnet_user_list_tip);
        userListTip.setOnTipClosedListener(new UserListTip.OnTipClosedListener() {
            @Override
            public void onTipClosed(int tipType) {
                if (tipType == UserListTip.TYPE_HIDE_ATTENDEE) {
                    // Only closing the hide-attendee tip is reported; closing the mute tip is not
                    // passed to the presenter.
                    presenter.setTipHasClosed(true);
                }
            }
        });
        funcBar = (LinearLayout) root.findViewById(R.id.gnet_user_list_func_bar);
        recyclerView = (RecyclerView) root.findViewById(R.id.gnet_user_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        root.findViewById(R.id.gnet_user_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MeetingActivity) getActivity()).closeUserList(true);
            }
        });
        // Uses the stored count, because showCount may have run while titleText was still null.
        titleText.setText(getString(R.string.gnet_user_list_title, count));
        // The bar is built now because updateMenu returns early while funcBar is null, so any
        // earlier call left it empty.
        updateMenu();
        return root;
    }

    @Override
    public void onDestroy() {
        // Unregistering comes first so no event reaches the presenter while the fragment releases
        // its resources.
        EventBus.getDefault().unregister(this);
        releaseResource();
        super.onDestroy();
    }

    @Override
    public void setPresenter(UserListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public MeetingContract.Presenter getMeetingPresenter() {
        return MainBusiness.getInstance().getMeetingPresenter();
    }

    @Override
    public UserListAdapter getUserListAdapter() {
        return adapter;
    }

    @Override
    public List<CbTangUser> getUserList() {
        return userList;
    }

    @Override
    public void setUsers(List<CbTangUser> users) {
        userList.clear();
        userList.addAll(users);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserNumChanged(int confnum) {
        MeetingContract.Presenter meetingPresenter = getMeetingPresenter();
        if (meetingPresenter != null) {
            meetingPresenter.onUserNumberChanged(confnum);
        }
    }

    @Override
    public void showCount(int all, int call) {
        count = all;
        if (titleText != null) {
            titleText.setText(getString(R.string.gnet_user_list_title, all));
        }
        // Other screens receive the adapter's PSTN count as a sticky event, so a subscriber
        // registered later still gets the latest value.
        EventBus.getDefault().postSticky(new UserListChangeEvent(adapter.getPSTNCount()));
    }

    /**
     * A failed call keeps its row with the failure for a while, then shows as not joined.
     */
    @Override
    public void onCallFailed(final long userId, long errcode) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The row is looked up again when the runnable runs, because the list may have
                // changed during the delay.
                for (int i = 0; i < userList.size(); i++) {
                    CbTangUser user = userList.get(i);
                    // A user whose audio has opened or who is being called again keeps their row
                    // as it is, so a later successful call is not marked as not joined.
                    if (user.getUserId() == userId && !user.isAudioOpen() && !user.isCalling()) {
                        user.setCallResult(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_un_join));
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }, errcode);
    }

    @Override
    public void updateMenu() {
        if (funcBar == null) {
            return;
        }
        // The bar is cleared first and rebuilt completely, so it never keeps buttons for functions
        // that no longer apply. If the helper returns null, the bar stays empty.
        funcBar.removeAllViews();
        SparseArray<UserListFuncBean> items = UserListFuncHelper.getFuncList(adapter);
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // SparseArray.valueAt walks the keys in ascending order, so the buttons appear in the
        // order of the helper's keys.
        for (int i = 0; i < items.size(); i++) {
            final UserListFuncBean item = items.valueAt(i);
            View itemView = inflater.inflate(R.layout.gnet_user_list_func_item, funcBar, false);
            ((ImageView) itemView.findViewById(R.id.gnet_user_list_func_icon)).setImageResource(item.getResId());
            ((TextView) itemView.findViewById(R.id.gnet_user_list_func_name)).setText(item.getNameId());
            itemView.findViewById(R.id.gnet_user_list_func_dot).setVisibility(item.isHasMessage() ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFuncClicked(item);
                }
            });
            funcBar.addView(itemView);
        }
    }

    /**
     * The meeting's functions by type: 0 meeting info, 1 invite (status 2: locked), 2 mute all
     * (status 1: muted), 4 lock (status 1: locked), 7 loudspeaker (status 1: on), 8 hand up
     * (status 1: raised, 2: not possible), 9 phone recording (status 1: on, 2: not possible).
     */
    private void onFuncClicked(UserListFuncBean item) {
        // Read once for all cases, but only the hand-up case uses it.
        CbTangUser me = MainBusiness.getInstance().getconfMyUser();
        switch (item.getType()) {
            case 0:
                // The meeting info comes from SpfUtil. If nothing is stored, the tap does nothing.
                MeetingInfoResp info = SpfUtil.getInstance(getActivity()).getMeetingInfoData();
                if (info != null) {
                    presenter.onMeetingInfoAccessed(info);
                }
                break;
            case 1:
                if (item.getStatus() == 2) {
                    showQsToast(getString(R.string.gnet_user_list_invite_locked));
                } else {
                    ((MeetingActivity) getActivity()).showInvitation();
                }
                break;
            case 2:
                MeetingPresenter meetingPresenter = MainBusiness.getInstance().getMeetingPresenter();
                // Each case toggles according to the current status. A status of 1 means all are
                // muted, so this tap unmutes them; any other status mutes all.
                if (item.getStatus() == 1) {
                    meetingPresenter.unMuteAll();
                } else {
                    meetingPresenter.muteAll();
                }
                break;
            case 4:
                // A status of 1 (locked) passes false and unlocks the meeting; any other status
                // passes true and locks it.
                MainBusiness.getInstance().lockConf(item.getStatus() != 1);
                break;
            case 7:
                // For example, status 1 (on) gives on = false, so the loudspeaker is turned off
                // and MeetingContext records false. The bar is then redrawn at once instead of
                // waiting for a status callback.
                boolean on = item.getStatus() != 1;
                if (on) {
                    MainBusiness.getInstance().enableLoudSpeaker();
                } else {
                    MainBusiness.getInstance().disableLoudSpeaker();
                }
                MeetingContext.context().setLoudspeakerHandled(on);
                updateMenu();
                break;
            case 8:
                // Without the user's own record, or with status 2 (hand-up not possible), the tap
                // does nothing.
                if (me == null || item.getStatus() == 2) {
                    break;
                }
                if (item.getStatus() == 1) {
                    // Lowering a raised hand sets the meeting presenter's cancel-alert flag before
                    // the role is removed.
                    getMeetingPresenter().setShowHandupCancelAlert(true);
                    MainBusiness.getInstance().removeUserCustomizedRole(me.getUserId(), "20");
                } else {
                    MainBusiness.getInstance().addUserCustomizedRole(me.getUserId(), "20");
                }
                break;
            case 9:
                // Status 2 means recording is not possible and the tap is ignored. Otherwise
                // status 1 (on) stops recording and any other status starts it.
                if (item.getStatus() != 2) {
                    MainBusiness.getInstance().recordAudio(item.getStatus() != 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The host may make another attendee of the meeting the main speaker.
     */
    private void showUserActionMenu(View anchor, int position) {
        final CbTangUser me = MainBusiness.getInstance().getconfMyUser();
        // Only the host gets the menu, and a position outside the list is ignored.
        if (me == null || !me.isRoleMaster() || position < 0 || position >= userList.size()) {
            return;
        }
        final CbTangUser user = userList.get(position);
        // The target must be another user who is a net user and is not already the main speaker.
        if (user.getUserId() == me.getUserId() || !user.isNetUser() || user.isRoleMainSpeaker()) {
            return;
        }
        // Any earlier menu is closed first, so at most one menu is open.
        dismissUserActionMenu();
        userActionMenu = new UserActionMenu(getActivity(), anchor, 0, new UserActionMenu.UserMenuItemClickListener() {
            @Override
            public void onChatItemClick() {
            }

            @Override
            public void onSpeakerItemClick() {
                // A positive id means a main speaker exists, and the role is switched from that
                // user to the chosen one; otherwise the chosen user just gains the role.
                long speaker = presenter.getMainSpeakerUserId();
                if (speaker > 0) {
                    MainBusiness.getInstance().switchUserRole(speaker, user.getUserId(), 2L);
                } else {
                    MainBusiness.getInstance().addUserRole(user.getUserId(), 2L);
                }
            }

            @Override
            public void onKickoutItemClick() {
            }
        });
        // Only the second of the menu's three items is shown.
        userActionMenu.setItemVisible(new boolean[]{false, true, false});
        // A y offset of minus the anchor's height lifts the drop-down so that its top lines up
        // with the top of the row.
        userActionMenu.showAsDropDown(anchor, 0, -anchor.getHeight());
    }

    @Override
    public void dismissUserActionMenu() {
        if (userActionMenu != null && userActionMenu.isShowing()) {
            userActionMenu.dismiss();
        }
        // Cleared even when the menu was not showing, so a dismissed menu is never reused.
        userActionMenu = null;
    }

    @Override
    public void onSyncOrMonitorChanged(boolean isSync, boolean isShareMonitor) {
        if (isSync || isShareMonitor) {
            // The new adapter wraps the same userList, so no data is copied; the row listener must
            // be set again because it belongs to the adapter. After this, getUserListAdapter and
            // updateMenu use the new adapter.
            adapter = new SyncUserListAdapter(TangSdkApp.getAppContext(), userList, true);
        } else {
            adapter = new UserListAdapter(TangSdkApp.getAppContext(), userList, false);
        }
        adapter.setOnItemViewClickListener(itemClickListener);
        // Before the view exists only the field changes, and onCreateView installs it later.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onConferMuteStatusChanged(boolean mute) {
        // The flag itself is not read; the rebuilt bar takes its state from UserListFuncHelper.
        // The lock and loudspeaker callbacks work the same way.
        updateMenu();
    }

    @Override
    public void onConfLockChanged(boolean lock) {
        updateMenu();
    }

    @Override
    public void updateLoudSpeakerStatus(boolean loudspeaker) {
        updateMenu();
    }

    @Override
    public void showQsToast(String message) {
        QsToast.show(getActivity(), message);
    }

    @Override
    public void showQsDialog() {
        if (getActivity() == null) {
            return;
        }
        // One dialog is created and reused. Because it is not cancelable, only cancelQsDialog
        // closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void cancelQsDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean kickOut() {
        return kickOut;
    }

    @Override
    public void setKickOut(boolean kickOut) {
        this.kickOut = kickOut;
    }

    @Override
    public void showMeetingInfoPage(MeetingInfoResp meetingInfoResp) {
        Intent intent = new Intent(getActivity(), ConferenceInfoActivity.class);
        intent.putExtra("meetingInfo", meetingInfoResp);
        startActivity(intent);
    }

    @Override
    public void showNormalTip(String content, int type) {
        if (userListTip == null) {
            return;
        }
        if (type == UserListTip.TYPE_HIDE_ATTENDEE) {
            userListTip.showHideAttendeeTip(content);
        } else {
            userListTip.showMuteTip(content);
        }
    }

    @Override
    public void hideNormalTip(int type) {
        if (userListTip == null) {
            return;
        }
        if (type == UserListTip.TYPE_HIDE_ATTENDEE) {
            userListTip.hideHideAttendeeTip();
        } else {
            userListTip.hideMuteTip();
        }
    }

    @Override
    public void showErrorTip(String content) {
        if (errorTip == null) {
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so both show the default network-error text.
        errorTip.setText(TextUtils.isEmpty(content) ? getString(R.string.gnet_meeting_network_error) : content);
        errorTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorTip() {
        if (errorTip != null) {
            errorTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoVacancyMessage() {
        showQsToast(TangSdkApp.getAppContext().getString(R.string.gnet_user_list_no_vacancy));
    }

    @Override
    public void releaseResource() {
        // Passing null removes every pending runnable, so no delayed call-failure update touches
        // the list after release.
        handler.removeCallbacksAndMessages(null);
        dismissUserActionMenu();
        cancelQsDialog();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNewMessage(NewMessageEvent event) {
        // A sticky event can arrive before setPresenter has been called; it is dropped in that
        // case.
        if (presenter != null) {
            presenter.hasNewMessage(event.getUserId(), event.isNewMessage());
        }
    }
}
