/*
 * Renders received voice messages. acceptHandle claims type 2 messages from others;
 * onSetViewHolder puts the voice layout into the holder's mTextVoiceView; onUpdateView picks the
 * download spinner, the still icon or the running animation; showSeconds sizes the bubble by
 * duration. Playing state is read from the shared VoicePlayProcessor only at bind time, so the
 * animation changes only when the row is bound again. The width steps are converted from dp to
 * pixels once, in the constructor.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.utils.SystemUtils;

/**
 * A received voice message (type 2): a bubble whose width grows with the length, the seconds
 * beside it, and the playing animation while it plays.
 */
public class VoiceViewLeftProvider extends CommonViewProvider {

	/**
	 * Bubble width in pixels for a one-second message (60 dp).
	 */
	protected int mTextViewMinWidth;
	/**
	 * Pixels added for each second beyond the first (4 dp).
	 */
	protected int mTextViewWidthIncrement;

	public VoiceViewLeftProvider(Context context, IMMessageViewProvider.OnViewClickListener onViewClickListener) {
		super(onViewClickListener);
		mTextViewMinWidth = SystemUtils.dipToPixel(context, 60);
		mTextViewWidthIncrement = SystemUtils.dipToPixel(context, 4);
	}

	@Override
	public boolean acceptHandle(XMessage xmessage) {
		if (xmessage.getType() == 2) {
			return !xmessage.isFromSelf();
		}
		return false;
	}

	@Override
	protected void onUpdateView(CommonViewHolder cvh, XMessage xmessage) {
		VoiceViewHolder holder = (VoiceViewHolder) cvh;
		// The voice bubble lives in mTextVoiceView, so the generic content container is hidden and
		// the voice views are shown on every bind.
		cvh.mContentView.setVisibility(View.GONE);
		cvh.mTextVoiceView.setVisibility(View.VISIBLE);
		cvh.mVoiceTime.setVisibility(View.VISIBLE);
		if (xmessage.isVoiceDownloading()) {
			holder.mProgressBar.setVisibility(View.VISIBLE);
			holder.mImageViewVoice.setVisibility(View.GONE);
		} else {
			holder.mProgressBar.setVisibility(View.GONE);
			holder.mImageViewVoice.setVisibility(View.VISIBLE);
			if (VoicePlayProcessor.getInstance().isPlaying(xmessage)) {
				// A fresh animation drawable is set and started on each bind; the cast needs this
				// resource to be an animation list.
				holder.mImageViewVoice.setImageResource(R.drawable.animlist_playright_voice);
				((AnimationDrawable) holder.mImageViewVoice.getDrawable()).start();
			} else {
				holder.mImageViewVoice.setImageResource(R.drawable.voice_playingright);
			}
		}
		showSeconds(holder.mTextViewVoice, holder.mVoiceTime, xmessage);
	}

	/**
	 * Plain messages, whose scene type is "msg" or empty, get a width that grows with the length
	 * and a seconds label; other scenes get a fixed width and no label.
	 */
	public void showSeconds(TextView textViewVoice, TextView textTime, XMessage xmessage) {
		int seconds = xmessage.getVoiceSeconds();
		if ("msg".equals(xmessage.getSceneType()) || TextUtils.isEmpty(xmessage.getSceneType())) {
			// With the 60 dp minimum and 4 dp step, 10 seconds gives 60 + 4 × 9 = 96 dp, and 0
			// seconds gives one step below the minimum.
			textViewVoice.setMinimumWidth(mTextViewMinWidth + mTextViewWidthIncrement * (seconds - 1));
			textTime.setText(seconds + "\"");
		} else {
			// Three steps, 60 + 12 = 72 dp, the same width as a 4-second message.
			textViewVoice.setMinimumWidth(mTextViewMinWidth + mTextViewWidthIncrement * 3);
			textTime.setText("");
		}
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new VoiceViewHolder();
	}

	@Override
	protected void onSetViewHolder(View view, CommonViewHolder holder) {
		super.onSetViewHolder(view, holder);
		VoiceViewHolder voiceHolder = (VoiceViewHolder) holder;
		View voiceView = onCreateVoiceView(view.getContext());
		voiceHolder.mTextViewVoice = (TextView) voiceView.findViewById(R.id.tvVoiceView);
		voiceHolder.mImageViewVoice = (ImageView) voiceView.findViewById(R.id.ivVoice);
		voiceHolder.mProgressBar = (ProgressBar) voiceView.findViewById(R.id.pb);
		// Removes whatever the container already holds, so only this voice view remains in it.
		voiceHolder.mTextVoiceView.removeAllViews();
		voiceHolder.mTextVoiceView.addView(voiceView);
	}

	/**
	 * Overridable so a subclass can supply its own layout; the returned view must contain
	 * tvVoiceView, ivVoice and pb, or the lookups above give null.
	 */
	protected View onCreateVoiceView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.message_content_voice, null);
	}

	protected static class VoiceViewHolder extends CommonViewHolder {
		public TextView mTextViewVoice;
		public ImageView mImageViewVoice;
		public ProgressBar mProgressBar;
	}
}
