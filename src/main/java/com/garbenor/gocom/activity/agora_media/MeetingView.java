/*
 * Shows an incoming meeting invitation with accept and refuse buttons, and makes sure it is torn
 * down on every way out. The caller builds it with the Handler constructor, passes title and url
 * through receiveParams, then calls initializeView, which registers a call-state listener,
 * inflates the layout, sends message 2 to the handler and starts a timeout. Refuse, pickup,
 * timeout and an incoming phone ring all go through overTalk, which sends message 1 and then
 * clears the static flags, the keyguard and wake locks held in GCApplication, the timer and the
 * telephony listener.
 */
package com.garbenor.gocom.activity.agora_media;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.utils.StringUitls;

import java.util.Map;

public class MeetingView extends LinearLayout implements View.OnClickListener {


    /**
     * Back-key events are consumed here so the prompt cannot be dismissed with the back button;
     * every other key is handled as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //拦截返回键
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Static, so shared by all instances; onFinish resets both this flag and tagVA.
     */
    public static boolean mUniqueTalking = false;          //标识唯一性
    public static String tagVA;

    private Context mContext;
    Activity activity = null;
    private View contentView;
    TimeCount timeCount = null;

    private View refuseView;
    private View pickupView;

    private Handler mHandler;
    private String meetingTitle;
    private String meetingUrl;

    private TextView refuse_video;
    private TextView accept_video;
    private boolean isTalkingStatus = false;              //标识是否在接听或打电话
    private MyPhoneCallListener phoneCallListener;

    /**
     * initializeView needs both mContext and mHandler, and only this constructor sets them.
     */
    public MeetingView(Context context, Handler handler) {
        super(context);
        mContext = context;
        mHandler = handler;
    }

    public MeetingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void receiveParams(String title, String url) {
        meetingTitle = title;
        meetingUrl = url;
    }

    /**
     * The timer runs for AppConfig.maxMeetingTimeOut milliseconds with one-second ticks that do
     * nothing, so only its end matters.
     */
    public void initializeView() {
        registerTelephoneListener();
        setupViews();
        mHandler.sendEmptyMessage(2);

        timeCount = new TimeCount(AppConfig.maxMeetingTimeOut, 1000);
        timeCount.start();// 开始计时
    }

    private void setupViews() {
        // Inflated with no parent and then added to this layout at the end of setupViews.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.view_meeting_video, null);

        TextView tv_title = ButterKnife.findById(contentView, android.support.v4.R.id.title);
        tv_title.setText(meetingTitle);

        refuseView = ButterKnife.findById(contentView, R.id.refuse);
        pickupView = ButterKnife.findById(contentView, R.id.pickup);
        refuse_video = (TextView) ButterKnife.findById(contentView, R.id.refuse_video);
        accept_video = (TextView) ButterKnife.findById(contentView, R.id.accept_video);
        refuseView.setOnClickListener(this);
        pickupView.setOnClickListener(this);

        // Must come after the two label views are looked up, because setViewText writes into them.
        setViewText();

        this.addView(contentView);
    }

    public void setViewText() {
        if (TextUtils.isEmpty(meetingUrl)) {
            return;
        }
        // Decode HTML entities into a local copy; the stored url stays untouched
        String url = meetingUrl.replace("&amp;", "&");
        // &amp; is decoded first, so "&amp;lt;" ends up as "<", not "&lt;".
        url = url.replace("&lt;", "<");
        url = url.replace("&gt;", ">");
        url = url.replace("&quot;", "\"");
        url = url.replace("&apos;", "\'");
        Map<String, String> mapUrl = StringUitls.urlSplit(url);

        // A label is replaced only when its parameter is present and non-empty; otherwise the
        // layout's own text stays.
        String accept = mapUrl.get("accept");
        String reject = mapUrl.get("reject");
        if (!TextUtils.isEmpty(accept)) {
            accept_video.setText(accept);
        }
        if (!TextUtils.isEmpty(reject)) {
            refuse_video.setText(reject);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refuse: {
                // Disabling the button first stops a second tap from running overTalk again and
                // sending another message 1.
                refuseView.setEnabled(false);
                overTalk();
                if (GCApplication.meeting_activity!=null){
                    GCApplication.meeting_activity.finish();
                    GCApplication.meeting_activity = null;
                }
            }
            break;

            case R.id.pickup: {
                pickupView.setEnabled(false);
                // The event carries the stored url as received, not the entity-decoded copy used
                // for the labels.
                AndroidEventManager.getInstance().pushEvent(EventCode.JOIN_MEETING, meetingUrl);
                overTalk();
                if (GCApplication.meeting_activity!=null){
                    GCApplication.meeting_activity.finish();
                    GCApplication.meeting_activity = null;
                }
            }
            break;
        }
    }



    /**
     * Message 1 is sent before the teardown, so the handler is told the prompt ended even though
     * the cleanup runs after it.
     */
    private void overTalk() {
        Message message = new Message();
        message.what = 1;
        mHandler.sendMessage(message);
        onFinish();
    }

    /**
     * When the countdown runs out, the invitation is closed the same way as a refusal.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            overTalk();
            if (GCApplication.meeting_activity!=null){
                GCApplication.meeting_activity.finish();
                GCApplication.meeting_activity = null;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
        }
    }

    /**
     * Each step is guarded or resets a value, so a second call does no harm. Cancelling the timer
     * from inside its own onFinish is harmless.
     */
    protected void onFinish() {
        isTalkingStatus = false;
        tagVA = null;
        mUniqueTalking = false;
        powerAndWakeRelease();
        if (timeCount != null) {
            timeCount.cancel();
        }
        if (phoneCallListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
            phoneCallListener = null;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Re-enables the keyguard and releases the wake lock stored on GCApplication, then nulls each
     * one so later calls skip it.
     */
    public void powerAndWakeRelease() {
        if (null != GCApplication.kl) {
            GCApplication.kl.reenableKeyguard();
            GCApplication.kl = null;
        }

        if (null != GCApplication.wl) {
            GCApplication.wl.release();
            GCApplication.wl = null;
        }
    }


    private void registerTelephoneListener() {
        // The listener is kept in a field so onFinish can unregister it with LISTEN_NONE.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is registered here and removed in onFinish once this prompt ends.
        phoneCallListener = new MyPhoneCallListener();
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public class MyPhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only ringing acts: an incoming phone call ends the prompt through overTalk. Unlike
            // the buttons and the timeout, it does not finish meeting_activity. Off-hook and idle
            // states are ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    overTalk();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }


}
