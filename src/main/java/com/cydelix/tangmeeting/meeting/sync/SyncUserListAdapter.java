/*
 * Replaces how each member row's video button is drawn for data sync, reading the sync, monitor
 * and host-control state from SyncService. Row 0 is treated as the lead video, and the other rows
 * show each member's own video on/off state. Binding row 0 has a side effect: it writes the
 * video-monitoring flag back into SyncService. Clicks are passed to the list's click listener only
 * while the button is visible.
 */
package com.cydelix.tangmeeting.meeting.sync;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.list.UserListAdapter;
import com.cydelix.tangmeeting.meeting.list.UserListViewHolder;

import java.util.List;

/**
 * 数据同步的成员列表,定制视频按钮
 */

public class SyncUserListAdapter extends UserListAdapter {

    public SyncUserListAdapter(Context context, List<CbTangUser> userList, boolean isSyncListOn) {
        super(context, userList, isSyncListOn);
    }

    @Override
    public void updateVideoBtn(final UserListViewHolder holder, final CbTangUser bean, int pos) {
        if (bean == null) {
            return;
        }
        holder.imgVideo.setVisibility(View.VISIBLE);
        // Row 0 shows the monitor icon when monitoring is on. Under host control, it also shows
        // the monitor icon when the user's video is not shown and the user is not master, and then
        // marks monitoring as true. Otherwise it shows the normal icon, clearing the monitoring
        // flag only under host control.
        if (pos == 0) {
            //显示主角视频
            if (bean.isVideoShare()) {
                if (SyncService.get().isMonitorOn()) {//视频监看中
                    holder.imgVideo.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video_monitor));
                }else if (SyncService.get().isHostControl() && !bean.isShowVideo() && !bean.isRoleMaster()){
                    holder.imgVideo.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video_monitor));
                    SyncService.get().setVideoMonitoring(true);
                } else {
                    holder.imgVideo.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video));
                    if (SyncService.get().isHostControl()) {
                        SyncService.get().setVideoMonitoring(false);
                    }
                }
            } else {
                holder.imgVideo.setVisibility(View.INVISIBLE);
            }
        } else {
            if (bean.isVideoShare()) {
                //显示成员的视频状态
                if (bean.isShowVideo()) {
                    holder.imgVideo.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video));
                } else {
                    holder.imgVideo.setImageDrawable(ContextCompat.getDrawable(TangSdkApp.getAppContext(), R.drawable.gnet_ic_user_list_video_off));
                }
                // Sync takes priority over monitor: during sync, members outside the sync are
                // hidden, and during monitor alone only the main speaker keeps the button.
                // INVISIBLE keeps the button's space in the row.
                if (SyncService.get().isSyncOn()) {
                    if (!bean.isSync()) {
                        holder.imgVideo.setVisibility(View.INVISIBLE);
                    }
                }else if(SyncService.get().isMonitorOn()){
                    if(!bean.isRoleMainSpeaker()){
                        holder.imgVideo.setVisibility(View.INVISIBLE);
                    }
                }
            } else {

                holder.imgVideo.setVisibility(View.INVISIBLE);
            }
        }

        // The listener is set on every bind, even for hidden buttons, so visibility is checked at
        // click time. The row position is also read at click time rather than using the pos value
        // from binding.
        holder.imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == View.VISIBLE) {
                    getClickListener().onSyncVideoBtnClick(holder.getLayoutPosition(), bean);
                }
            }
        });
    }
}
