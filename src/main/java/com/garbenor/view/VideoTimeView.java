/*
 * initView names the channel and records the start time. showView starts a self-reposting runnable
 * that rewrites the elapsed time once a second. hidenView and detaching from the window both
 * cancel it. Time is counted from initView, so time spent hidden is still included.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.agora.rtc.RtcEngine;

import java.util.Locale;

/**
 * Top bar of a video channel: the channel's name and the time since the channel view was set up,
 * counted each second while shown.
 */
public class VideoTimeView extends LinearLayout implements Runnable {

	private TextView mTextViewName;
	private TextView mTextViewTime;
	private long mStartTime;

	public VideoTimeView(Context context) {
		super(context);
		init(context);
	}

	public VideoTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mTextViewName = new TextView(context);
		mTextViewName.setTextColor(Color.WHITE);
		mTextViewName.setTextSize(16);
		addView(mTextViewName);
		mTextViewTime = new TextView(context);
		mTextViewTime.setTextColor(Color.WHITE);
		addView(mTextViewTime);
	}

	public void initView(String groupName, RtcEngine rtcEngine) {
		mTextViewName.setText(groupName);
		// Uses elapsedRealtime, so changing the wall clock does not shift the count.
		mStartTime = SystemClock.elapsedRealtime();
		mTextViewTime.setText(formatTime(0));
	}

	public void showView() {
		setVisibility(VISIBLE);
		// Removing any queued run first keeps a second showView from starting a second one-second
		// chain.
		removeCallbacks(this);
		post(this);
	}

	public void hidenView() {
		setVisibility(GONE);
		removeCallbacks(this);
	}

	@Override
	public void run() {
		mTextViewTime.setText(formatTime((SystemClock.elapsedRealtime() - mStartTime) / 1000));
		// Each run schedules the next one, so the chain keeps going until removeCallbacks is
		// called.
		postDelayed(this, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(this);
	}

	private static String formatTime(long seconds) {
		// Formats seconds as hours, minutes and seconds; for example, 3725 becomes 01:02:05.
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
