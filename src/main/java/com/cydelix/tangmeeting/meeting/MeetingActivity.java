/*
 * Hosts a running meeting. On create it either wires new MeetingPresenter and UserListPresenter
 * objects to fresh fragments from the launch extras, or, when MainBusiness still holds a presenter
 * in a live conference and a list presenter was parked on minimising, rewires those to new
 * fragments. onPostCreate then starts or restores the meeting, after addFragments has attached the
 * fragments synchronously. A broadcast receiver and the orientation sensor feed phone, data,
 * connectivity and orientation changes to the presenter and fragment. releaseResourceForMinize
 * parks the list presenter for a later restore, while releaseResources tears the whole conference
 * down and finishes.
 */
package com.cydelix.tangmeeting.meeting;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.PopupMenu;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.meeting.anim.PstnAnimDialog;
import com.cydelix.tangmeeting.meeting.anim.VoipAnimDialog;
import com.cydelix.tangmeeting.meeting.audio.AudioChooseDialog;
import com.cydelix.tangmeeting.meeting.list.UserListFragment;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowManager;
import com.cydelix.tangmeeting.meeting.sensor.OrientationListener;
import com.cydelix.tangmeeting.meeting.sensor.OrientationSensor;
import com.cydelix.tangmeeting.qseye.event.CameraReleaseEvent;
import com.cydelix.tangmeeting.qseye.scan.QsEyeService;
import com.cydelix.tangmeeting.rxbus.event.ExitMeetingEvent;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.PermissionManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The meeting screen. It builds the meeting (MeetingFragment with MeetingPresenter, the attendee
 * list with UserListPresenter) and joins it with the audio the user chose (extra audioType: 1
 * network voice, 2 phone call-back to phoneNum, 0 none), or takes back a minimised meeting. It
 * carries the join animations, the audio choice, the exit menu (leave, or end for everybody),
 * the pages over the meeting, and hands the phone, network and orientation changes to the
 * meeting.
 */
public class MeetingActivity extends Activity implements OrientationListener {

    /**
     * The attendee list's presenter, kept while the meeting runs minimised.
     */
    private static UserListPresenter minimisedListPresenter;

    private MeetingFragment meetingFragment;
    private UserListFragment userListFragment;
    /**
     * Either built in startMeeting or taken from MainBusiness in restoreMeeting; the receiver,
     * dialogs and menus all call into it.
     */
    private MeetingPresenter presenter;
    private UserListPresenter userListPresenter;
    private VoipAnimDialog voipAnimDialog;
    private PstnAnimDialog pstnAnimDialog;
    private AudioChooseDialog audioChooseDialog;
    private PopupMenu exitMeetingMenu;
    private OrientationSensor orientationSensor;
    /**
     * Decided once in onCreate and read again in onPostCreate to choose between restoring and
     * starting.
     */
    private boolean restoring = false;
    /**
     * Guards closeAudioAnim so the switch to meeting status 1 and onAudioAnimClosed run once. It
     * also decides whether the PSTN dialog's cancel leaves the meeting (false) or only stops the
     * phone switch (true). A restored meeting starts with it true.
     */
    private boolean audioAnimClosed = false;
    private boolean foregroundCheck = true;
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered.
     * unregisterReceivers runs from both release paths and from onDestroy, so this flag lets only
     * the first call unregister.
     */
    private boolean receiversRegistered = false;
    /**
     * The last state from the phoneState broadcast, idle until one arrives; onMeetingStateChanged
     * reads it.
     */
    private int currentPhoneState = TelephonyManager.CALL_STATE_IDLE;

    private final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("phoneState".equals(action)) {
                // A missing extra counts as idle; the presenter gets the state and the number
                // together.
                currentPhoneState = intent.getIntExtra("phoneState", TelephonyManager.CALL_STATE_IDLE);
                presenter.onPhoneStateChanged(currentPhoneState, intent.getStringExtra("phoneNum"));
            } else if ("dataStateChange".equals(action)) {
                // A missing dataState extra arrives as 0.
                meetingFragment.onDataStateChanged(intent.getIntExtra("dataState", 0));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Passes only whether a connection exists now, read fresh from NetworkUtil rather
                // than from the broadcast's extras.
                meetingFragment.onConnectionChanged(NetworkUtil.isConnected(context));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_activity_meeting);
        // The flag lasts as long as this window, so the screen stays lit for the whole meeting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ActivityManager tracks this screen until onDestroy removes it.
        ActivityManager.getInstance().addActivity(this);
        exitMeetingMenu = (PopupMenu) findViewById(R.id.gnet_meeting_exit_menu);

