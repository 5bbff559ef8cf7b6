/*
 * Builds and recycles one chat message row for a list adapter. On first use, getView inflates a
 * left or right layout, fills a view holder by looking up the shared child views, and stores that
 * holder as the row's tag. On every call it re-tags the clickable children with the current
 * message and sets the avatar and nickname. It then runs three hooks in order: content background,
 * send-status indicators and the subclass's onUpdateView. Subclasses add their content by
 * overriding onCreateViewHolder and onSetViewHolder as a pair, because the holder one returns is
 * the holder the other receives.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Btns;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.utils.StringUitls;

public abstract class CommonViewProvider extends IMMessageViewProvider implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The listener is kept by the base class, and onClick and onLongClick do nothing while it is
     * null.
     */
    public CommonViewProvider(IMMessageViewProvider.OnViewClickListener listener) {
        setOnViewClickListener(listener);
    }

    /**
     * Fetched again from the singleton each time a failed own message is rendered, and only used
     * there.
     */
    private AndroidEventManager mEventManager;

    @Override
    public boolean acceptHandle(XMessage message) {
        // Returns false, so this base accepts no message until a subclass overrides it.
        return false;
    }

    @Override
    public View getView(XMessage message, View convertView, ViewGroup parent) {
        CommonViewHolder holder;
        // A new row is built only when the adapter has none to recycle; the holder must exist
        // before onSetViewHolder fills it.
        if (convertView == null) {
            holder = onCreateViewHolder();
            convertView = onCreateView(message, parent.getContext());
            
            onSetViewHolder(convertView, holder);
            // This listener is attached once, when the row is created, while the other children
            // get theirs on every call below.
            holder.mViewCommon.setOnClickListener(this);
            
            // mViewInfo visibility is decided only from the message that first created the row,
            // and a recycled row keeps it.
            if(message.getFromType() == 1 || message.getFromType() == 5){
                holder.mViewInfo.setVisibility(View.GONE);
            }else{
                holder.mViewInfo.setVisibility(View.VISIBLE);
            }
            
            convertView.setTag(holder);
            
        } else {
            // The recycled row must have been built by a provider that stored a CommonViewHolder
            // as its tag, or this cast throws ClassCastException.
            holder = (CommonViewHolder) convertView.getTag();
        }

        // Every call re-tags these views with the current message, so onClick's instanceof
        // XMessage check reports this row's message and not the one the recycled row showed
        // before.
        holder.mImageViewAvatar.setTag(message);
        holder.mContentView.setTag(message);
        holder.mTextVoiceView.setTag(message);
        holder.mViewCommon.setTag(message);
        holder.mButton.setTag(message);
        holder.mViewWarning.setTag(message);

        holder.mConfirmText.setTag(message);
        
        holder.reply_num_text.setTag(message);

        // Avatar click and long-click listeners are attached only for an empty or "msg" scene
        // type; a recycled row keeps any listener it already had.
        if(TextUtils.isEmpty(message.getSceneType()) || "msg".equals(message.getSceneType())){
            holder.mImageViewAvatar.setOnClickListener(this);
            holder.mImageViewAvatar.setOnLongClickListener(this);
        }
        
        holder.mContentView.setOnClickListener(this);
        holder.mContentView.setOnLongClickListener(this);
        holder.mTextVoiceView.setOnClickListener(this);
        holder.mTextVoiceView.setOnLongClickListener(this);
        holder.mButton.setOnClickListener(this);
        holder.mViewWarning.setOnClickListener(this);
        
        holder.mConfirmText.setOnClickListener(this);

        // The same test as in onCreateView, so own messages of any type but 12 use the right-hand
        // layout with the local user's avatar and name, and type 12 falls through to the left-hand
        // branch.
        if (message.isFromSelf() && message.getType() != 12) {
            new AvatarHttpPresenter().displayAvatarWithRefresh(parent.getContext(), GCApplication.getLocalUser(), 
                    GCUserBaseInfoProvider.getInstance().loadUserName(GCApplication.getLocalUser()),
                    null, holder.mImageViewAvatar,false);
            holder.mTextViewNickname.setText(StringUitls.reverseEscapeStr(GCUserBaseInfoProvider.getInstance().loadUserName(GCApplication.getLocalUser())));
        } else {
            String userName = StringUitls.reverseEscapeStr(message.getUserName());
            
            // For any other non-empty scene type, the avatar comes from the group app id, and the
            // nickname is the group app name for type 12 or the raw scene type string otherwise.
            if(!TextUtils.isEmpty(message.getSceneType()) && !"msg".equals(message.getSceneType())){
                new AvatarHttpPresenter().displayAvatarWithRefreshGroupApp(parent.getContext(), message.getGroupAppId(), holder.mImageViewAvatar,false);
                if(message.getType() == 12){
                    holder.mTextViewNickname.setText(message.getmGroupAppName());
                }else{
                    holder.mTextViewNickname.setText(message.getSceneType());
                }
            }else{
                
                new AvatarHttpPresenter().displayAvatarWithRefresh(parent.getContext(), message.getUserId(), 
                        message.getUserName(), null, holder.mImageViewAvatar,false);
                // When the unescaped name equals the id, the display name is looked up instead;
                // for example, userId "u1" with userName "u1" shows loadUserName("u1").
                if(message.getUserId()!= null && message.getUserId().equals(userName)){
                    userName = GCUserBaseInfoProvider.getInstance().loadUserName(message.getUserId());
                }
                holder.mTextViewNickname.setText(userName);
            }
        }
        // Background first, then send status, then the subclass hook, so onUpdateView can override
        // the visibilities set before it.
        onSetContentViewBackground(holder.mContentView, message);
        onUpdateSendStatus(holder , message);
        onUpdateView(holder, message);
        
        return convertView;
    }
    
    protected View onCreateView(XMessage message,Context context){
        View convertView = null;
        if (message.isFromSelf() && message.getType() != 12) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_common_right, null);
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_common_left, null);
        }
        return convertView;
    }
    
    protected CommonViewHolder onCreateViewHolder(){
        return new CommonViewHolder();
    }
    
    protected void onSetViewHolder(View convertView,CommonViewHolder holder){
        holder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
        holder.mViewInfo = convertView.findViewById(R.id.viewInfo);
        holder.mTextViewNickname = (TextView) convertView.findViewById(R.id.tvNickname);
        holder.mContentView = (FrameLayout) convertView.findViewById(R.id.viewContent);
        holder.mTextVoiceView = (FrameLayout) convertView.findViewById(R.id.textVoiceviewContent);
        holder.mViewCommon = (RelativeLayout) convertView.findViewById(R.id.msg_common);
        holder.mVoiceRedDot = (TextView) convertView.findViewById(R.id.voice_reddot);
        holder.mContentView.setVisibility(View.VISIBLE);
        holder.mTextVoiceView.setVisibility(View.GONE);

        holder.mViewWarning = (ImageView) convertView.findViewById(R.id.ivWarning);
        holder.mViewSending = convertView.findViewById(R.id.pbSending);
        holder.mVoiceTime = (TextView) convertView.findViewById(R.id.tvVoice);
        holder.mButton = (TextView) convertView.findViewById(R.id.btn);
        holder.mButton.setVisibility(View.GONE);
        holder.mConfirmText = (TextView) convertView.findViewById(R.id.confirm_text);
        holder.reply_num_text = (TextView) convertView.findViewById(R.id.reply_num_text);
        holder.read_status_text = (TextView) convertView.findViewById(R.id.read_status_text);
    }

    /**
     * The spinner-or-warning state comes from whether the message is registered as sending, the
     * time limit, who sent it, whether it was sent, and its type.
     */
    protected void onUpdateSendStatus(CommonViewHolder holder, XMessage message) {
        boolean isSending = GCApplication.isMessageSending(message.getId());
        boolean isTimeOut = false;
        // isTimeOut can only become true while the message is registered as sending, so in the
        // else branch below it is always false.
        if(isSending){
            isTimeOut = isOutOfThirtySeconds(holder, message);
        }
        // For example, a message registered as sending whose sending time is 10 seconds ago, with
        // a limit above 10, shows the spinner and hides the warning.
        if (isSending && isTimeOut) {//正在发送
            holder.mViewSending.setVisibility(View.VISIBLE);
            holder.mViewWarning.setVisibility(View.GONE);
        }else{
            holder.mViewSending.setVisibility(View.GONE);
            View warningImg = holder.mViewWarning;
            if(message.isFromSelf()){
                // Own sent messages show the warning only on failure, and each render of a failed
                // row fires the IM_SENDFAILD event again.
                if(message.isSended()){//已经发送，根据返回值判断
                    if(message.isSendSuccess()){
                        warningImg.setVisibility(View.GONE);
                    }else{
                        mEventManager = AndroidEventManager.getInstance();
                        mEventManager.runEvent(EventCode.IM_SENDFAILD);
                        
                        // A failed type 5 message has its upload flag cleared and shows no
                        // warning.
                        if(message.getType() == 5){
                            message.setUploadSuccess(false);
                            warningImg.setVisibility(View.GONE);
                        }else{
                            warningImg.setVisibility(View.VISIBLE);
                        }
                    }
                }else{//还未发送则显示正在发送
                    // For type 3 the spinner follows isPhotoUploading(). When the photo is not
                    // uploading, the send is no longer in flight here, so the warning icon is
                    // shown.
                    if(message.getType() == 3){
                        if(message.isPhotoUploading()){//正在发送
                            warningImg.setVisibility(View.GONE);
                            holder.mViewSending.setVisibility(View.VISIBLE);
                        }else{
                            if(!isTimeOut){
                                holder.mViewSending.setVisibility(View.GONE);
                                warningImg.setVisibility(View.VISIBLE);
                            }
                        }
                    }else if(message.getType() == 5){
                        holder.mViewSending.setVisibility(View.GONE);
                        warningImg.setVisibility(View.GONE);
                    }else{
                        if(message.isSendSuccess()){
                            warningImg.setVisibility(View.GONE);
                        }else{
                            warningImg.setVisibility(View.GONE);
                            holder.mViewSending.setVisibility(View.VISIBLE);
                            // Here isTimeOut is always false, because a true value would have
                            // taken the first branch of this method, so the failure state shows,
                            // unless the voice or video is still uploading before its send.
                            if(!isTimeOut && !message.isVoiceUploading() && !message.isVideoUploading()){//如果超时，则说明失败，改为显示失败状态
                                holder.mViewSending.setVisibility(View.GONE);
                                warningImg.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }else{
                // Messages from others never show the warning icon.
                warningImg.setVisibility(View.GONE);
            }
        }
    }
    
    // true while the sending time is still within MessageConfig.messageTimeOut
    private boolean isOutOfThirtySeconds(CommonViewHolder holder, XMessage message) {
        boolean isTimeOut = false;
        // The difference is taken in whole seconds, so getSendingTime must be in epoch seconds for
        // the comparison to hold.
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        if(currentTime - message.getSendingTime() < MessageConfig.messageTimeOut){
            isTimeOut = true;
        }
        return isTimeOut;
    }

    /**
     * Called last in getView for every row, after the send status is set, with the holder returned
     * by onCreateViewHolder.
     */
    protected abstract void onUpdateView(CommonViewHolder holder, XMessage message);
    /**
     * Empty by default, so the content keeps the layout's background unless a subclass overrides
     * this.
     */
    protected void onSetContentViewBackground(View contentView, XMessage message){}

    /**
     * For own messages, this hides the sending and confirm texts and shows the warning; for
     * others, it hides only the warning and leaves both texts as they were.
     */
    protected void setShowWarningView(ImageView warningImg, TextView sendingText,TextView confirmText,boolean isFromSelf){
        if (isFromSelf) {
            sendingText.setVisibility(View.GONE);
            confirmText.setVisibility(View.GONE);
            warningImg.setVisibility(View.VISIBLE);
        } else {
            warningImg.setVisibility(View.GONE);
        }
    }
    protected void setShowWarningView(ImageView warningImg,boolean isFromSelf){
        if (isFromSelf) {
            warningImg.setVisibility(View.VISIBLE);
        } else {
            warningImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A tag holding an XMessage goes to onViewClicked with the view id; otherwise a Btns
        // stored under the view's own id, with its message under R.string.status_msg_tag, goes to
        // onStatusMsgButtonClicked; any other tag is ignored.
        if (mOnViewClickListener != null) {
            if (v.getTag() instanceof XMessage) {
                mOnViewClickListener.onViewClicked((XMessage) v.getTag(), v.getId());
            } else if (v.getTag(v.getId()) instanceof Btns) {
                mOnViewClickListener.onStatusMsgButtonClicked((Btns) v.getTag(v.getId()), (XMessage)v.getTag(R.string.status_msg_tag));
            } 

        }

    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnViewClickListener != null) {
            // The tag is cast without a check, which works for the views getView registers for
            // long click, since each carries a message tag; 0 is always passed as the last
            // argument.
            return mOnViewClickListener.onViewLongClicked((XMessage) v.getTag(), v.getId(), v,0);
        }
        return false;
    }

    /**
     * Filled by onSetViewHolder; subclasses extend it with their own content views.
     */
    protected static class CommonViewHolder {
        public View mViewInfo;
        public ImageView mImageViewAvatar;
        public TextView mTextViewNickname;
        public FrameLayout mContentView;
        public FrameLayout mTextVoiceView;
        public ImageView mViewWarning;
        public View mViewSending;
        public TextView mButton;
        public TextView mConfirmText;
        public TextView mVoiceTime;
        public TextView mVoiceRedDot;
        public RelativeLayout mViewCommon;
        public TextView reply_num_text;
        public TextView read_status_text;
    }
    
}
