/*
 * Lets the user pick a start date, then pulls chat history from the server, showing progress and
 * the result on one button, a progress bar and a tip line. The date picker's callback stores the
 * chosen time in GCApplication.selectTime. Tapping the button goes through onClick to syncData,
 * which starts or cancels a run depending on GCApplication.syncDataType. A run is started through
 * SessionUtils.initSyncDataList and reports back through the SyncRoamMessage and
 * RefreshSyncRoamMessageProgress events registered in onCreate, which onEventRunEnd turns into
 * view updates. All sync state (type, index, list, max progress, selected time) lives in static
 * GCApplication fields, so it outlives this activity, and initSyncDataView rebuilds the screen
 * from it.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.utils.SessionUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.gocom.view.CustomDatePicker;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.ToastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述： 同步聊天记录
 */
public class SynchronousDataActivity extends GCBaseActivity implements View.OnClickListener {
    TextView date_tv;
    TextView sync_tv;
    TextView sync_tip_tv;
    /**
     * Current time formatted with sdf. It is set once in initDatePicker and used both as an
     * argument to the picker and, through its date part, as the picker's starting selection.
     */
    String now;
    RelativeLayout select_date_lay;
    CustomDatePicker customDatePicker1;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        select_date_lay = (RelativeLayout) findViewById(R.id.select_date_lay);
        date_tv = (TextView) findViewById(R.id.date_tv);
        sync_tv = (TextView) findViewById(R.id.sync_tv);
        sync_tip_tv = (TextView) findViewById(R.id.sync_tip_tv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar and tip line start hidden; initSyncDataView below may show them again
        // when a sync is running or an earlier one finished.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
        select_date_lay.setOnClickListener(this);
        sync_tv.setOnClickListener(this);
        sync_tip_tv.setVisibility(View.GONE);
        // The picker must exist before any click on the date row, and initSyncDataView has to run
        // after every view is found because it writes to all of them.
        initDatePicker();
        initSyncDataView();
        // These two registrations route sync progress and results into onEventRunEnd.
        addAndManageEventListener(EventCode.SyncRoamMessage);
        addAndManageEventListener(EventCode.RefreshSyncRoamMessageProgress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 功能描述：初始化布局属性
     */
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mTitleTextStringId = R.string.title_sync_date;
        ba.mAddBackButton = true;
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SynchronousDataActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }


    private void initDatePicker() {
        now = sdf.format(new Date());
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                try {
                    // Shows only the part of the picked string before the first space, resets the
                    // button, then parses the full string into GCApplication.selectTime. If
                    // parsing throws, the label and button have already changed but selectTime
                    // keeps its previous value.
                    date_tv.setText(time.split(" ")[0]);
                    selectDateView();
                    GCApplication.selectTime = DateUtils.timeToLong(time,"yyyy年MM月dd日");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "2000-01-01 00:00", now);
        customDatePicker1.showSpecificTime(false);
        customDatePicker1.setIsLoop(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.select_date_lay) {
            // Opens the picker at today's date, using the yyyy-MM-dd part of now before the space.
            customDatePicker1.show(now.split(" ")[0]);
        } else if (view.getId() == R.id.sync_tv) {
            // Sync only starts or cancels while the IM connection is up; otherwise a toast asks
            // the user to reconnect and the shared state is untouched.
            if (GCApplication.isIMConnectionSuccess()) {
                syncData();
            } else {
                ToastManager.getInstance(SynchronousDataActivity.this).show("网络连接中断，请联网后再同步");
            }
        }
    }


    /**
     * Works as a toggle on GCApplication.syncDataType: 0, 2, 3 and 4 count as idle and may start a
     * run, while any other value, such as 1 during a run, cancels by setting 2. A start needs a
     * date in date_tv, at least one local recent chat and a non-empty server recent-chat list;
     * each missing piece gives a toast instead.
     */
    public void syncData() {
        if (GCApplication.syncDataType == 0 || GCApplication.syncDataType == 2 || GCApplication.syncDataType == 3 || GCApplication.syncDataType == 4) {
            if (TextUtils.isEmpty(date_tv.getText().toString())) {
                ToastManager.getInstance(SynchronousDataActivity.this).show("请选择日期");
            } else {
                if (RecentChatManager.getInstance().getAllRecentChat() != null && RecentChatManager.getInstance().getAllRecentChat().size() > 0) {

                    if (GCApplication.serverRecentChatList.size() == 0) {
                        ToastManager.getInstance(SynchronousDataActivity.this).show("没有可同步的聊天记录");
                    } else {
                        // Type 1 and index 0 are set before the run starts, so progress events and
                        // initSyncDataView see an in-progress run counting from the first item.
                        GCApplication.syncDataType = 1;
                        GCApplication.index = 0;
                        startSyncDataView();
                        startSyncData();
                    }
                } else {
                    ToastManager.getInstance(SynchronousDataActivity.this).show("没有可同步的聊天记录");
                }
            }

        } else {
            // Cancelling sets the shared type to 2 and restores the idle views.
            GCApplication.syncDataType = 2;
            cancelSyncDataView();
        }
    }

    public void startSyncData() {
        // Clears the shared syncModel before SessionUtils builds the sync list, so a new run does
        // not begin with the previous run's model.
        GCApplication.syncModel = null;
        SessionUtils.initSyncDataList();
    }

    @Override
    public void onEventRunEnd(Event evt) {
        super.onEventRunEnd(evt);
        int id = evt.getEventCode();
        if (id == EventCode.SyncRoamMessage) {
            if (evt.isSuccess()) {
                // Each successful batch rewrites the date label from selectTime in yyyy年MM月dd日
                // form.
                date_tv.setText(DateUtils.timeStamp2Date(GCApplication.selectTime, "yyyy年MM月dd日"));
                // The run counts as finished once index reaches the last position of syncList.
                // With 3 entries, a success at index 2 passes, since 2 >= 3 - 1. With an empty
                // list the bound is -1, so any success finishes. index is then reset to 0 for the
                // next run.
                if (GCApplication.index >= GCApplication.syncList.size() - 1) {
                    successSyncDataView();
                    GCApplication.index = 0;
                }
            } else {
                // A failure only changes the button text and color; syncDataType, the progress bar
                // and the locked date row stay as they were.
                failSyncDataView();
            }
        } else if (id == EventCode.RefreshSyncRoamMessageProgress) {
            // Max is set before progress, so index + 1 is measured against the current total;
            // index 0 shows as 1 of MaxProgress.
            progressBar.setMax(GCApplication.MaxProgress);
            progressBar.setProgress(GCApplication.index + 1);
            // A first parameter equal to "success" also ends the run, separately from the index
            // check in the SyncRoamMessage branch.
            if (evt.getParamAtIndex(0) != null && evt.getParamAtIndex(0).equals("success")) {
                successSyncDataView();
                GCApplication.index = 0;
            }
        }
    }

    /**
     * End state after a run. The button stays disabled until a new date is picked (selectDateView
     * enables it again), and the tip shows the message built from the run's selectTime.
     */
    public void successSyncDataView() {
        sync_tv.setText("同步成功");
        sync_tv.setTextColor(getResources().getColor(R.color.blue_text));
        sync_tv.setEnabled(false);
        progressBar.setVisibility(View.GONE);
        select_date_lay.setEnabled(true);
        String syncMsg = StringUitls.getSyncTipMessage(GCApplication.selectTime);
        sync_tip_tv.setText(syncMsg);
        sync_tip_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Running state: the button switches to the cancel label in color_BCBEC0, and the date row is
     * locked so the date cannot change mid-run.
     */
    public void startSyncDataView() {
        sync_tv.setText("取消同步");
        sync_tv.setTextColor(getResources().getColor(R.color.color_BCBEC0));
        select_date_lay.setEnabled(false);
        sync_tip_tv.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    /**
     * Rebuilds the screen from GCApplication.syncDataType on creation. Type 0 shows the idle state
     * with the stored sync time only if the stored sync type is 4; otherwise it keeps the hidden
     * defaults from onCreate. Type 1 restores the running progress and the selected date. Type 4
     * and every other value show the idle state with the stored sync time.
     */
    public void initSyncDataView() {
        if (GCApplication.syncDataType == 0) {//未配置
            if (SharedPreferencesUtils.getInstance().getSynchronousType() == 4) {//最近一次同步完成
                sync_tv.setText("开始同步");
                sync_tv.setTextColor(getResources().getColor(R.color.blue_text));
                sync_tv.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                select_date_lay.setEnabled(true);
                long synchronousTime = SharedPreferencesUtils.getInstance().getSynchronousTime();
                String syncMsg = StringUitls.getSyncTipMessage(synchronousTime);
                sync_tip_tv.setText(syncMsg);
                sync_tip_tv.setVisibility(View.VISIBLE);
            }
        } else if (GCApplication.syncDataType == 1) {//同步中
            sync_tv.setText("取消同步");
            sync_tv.setTextColor(getResources().getColor(R.color.color_BCBEC0));
            progressBar.setProgress(GCApplication.index + 1);
            progressBar.setMax(GCApplication.MaxProgress);
            progressBar.setVisibility(View.VISIBLE);
            // A non-positive selectTime is not shown, leaving the date label as it was.
            if (GCApplication.selectTime > 0)
                date_tv.setText(DateUtils.timeStamp2Date(GCApplication.selectTime, "yyyy年MM月dd日"));
        } else if (GCApplication.syncDataType == 4) {//最近一次同步完成
            sync_tv.setText("开始同步");
            sync_tv.setTextColor(getResources().getColor(R.color.blue_text));
            sync_tv.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            select_date_lay.setEnabled(true);
            long synchronousTime = SharedPreferencesUtils.getInstance().getSynchronousTime();
            String syncMsg = StringUitls.getSyncTipMessage(synchronousTime);
            sync_tip_tv.setText(syncMsg);
            sync_tip_tv.setVisibility(View.VISIBLE);
        } else {
            sync_tv.setText("开始同步");
            sync_tv.setTextColor(getResources().getColor(R.color.blue_text));
            sync_tv.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            select_date_lay.setEnabled(true);
            long synchronousTime = SharedPreferencesUtils.getInstance().getSynchronousTime();
            String syncMsg = StringUitls.getSyncTipMessage(synchronousTime);
            sync_tip_tv.setText(syncMsg);
            sync_tip_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after a date is picked. It re-enables the button, which a success had disabled, and
     * clears the tip and progress so the next run starts from zero.
     */
    public void selectDateView() {
        sync_tv.setEnabled(true);
        sync_tv.setText("开始同步");
        sync_tv.setTextColor(getResources().getColor(R.color.blue_text));
        select_date_lay.setEnabled(true);
        sync_tip_tv.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
    }

    public void failSyncDataView() {
        sync_tv.setText("同步失败");
        sync_tv.setTextColor(getResources().getColor(R.color.blue_text));
    }

    /**
     * Same as the idle branch of initSyncDataView, except that the tip line and the button's
     * enabled flag are left unchanged and progress is reset to 0.
     */
    public void cancelSyncDataView() {
        sync_tv.setText("开始同步");
        sync_tv.setTextColor(getResources().getColor(R.color.blue_text));
        select_date_lay.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
    }
}
