/*
 * Shows a full-screen, non-cancelable dialog with three rings that grow and fade, and three dots
 * that slide sideways while fading in and out. onCreate measures the display to size the dot
 * travel, builds six animator sets and wraps each in a self-reposting runnable. onAttachedToWindow
 * posts the dot runnables on mHandler and the ring runnables on mHandler2 with staggered delays.
 * onDetachedFromWindow calls clearAnimation, which cancels the sets and clears both handlers. The
 * cancel button finishes the hosting Activity and posts an ExitMeetingEvent on the default
 * EventBus.
 */
package com.cydelix.tangmeeting.meeting.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.rxbus.event.ExitMeetingEvent;

import org.greenrobot.eventbus.EventBus;

public class VoipAnimDialog extends AlertDialog{

    private View wave1;
    private View wave2;
    private View wave3;

    private View dot1;
    private View dot2;
    private View dot3;

    private AnimatorSet animatorSet1;
    private AnimatorSet animatorSet2;
    private AnimatorSet animatorSet3;

    private AnimatorSet dotAnim1;
    private AnimatorSet dotAnim2;
    private AnimatorSet dotAnim3;

    /**
     * r1 to r3 loop the rings; dr1 to dr3 loop the dots.
     */
    private AnimationRunnable r1, r2, r3, dr1, dr2, dr3;

    private Handler mHandler;
    /**
     * Holds only the first posts of the ring runnables; every repost goes through mHandler, as
     * AnimationRunnable shows.
     */
    private Handler mHandler2;

    /**
     * Half the dot travel in pixels. It is set in onCreate from the display width before the dot
     * animations are built.
     */
    private float dotAnimOffset;

    /**
     * Assigned only by the theme constructor, which the public constructor routes through;
     * onCreate and the cancel click both read it.
     */
    private Context context;

    public VoipAnimDialog(Context context) {
        this(context, R.style.GnetFullscreenTheme);
    }

    protected VoipAnimDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected VoipAnimDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_fragment_voip_anim);
        mHandler = new Handler();
        mHandler2 = new Handler();
        wave1 = findViewById(R.id.pstn_wave_1);
        wave2 = findViewById(R.id.pstn_wave_2);
        wave3 = findViewById(R.id.pstn_wave_3);
        dot1 = findViewById(R.id.voip_anim_dot_1);
        dot2 = findViewById(R.id.voip_anim_dot_2);
        dot3 = findViewById(R.id.voip_anim_dot_3);

        TextView cancelTV = (TextView) findViewById(R.id.btn_anim_cancel);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("VoipAnimDialog", "--> VoipAnimDialog cancel clicked");
                // The cast requires that the dialog was created with an Activity context. The
                // activity is finished before the event is posted.
                if (context != null) {
                    ((Activity) context).finish();
                }
                // Posted whether or not context is null, so subscribers learn of the exit either
                // way.
                EventBus.getDefault().post(new ExitMeetingEvent());
            }
        });

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Dots move 10% of the screen width each side of their rest position: a 1080 px wide
        // display gives an offset of 108 px and a 216 px sweep. This must run before
        // initDotAnimation, which captures the value when it builds its animators.
        dotAnimOffset = metrics.widthPixels * 0.1f;

        animatorSet1 = initWaveAnimation(wave1);
        animatorSet2 = initWaveAnimation(wave2);
        animatorSet3 = initWaveAnimation(wave3);
        dotAnim1 = initDotAnimation(dot1);
        dotAnim2 = initDotAnimation(dot2);
        dotAnim3 = initDotAnimation(dot3);

        r1 = new AnimationRunnable(animatorSet1);
        r2 = new AnimationRunnable(animatorSet2);
        r3 = new AnimationRunnable(animatorSet3);
        dr1 = new AnimationRunnable(dotAnim1);
        dr2 = new AnimationRunnable(dotAnim2);
        dr3 = new AnimationRunnable(dotAnim3);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dots start first: dr3 at 0 ms, dr2 at 200 ms and dr1 at 300 ms. The rings follow at 300,
        // 600 and 900 ms, and every loop then repeats each 2000 ms.
        mHandler.postDelayed(dr3, 0);
        mHandler.postDelayed(dr2, 200);
        mHandler.postDelayed(dr1, 300);
        mHandler2.postDelayed(r1, 300);
        mHandler2.postDelayed(r2, 600);
        mHandler2.postDelayed(r3, 900);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    /**
     * Scale grows from 0.3 to 1 while alpha falls from 1 to 0, all over 1500 ms with deceleration.
     * The 2000 ms repost leaves each ring invisible for 500 ms between pulses.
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
     * Slides the dot from -dotAnimOffset to +dotAnimOffset through the custom interpolator. Over
     * the same 1500 ms, alpha rises to 1 at the midpoint and returns to 0, so the dot is invisible
     * at both ends of its path.
     */
    private AnimatorSet initDotAnimation(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorTranslate = ObjectAnimator.ofFloat(view, "translationX",
                new float[]{-dotAnimOffset, dotAnimOffset});
        objectAnimatorTranslate.setDuration(1500);
        objectAnimatorTranslate.setInterpolator(new DecelerateAccelerateInterpolator());

        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(view, "alpha",
                new float[]{0f, 1f, 0f});
        objectAnimatorAlpha.setDuration(1500);

        animatorSet.play(objectAnimatorTranslate).with(objectAnimatorAlpha);
        return animatorSet;
    }

    /**
     * Call only after onCreate has run. Both handlers must be cleared, because a ring loop sits on
     * mHandler2 until its first run and on mHandler after that.
     */
    public void clearAnimation() {
        animatorSet1.cancel();
        animatorSet2.cancel();
        animatorSet3.cancel();
        dotAnim1.cancel();
        dotAnim2.cancel();
        dotAnim3.cancel();
        mHandler.removeCallbacksAndMessages(null);
        mHandler2.removeCallbacksAndMessages(null);
    }

    /**
     * Starts its set, then reposts itself on mHandler every 2000 ms, no matter which handler first
     * ran it.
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

    // Sine-based: slows down towards the middle, then speeds up again towards the end.
    private class DecelerateAccelerateInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            // Worked values: input 0.25 gives sin(π/4)/2 ≈ 0.354, 0.5 gives 0.5, 0.75 gives (2 −
            // 0.707)/2 ≈ 0.646, and 1 gives 1. The curve is steep at both ends and flat at 0.5, so
            // the dot lingers near the centre of its path.
            return input <= 0.5 ? (float) Math.sin(input * Math.PI) / 2 :
                    (float) (2.0 - Math.sin(input * Math.PI)) / 2;
        }
    }
}
