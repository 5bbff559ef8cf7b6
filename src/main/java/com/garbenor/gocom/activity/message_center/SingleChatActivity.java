/*
 * Runs a one-to-one chat screen on top of the shared chat base class. The static launch helpers
 * put the peer id, a session id derived from that id and a sequence id into the Intent. onResume
 * consumes any forwarded content once and then clears the Intent. onCreate registers event
 * listeners and pushes a vCard load and a call-permission check. onEventRunEnd turns their results
 * into mCanSend, mVAWhiteList and the supplier header, then sends or settles cached messages. A
 * reply stays active in mReplyModel from doReturnMessageDialog until replySendingOver, and voice
 * or video calls pass a click throttle and several checks before a floating call service starts.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.BaseChatActivity;
import com.garbenor.gocom.activity.agora_media.WebRTCFloatingWindowService;
import com.garbenor.gocom.activity.agora_media.WebRTCView;
import com.garbenor.gocom.activity.personal_center.whitelists.WhiteListRequestActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.AppExt;
import com.garbenor.gocom.improtocol.AppExtResult;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.gocom.parampool.DBReadMessageCountParam;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.MessageUtils;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.CustomDialog;
import com.garbenor.view.SupplierMenuPopWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Chat with a single peer identified by mId. getFromType is fixed at 1, and onInitMessage stamps
 * each new message with fromType 1 plus the peer id and name, so the base class stores and routes
 * these messages as single-chat traffic.
 */
public class SingleChatActivity extends BaseChatActivity {

    private TextView showTitle;
    private TextView showWarning;

    private RelativeLayout mReturnRL;
    private TextView mReturnName;
    private ImageView mReturnClose;
    private TextView mReturnContent;
    private AlertDialog.Builder builder;
    /**
     * Boxed flag copied from the "isintransit" extra on each onResume that still has an Intent.
     * saveAndSendMessage unboxes it, so a value must have been assigned before the first save.
     * After setIntent(null), later resumes skip the assignment and the last value stays.
     */
    private Boolean ifIntransit;
    private LayoutInflater layoutInflater;
    private View mUnreadUpListView;
    private TextView mUnreadUpCount;
    private LinearLayout supplier_lay;
    private RelativeLayout viewTitleContainer;
    private TextView supplier_tv;
    private ImageView supplier_iv;
    /**
     * Type-10 message that the GC_WhitelistApproved handler removes from the adapter. The call
     * dialogs build their own local message of the same type and do not use this field.
     */
    GCMessage gm = new GCMessage(XMessage.buildMessageId(), 10);
    /**
     * Counts the extra GC_CheckWhitelistForRight requests already sent. It starts at 0 and becomes
     * 1 after the first recheck, so at most one follow-up request is ever pushed.
     */
    private int countOneTime;
    /**
     * Outgoing messages held back until sending permission is known. Each IM_LoadVCard result
     * either sends them, when mCanSend is true, or marks them sent in the database, and then
     * empties the list. onDestroy settles whatever is still here in the same way.
     */
    private List<XMessage> mCacheSendMessage = new ArrayList<>();//发送缓存消息
    // 隐藏未读消息提示栏
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message what 1 comes only from the UNREADMARKGONE event. Returning false lets the
            // Handler go on to its own handleMessage, which adds nothing here.
            if (msg.what == 1 && mUnreadUpListView != null) {
                mUnreadUpListView.setVisibility(View.GONE);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are looked up first so that event results arriving later can
        // touch supplier_lay and the title. Listeners are registered next, then the plugin row,
        // the unread bar and finally the reply bar, which may open at once for a "replyalone"
        // launch.
        super.onCreate(savedInstanceState);
        // Marks this screen as a chat for the base class before any of the init steps run.
        isChat = true;
        initView();
        initListener();
        setMoreView();
        initListView();
        initReplyMessageView();
    }

