/*
 * Shows a full-screen dialog with a number label, a rocking image and three rings that grow and
 * fade out. onCreate builds the views, the animator sets and one self-reposting runnable per set.
 * onAttachedToWindow posts those runnables with staggered delays. onDetachedFromWindow calls
 * clearAnimation, which cancels the sets and drops every pending post. The cancel button only
 * reports to the PstnCallingListener, and this class does not dismiss itself on that click.
 */
package com.cydelix.tangmeeting.meeting.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;

public class PstnAnimDialog extends AlertDialog {

    /**
     * Receives cancel-button clicks; it may stay null, and then a click only logs an error.
     */
    private PstnCallingListener listener;
    private String number = "";

    private AnimatorSet animatorSet1;
    private AnimatorSet animatorSet2;
    private AnimatorSet animatorSet3;
    private AnimatorSet rotateAnimSet;
    private View wave1;
    private View wave2;
    private View wave3;
    private View singleNetTip;
    private TextView mobileText;
    private ImageView pstnImg;

    /**
     * One repeating runnable per animator set: r1 to r3 drive the three rings, r4 drives the image
     * rotation.
     */
    private AnimationRunnable r1, r2, r3, r4;

    /**
     * Created in onCreate; every runnable posts and reposts through it, so
     * removeCallbacksAndMessages(null) stops all four loops at once.
     */
    private Handler mHandler;
    private Context context;

    public interface PstnCallingListener {
        void onCancelClicked();
    }

    public PstnAnimDialog(Context context) {
        this(context, R.style.GnetFullscreenTheme);
    }

    protected PstnAnimDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected PstnAnimDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_fragment_pstn_anim);
        mHandler = new Handler();
        singleNetTip = findViewById(R.id.enter_meeting_pstn_tip);
        mobileText = (TextView) findViewById(R.id.enter_meeting_pstn_number);
        mobileText.setText(number);

        wave1 = findViewById(R.id.pstn_wave_1);
        wave2 = findViewById(R.id.pstn_wave_2);
        wave3 = findViewById(R.id.pstn_wave_3);
        pstnImg = (ImageView) findViewById(R.id.enter_meeting_pstn_img);

        TextView cancelTV = (TextView) findViewById(R.id.btn_anim_cancel);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("PstnAnimDialog", "--> PstnAnimDialog cancel clicked");
                if (listener != null) {
                    listener.onCancelClicked();
                } else {
                    LogUtil.e("PstnAnimDialog", "PstnAnimDialog not set listener");
                }
            }
        });

        animatorSet1 = initWaveAnimation(wave1);
        animatorSet2 = initWaveAnimation(wave2);
        animatorSet3 = initWaveAnimation(wave3);
        rotateAnimSet = initRotateAnimation(pstnImg);

        r1 = new AnimationRunnable(animatorSet1);
        r2 = new AnimationRunnable(animatorSet2);
        r3 = new AnimationRunnable(animatorSet3);
        r4 = new AnimationRunnable(rotateAnimSet);
        // The back key and outside touches do nothing, so the cancel button is the way out from
        // inside the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplied on every attach, so a number passed to setNumber after onCreate still appears
        // the next time the dialog is shown.
        mobileText.setText(number);
        // Staggered start: rotation at 100 ms, rings at 200, 600 and 900 ms. Each then repeats
        // every 2000 ms, so the rings stay offset from one another.
        mHandler.postDelayed(r4, 100);
        mHandler.postDelayed(r1, 200);
        mHandler.postDelayed(r2, 600);
        mHandler.postDelayed(r3, 900);
    }

    /**
     * Only stores the value; the label picks it up in onCreate or on the next attach, not while
     * the dialog is already showing.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animations and pending reposts so nothing keeps driving the views once the
        // window is gone.
        clearAnimation();
    }

    /**
     * Builds a 1500 ms ring pulse: scale grows from 30% to full size while alpha falls from 1 to
     * 0, all three decelerating together. With the 2000 ms repost, each ring rests invisible for
     * 500 ms between pulses.
     */
    private AnimatorSet initWaveAnimation(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(view,
                "scaleX", new float[]{0.3f, 1f});
        objectAnimatorX.setDuration(1500);
        objectAnimatorX.setInterpolator(new DecelerateInterpolator(1.0f));

        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(view, "scaleY",
                new float[]{0.3f, 1f});
        objectAnimatorY.setDuration(1500);
        objectAnimatorY.setInterpolator(new DecelerateInterpolator(1.0f));

        ObjectAnimator objectAnimatorAplha = ObjectAnimator.ofFloat(view, "alpha",
                new float[]{1f, 0f});
        objectAnimatorAplha.setDuration(1500);
        objectAnimatorAplha.setInterpolator(new DecelerateInterpolator(1.0f));

        animatorSet.play(objectAnimatorX).with(objectAnimatorY).with(objectAnimatorAplha);
        return animatorSet;
    }

    /**
     * Rocks the view between -10 and 20 degrees at 100 ms per sweep. Six repeats in REVERSE mode
     * give 7 sweeps, about 700 ms of motion, ending on 20 degrees until the next restart 2000 ms
     * after the last one.
     */
    private AnimatorSet initRotateAnimation(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorRotate = ObjectAnimator.ofFloat(
                view, "rotation", -10, 20);
        objectAnimatorRotate.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimatorRotate.setRepeatCount(6);
        objectAnimatorRotate.setDuration(100);

        animatorSet.play(objectAnimatorRotate);
        return animatorSet;
    }

    /**
     * Starts its set, then reposts itself on mHandler 2000 ms later, looping until clearAnimation
     * removes the callbacks.
     */
    private class AnimationRunnable implements Runnable {

        private AnimatorSet animatorSet;

        public AnimationRunnable(AnimatorSet animatorSet) {
            this.animatorSet = animatorSet;
        }

        @Override
        public void run() {
            animatorSet.start();
            mHandler.postDelayed(this, 2000);
        }
    }

    /**
     * Call only after onCreate has run, since the sets and the handler are created there. Passing
     * null removes every pending runnable and message on the handler.
     */
    public void clearAnimation() {
        animatorSet1.cancel();
        animatorSet2.cancel();
        animatorSet3.cancel();
        rotateAnimSet.cancel();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * INVISIBLE rather than GONE keeps the tip's layout space, so the surrounding views do not
     * shift when it toggles.
     */
    public void updateSingleTipVisible(boolean isVisible) {
        if (isVisible) {
            singleNetTip.setVisibility(View.VISIBLE);
        }else{
            singleNetTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Can be set at any time, because the click handler reads the field at the moment of the
     * click.
     */
    public void setListener(PstnCallingListener listener) {
        this.listener = listener;
    }


}
