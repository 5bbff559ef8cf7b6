/*
 * Binds each CbTangUser of the caller's list to a row. A row shows the name (with the MCU room's
 * device count), an avatar loaded through ImageLoader with a fallback picked from the name, the
 * role label, an audio icon chosen from the open, phone and mute states, a video button, a
 * client-type badge and the message dot. A row's click and long press, and taps on its audio and
 * video buttons, go to the OnRecyclerViewItemClickListener with the row's current layout position.
 * The list is held as given, not copied, so changes to it need the usual notify calls.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickListener;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.Util;
import com.sellelor.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The attendee list: one row a user of the presenter's list, with the role label, the audio and
 * video state as buttons, the call state of phone users and the new-message dot. The list
 * without a context (no screen) only counts.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListViewHolder> {

    /**
     * Null after the no-argument constructor; getItemCount is then 0, so no row is ever bound and
     * the drawables stay null.
     */
    private Context mContext;
    private List<CbTangUser> userList;
    private OnRecyclerViewItemClickListener clickListener;
    /**
     * 0 means no count is appended to the room's name.
     */
    private int mcuSize = 0;
    /**
     * Null until known: isHost() asks MainBusiness, setHost overrides it.
     */
    private Boolean isHost = null;
    private Drawable voipOn;
    private Drawable voipMute;
    private Drawable pstnOn;
    private Drawable pstnMute;
    private Drawable videoShow;
    private Drawable videoOff;

    /**
     * An empty list and no context: only getPSTNCount and the setters are of use.
     */
    public UserListAdapter() {
        this.userList = new ArrayList<>();
    }

    /**
     * isSyncListOn: the list of a synchronised meeting, whose video buttons SyncUserListAdapter
     * draws.
     */
    public UserListAdapter(Context context, List<CbTangUser> userList, boolean isSyncListOn) {
        this.mContext = context;
        this.userList = userList;
        voipOn = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_voip);
        voipMute = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_voip_mute);
        pstnOn = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_pstn);
        pstnMute = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_pstn_mute);
        videoShow = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_video);
        videoOff = ContextCompat.getDrawable(context, R.drawable.gnet_ic_user_list_video_off);
    }

    public void setOnItemViewClickListener(OnRecyclerViewItemClickListener listener) {
        this.clickListener = listener;
    }

    public OnRecyclerViewItemClickListener getClickListener() {
        return clickListener;
    }

    /**
     * The number of devices in the MCU room, shown beside the room's name.
     */
    public void setMcuSize(int mcuSize) {
        this.mcuSize = mcuSize;
    }

    public void setHost(boolean host) {
        isHost = host;
    }

    /**
     * The phone lines in use: users on phone audio and phone numbers still being called.
     */
    public int getPSTNCount() {
        int count = 0;
        for (CbTangUser user : userList) {
            // A user counts once even when both conditions hold. For example, one user on phone
            // audio plus one number still ringing gives 2, while a phone user whose call has ended
            // and who has no open audio is not counted.
            if ((user.isAudioOpen() && user.isAudioPstn()) || (user.isPhoneUser() && user.isCalling())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        // With no context, nothing is bound, because binding needs the context for colours and
        // images.
        return mContext == null ? 0 : userList.size();
    }

    @Override
    public UserListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gnet_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final UserListViewHolder holder, int position) {
        final CbTangUser user = userList.get(position);
        // A null name shows as empty, and spaces around a name are trimmed.
        String name = user.getUserName() == null ? "" : user.getUserName().trim();
        // For example, a room named Hall with mcuSize 4 shows "Hall (4)".
        if (user.isMcuRoom() && mcuSize > 0) {
            name = name + " (" + mcuSize + ")";
        }
        holder.txtUserName.setText(name);
        // Reset on every bind, because a recycled row may still carry the grey set for a called
        // phone number below.
        holder.txtUserName.setTextColor(ContextCompat.getColor(mContext, R.color.gnet_fontDarkGray));
        int defaultRes = Util.getRandomAvatarRef(user.getUserName());
        // A failed load and a missing path both show the avatar that Util.getRandomAvatarRef picks
        // for this name.
        ImageLoader.with(mContext).load(user.getImagePath()).error(defaultRes).fallback(defaultRes)
                .circleTransform().into(holder.imgUserPhoto);
        // Client type 13 is set to the MCU picture after the image request has been made.
        if (user.getClientType() == 13) {
            holder.imgUserPhoto.setImageResource(R.drawable.gnet_ic_mcu);
        }

        String role = roleText(user);
        // An empty role hides the label, so ordinary attendees show none.
        holder.txtHostSpeaker.setVisibility(role.isEmpty() ? View.GONE : View.VISIBLE);
        holder.txtHostSpeaker.setText(role);

        // Hidden first, so a recycled row shows a call result only when the phone branch below
        // sets one.
        holder.txtCallResult.setVisibility(View.GONE);
        // Open audio takes precedence over the phone-user case: the icon shows phone or network
        // audio, each muted or not.
        if (user.isAudioOpen()) {
            holder.imgVoice.setVisibility(View.VISIBLE);
            if (user.isAudioPstn()) {
                holder.imgVoice.setImageDrawable(user.isAudioMute() ? pstnMute : pstnOn);
            } else {
                holder.imgVoice.setImageDrawable(user.isAudioMute() ? voipMute : voipOn);
            }
        } else if (isHost() && user.isPhoneUser()) {
            // a phone number the host called: calling, or its result with a call-again button
            holder.imgVoice.setVisibility(View.VISIBLE);
            // A number still ringing shows the calling icon; otherwise the row shows the
            // call-again icon and the result text, and the name turns grey.
            if (user.isCalling()) {
                holder.imgVoice.setImageResource(R.drawable.gnet_ic_pstn_calling);
            } else {
                holder.imgVoice.setImageResource(R.drawable.gnet_ic_pstn_recall);
                holder.txtCallResult.setText(user.getCallResult());
                holder.txtCallResult.setVisibility(View.VISIBLE);
            }
            holder.txtUserName.setTextColor(ContextCompat.getColor(mContext, R.color.gnet_fontGray));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the row, and its click listener
            // ignores taps.
            holder.imgVoice.setVisibility(View.INVISIBLE);
        }

        updateVideoBtn(holder, user, position);

        // The dot shows only while the user has a new message.
        holder.mDotView.setVisibility(user.isNewMessage() ? View.VISIBLE : View.GONE);
        // Client type 14 gets the gnet_user_tv badge and type 6 the gnet_user_phone badge; every
        // other type hides the badge.
        if (user.getClientType() == 14) {
            holder.imgClientType.setVisibility(View.VISIBLE);
            holder.imgClientType.setImageResource(R.drawable.gnet_user_tv);
        } else if (user.getClientType() == 6) {
            holder.imgClientType.setVisibility(View.VISIBLE);
            holder.imgClientType.setImageResource(R.drawable.gnet_user_phone);
        } else {
            holder.imgClientType.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind and read holder.getLayoutPosition at tap time, so
        // a row that has moved since binding reports where it is now.
        holder.imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps count only while the icon is visible.
                if (v.getVisibility() == View.VISIBLE && clickListener != null) {
                    clickListener.onVoiceBtnClick(holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemLongClick(v, holder.getLayoutPosition());
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    /**
     * The video button: shown for a user who shares video, on while that video is shown.
     */
    public void updateVideoBtn(final UserListViewHolder holder, CbTangUser bean, int pos) {
        // A user not sharing video keeps an invisible button, which ignores taps.
        if (bean.isVideoShare()) {
            holder.imgVideo.setVisibility(View.VISIBLE);
            // videoShow while the user's video is being shown, videoOff otherwise.
            holder.imgVideo.setImageDrawable(bean.isShowVideo() ? videoShow : videoOff);
        } else {
            holder.imgVideo.setVisibility(View.INVISIBLE);
        }
        holder.imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == View.VISIBLE && clickListener != null) {
                    clickListener.onVedioBtnClick(holder.getLayoutPosition());
                }
            }
        });
    }

    private String roleText(CbTangUser user) {
        // Host and main speaker together get one combined label instead of two.
        if (user.isRoleMaster() && user.isRoleMainSpeaker()) {
            return TangSdkApp.getAppContext().getString(R.string.gnet_user_list_host_speaker);
        } else if (user.isRoleMaster()) {
            return TangSdkApp.getAppContext().getString(R.string.gnet_user_list_host);
        } else if (user.isRoleMainSpeaker()) {
            return TangSdkApp.getAppContext().getString(R.string.gnet_user_list_speaker);
        }
        return "";
    }

    private boolean isHost() {
        // Until setHost is called, every call asks MainBusiness for one's own user; if there is no
        // own user yet, the answer is not host.
        if (isHost == null) {
            CbTangUser me = MainBusiness.getInstance().getconfMyUser();
            return me != null && me.isRoleMaster();
        }
        return isHost;
    }
}