    public void initView() {
        // The right title button leads to onTitleRightButtonClicked, which opens the peer's info
        // screen.
        addImageButtonInTitleRight(R.drawable.select_single_chat_btn);
        mUnreadUpListView = findViewById(R.id.listview_unread_up);
        mUnreadUpCount = findViewById(R.id.unreadup_count);
        supplier_lay = findViewById(R.id.supplier_lay);
        supplier_tv = findViewById(R.id.supplier_tv);
        supplier_iv = findViewById(R.id.supplier_iv);
        viewTitleContainer = findViewById(R.id.viewTitleContainer);
        supplier_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the arrow icon to its closed form while the popup is open. The
                // supplierInfo_pop_closed event switches it back.
                supplier_iv.setImageResource(R.drawable.supplier_close);
                int[] location = new int[2];
                viewTitleContainer.getLocationOnScreen(location);
                int titleY = location[1];
                final int titleHeight = viewTitleContainer.getHeight();
                // dy is the bottom edge of the title bar on screen, so the popup opens just below
                // it. For example, a title top at y=75 with a height of 144 gives dy=219.
                int dy = titleY + titleHeight;
                SupplierMenuPopWindow supplierMenuPopWindow = new SupplierMenuPopWindow(SingleChatActivity.this);
                supplierMenuPopWindow.setUserId(mId);
                supplierMenuPopWindow.setUserName(mName);
                // vcard is read without a null check. In the shown code supplier_lay is made
                // visible only in the IM_LoadVCard handler, and only when a non-null supplier card
                // has been stored.
                supplierMenuPopWindow.setUserInfo(vcard.param2);
                supplierMenuPopWindow.showPopupWindow(SingleChatActivity.this,viewTitleContainer,dy);
            }
        });
    }

    public void initListener() {
        // Each code registered here is delivered to onEventRunEnd. onDestroy also removes three of
        // them explicitly.
        addAndManageEventListener(EventCode.IM_LoadVCard);
        addAndManageEventListener(EventCode.GC_WhitelistApproved);
        addAndManageEventListener(EventCode.GC_CheckWhitelist);
        addAndManageEventListener(EventCode.GC_CheckWhitelistForRight);
        addAndManageEventListener(EventCode.MODIFYWHITELIST);
        addAndManageEventListener(EventCode.GC_GetWhitelist);
        addAndManageEventListener(EventCode.SEND_PHOTO);
        addAndManageEventListener(EventCode.SEND_WEBSHARE_INFOMATION);
        addAndManageEventListener(EventCode.SEND_LOCATION_INFO);
        addAndManageEventListener(EventCode.SAVE_TRANSFER_Draft);
        addAndManageEventListener(EventCode.UNREADMARKGONE);
        addAndManageEventListener(EventCode.PUSH_CHANNEL_SUBSCRIBE);
        addAndManageEventListener(EventCode.PUSH_CHANNEL_UNSUBSCRIBE);
        addAndManageEventListener(EventCode.GET_CHANNEL_APP_EXT);
        addAndManageEventListener(EventCode.SEND_EMOTION_MESSAGE);
        addAndManageEventListener(EventCode.MULTITRANSFORM);
        addAndManageEventListener(EventCode.supplierInfo_pop_closed);
        // 加载详情
        mEventManager.pushEvent(EventCode.IM_LoadVCard, mId);
        // 白名单为单人权限，发消息前需要进行判定
        mEventManager.pushEvent(EventCode.GC_CheckWhitelistForRight,mId);
        // When read status is enabled, the session list for mSid is fetched once, two seconds
        // after startup.
        if (GCApplication.getInstance().isReadStatusOpen()){
            // The 2000L delay is in milliseconds and takes the session id, not the peer id.
            mEventManager.pushEventDelayed(EventCode.GET_BATCH_SESSION_LIST,2000L,mSid);
        }
    }

    public void initListView() {
        // Posting to the list view defers the check until the current layout pass has run, after
        // the base class has set nUnreadMessageCount during onCreate.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                // 如果上拉消息栏大于0，并且超过12条才显示
                if (nUnreadMessageCount>0&&nUnreadMessageCount>12){
                    // The >0 test is covered by >12, so the bar shows only from 13 unread messages
                    // up. For example, 13 shows "13条新消息", 150 is capped as "99+条新消息", and 12 or
                    // fewer hide the bar.
                    mUnreadUpListView.setVisibility(View.VISIBLE);
                    String unreadTips="";
                    if (nUnreadMessageCount>99){
                        unreadTips = "99+"+"条新消息";
                    }else {
                        unreadTips = nUnreadMessageCount+"条新消息";
                    }
                    mUnreadUpCount.setText(unreadTips);
                    mUnreadUpListView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click needs the peer's recent-chat entry. If there is none,
                            // nothing happens and the bar stays visible.
                            RecentChat mRecentChat = RecentChatManager.getInstance().getRecentChat(mId);
                            if (mRecentChat!=null){
                                // The bar is hidden before loading, so a second tap cannot start
                                // another load.
                                mUnreadUpListView.setVisibility(View.GONE);
                                // Starts loading at the first unread message, counted back from
                                // the newest sequence id. For example, seqId 500 with 30 unread
                                // loads from sequence 470.
                                long msgSeqId = mRecentChat.getSeqId()-nUnreadMessageCount;
                                loadUnreadMessage(mId, mRecentChat.getSessionId(), getFromType(), msgSeqId);
                            }
                        }
                    });
                }else {
                    mUnreadUpListView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initReplyMessageView() {
        // Reply preview bar above the input. It starts hidden and is shown only by
        // doReturnMessageDialog.
        mReturnRL = (RelativeLayout) findViewById(R.id.return_rl);
        mReturnName = (TextView) findViewById(R.id.return_name);
        mReturnClose = (ImageView) findViewById(R.id.return_close);
        mReturnContent = (TextView) findViewById(R.id.return_content);
        mReturnRL.setVisibility(View.GONE);
        mReturnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the preview clears its texts and the static reply model, so the next
                // send goes out as plain text through doReturnMessageAdding.
                mReturnRL.setVisibility(View.GONE);
                mReturnName.setText("");
                mReturnContent.setText("");
                ChatActivity.mReplyModel = null;
            }
        });
        // A "replyalone" extra of exactly "1" opens the reply bar at once, using the model held by
        // ReplyBoardActivity. TextUtils.isEmpty covers a missing extra.
        String replyalone = getIntent().getStringExtra("replyalone");
        if (!TextUtils.isEmpty(replyalone) && replyalone.equals("1")) {
            if (ReplyBoardActivity.mReplyModelAlone != null) {
                doReturnMessageDialog(ReplyBoardActivity.mReplyModelAlone, "1");
            }
        }
    }

    @Override
    protected void doReturnMessageDialog(ReplyModel model1, String type) {
        // Type "1" takes a model coming from the reply board, where content holds the quoted text
        // and oriName the quoted sender. Any other type means replayContent and fromname are
        // already filled in.
        super.doReturnMessageDialog(model1, type);
        mReturnRL.setVisibility(View.VISIBLE);
        ReplyModel model = model1;
        if (type.equals("1")) {
            mReturnName.setText(model.getOriName() + ":");
            mReturnContent.setLinkTextColor(Color.parseColor("#999999"));
            mReturnContent.setText(TextViewLeftProvider.getClickableHtml(this, ExpressionCoding.spanMessage(this, model.getContent(), .7f, 0, false, false), mReturnContent, null));
            // Copies the quoted text into replayContent and the sender into fromname.
            // doReturnMessageAdding later overwrites content with the new text, so the quote would
            // be lost without this copy.
            model.setReplayContent(model.getContent());
            model.setFromname(model.getOriName());
        } else {
            mReturnName.setText(model.getFromname() + ":");
            mReturnContent.setLinkTextColor(Color.parseColor("#999999"));
            // Quoted text is turned into emoji spans at 0.7 scale and then made clickable, with
            // grey links so they stand apart from the reply.
            mReturnContent.setText(TextViewLeftProvider.getClickableHtml(this, ExpressionCoding.spanMessage(this, model.getReplayContent(), .7f, 0, false, false), mReturnContent, null));
        }

        // Empties the input so the user types only the answer. The quote is shown in the bar, not
        // in the text.
        mEditView.setEditText(this,"");
        // From here until replySendingOver or the close button, every send is wrapped as a reply.
        mReplyModel = model;
    }

    @Override
    protected String doReturnMessageAdding(String chatContent) {
        // With an active reply, the typed text becomes the model's content, and the whole model is
        // serialized by Gson into the JSON string that is sent as the message body. Without a
        // reply, the text is returned unchanged.
        if (mReplyModel != null) {
            mReplyModel.setContent(chatContent);
            String replyContent = mReplyModel.getReplayContent();
            // The quoted text is cut at the first "!*~*!" marker. For example, "hello!*~*!tail"
            // becomes "hello". Text without the marker is kept whole.
            if (!TextUtils.isEmpty(replyContent) && replyContent.contains("!*~*!")) {
                replyContent = replyContent.substring(0, replyContent.indexOf("!*~*!"));
                mReplyModel.setReplayContent(replyContent);
            }
            Gson gson = new Gson();
            chatContent = gson.toJson(mReplyModel);
            return chatContent;
        } else {
            return chatContent;
        }
    }

    @Override
    protected void replySendingOver() {
        // Runs after a reply has been sent. It hides the bar, clears both texts and drops the
        // model, so the next message is plain again.
        super.replySendingOver();
        mReturnRL.setVisibility(View.GONE);
        mReturnName.setText("");
        mReturnContent.setText("");
        mReplyModel = null;
    }

    public void setMoreView() {
        // Builds the "more" plugin row. Ids 1, 2, 3, 11 and 14 are always present; 12 is added
        // only when the rights list contains "1", and 13 only when it contains "2". onSendPlugin
        // acts only on 12 and 13.
        List<GroupApp> applist = new ArrayList<GroupApp>();
        GroupApp gApp1 = new GroupApp(1, "照片");// 照片
        GroupApp gApp2 = new GroupApp(2, "视频");// 视频
        GroupApp gApp3 = new GroupApp(3, "文件");// 文件

        GroupApp gApp4 = new GroupApp(11, "位置");// 位置
        String rightStr= (String) SharedPreferenceManager.getSPValue("rights_encrypt","rights","");
        // The rights string is split on commas and matched as whole tokens, so "12" does not count
        // as "1". For example, "1,2" yields ids 1, 2, 3, 11, 12, 13, 14, while an empty string
        // splits to one empty token and yields 1, 2, 3, 11, 14.
        List<String> right_csv = Arrays.asList(rightStr.split(","));
        if (right_csv.contains("1")) {
            GroupApp gApp5 = new GroupApp(12, "语音通话");// 语音通话
            applist.add(gApp1);
            applist.add(gApp2);
            applist.add(gApp3);
            applist.add(gApp4);
            applist.add(gApp5);
        } else {
            applist.add(gApp1);
            applist.add(gApp2);
            applist.add(gApp3);
            applist.add(gApp4);
        }
        if (right_csv.contains("2")) {
            GroupApp gApp6 = new GroupApp(13, "视频通话");// 视频通话
            applist.add(gApp6);
        }
        // The plugin with id 14 is appended last, after the optional call entries.
        GroupApp gApp7 = new GroupApp(14, "确认消息");// 确认消息
        applist.add(gApp7);
        mEditView.setPluginList(applist);
    }


    @Override
    protected void onDestroy() {
        // 将未发出的缓存消息标记为已发送并更新数据库
        if (mCacheSendMessage.size()>0){
            for (XMessage item : mCacheSendMessage) {
                item.setSended();
                item.updateDB();
            }
        }
        super.onDestroy();
        // Runs after super.onDestroy, once the activity is torn down. It is a system-level helper
        // call on the input method manager.
        SystemUtils.fixInputMethodManagerLeak(this);
        // Listeners for photo, emotion and location sends are removed by hand, in addition to
        // whatever the base class does with managed listeners.
        mEventManager.removeEventListener(EventCode.SEND_PHOTO, this);
        mEventManager.removeEventListener(EventCode.SEND_EMOTION_MESSAGE, this);
        mEventManager.removeEventListener(EventCode.SEND_LOCATION_INFO,this);
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        // The title starts as the name passed in the Intent. The IM_LoadVCard handler later
        // replaces it with the card name, or clears it when the peer is a supplier.
        baseAttribute.mTitleText = mName;
    }

    @Override
    protected void onTitleRightButtonClicked(View button) {
        super.onTitleRightButtonClicked(button);
        // When the local user is a supplier, the info screen always gets false. Otherwise it gets
        // !isSupplier, so the flag is true only when neither side is a supplier.
        if (GCApplication.isSupplier()) {
            SingleChatInfoActivity.launch(this, mId, mName, mSid, false);
        } else {
            SingleChatInfoActivity.launch(this, mId, mName,mSid, !isSupplier);
        }
    }

    public static void launch(Activity from, String toId, String mName, String replyalone,String mSid) {
        // Nothing starts for an empty id or for the local user's own id.
        if (TextUtils.isEmpty(toId) || GCApplication.isLocalUser(toId)){
            return;
        }
        // Any sid that differs from getMd5String(1, toId) is replaced by it. The Intent therefore
        // always carries the id-derived session id, which saveAndSendMessage compares against
        // before saving.
        if (TextUtils.isEmpty(mSid)){
            mSid = StringUitls.getMd5String(1,toId);
        }else {
            String md5Sid = StringUitls.getMd5String(1, toId);
            if (!mSid.equals(md5Sid)){
                mSid = md5Sid;
            }
        }
        // The last local sequence id of the session goes into "seqid", so the chat opens at its
        // newest message.
        long msgSeqId = GCApplication.getMessageLastSeqId("",mSid,0,"");
        Intent intent = new Intent(from,SingleChatActivity.class);
        intent.putExtra("id", toId);
        intent.putExtra("name", mName == null ? "" : mName);
        intent.putExtra("replyalone",replyalone);
        intent.putExtra("sid", mSid);
        intent.putExtra("seqid",msgSeqId);
        // CLEAR_TOP removes activities above an existing instance of this screen in the task
        // instead of stacking a second chat.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    public static void launch(Activity from, String toId, String mName) {
        if (TextUtils.isEmpty(toId) || GCApplication.isLocalUser(toId)){
            return;
        }

        // Only this overload trims toId before hashing, while the "id" extra keeps the untrimmed
        // value. For example, " u1 " is stored as the id and hashed as "u1".
        String md5Sid = StringUitls.getMd5String(1,toId.trim());

        long msgSeqId = GCApplication.getMessageLastSeqId("",md5Sid,0,"");

        Intent intent = new Intent(from,SingleChatActivity.class);
        intent.putExtra("id", toId);
        intent.putExtra("name", mName == null ? "" : mName);
        intent.putExtra("sid",md5Sid);
        intent.putExtra("seqid",msgSeqId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    /**
     * The same as the two-argument launcher, plus a "position" extra for the base class.
     */
    public static void launch(Activity from, String toId, String mName, int position) {
        if (TextUtils.isEmpty(toId) || GCApplication.isLocalUser(toId)){
            return;
        }
        Intent intent = new Intent(from, SingleChatActivity.class);
        String md5Sid = StringUitls.getMd5String(1, toId);
        long msgSeqId = GCApplication.getMessageLastSeqId("",md5Sid,0,"");
        intent.putExtra("id", toId);
        intent.putExtra("name", mName == null ? "" : mName);
        intent.putExtra("position", position);
        intent.putExtra("sid",md5Sid);
        intent.putExtra("seqid",msgSeqId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    /**
     * Opens the chat at a given message. Unlike the other launchers, this one rejects only an
     * empty id and does not check for the local user.
     */
    public static void launch(Activity from, String toId, String mName,
                              final int position, int MessageCount, boolean seeHimRefrshOnceAtSendingMsgParm,
                              String newMessageId, String mSid) {
        if (TextUtils.isEmpty(toId)){
            return;
        }
        if (TextUtils.isEmpty(mSid)){
            mSid = StringUitls.getMd5String(1,toId);
        }else {
            String md5Sid = StringUitls.getMd5String(1,toId);
            if (!mSid.equals(md5Sid)){
                mSid = md5Sid;
            }
        }
        // The "seqid" extra comes from the message with newMessageId in this session. If the
        // message is not found it is 0, and a found message's seq id must parse as a long.
        XMessage message = GCApplication.getMessageByTg(mSid,newMessageId);
        long msgSeqId = message!=null?Long.parseLong(message.getSeqId()):0;

        Intent intent = new Intent(from, SingleChatActivity.class);
        intent.putExtra("id", toId);
        intent.putExtra("name", mName == null ? "" : mName);
        intent.putExtra("position", position);
        intent.putExtra("msgCount", MessageCount);
        intent.putExtra("seeHimRefrshOnceAtSendingMsg",
                seeHimRefrshOnceAtSendingMsgParm);
        intent.putExtra("msgId", newMessageId);
        intent.putExtra("sid",mSid);
        intent.putExtra("seqid",msgSeqId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    /**
     * Variant used by the search-by-date path. It adds "ishidelight" and sets no CLEAR_TOP flag.
     */
    public static void launchForSearchBydate(Activity from, String toId, String mName,
                                             final int position, int MessageCount, boolean seeHimRefrshOnceAtSendingMsgParm,
                                             String newMessageId, boolean ishidelight, String mSid) {
        if (TextUtils.isEmpty(toId) || GCApplication.isLocalUser(toId)){
            return;
        }
        if (TextUtils.isEmpty(mSid)){
            mSid = StringUitls.getMd5String(1,toId);
        }else {
            String md5Sid = StringUitls.getMd5String(1,toId);
            if (!mSid.equals(md5Sid)){
                mSid = md5Sid;
            }
        }
        XMessage message = GCApplication.getMessageByTg(mSid,newMessageId);
        long msgSeqId = message!=null?Long.parseLong(message.getSeqId()):0;

        Intent intent = new Intent(from, SingleChatActivity.class);
        intent.putExtra("id", toId);
        intent.putExtra("name", mName == null ? "" : mName);
        intent.putExtra("position", position);
        intent.putExtra("msgCount", MessageCount);
        intent.putExtra("seeHimRefrshOnceAtSendingMsg",
                seeHimRefrshOnceAtSendingMsgParm);
        intent.putExtra("msgId", newMessageId);
        intent.putExtra("ishidelight", ishidelight);
        intent.putExtra("sid",mSid);
        intent.putExtra("seqid",msgSeqId);
        // This later putExtra replaces the caller's position, so the Intent always carries
        // position 0.
        intent.putExtra("position", 0);
        from.startActivity(intent);
    }

    /**
     * Forwards content into this chat. Everything travels as extras, and onResume sends it once,
     * choosing how by "type".
     */
    public static void launchIntransit(Activity from, String mId, String mName,
                                       String content, int type, boolean mPath_special,
                                       String title, String description, String appUrl, String thumb,
                                       String sourceid, String mSource, String from_source, String memo,
                                       String appid, boolean isintransit, String weburl, String androidurl,
                                       String iosurl, String mFromShare, String downloadUrl) {
        // Nothing is forwarded to an empty id or to the local user.
        if (TextUtils.isEmpty(mId)|| GCApplication.isLocalUser(mId)){
            return;
        }

        Intent intent = new Intent(from, SingleChatActivity.class);
        intent.putExtra("id", mId);
        intent.putExtra("name", mName == null ? "" : mName);
        String scurrentSessionId = StringUitls.getMd5String(1,mId);
        long msgSeqId = GCApplication.getMessageLastSeqId("",scurrentSessionId,0,"");
        intent.putExtra("sid",scurrentSessionId);
        intent.putExtra("seqid",msgSeqId);
        // Forwarded reply JSON is unwrapped to its inner content and then cut at the "!*~*!"
        // marker, so only the reply text is forwarded. For example, a JSON whose content is "hi"
        // forwards "hi".
        if (TextViewLeftProvider.isGoodJson(content)) {
            ReplyModel replyModel = new Gson().fromJson(content, ReplyModel.class);
            if (!TextUtils.isEmpty(replyModel.getContent())) {
                content = replyModel.getContent();
            }
            if (!TextUtils.isEmpty(content) && content.contains("!*~*!")){
                content = content.substring(0,content.indexOf("!*~*!"));
            }
        }
        intent.putExtra("content", content);
        intent.putExtra("type", type);
        intent.putExtra("bool", mPath_special);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("appUrl", appUrl);
        intent.putExtra("thumb", thumb);
        intent.putExtra("sourceid", sourceid);
        intent.putExtra("source", mSource);
        intent.putExtra("from", from_source);
        intent.putExtra("memo", memo);
        intent.putExtra("appid", appid);
        intent.putExtra("isintransit", isintransit);
        intent.putExtra("weburl", weburl);
        intent.putExtra("androidurl", androidurl);
        intent.putExtra("iosurl", iosurl);
        // When no platform URL is given, the web URL stands in for both. An empty androidurl is
        // overwritten with weburl.
        if (TextUtils.isEmpty(androidurl))
            intent.putExtra("androidurl", weburl);
        if (TextUtils.isEmpty(iosurl))
            intent.putExtra("iosurl", weburl);
        intent.putExtra("mFromShare", mFromShare);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    /**
     * Forwards a location message. The content is set to "" rather than null, so onResume takes
     * the typed branch with the message's own type.
     */
    public static void launchIntransitForLocation(Activity from, String mId, String mName,
                                                  XMessage mItem) {
        if (TextUtils.isEmpty(mId) || GCApplication.isLocalUser(mId)){
            return;
        }

        Intent intent = new Intent(from, SingleChatActivity.class);
        String scurrentSessionId = StringUitls.getMd5String(1,mId);
        long msgSeqId = GCApplication.getMessageLastSeqId("",scurrentSessionId,0,"");
        intent.putExtra("sid",scurrentSessionId);
        intent.putExtra("seqid",msgSeqId);
        intent.putExtra("id", mId);
        intent.putExtra("name", mName == null ? "" : mName);
        intent.putExtra("isintransit", true);
        intent.putExtra("type", mItem.getType());
        intent.putExtra("content",
                "");
        intent.putExtra("path", mItem.getPhotoFilePath());
        intent.putExtra("displayName", mItem.getDisplayName());
        // "x" carries the latitude and "y" the longitude, matching the order sendLocation takes in
        // onResume.
        intent.putExtra("x", mItem.getLatitude_x());
        intent.putExtra("y", mItem.getLongitude_y());
        String adrall = mItem.getLocationAdress();
        // The stored address holds a title and an address separated by "||". For example, "Park||1
        // Main St" gives the title "Park" and the address "1 Main St", and text without the
        // separator gives an empty address.
        String[] sourceStrArray = adrall.split("\\|\\|");
        intent.putExtra("title", sourceStrArray[0]);
        if (sourceStrArray.length > 1 && sourceStrArray[1] != null) {
            intent.putExtra("adr", sourceStrArray[1]);
        } else {
            intent.putExtra("adr", "");
        }
        // onResume reads this back with getIntExtra and a default of 14.
        intent.putExtra("zoom", mItem.getMap_scale());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);

    }

    /**
     * Forwards an emotion message. onResume rebuilds the Emotion from these extras in its type-20
     * branch, which needs a non-null content. With a null content the file branch finds no list
     * either, and nothing is sent.
     */
    public static void launchIntransitForEmotion(Activity from, String mId, String mName,
                                                 XMessage mItem) {
        if (TextUtils.isEmpty(mId)|| GCApplication.isLocalUser(mId)){
            return;
        }

        Intent intent = new Intent(from, SingleChatActivity.class);
        String scurrentSessionId = StringUitls.getMd5String(1,mId);
        long msgSeqId = GCApplication.getMessageLastSeqId("",scurrentSessionId,0,"");
        intent.putExtra("sid",scurrentSessionId);
        intent.putExtra("seqid",msgSeqId);
        intent.putExtra("id", mId);
        intent.putExtra("name", mName == null ? "" : mName);
        intent.putExtra("type", mItem.getType());
        intent.putExtra("content",
                mItem.getContent());

        intent.putExtra("emotionId", mItem.getEmotionId());
        intent.putExtra("emotionIcon", mItem.getEmotionIcon());
        intent.putExtra("emotionName", mItem.getExtString2(0));
        intent.putExtra("isintransit", true);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    /**
     * Forwards files. No "content" extra is set, so onResume skips the typed branches and builds
     * file messages from the serialized "filelist".
     */
    public static void launchIntransitForFile(Activity from, String mId, String mName,
                                              ArrayList<FileItem> fileItems) {
        if (TextUtils.isEmpty(mId)|| GCApplication.isLocalUser(mId)){
            return;
        }

        Intent intent = new Intent(from, SingleChatActivity.class);
        String scurrentSessionId = StringUitls.getMd5String(1,mId);
        long msgSeqId = GCApplication.getMessageLastSeqId("",scurrentSessionId,0,"");
        intent.putExtra("sid",scurrentSessionId);
        intent.putExtra("seqid",msgSeqId);
        intent.putExtra("id", mId);
        intent.putExtra("name", mName == null ? "" : mName);
        intent.putExtra("isintransit",true);

        Bundle bundle = new Bundle();
        bundle.putSerializable("filelist", fileItems);

        intent.putExtras(bundle);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    @Override
    protected void onResume() {

        // All extras are read before super.onResume, so forwarded messages are queued before the
        // base class resumes the list.
        Intent intent = getIntent();
        if (intent != null) {
            String transfercontent = intent.getStringExtra("content");
            String downloadUrl = intent.getStringExtra("downloadUrl");
            String title = intent.getStringExtra("title");
            String description = intent.getStringExtra("description");
            String appUrl = intent.getStringExtra("appUrl");
            String thumb = intent.getStringExtra("thumb");
            String sourceid = intent.getStringExtra("sourceid");
            String source = intent.getStringExtra("source");
            String from_source = intent.getStringExtra("from");
            String memo = intent.getStringExtra("memo");
            String appid = intent.getStringExtra("appid");
            String weburl = intent.getStringExtra("weburl");
            String androidurl = intent.getStringExtra("androidurl");
            String iosurl = intent.getStringExtra("iosurl");
            String mFromShare = intent.getStringExtra("mFromShare");

            // The same extra is read twice: a local copy passed to the send calls and the field
            // later read by saveAndSendMessage.
            boolean ifIntransit = intent.getBooleanExtra("isintransit", false);
            int type = intent.getIntExtra("type", 0);
            this.ifIntransit = intent.getBooleanExtra("isintransit", false);

            boolean bool = intent.getBooleanExtra("bool", false);

            String path = intent.getStringExtra("path");
            String filespace = intent.getStringExtra("displayName");

            double x = intent.getDoubleExtra("x", 0);
            double y = intent.getDoubleExtra("y", 0);
            String tit = intent.getStringExtra("title");
            String adr = intent.getStringExtra("adr");
            // The zoom extra is read as an int and widened to float.
            float zoom = intent.getIntExtra("zoom", 14);

            ArrayList<FileItem> fileItems = (ArrayList<FileItem>) intent.getSerializableExtra("filelist");

            // A non-null content with a non-zero type is dispatched by type: 1 goes to text, 2 to
            // voice, 3 to photo, 17 to location, 7/8/9/11/15 to information and 20 to emotion. Any
            // other non-zero type sends nothing here.
            if (transfercontent != null && type != 0) {
                isTransfer = true;
                if (type == 1) {
                    onSendText(transfercontent,null);
                } else if (type == 2) {
                    onSendVoice(transfercontent,null);
                } else if (type == 3) {
                    if (bool) {
                        sendPhoto(transfercontent, downloadUrl, ifIntransit,null);
                    } else {
                        sendPhoto(transfercontent, downloadUrl, ifIntransit,null);
                    }
                } else if (type == 17) {
                    sendLocation(path, filespace, x, y, tit, adr, zoom,ifIntransit,null);
                } else if (type == 9
                        || type == 8 || type == 7
                        || type == 15
                        || type == 11) {
                    // A non-empty "source" extra is passed as the source. Otherwise the "from"
                    // extra takes its place; the two branches differ only in that argument.
                    if (source != null && !source.equals("")) {
                        // An appid of "posts" or "news" overrides sourceid with that same word.
                        if (!TextUtils.isEmpty(appid)) {
                            if (appid.equals("posts")) {
                                sourceid = "posts";
                            } else if (appid.equals("news")) {
                                sourceid = "news";
                            }
                        }

                        onSendInformation(
                                title,
                                description,
                                !TextUtils.isEmpty(appUrl) && appUrl
                                        .endsWith(".myurl=android") ? appUrl
                                        .substring(0,
                                                appUrl.lastIndexOf("."))
                                        : appUrl, thumb, sourceid,
                                source, memo, weburl, androidurl,
                                iosurl, mFromShare,null);
                    } else {

                        if (!TextUtils.isEmpty(appid)) {
                            if (appid.equals("posts")) {
                                sourceid = "posts";
                            } else if (appid.equals("news")) {
                                sourceid = "news";
                            }
                        }

                        onSendInformation(
                                title,
                                description,
                                !TextUtils.isEmpty(appUrl) && appUrl
                                        .endsWith(".myurl=android") ? appUrl
                                        .substring(0,
                                                appUrl.lastIndexOf("."))
                                        : appUrl, thumb, sourceid,
                                from_source, memo, weburl, androidurl,
                                iosurl, mFromShare,null);
                    }

                }else if (type == 20){
                    String emotionId = intent.getStringExtra("emotionId");
                    String emotionIcon = intent.getStringExtra("emotionIcon");
                    String emotionName = intent.getStringExtra("emotionName");
                    Emotion emotion = new Emotion(emotionId,emotionIcon);
                    emotion.setName(emotionName);
                    onSendEmotion(emotion,null);
                }
            } else if (transfercontent != null) {
                isTransfer = true;
                sendPhoto(transfercontent, downloadUrl, ifIntransit,null);
            } else if (fileItems != null) {
                buildFileMsg(fileItems);
            }
        }
        // Clearing the Intent makes every forwarded item go out once. A later resume finds no
        // Intent and skips this block.
        setIntent(null);
        // Registered on each resume and removed in onPause, so channel menu results are handled
        // only while this screen is in front.
        addAndManageEventListener(EventCode.SEND_CHANNEL_APP_EXT);
        // 首先获取订阅号的菜单
        mEventManager.pushEvent(EventCode.GET_CHANNEL_APP_EXT, mId);
        super.onResume();
        mEditView.requestFocus();


        // After a forward, the draft text is restored into the input.
        if (isTransfer) {
            initDraftText();
        }

    }

    @Override
    protected void onInitMessage(XMessage message,long localSeqId) {
        // Called for each message this screen builds, after the base class has set it up.
        super.onInitMessage(message, localSeqId);
        message.setFromType(1);
        message.setUserId(mId);
        message.setUserName(mName);
    }

    @Override
    public boolean onSendCheck() {
        // 无权给对方发消息时，申请加入对方的白名单
        if (!mCanSend) {
            WhiteListRequestActivity.launch(this, mId);
        }
        return super.onSendCheck();
    }

    @Override
    protected void saveAndSendMessage(XMessage message,XMessage oldMessage) {
        // For a resend, the old copy is deleted from the list when the adapter holds it, and the
        // new message is marked stored and registered in its place.
        if (oldMessage != null) {
            if (mMessageAdapter.containIMMessage(oldMessage)) {
                onDeleteMessage(oldMessage,false);
                message.setStoraged();
                mMessageAdapter.addItemId(message);
            }
        }
        // The message takes the current session id. If that id does not equal the hash of mId, the
        // method returns with nothing saved or sent.
        message.setSid(currentSessionId);
        String md5Sid = StringUitls.getMd5String(1,mId);
        if (!message.getSid().equals(md5Sid)){
            return;
        }
        // Messages to a supplier peer are flagged "1"; isSupplier comes from the loaded vCard.
        if (isSupplier) {
            message.setSupplier("1");
        }
        // The sequence id is the session's last local sequence id, read at save time.
        message.setSeqId(String.valueOf(GCApplication.getMessageLastSeqId("",message.getSid(),0,"")));
        // The save goes through runEvent, while the recent-chat update is pushed, before the
        // message is handed to onSendMessage.
        mEventManager.runEvent(EventCode.DB_SaveMessage, message);
        mEventManager.pushEvent(EventCode.HandleRecentChat,message);

        // Both branches send the same way; the transit flag is reset after the first send.
        if (ifIntransit) {
            onSendMessage(message);
            ifIntransit = false;
        } else {
            onSendMessage(message);
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        // Dispatches on the event code. The reconnect check at the end runs after any branch.
        super.onEventRunEnd(event);
        int code = event.getEventCode();
        if (code == EventCode.IM_LoadVCard) {
            if (event.isSuccess()) {
                String userid = (String) event.getParamAtIndex(0);
                // Results for other user ids are ignored, so a card loaded by another screen does
                // not change this chat.
                if (mId.equals(userid)) {
                    vcard = (GoComVCard) event.getReturnParamAtIndex(0);
                    if (vcard != null) {
                        mName = vcard.mUsername;
                    }
                    // A missing card counts as not a supplier. A supplier peer is shown in the
                    // supplier header with an empty title; anyone else is shown in the plain
                    // title.
                    isSupplier = vcard != null && vcard.isSupplier();
                    if (isSupplier) {
                        supplier_lay.setVisibility(View.VISIBLE);
                        supplier_tv.setText(mName);
                        mTextViewTitle.setText(null);
                    } else {
                        supplier_lay.setVisibility(View.GONE);
                        mTextViewTitle.setText(mName);
                    }
                    // The whitelist setting defaults to "false". While it is "false", or when the
                    // card is missing or does not require approval, sending is allowed at once.
                    // Otherwise a GC_CheckWhitelist request decides later.
                    String ifwhiteisopen = (String) SharedPreferenceManager.getSPValue("ifwhiteisopen_encrypt","ifwhiteisopen","false");
                    if (ifwhiteisopen!=null) {
                        if (ifwhiteisopen.equals("false")) {
                            mCanSend = true;
                        } else {
                            if (vcard != null) {
                                if (vcard.mNeedapprove.equals("true")) {
                                    mEventManager.pushEvent(EventCode.GC_CheckWhitelist, mId);
                                } else {
                                    mCanSend = true;
                                }
                            } else {
                                mCanSend = true;
                            }
                        }
                    }
                }
            }
            // 根据发送权限处理缓存消息
            if (mCacheSendMessage.size()>0) {
                for (XMessage item : mCacheSendMessage) {
                    if (mCanSend) {
                        onSendMessage(item);
                    } else {
                        item.setSended();
                        item.updateDB();
                    }
                }
                mCacheSendMessage.clear();
            }
        } else if (code == EventCode.SEND_PHOTO) {
            // Photo events carry [0] the path, [1] the value passed in the slot onResume uses for
            // downloadUrl and [2] the target class name. Only events aimed at this class are
            // handled, so other chat screens ignore them.
            String activityName = getClass().getName();
            String targetName = (String) event.getParams()[2];
            if (activityName.equals(targetName)) {
                String path = (String) event.getParams()[0];
                String width = (String) event.getParams()[1];
                sendPhoto(path, width, false,null);
            }
        } else if (code == EventCode.SEND_LOCATION_INFO) {
            String activityName = getClass().getName();
            // Location events carry [0] the map image path, [1] the POI, [2] the zoom and [3] the
            // target class name.
            String targetName = (String) event.getParamAtIndex(3);
            if (activityName.equals(targetName)) {
                PoiItem poi = (PoiItem) event.getParamAtIndex(1);
                String mapDir = (String) event.getParamAtIndex(0);
                float mapZoom = (float) event.getParamAtIndex(2);
                double lgld = poi.getLatLonPoint().getLatitude();
                double lgtd = poi.getLatLonPoint().getLongitude();
                // The map image path also serves as the display name.
                String filespace = mapDir;
                sendLocation(mapDir, filespace, lgld, lgtd, poi.getTitle(), poi.getSnippet(), mapZoom, false,null);
            }
        } else if (code == EventCode.GC_WhitelistApproved) {
            // Approval enables sending and removes the placeholder message from the list.
            mCanSend = true;
            mMessageAdapter.removeItem(gm);
        } else if (code == EventCode.GC_CheckWhitelist) {
            if (event.isSuccess()) {
                // A failed check leaves mCanSend unchanged.
                mCanSend = (Boolean) event.getReturnParamAtIndex(0);
            }
        } else if (code == EventCode.GC_CheckWhitelistForRight) {
            if (event.isSuccess()) {
                boolean mVaWhite = false;
                // [0] is the call permission and [1] asks for a recheck. The first recheck stores
                // the value and requests once more; later responses only store it.
                boolean[] info = (boolean[]) event.getReturnParamAtIndex(0);
                mVaWhite = info[0];
                // 如果返回如下字段，说明需要再次判定
                boolean recheck =  info[1];
                if (recheck&& countOneTime ==0) {
                    countOneTime++;
                    mVAWhiteList = mVaWhite;
                    mEventManager.pushEvent(EventCode.GC_CheckWhitelistForRight,mId);
                } else {
                    mVAWhiteList = mVaWhite;
                }
            }
        } else if (code == EventCode.MODIFYWHITELIST) {
            // A changed whitelist triggers a fresh fetch of the whitelist on the shared event
            // manager.
            AndroidEventManager.getInstance().pushEvent(EventCode.GC_GetWhitelist);
        } else if (code == EventCode.SAVE_TRANSFER_Draft) {
            saveDraftContent();
        } else if (code == EventCode.UNREADMARKGONE){
            // Hides the unread bar through the handler's what-1 message.
            mHandler.sendEmptyMessage(1);
        } else if ((code == EventCode.PUSH_CHANNEL_SUBSCRIBE) || (code == EventCode.PUSH_CHANNEL_UNSUBSCRIBE)) {
            // Subscribing or unsubscribing reloads the peer's channel menu.
            mEventManager.pushEvent(EventCode.GET_CHANNEL_APP_EXT, mId);
        } else if (code == EventCode.GET_CHANNEL_APP_EXT) {
            mChannelAppExtList = (List<AppExt>) (event.getReturnParamAtIndex(0));

        } else if (code == EventCode.SEND_CHANNEL_APP_EXT) {
            if (event.isSuccess()) {
                // [0] of the params is the requested menu item and [0] of the returns is its
                // result. A failure shows a toast.
                AppExtResult appExtResult = (AppExtResult) event.getReturnParamAtIndex(0);
                AppExt appExt = (AppExt) event.getParamAtIndex(0);
                handleResult(appExtResult, appExt);
            } else {
                mToastManager.show("无法完成该操作");
            }

        } else if (code==EventCode.SEND_EMOTION_MESSAGE){
            String activityName = getClass().getName();
            // Emotion events carry the emotion at [0] and the target class name at [1]. A null
            // emotion is skipped.
            String targetName = (String) event.getParams()[1];
            if (activityName.equals(targetName)) {
                Emotion emotion =  (Emotion)event.getParamAtIndex(0);
                if (emotion!=null) {
                    onSendEmotion(emotion,null);
                }
            }
        } else if (code==EventCode.MULTITRANSFORM) {
            GCMessage gcMessage = (GCMessage)event.getParamAtIndex(0);
            // Only forwarded messages for this peer are added. The read position moves up one
            // first, so the new item counts as read.
            if (mId.equals(gcMessage.getUserId())){
                mLastReadPosition++;
                onNewMessageEdited(gcMessage,true,0);
            }
        } else if (code == EventCode.supplierInfo_pop_closed) {
            supplier_iv.setImageResource(R.drawable.supplier_open);
        }
        // 如果网络中断重连，重新加载消息权限
        if (mNotifyConnection && code==EventCode.IM_Login && GCApplication.isIMConnectionSuccess() ) {
            mEventManager.pushEvent(EventCode.IM_LoadVCard, mId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        removeEventListener(EventCode.SEND_CHANNEL_APP_EXT);
    }

    @Override
    public void onSendPlugin(Object item) {
        // A fresh dialog builder and inflater are made on each plugin tap. The call methods use
        // them, so they must be created here before sendAudioMessage or sendVideoMessage runs.
        super.onSendPlugin(item);
        builder = new AlertDialog.Builder(this);
        layoutInflater = LayoutInflater.from(this);
        GroupApp app = (GroupApp) item;

        int localtionType = app.getLocaltionType();
        // Only ids 12 and 13, the call entries from setMoreView, are handled here; other plugins
        // are left to the base class.
        if (localtionType == 12) {
            // 点击语音
            requestCameraAndAudioPermission(SingleChatActivity.this, false);
        } else if (localtionType == 13) {
            requestCameraAndAudioPermission(SingleChatActivity.this, true);
        }
    }

    public void requestCameraAndAudioPermission(Context activity, final boolean isVideo) {
        // Both the microphone and camera permissions are needed, even for a voice call. When
        // either is missing, only the request is made and its callbacks do nothing, so the user
        // has to tap again after granting.
        if (!AndPermissionUtils.hasPermission(activity, "android.permission.RECORD_AUDIO", "android.permission.CAMERA")) {
            AndPermissionUtils.requestPermission(activity, new AndPermissionUtils.PermissiontListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public String onReject() {

                    return null;
                }

                @Override
                public void onFail() {

                }
            }, "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        } else {
            if (isVideo) {
                sendVideoMessage();
            }else {
                sendAudioMessage();
            }
        }
    }

    public void sendAudioMessage() {
        // Taps less than five seconds apart are refused, and lastClickTime changes only on an
        // accepted tap. For example, a last tap at 10000 ms and a new one at 13000 ms differ by
        // 3000 and show the too-fast toast.
        long curclicktime = Calendar.getInstance().getTimeInMillis();
        if (curclicktime - lastClickTime > 5000) {
            lastClickTime = curclicktime;
            String mstatus = getStates();
            // While a call is active and its state is neither "closing" nor "none", a "talking"
            // call in the same group reopens its window. Any other state shows a network toast,
            // and a call in another group shows a busy toast.
            if (!"closing".equals(mstatus) && !"none".equals(mstatus) && GCApplication.isLocalerTalkingPeriod()) {
                if ("talking".equals(mstatus)) {
                    if (getGroupId().equals(GCApplication.getTalkingGroupId())) {
                        mEventManager.pushEvent(EventCode.SHOW_AGORA_SERVICE);
                    } else {
                        Toast.makeText(this, R.string.talkstatus_talking_anothergroup,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mToastManager.show("网络异常");
                }
            } else if (GCApplication.isLocalerTalkingPeriod()) {
                mToastManager.show("通话中，请结束通话后重试");
            } else if (SystemUtils.isNetworkAvailable(this)) {
                // The confirm dialog is shown only with a network connection; the call itself
                // starts from its positive button.
                View view = layoutInflater.inflate(R.layout.mydialog, null);
                showTitle = (TextView) view
                        .findViewById(R.id.textView_title_mydialog);
                showTitle.setText(getResources().getString(R.string.webrtc_voice));
                builder.setView(view);
                builder.setPositiveButton(R.string.yes,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Without call permission, a local system message is stored
                                // through onReceiveMessageForDB and no call starts.
                                if (!mVAWhiteList) {
                                    // 添加本地消息，通知对方通话权限受限
                                    GCMessage gm = new GCMessage(XMessage.buildMessageId(), 10);
                                    String account_system = getString(R.string.chat_permisson);
                                    gm.setFromType(1);
                                    gm.setUserId(mId);
                                    gm.setUserName(GCUserBaseInfoProvider.getInstance().loadUserName(mId));
                                    gm.setSendTime(System
                                            .currentTimeMillis());
                                    gm.setContent(account_system + "");
                                    onReceiveMessageForDB(gm);
                                    return;
                                }
                                // The peer is added to the whitelist before any of the device
                                // checks.
                                MessageUtils.addWhiteList(mId);
                                // Without overlay permission, a dialog that cannot be dismissed
                                // offers the app's settings page, and the call stops here.
                                if (!AppUtils.canShowOverlays(SingleChatActivity.this)) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(
                                            SingleChatActivity.this, 1);
                                    builder.setMessage("应用没有悬浮窗权限，是否去开启");
                                    builder.setPositiveButton("前往设置",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    AndPermissionUtils.getAppDetailSettingIntent(SingleChatActivity.this);
                                                }
                                            });
                                    builder.setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                    CustomDialog dialog2 = builder
                                            .create();
                                    dialog2.setCanceledOnTouchOutside(false);
                                    dialog2.setCancelable(false);
                                    dialog2.show();
                                    return;
                                }

                                // This global flag allows only one call at a time. It is set once
                                // the service has been started.
                                if (WebRTCView.mUniqueTalking) {
                                    Toast.makeText(
                                            SingleChatActivity.this,
                                            R.string.webrtc_uniquetalking,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // An ongoing phone call blocks the app call.
                                    if (WebRTCView.isTelephoneStatus(SingleChatActivity.this)) {
                                        Toast.makeText(
                                                SingleChatActivity.this,
                                                R.string.webrtc_telephone,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        // Without notification-policy access, the user is sent to
                                        // the system settings page for it instead of starting the
                                        // call.
                                        if(!AppUtils.getDoNotDisturb(SingleChatActivity.this)){
                                            CustomDialog.Builder builder = new CustomDialog.Builder(
                                                    SingleChatActivity.this,1);
                                            builder.setMessage("当前应用没有控制手机音量权限，是否去开启");
                                            builder.setPositiveButton("前往设置",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                                            startActivity(intent);
                                                        }
                                                    });
                                            builder.setNegativeButton("取消",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                            CustomDialog dialog3 = builder
                                                    .create();
                                            dialog3.setCanceledOnTouchOutside(false);
                                            dialog3.setCancelable(false);
                                            dialog3.show();
                                        }else {
                                            String localUserId = GCApplication.getLocalUser();
                                            String localUserName = GCUserBaseInfoProvider.getInstance().loadUserName(localUserId);
                                            Intent sintent = new Intent(SingleChatActivity.this, WebRTCFloatingWindowService.class);
                                            sintent.putExtra("localUserId", localUserId);
                                            sintent.putExtra("localUserName", localUserName);
                                            sintent.putExtra("otheruserid", mId);
                                            sintent.putExtra("otheruserName", mName);
                                            // "vatype" selects an audio call; type and the sdp
                                            // fields are left blank for the service.
                                            sintent.putExtra("vatype", "audio");
                                            sintent.putExtra("type", "");
                                            sintent.putExtra("sdp", "");
                                            sintent.putExtra("sdptype", "");
                                            // From Android O on, a service started this way must
                                            // come up as a foreground service, and it then has to
                                            // call startForeground promptly.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                startForegroundService(sintent);
                                            }else{
                                                startService(sintent);
                                            }
                                            WebRTCView.mUniqueTalking = true;
                                        }
                                    }
                                }
                            }
                        });
                builder.setNegativeButton(R.string.no,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                mToastManager.show("无网络，请检查网络设置");
            }
        } else {
            mToastManager.show(R.string.clik_too_fast);
        }
    }

    public void sendVideoMessage() {
        long curclicktime = Calendar.getInstance().getTimeInMillis();
        // Outside a call period, the video path returns silently when GroupChatActivity reports
        // its blue bar as shown. This return comes before the throttle, so lastClickTime is not
        // updated.
        if (!(GCApplication.isLocalerTalkingPeriod())) {
            if (GroupChatActivity.isBlueBarShow) {
                return;
            }
        }
        // From here on the steps are the same as in sendAudioMessage, with a video title and
        // "video" as vatype.
        if (curclicktime - lastClickTime > 5000) {
            lastClickTime = curclicktime;
            String mstatus = getStates();
            if (!"closing".equals(mstatus) && !"none".equals(mstatus) && GCApplication.isLocalerTalkingPeriod()) {
                if ("talking".equals(mstatus)) {
                    if (getGroupId().equals(GCApplication.getTalkingGroupId())) {
                        mEventManager.pushEvent(EventCode.SHOW_AGORA_SERVICE);
                    } else {
                        Toast.makeText(this, R.string.talkstatus_talking_anothergroup,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mToastManager.show("网络异常");
                }
            } else if (GCApplication.isLocalerTalkingPeriod()) {
                mToastManager.show("通话中，请结束通话后重试");
            } else if (SystemUtils.isNetworkAvailable(this)) {
                View view = layoutInflater
                        .inflate(R.layout.mydialog, null);
                showTitle = (TextView) view
                        .findViewById(R.id.textView_title_mydialog);
                showTitle.setText(getResources().getString(R.string.webrtc_video));
                builder.setView(view);
                builder.setPositiveButton(R.string.yes,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                if (!mVAWhiteList) {
                                    // 添加本地消息，通知对方通话权限受限
                                    GCMessage gm = new GCMessage(XMessage.buildMessageId(), 10);
                                    String account_system = getString(R.string.chat_permisson);
                                    gm.setFromType(1);
                                    gm.setUserId(mId);
                                    gm.setUserName(GCUserBaseInfoProvider.getInstance().loadUserName(mId));
                                    gm.setSendTime(System
                                            .currentTimeMillis());
                                    gm.setContent(account_system + "");
                                    onReceiveMessageForDB(gm);
                                    return;
                                }
                                MessageUtils.addWhiteList(mId);
                                if (!AppUtils.canShowOverlays(SingleChatActivity.this)) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(
                                            SingleChatActivity.this, 1);
                                    builder.setMessage("应用没有悬浮窗权限，是否去开启");
                                    builder.setPositiveButton("前往设置",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    AndPermissionUtils.getAppDetailSettingIntent(SingleChatActivity.this);
                                                }
                                            });
                                    builder.setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                    CustomDialog dialog2 = builder
                                            .create();
                                    dialog2.setCanceledOnTouchOutside(false);
                                    dialog2.setCancelable(false);
                                    dialog2.show();
                                    return;
                                }
                                if (WebRTCView.mUniqueTalking) {
                                    Toast.makeText(
                                            SingleChatActivity.this,
                                            R.string.webrtc_uniquetalking,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    if (WebRTCView.isTelephoneStatus(SingleChatActivity.this)) {
                                        Toast.makeText(
                                                SingleChatActivity.this,
                                                R.string.webrtc_telephone,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        if(!AppUtils.getDoNotDisturb(SingleChatActivity.this)){
                                            CustomDialog.Builder builder = new CustomDialog.Builder(
                                                    SingleChatActivity.this,1);
                                            builder.setMessage("当前应用没有控制手机音量权限，是否去开启");
                                            builder.setPositiveButton("前往设置",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                                            startActivity(intent);
                                                        }
                                                    });
                                            builder.setNegativeButton("取消",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                            CustomDialog dialog3 = builder
                                                    .create();
                                            dialog3.setCanceledOnTouchOutside(false);
                                            dialog3.setCancelable(false);
                                            dialog3.show();
                                        }else {
                                            String localUserId = GCApplication.getLocalUser();
                                            String localUserName = GCUserBaseInfoProvider.getInstance().loadUserName(localUserId);
                                            Intent sintent = new Intent(SingleChatActivity.this, WebRTCFloatingWindowService.class);
                                            sintent.putExtra("localUserId", localUserId);
                                            sintent.putExtra("localUserName", localUserName);
                                            sintent.putExtra("otheruserid", mId);
                                            sintent.putExtra("otheruserName", mName);
                                            sintent.putExtra("vatype", "video");
                                            sintent.putExtra("type", "");
                                            sintent.putExtra("sdp", "");
                                            sintent.putExtra("sdptype", "");
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                startForegroundService(sintent);
                                            }else{
                                                startService(sintent);
                                            }
                                            WebRTCView.mUniqueTalking = true;
                                        }
                                    }
                                }
                            }
                        });
                builder.setNegativeButton(R.string.no,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                mToastManager.show("无网络，请检查网络设置");
            }
        } else {
            mToastManager.show(R.string.clik_too_fast);
        }
    }


    @Override
    protected void onSendMessage(XMessage message) {
        // Only on the first send after a launch that set this flag: the message count is read
        // again, the last page is loaded around the message, and the flag is cleared, so later
        // sends skip this.
        if (seeHimRefrshOnceAtSendingMsg) {
            DBReadMessageCountParam readMessageCountParam = new DBReadMessageCountParam(
                    getFromType(), mId, mName, mSid);
            // The count is read from the param object right after runEvent returns.
            mEventManager.runEvent(EventCode.DB_ReadMessageCount,
                    readMessageCountParam);
            mMessageCount = readMessageCountParam.mReturnCount;
            long msgSeqId = GCApplication.getMessageLastSeqId(mId,mSid,getFromType(),"");
            loadLastPage(msgSeqId,message);
            seeHimRefrshOnceAtSendingMsg = false;
        }
        super.onSendMessage(message);
    }


    @Override
    protected int getFromType() {
        // 1 marks single chat; onInitMessage and the reload in onSendMessage both use it.
        return 1;
    }

    @Override
    public boolean onViewLongClicked(final XMessage message, final int position, View view, Object item) {
        // Long clicks on messages do nothing on this screen and return false.
        return false;
    }
}