        MeetingPresenter minimised = MainBusiness.getInstance().getMeetingPresenter();
        // All three must hold. For example, if the conference ended after minimising, isInConf is
        // false and a fresh meeting is started from the intent instead.
        restoring = minimised != null && minimisedListPresenter != null && MainBusiness.getInstance().isInConf();
        if (restoring) {
            restoreMeeting(minimised);
        } else {
            startMeeting(getIntent());
        }

        orientationSensor = new OrientationSensor();
        orientationSensor.registerListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("phoneState");
        filter.addAction("dataStateChange");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered only after the presenter and meeting fragment exist, since onReceive calls
        // into both.
        registerReceiver(phoneStateReceiver, filter);
        receiversRegistered = true;
    }

    /**
     * The meeting screen's views are there now: the meeting is joined, or the minimised one shown
     * again.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate's addFragments has attached both fragments, so the presenters can
        // draw into their views.
        if (restoring) {
            userListPresenter.initUserListForRestore();
            presenter.restoreMediaContent();
            presenter.checkMeetingStatus();
        } else {
            // Status stays 0 until closeAudioAnim sets 1; onStop posts its notice only for 1.
            presenter.setMeetingStatus(0);
            presenter.start();
        }
        // Handled after start or restore so that the presenters exist when exitMeeting uses them.
        if (getIntent().getBooleanExtra("exitMeeting", false)) {
            exitMeeting();
        }
    }

    @SuppressWarnings("unchecked")
    private void startMeeting(Intent intent) {
        int audioType = intent.getIntExtra("audioType", 0);
        String phoneNum = intent.getStringExtra("phoneNum");
        // The Serializable extra is cast to a list of BeanCollection. It is null when the extra is
        // absent, and that null reaches the fragment and presenter as it is.
        List<BeanCollection> contacts = (List<BeanCollection>) intent.getSerializableExtra("contracts");

        meetingFragment = MeetingFragment.newInstance(contacts);
        userListFragment = new UserListFragment();
        userListPresenter = new UserListPresenter(userListFragment);
        presenter = new MeetingPresenter(meetingFragment);
        presenter.setmUserListPresenter(userListPresenter);
        presenter.setAudioType(audioType);
        presenter.setCallNumber(phoneNum);
        presenter.setmContacts(contacts);
        // Phone call-back audio also puts the presenter in call mode 1.
        if (audioType == 2) {
            presenter.setCallMode(1);
        }
        meetingFragment.setUserListPresenter(userListPresenter);
        // Parking the presenter in MainBusiness is what a later onCreate looks for when deciding
        // to restore.
        MainBusiness.getInstance().setMeetingPresenter(presenter);
        MainBusiness.getInstance().setUserListPresenter(userListPresenter);
        addFragments();

        // The animation stays up until closeAudioAnim. With audioType 0 none is shown, but
        // audioAnimClosed still waits for that call.
        if (audioType == 1) {
            voipAnimDialog = new VoipAnimDialog(this);
            voipAnimDialog.show();
        } else if (audioType == 2) {
            showPstnCallingAnim(phoneNum);
        }
    }

    /**
     * Back from the floating window: the running presenters get this screen again.
     */
    private void restoreMeeting(MeetingPresenter running) {
        // The floating ball goes away once the full screen is back.
        FloatWindowManager.getInstance().dismissWindow(FloatWindowManager.VIEW_TYPE_BALL);
        presenter = running;
        userListPresenter = minimisedListPresenter;
        // There are no contacts on restore, so the fragment starts without a call list.
        meetingFragment = MeetingFragment.newInstance(null);
        userListFragment = new UserListFragment();
        // Wired in both directions, since the parked presenters still point at the destroyed
        // screen's views.
        userListFragment.setPresenter(userListPresenter);
        userListPresenter.setView(userListFragment);
        presenter.setMeetingView(meetingFragment);
        meetingFragment.setPresenter(presenter);
        meetingFragment.setUserListPresenter(userListPresenter);
        MainBusiness.getInstance().setUserListPresenter(userListPresenter);
        addFragments();
        // Cleared once taken, so a later onCreate restores only after another minimise.
        minimisedListPresenter = null;
        // Audio was already connected before minimising, so closeAudioAnim won't set status 1
        // again and a PSTN cancel only stops the phone switch.
        audioAnimClosed = true;
    }


    private void addFragments() {
        FragmentManager fm = getFragmentManager();
        // The attendee list is added hidden over the meeting; showUserList and closeUserList
        // toggle it.
        fm.beginTransaction()
                .add(R.id.gnet_meeting_fragment_container, meetingFragment)
                .add(R.id.gnet_meeting_overlay_container, userListFragment)
                .hide(userListFragment)
                .commit();
        // Runs the commit now rather than later on the main loop, so both fragments are attached
        // before onPostCreate uses them.
        fm.executePendingTransactions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When this running screen gets a new intent, only the exitMeeting extra is acted on;
        // audio type and contacts are ignored.
        if (intent.getBooleanExtra("exitMeeting", false)) {
            exitMeeting();
        }
    }

    /**
     * Leaves the meeting; the host's role goes to another device of the same account first.
     */
    private void exitMeeting() {
        CbTangUser me = MainBusiness.getInstance().getconfMyUser();
        // The role is transferred only when a user is known and holds the master role; otherwise
        // presenter.exitMeeting runs directly.
        if (me != null && me.isRoleMaster()) {
            userListPresenter.transferMasterRole();
        }
        presenter.exitMeeting();
    }

    public MeetingContract.Presenter getPresenter() {
        return presenter;
    }

    public UserListPresenter getUserListPresenter() {
        return userListPresenter;
    }

    public int getCurrentPhoneState() {
        return currentPhoneState;
    }

    /**
     * While off, leaving the screen (e.g. to share the desktop) shows no return notice.
     */
    public void enableForegroundCheck(boolean enable) {
        this.foregroundCheck = enable;
    }

    @Override
    protected void onStart() {
        // Coming back to the screen clears the return notice that onStop posted under
        // NOTIFICATION_ID + 1.
        super.onStart();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MeetingService.NOTIFICATION_ID + 1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posts the notice only when the check is on, the screen isn't finishing, TangSdkApp.count
        // is 0 and the meeting status is 1, which closeAudioAnim sets.
        if (foregroundCheck && !isFinishing() && TangSdkApp.count == 0 && presenter != null
                && presenter.getMeetingStatus() == 1) {
            showNotification();
        }
    }

    /**
     * The notice that leads back to the meeting, e.g. while the user is in the phone app.
     */
    public void showNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(MeetingService.NOTIFICATION_ID + 1, MeetingService.buildNotification(this));
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Readings that arrive before the fragment is attached, or after it is gone, are dropped.
        if (meetingFragment != null && meetingFragment.isAdded()) {
            meetingFragment.onOrientationChanged(orientation);
        }
    }

    /**
     * 4 disconnected: during a phone call on the mobile network the data is gone, which the tip
     * tells; 5 reconnected.
     */
    public void onMeetingStateChanged(int status) {
        // Status 4 while a call is off-hook on mobile data shows the tip; status 4 on Wi-Fi or
        // with no call does nothing. Any status other than 4 and 5 leaves the tip as it is.
        if (status == 4 && currentPhoneState == TelephonyManager.CALL_STATE_OFFHOOK
                && !NetworkUtil.isWifi(this)) {
            meetingFragment.setCelluarNetworkTipVisible(true);
        } else if (status == 5) {
            meetingFragment.setCelluarNetworkTipVisible(false);
        }
    }

    /**
     * The audio is connected: the join animation goes and the meeting begins.
     */
    public void closeAudioAnim() {
        if (voipAnimDialog != null && voipAnimDialog.isShowing()) {
            // The animation is stopped before the dialog is dismissed.
            voipAnimDialog.clearAnimation();
            voipAnimDialog.dismiss();
        }
        voipAnimDialog = null;
        hidePstnCallingAnim();
        // Later calls, for example from a second audio connect, only close dialogs.
        if (!audioAnimClosed) {
            audioAnimClosed = true;
            presenter.setMeetingStatus(1);
            presenter.onAudioAnimClosed();
        }
    }

    public void showPstnCallingAnim(String phoneNum) {
        // Any earlier PSTN dialog is closed first, so a second call replaces it rather than
        // stacking another.
        hidePstnCallingAnim();
        pstnAnimDialog = new PstnAnimDialog(this);
        pstnAnimDialog.setNumber(phoneNum);
        pstnAnimDialog.setListener(new PstnAnimDialog.PstnCallingListener() {
            @Override
            public void onCancelClicked() {
                // Before audio connects, cancelling abandons the join: the screen finishes and an
                // ExitMeetingEvent is posted. Afterwards it only ends the switch to phone audio.
                if (!audioAnimClosed) {
                    finish();
                    EventBus.getDefault().post(new ExitMeetingEvent());
                } else {
                    MeetingContext.context().setPstnCalling(false);
                    meetingFragment.hidePstnChanging();
                }
            }
        });
        pstnAnimDialog.show();
    }

    public void hidePstnCallingAnim() {
        if (pstnAnimDialog != null && pstnAnimDialog.isShowing()) {
            pstnAnimDialog.clearAnimation();
            pstnAnimDialog.dismiss();
        }
        pstnAnimDialog = null;
    }

    /**
     * How to connect the meeting's audio; warning carries why the last try failed.
     */
    public void showAudioChoose(boolean warning, String info) {
        // The toast needs both the warning flag and non-empty text.
        if (warning && !TextUtils.isEmpty(info)) {
            QsToast.show(this, info);
        }
        // Replaces any open chooser rather than stacking a second one.
        hideAudioChoose();
        audioChooseDialog = new AudioChooseDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        if (!TangSdkApp.getmCmdLine().isShowVoip()) {
            audioChooseDialog.hideVoipBtn();
        }
        // Hiding wins over disabling: the disabled state is set only when the PSTN button is shown
        // and isShowTrailApply is on.
        if (!TangSdkApp.getmCmdLine().isShowPstn()) {
            audioChooseDialog.hidePstnBtn();
        } else if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
            audioChooseDialog.setPstnBtnDisabled();
        }
        audioChooseDialog.setActionListener(new AudioChooseDialog.AudioChooseActionListener() {
            @Override
            public void onMaskViewClicked() {
                hideAudioChoose();
            }

            @Override
            public void onVoipClicked() {
                MeetingActivity.this.onVoipClicked();
            }

            @Override
            public void onPstnClicked() {
                hideAudioChoose();
                // Call-in command lines dial into the meeting; otherwise the fragment switches to
                // PSTN call-back.
                if (TangSdkApp.getmCmdLine().isCallIn()) {
                    presenter.callin();
                } else {
                    meetingFragment.changeToPstn();
                }
            }

            @Override
            public void onNoneClicked() {
                hideAudioChoose();
            }

            @Override
            public void onBackPressed() {
                hideAudioChoose();
            }
        });
        audioChooseDialog.show();
        audioChooseDialog.showContentView();
    }

    public void hideAudioChoose() {
        if (audioChooseDialog != null && audioChooseDialog.isShowing()) {
            audioChooseDialog.dismiss();
        }
        audioChooseDialog = null;
    }

    /**
     * Network voice was chosen: it starts once the microphone may be used.
     */
    public void onVoipClicked() {
        hideAudioChoose();
        // Voice starts only on a granted permission; a denial shows the microphone alert instead.
        PermissionManager.checkRecordAudioPermission(this, new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> resp) {
                if (resp.getData()) {
                    presenter.startVoip();
                } else {
                    meetingFragment.showPermissionAlert(getString(R.string.gnet_meeting_audio_micro_error_info));
                }
            }
        });
    }

    public void showUserList() {
        // commitAllowingStateLoss doesn't throw when state is already saved, at the cost of the
        // change being lost if the activity is recreated.
        getFragmentManager().beginTransaction().show(userListFragment).commitAllowingStateLoss();
        userListFragment.updateMenu();
    }

    public void closeUserList(boolean isShowMeetingTool) {
        if (userListFragment != null && !userListFragment.isHidden()) {
            // The action menu is closed before hiding so it isn't left over the meeting.
            userListFragment.dismissUserActionMenu();
            getFragmentManager().beginTransaction().hide(userListFragment).commitAllowingStateLoss();
        }
        // The meeting bar returns only when asked for and while the fragment is still attached.
        if (isShowMeetingTool && meetingFragment != null && meetingFragment.isAdded()) {
            meetingFragment.showBar();
        }
    }

    /**
     * The invite page over the attendee list.
     */
    public void showInvitation() {
        // Put on the back stack so that Back and the page's up button pop it; onBackPressed checks
        // that stack before the attendee list.
        getFragmentManager().beginTransaction()
                .add(R.id.gnet_meeting_overlay_container, new InvitationFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Leave the meeting, or, for its host, end it for everybody.
     */
    public void showExitMeetingMenu() {
        CbTangUser me = MainBusiness.getInstance().getconfMyUser();
        exitMeetingMenu.setMenuTitleText(getString(R.string.gnet_exit_meeting_title));
        exitMeetingMenu.setMenuItem1Text(getString(R.string.gnet_exit_meeting_leave));
        exitMeetingMenu.showMenuFirstItem();
        // Only a known user with the master role gets the end-for-everybody item.
        if (me != null && me.isRoleMaster()) {
            exitMeetingMenu.setMenuItem2Text(getString(R.string.gnet_exit_meeting_end));
            exitMeetingMenu.showMenuSecondtem();
        } else {
            exitMeetingMenu.hideMenuSecondItem();
        }
        exitMeetingMenu.setOnPopupMenuClickedListener(new PopupMenu.OnPopupMenuClickedListener() {
            @Override
            public void onFirstItemClicked(View view) {
                exitMeetingMenu.hide();
                exitMeeting();
            }

            @Override
            public void onSecondItemClicked(View view) {
                exitMeetingMenu.hide();
                // The end alert is switched off first, because the host chose to end the meeting.
                presenter.setNeedShowMeetingEndAlert(false);
                presenter.endMeeting();
            }

            @Override
            public void onThirdItemClicked(View view) {
            }

            @Override
            public void onCancelClicked(View view) {
                exitMeetingMenu.hide();
            }
        });
        exitMeetingMenu.show();
    }

    public void hideExitMeetingDialog() {
        exitMeetingMenu.hide();
    }

    @Override
    public void onBackPressed() {
        // Order matters: the menu first, then pages on the back stack, then the attendee list,
        // then the meeting fragment's own handling. Only if none consumes Back does the exit menu
        // open.
        if (exitMeetingMenu.isVisible()) {
            exitMeetingMenu.hide();
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (userListFragment != null && !userListFragment.isHidden()) {
            closeUserList(true);
        } else if (!meetingFragment.onBackPressed()) {
            showExitMeetingMenu();
        }
    }

    /**
     * The screen goes while the meeting goes on in the floating window.
     */
    public void releaseResourceForMinize() {
        // Parks the list presenter in the static field while the meeting presenter stays in
        // MainBusiness, so both are there for the next onCreate's restore check.
        minimisedListPresenter = userListPresenter;
        closeDialogs();
        // This screen stops listening; the restored one registers its own receiver and sensor.
        unregisterReceivers();
    }

    /**
     * The meeting is over: everything it held is let go and the screen closes.
     */
    public void releaseResources() {
        // Cleared so that no later screen tries to restore a finished meeting.
        minimisedListPresenter = null;
        closeDialogs();
        unregisterReceivers();
        AlertManager.getInstance().clear();
        FloatWindowManager.getInstance().release();
        // When joined with hardware, the event bus tells the camera at the conference's IP to
        // release.
        if (TangInterface.isJoinHardware()) {
            EventBus.getDefault().post(new CameraReleaseEvent(
                    TangInterface.getCurrentControl().getConferenceReq().getJoinConfExtra().getIp()));
        }
        stopService(new Intent(this, QsEyeService.class));
        stopService(new Intent(this, MeetingService.class));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MeetingService.NOTIFICATION_ID + 1);
        // MainBusiness releases its conference only after the services and the notice are gone,
        // just before the screen finishes.
        MainBusiness.getInstance().releaseConf();
        TangInterface.setEntering(false);
        TangSdkApp.enableKeepScreenOn(false);
        finish();
    }

    private void closeDialogs() {
        closeAudioAnimDialogs();
        hideAudioChoose();
        hideExitMeetingDialog();
    }

    /**
     * Unlike closeAudioAnim, this leaves audioAnimClosed and the meeting status alone.
     */
    private void closeAudioAnimDialogs() {
        if (voipAnimDialog != null && voipAnimDialog.isShowing()) {
            voipAnimDialog.dismiss();
        }
        voipAnimDialog = null;
        hidePstnCallingAnim();
    }

    private void unregisterReceivers() {
        if (orientationSensor != null) {
            orientationSensor.unregisterListener();
        }
        if (receiversRegistered) {
            unregisterReceiver(phoneStateReceiver);
            receiversRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs again here for a screen destroyed without a release call; the null checks
        // and receiversRegistered make repeated calls harmless.
        closeDialogs();
        unregisterReceivers();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
