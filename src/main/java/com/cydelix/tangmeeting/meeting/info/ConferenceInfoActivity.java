/*
 * Shows a read-only summary of the current meeting, passed in as a serializable MeetingInfoResp
 * under the "meetingInfo" extra, and lets the user copy invitation text to the clipboard. onCreate
 * reads that extra before initViewsAndEvents runs, because initView fills each row from it and
 * hides any row whose data is empty or whose passcode the command-line flags suppress. The copy
 * handler builds its text from the same data and reuses the time row's visibility to decide on the
 * time line. Two EventBus handlers react to end-of-meeting events on the main thread, and
 * onDestroy unregisters them.
 */
package com.cydelix.tangmeeting.meeting.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.cydelix.tangmeeting.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferenceInfoActivity extends BaseToolbarActivity {

    private TextView mTitle;
    private TextView mConfHost;
    private TextView mConfTime;
    private TextView mHostPwd;
    private TextView mAttendeePwd;
    private AppBar appBar;
    /**
     * Null when the extra is missing; initView then skips all filling and hiding, so every row
     * keeps its layout defaults.
     */
    private MeetingInfoResp meetingInfoData;
    private View copyInfoBtn;
    /**
     * Kept as a field because the copy handler reads its visibility after initView has set it.
     */
    private LinearLayout timeLayout;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_layout_confer_info;
    }

    @Override
    protected void initViewsAndEvents() {
        initView();
        initEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before initViewsAndEvents, since initView reads this field to fill and hide the
        // rows.
        meetingInfoData = (MeetingInfoResp) getIntent().getSerializableExtra("meetingInfo");
        initViewsAndEvents();
    }

    private void initView() {
        appBar = findViewById(R.id.gnet_confer_info_toolbar);
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                finish();
            }
        });
        LinearLayout titleLayout = findViewById(R.id.conference_info_title);
        LinearLayout hostNameLayout = findViewById(R.id.conference_info_host_name);
        timeLayout = findViewById(R.id.conference_info_time);
        LinearLayout hostPwdLayout = findViewById(R.id.conference_info_host_pwd);
        LinearLayout attendeePwdLayout = findViewById(R.id.conference_info_attendee_pwd);

        // The layout must have the title TextView as child 0 of its row and the value TextView as
        // child 1 of each other row, or these casts fail.
        mTitle = ((TextView) titleLayout.getChildAt(0));
        mConfHost = ((TextView) hostNameLayout.getChildAt(1));
        mConfTime = ((TextView) timeLayout.getChildAt(1));
        mHostPwd = ((TextView) hostPwdLayout.getChildAt(1));
        mAttendeePwd = ((TextView) attendeePwdLayout.getChildAt(1));
        copyInfoBtn = findViewById(R.id.gnet_btn_copy_meeting_info);

        if (meetingInfoData != null) {
            if (TextUtils.isEmpty(meetingInfoData.getConferenceTitle())) {
                titleLayout.setVisibility(View.GONE);
            } else {
                mTitle.setText(meetingInfoData.getConferenceTitle());
            }

            if (TextUtils.isEmpty(meetingInfoData.getConfHostName())) {
                hostNameLayout.setVisibility(View.GONE);
            } else {
                mConfHost.setText(getString(R.string.gnet_meeting_conf_info_host, meetingInfoData.getConfHostName()));
            }
            // The host passcode appears only when passcodes are not hidden, isMyConf is true and
            // pcode1 is non-empty; any other combination removes the row.
            if (!TangSdkApp.getmCmdLine().isHidePCode() && TangSdkApp.getmCmdLine().isMyConf() && !TextUtils.isEmpty(meetingInfoData.getPcode1())) {
                mHostPwd.setText(getString(R.string.gnet_meeting_conf_info_host_pwd, meetingInfoData.getPcode1()));
            } else {
                hostPwdLayout.setVisibility(View.GONE);
            }
            // Unlike the host row, the attendee passcode does not depend on isMyConf.
            if (!TangSdkApp.getmCmdLine().isHidePCode() && !TextUtils.isEmpty(meetingInfoData.getPcode2())) {
                mAttendeePwd.setText(getString(R.string.gnet_meeting_conf_info_attendee, meetingInfoData.getPcode2()));
            } else {
                attendeePwdLayout.setVisibility(View.GONE);
            }
            // Both timestamps must be positive; for example start 1200 with end 0 hides the row
            // rather than formatting a half-known range.
            if (meetingInfoData.getMeetingStartTimeUnix() > 0 && meetingInfoData.getMeetingEndTimeUnix() > 0) {
                String langTime = Util.getMeetingTimeString(this, meetingInfoData.getMeetingStartTimeUnix(), meetingInfoData.getMeetingEndTimeUnix());
                mConfTime.setText(getString(R.string.gnet_meeting_conf_info_time, langTime));
            } else {
                timeLayout.setVisibility(View.GONE);
            }

            // Hiding passcodes also removes the copy button, so no invitation can be copied in
            // that mode.
            if (TangSdkApp.getmCmdLine().isHidePCode()) {
                copyInfoBtn.setVisibility(View.GONE);
            }
        }
        // This listener is attached even when meetingInfoData is null, and then it does nothing
        // on click.
        copyInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meetingInfoData == null) {
                    return;
                }
                // Lines are joined with "\n"; the host line always comes first and every later
                // line is optional.
                StringBuffer buffer = new StringBuffer();
                buffer.append(String.format(getString(R.string.gnet_meeting_invitation_share_title), meetingInfoData.getConfHostName()));

                if (!TextUtils.isEmpty(meetingInfoData.getConferenceTitle())) {
                    buffer.append("\n");
                    buffer.append(getString(R.string.gnet_meeting_conf_info_theme, meetingInfoData.getConferenceTitle()));
                }
                // Visibility stands in for the positive-timestamp check made in initView, so
                // changing that check changes what gets copied here.
                if (timeLayout.getVisibility() == View.VISIBLE) {
                    buffer.append("\n");
                    String langTime = Util.getMeetingTimeString(ConferenceInfoActivity.this, meetingInfoData.getMeetingStartTimeUnix(), meetingInfoData.getMeetingEndTimeUnix());
                    buffer.append(getString(R.string.gnet_meeting_conf_info_copy_time, langTime));
                }
                if (!TextUtils.isEmpty(meetingInfoData.getConferenceJoinUrl())) {
                    buffer.append("\n");
                    buffer.append(getString(R.string.gnet_meeting_conf_info_join_url, meetingInfoData.getConferenceJoinUrl()));
                }
                // Uses the same condition as the attendee row, so the copied passcode matches what
                // is on screen.
                if (!TangSdkApp.getmCmdLine().isHidePCode() && !TextUtils.isEmpty(meetingInfoData.getPcode2())) {
                    buffer.append("\n");
                    buffer.append(getString(R.string.gnet_meeting_conf_info_copy_pwd, meetingInfoData.getPcode2()));
                }
                SystemUtils.copyText(ConferenceInfoActivity.this, buffer.toString());
                AlertManager.getInstance().showToast(getString(R.string.gnet_meeting_conf_info_copied));
                StatUtil.trackCopyInvitationMeeting("复制邀请信息-会中");
            }
        });
    }

    /**
     * 会议结束
     *
     * @param endMeetingEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent endMeetingEvent) {
        // Shows the end-meeting dialog with the event's message on this screen; a null event is
        // ignored.
        if (endMeetingEvent != null) {
            EndMeetingDialog.getInstance().showDialog(this, endMeetingEvent.getMessage());
        }
    }

    /**
     * 结束会议
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent event) {
        // Closes this screen when the meeting is finished; a null event is ignored.
        if (event != null) {
            finish();
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops endMeeting and finishMeeting from receiving events once this activity is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the entry only when the activity is actually closing, not when it is merely
        // moved to the background.
        if (isFinishing()) {
            ActivityManager.getInstance().removeActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the toolbar up button and simply closes this screen.
        finish();
    }

    private void initEvents() {

    }
}
