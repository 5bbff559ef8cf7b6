/*
 * Turns a list of groups, each with a group-type title and a user list, into a sectioned
 * RecyclerView with one header per group, one row per user and no footers. A SparseBooleanArray
 * keyed by section index records which groups are expanded. Clicking a header flips that flag and
 * forces a full refresh, after which getItemCountForSection reports zero rows for collapsed
 * groups. Drawables, role labels and the dark gray color are loaded once in the constructor and
 * reused on every row bind. Row clicks, long clicks and voice/video icon taps go to the listener
 * given through setOnItemViewClickListener.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellelor.imageloader.ImageLoader;
import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.tangmeeting.OnRecyclerViewItemClickListener;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.ConventionBean;
import com.cydelix.tangmeeting.util.CommonUtil;
import com.cydelix.tangmeeting.util.Util;
import com.cydelix.tangmeeting.widget.section.SectionedRecyclerViewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Headers use HeaderHolder and rows use UserListViewHolder; the footer holder type is plain
 * RecyclerView.ViewHolder because no footer is ever built here.
 */
public class UserGroupListAdapter extends
        SectionedRecyclerViewAdapter<HeaderHolder, UserListViewHolder, RecyclerView.ViewHolder> {

    /**
     * These labels are static, so all instances share them; each constructor reloads them from its
     * own context's resources, and they stay empty until the first adapter is built.
     */
    private static String TEXT_HOST_SPEAKER = "";
    private static String TEXT_HOST = "";
    private static String TEXT_SPEAKER = "";
    private List<ConventionBean> mConventionUserList;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnRecyclerViewItemClickListener clickListener;
    /**
     * True means the section at that index is expanded. get() returns false for absent keys, so
     * only sections 0 and 1 start open and a third group starts collapsed. Flags follow indices,
     * not groups, so they stay put when setData brings a new list.
     */
    private SparseBooleanArray mBooleanMap;
    /**
     * Null means host status is not known yet; isHost() fills it in lazily and setHost overrides
     * it.
     */
    private Boolean isHost = null;
    private boolean isAvatarStyle;
    private Drawable imgTv;
    private Drawable imgPhone;
    private Drawable icMcu;
    private Drawable voipOn;
    private Drawable voipMute;
    private Drawable pstnOn;
    private Drawable pstnMute;
    private Drawable videoShow;
    private Drawable videoOff;
    private int fontDrakGray;

    public UserGroupListAdapter(Context context,
            List<ConventionBean> users) {
        this.mConventionUserList = users;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mBooleanMap = new SparseBooleanArray();
        mBooleanMap.put(0, true);
        mBooleanMap.put(1, true);

        isAvatarStyle = TangSdkApp.getmCmdLine().isAvatarStyle();
        TEXT_HOST_SPEAKER = context.getResources().getString(R.string.gnet_user_list_host_speaker);
        TEXT_HOST = context.getResources().getString(R.string.gnet_user_list_host);
        TEXT_SPEAKER = context.getResources().getString(R.string.gnet_user_list_speaker);
        imgTv = ContextCompat.getDrawable(mContext, R.drawable.gnet_user_tv);
        imgPhone = ContextCompat.getDrawable(mContext, R.drawable.gnet_user_phone);
        icMcu = ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_mcu);
        voipOn = ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_user_list_voip);
        voipMute = ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_user_list_voip_mute);
        pstnOn = ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_user_list_pstn);
        pstnMute = ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_user_list_pstn_mute);
        videoShow = ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_user_list_video);
        videoOff = ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_user_list_video_off);
        fontDrakGray = ContextCompat.getColor(mContext, R.color.gnet_fontDarkGray);
    }

    /**
     * The passed list itself is kept, and expansion flags are left as they were.
     */
    public void setData(ArrayList<ConventionBean> users) {
        this.mConventionUserList = users;
        notifyDataSetChanged();
    }

    public void setOnItemViewClickListener(OnRecyclerViewItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected int getSectionCount() {
        return mConventionUserList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        int count = mConventionUserList.get(section).getUserList().size();
        // Collapsed sections report no rows while the header still shows. Example: a section
        // holding 5 users at index 2 returns 0 until its header is clicked once, then 5.
        return mBooleanMap.get(section) ? count : 0;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // No section asks for a footer, which matches the null footer holder and the empty footer
        // bind below.
        return false;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(
                mInflater.inflate(R.layout.gnet_meeting_user_list_header, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent,
            int viewType) {
        return null;
    }

    @Override
    protected UserListViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without attaching, leaving the attach to the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gnet_user_list_item, parent, false);
        return new UserListViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, final int section) {
        String groupType = mConventionUserList.get(section).getGroupType();
        // A group with an empty type gets no visible header, so its rows appear without a title;
        // that branch sets no click listener, so such a group cannot be toggled.
        if (!TextUtils.isEmpty(groupType)) {
            holder.titleView.setText(groupType);
            holder.itemView.setVisibility(View.VISIBLE);
            // A recycled header may have been zeroed below, so the layout's size (36dp high) is
            // restored.
            ViewGroup.LayoutParams visibleParams = holder.itemView.getLayoutParams();
            visibleParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            visibleParams.height = CommonUtil.getPixelFromDp(mContext, 36);
            holder.itemView.setLayoutParams(visibleParams);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The section index is captured at bind time. notifyDataSetChanged is needed
                    // so the base adapter asks getItemCountForSection again and adds or removes
                    // the rows.
                    boolean result = mBooleanMap.get(section);
                    mBooleanMap.put(section, !result);
                    notifyDataSetChanged();
                }

            });
        } else {
            holder.itemView.setVisibility(View.GONE);
            // The existing LayoutParams object is changed in place rather than set again through
            // setLayoutParams.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = 0;
            params.width = 0;
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
        //nothing
    }

    @Override
    protected void onBindItemViewHolder(final UserListViewHolder holder, int section,
            final int position) {
        // position is the index within this section's user list, and every callback below receives
        // that same in-section index, not the adapter position.
        final CbTangUser user = mConventionUserList.get(section).getUserList().get(position);
        holder.txtUserName.setText(user.getUserName().trim());

        // The default avatar is picked from the trimmed name and serves as both error and fallback
        // image for the loader.
        final int defaultRes = Util.getRandomAvatarRef(user.getUserName().trim());
        // The color is reset on every bind because the host branch below can switch it to gray,
        // and a recycled row would otherwise keep that gray.
        holder.txtUserName.setTextColor(fontDrakGray);
        String masterType = getHostSpeakerText(user);
        if (!isAvatarStyle) {
            holder.imgUserPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // The holder still holds the view strongly, so get() here returns the same ImageView as
        // holder.imgUserPhoto.
        ImageView imageView = new WeakReference<>(holder.imgUserPhoto).get();

        // Avatar style crops the image to a circle; otherwise the FIT_XY scale set above stretches
        // the loaded picture.
        if (isAvatarStyle) {
            ImageLoader.with(mContext).load(user
                                                    .getImagePath()).error(defaultRes)
                    .fallback(defaultRes).centerCrop().circleTransform().into(imageView);
        } else {
            ImageLoader.with(mContext).load(user
                                                    .getImagePath()).error(defaultRes)
                    .fallback(defaultRes).into(imageView);
        }
        if ("".equals(masterType)) {
            holder.txtHostSpeaker.setVisibility(View.GONE);
        } else {
            holder.txtHostSpeaker.setVisibility(View.VISIBLE);
            holder.txtHostSpeaker.setText(masterType);
            // The name limit shrinks as the badge grows: with both roles a name over 4 chars keeps
            // 3, with one role a name over 9 keeps 8. Example: host-only "Alexandrina" (11 chars)
            // becomes "Alexandr...". Lengths here use the untrimmed name.
            if (user.isRoleMaster() && user.isRoleMainSpeaker()) {
                if (user.getUserName().length() > 4) {
                    holder.txtUserName
                            .setText(user.getUserName().substring(0, 3) + "...");
                }
            } else if (user.isRoleMaster() || user.isRoleMainSpeaker()) {
                if (user.getUserName().length() > 9) {
                    holder.txtUserName
                            .setText(user.getUserName().substring(0, 8) + "...");
                }
            } else {
                if (user.getUserName().length() > 12) {
                    holder.txtUserName
                            .setText(user.getUserName().substring(0, 11) + "...");
                }
            }
        }
        // INVISIBLE rather than GONE keeps the icon's space so rows stay aligned. If audio is open
        // but neither VoIP nor PSTN, the icon keeps whatever drawable it last showed.
        if (user.isAudioOpen()) {
            holder.imgVoice.setVisibility(View.VISIBLE);
            if (user.isAudioVoip()) {
                if (user.isAudioMute()) {
                    holder.imgVoice.setImageDrawable(voipMute);
                } else {
                    holder.imgVoice.setImageDrawable(voipOn);
                }
            } else if (user.isAudioPstn()) {
                if (user.isAudioMute()) {
                    holder.imgVoice.setImageDrawable(pstnMute);
                } else {
                    holder.imgVoice.setImageDrawable(pstnOn);
                }
            }
        } else {
            holder.imgVoice.setVisibility(View.INVISIBLE);
        }
        // Same pattern as the voice icon: shared video shows the on or off drawable, otherwise the
        // space is kept but hidden.
        if (user.isVideoShare()) {
            holder.imgVideo.setVisibility(View.VISIBLE);
            if (user.isShowVideo()) {
                holder.imgVideo.setImageDrawable(videoShow);
            } else {
                holder.imgVideo.setImageDrawable(videoOff);
            }
        } else {
            holder.imgVideo.setVisibility(View.INVISIBLE);
        }
        // The call result text is hidden by default and shown only in the host branch below for a
        // user who is not calling.
        holder.txtCallResult.setVisibility(View.GONE);
        // For a host viewing a user of type 1, video and role badge are hidden. Without open audio
        // the voice icon shows a calling or recall drawable, and the avatar and name are grayed.
        // With open audio the default avatar resource is set and the name stays dark gray.
        if (isHost() && user.getUserType() == 1) {
            holder.imgVideo.setVisibility(View.GONE);
            holder.txtHostSpeaker.setVisibility(View.GONE);
            if (!user.isAudioOpen()) {
                holder.imgVoice.setVisibility(View.VISIBLE);
                if (user.isCalling()) {
                    holder.imgVoice.setImageDrawable(
                            ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_pstn_calling));
                    holder.txtCallResult.setVisibility(View.GONE);
                } else {
                    holder.imgVoice.setImageDrawable(
                            ContextCompat.getDrawable(mContext, R.drawable.gnet_ic_pstn_recall));
                    holder.txtCallResult.setText(user.getCallResult());
                    holder.txtCallResult.setVisibility(View.VISIBLE);
                }
                if (isAvatarStyle) {
                    // In avatar style the gray image is built from the default resource, not the
                    // user's image path; the other style grays the user's own image.
                    ImageLoader.with(mContext).load(defaultRes).error(defaultRes)
                            .fallback(defaultRes).centerCrop().circleTransform().grayscale()
                            .into(imageView);
                } else {
                    ImageLoader.with(mContext).load(user.getImagePath()).error(defaultRes)
                            .fallback(defaultRes).grayscale().into(imageView);
                }
                holder.txtUserName.setTextColor(
                        ContextCompat.getColor(mContext, R.color.gnet_fontGray));
            } else {
                holder.txtCallResult.setVisibility(View.GONE);
                holder.imgUserPhoto.setImageResource(defaultRes);
                holder.txtUserName.setTextColor(
                        ContextCompat.getColor(mContext, R.color.gnet_fontDarkGray));
            }
        }
        if (user.getClientType() == 13) {//MCU入会
            // Set after the loader calls, so this drawable takes the photo's place for this client
            // type.
            holder.imgUserPhoto.setImageDrawable(icMcu);
        }
        //设置按钮响应
        holder.imgVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a VISIBLE icon forwards the tap; INVISIBLE or GONE icons ignore it.
                // Listeners are recreated on every bind, so they always carry this row's current
                // position.
                if (view.getVisibility() == View.VISIBLE) {
                    if (clickListener != null) {
                        clickListener.onVoiceBtnClick(position);
                    }
                }
            }
        });
        holder.imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getVisibility() == View.VISIBLE) {
                    if (clickListener != null) {

                        clickListener.onVedioBtnClick(position);
                    }
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemLongClick(view, position);
                }
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });

        // The dot is set on both branches so a recycled row does not keep another user's unread
        // mark.
        if (user.isNewMessage()) {
            holder.mDotView.setVisibility(View.VISIBLE);
        } else {
            holder.mDotView.setVisibility(View.GONE);
        }
        // Client type 14 shows the imgTv drawable and type 6 shows imgPhone; any other type hides
        // the icon.
        if (user.getClientType() == 14) {
            holder.imgClientType.setVisibility(View.VISIBLE);
            holder.imgClientType.setImageDrawable(imgTv);
        } else if (user.getClientType() == 6) {
            holder.imgClientType.setVisibility(View.VISIBLE);
            holder.imgClientType.setImageDrawable(imgPhone);
        } else {
            holder.imgClientType.setVisibility(View.GONE);
        }
    }

    /**
     * The empty string means no badge; onBindItemViewHolder tests for it to hide the badge text
     * and skip name truncation.
     */
    private String getHostSpeakerText(CbTangUser user) {
        if (user.isRoleMaster() && user.isRoleMainSpeaker()) {
            return TEXT_HOST_SPEAKER;
        } else if (user.isRoleMaster()) {
            return TEXT_HOST;
        } else if (user.isRoleMainSpeaker()) {
            return TEXT_SPEAKER;
        }
        return "";
    }

    /**
     * Once set, the lazy lookup in isHost() is skipped; rows already bound keep their look until
     * they are bound again.
     */
    public void setHost(boolean host) {
        isHost = host;
    }

    /**
     * When unknown, the current user is read from MainBusiness. If there is none, false is
     * returned without caching, so a later bind tries again; otherwise the role is cached.
     */
    private boolean isHost() {
        if (isHost == null) {
            CbTangUser user = MainBusiness.getInstance().getconfMyUser();
            if (user == null) {
                return false;
            }
            isHost = user.isRoleMaster();
            return isHost;
        } else {
            return isHost;
        }
    }

    /**
     * Returns the list the adapter currently holds, the same object given to the constructor or
     * setData.
     */
    public List<ConventionBean> getDatas() {
        return mConventionUserList;
    }
}
