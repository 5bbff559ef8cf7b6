/*
 * Renders a voice message the current user sent. acceptHandle claims only self-sent messages of
 * type 2. onUpdateView hides the generic content view and shows the voice bubble. Its icon is a
 * still image or, while VoicePlayProcessor reports this message playing, a started frame
 * animation. A failed upload gets a warning view, and the same read/unread label as video messages
 * is set. Last, showSeconds sizes the bubble from the voice length. onSetViewHolder rotates the
 * icon once per holder, and onCreateVoiceView inflates the right-side layout.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.utils.SystemUtils;

public class VoiceViewRightProvider extends VoiceViewLeftProvider{
	
	public VoiceViewRightProvider(Context context,IMMessageViewProvider.OnViewClickListener onViewClickListener) {
		super(context,onViewClickListener);
	}

	@Override
	public boolean acceptHandle(XMessage xmessage) {
		if( xmessage.getType() == 2 ){
			return xmessage.isFromSelf();
		}
		return false;
	}

	@Override
	protected void onUpdateView(CommonViewHolder cvh,XMessage xmessage){
		VoiceViewHolder holder = (VoiceViewHolder) cvh;
		cvh.mContentView.setVisibility(View.GONE);
		cvh.mTextVoiceView.setVisibility(View.VISIBLE);
		holder.mImageViewVoice.setVisibility(View.VISIBLE);
		holder.mImageViewVoice.setImageResource(R.drawable.voice_playingright);
		// The duration view is visible only after a successful send; showSeconds still writes its
		// text in both cases.
		if (xmessage.isSendSuccess()) {
			cvh.mVoiceTime.setVisibility(View.VISIBLE);
		}else {
			cvh.mVoiceTime.setVisibility(View.GONE);
		}
		
		// During upload or download, both the progress bar and the icon are hidden.
		if(xmessage.isVoiceUploading() || xmessage.isVoiceDownloading()){
			holder.mProgressBar.setVisibility(View.GONE);
			holder.mImageViewVoice.setVisibility(View.GONE);
		}else{
			ImageView imageview = holder.mImageViewVoice;
			holder.mProgressBar.setVisibility(View.GONE);
			imageview.setVisibility(View.VISIBLE);
			
			if( xmessage.isUploadSuccess() ){
				VoicePlayProcessor probProcessor = VoicePlayProcessor.getInstance();
				
				if(probProcessor.isPlaying(xmessage)){
					imageview.setImageResource(R.drawable.animlist_playright_voice);
					// The cast holds only because the drawable just set is an animation list;
					// starting it makes the icon play while the message is playing.
					AnimationDrawable ad = (AnimationDrawable) imageview.getDrawable();
					ad.start();
				}else{
					imageview.setImageResource(R.drawable.voice_playingright);
				}
			}else{
				// A failed upload shows the still icon, hides the sending indicator and shows the
				// warning.
				imageview.setImageResource(R.drawable.voice_playingright);
				cvh.mViewSending.setVisibility(View.GONE);
				setShowWarningView(holder.mViewWarning, true);
			}
		}
		
		//显示已读/未读状态
		if(GCApplication.getInstance().isReadStatusOpen() && xmessage.getFromType() == 1){
			if (xmessage.isFromSelf()) {
				cvh.read_status_text.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(xmessage.getSeqId())) {
					try {
						long seqId = Long.parseLong(xmessage.getSeqId());
						if (SharedPreferencesUtils.getInstance().getLastReadSeqId(xmessage.getSid()) >= seqId) {
							cvh.read_status_text.setText( "已读");
							cvh.read_status_text.setTextColor(GCApplication.getApplication()
															.getResources().getColor(R.color.hint_black));
						} else {
							cvh.read_status_text.setText("未读");
							cvh.read_status_text.setTextColor(GCApplication.getApplication()
															.getResources().getColor(R.color.blue_text));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				cvh.read_status_text.setVisibility(View.GONE);
			}
		}else{
			cvh.read_status_text.setVisibility(View.GONE);
		}
		// Sizing runs last, after visibility is settled, so the width and time text always match
		// the current message.
		showSeconds(holder.mTextViewVoice, holder.mVoiceTime, xmessage);
	}
	
	@Override
	public void showSeconds(TextView textViewVoice, TextView textTime,XMessage xmessage) {
		int seconds = xmessage.getVoiceSeconds();
		if ("msg".equals(xmessage.getSceneType()) || TextUtils.isEmpty(xmessage.getSceneType())) {
			textViewVoice.setMinimumWidth(mTextViewMinWidth+mTextViewWidthIncrement*(seconds-1));
			textTime.setText(seconds+"\"");
		}else {
			textViewVoice.setMinimumWidth(mTextViewMinWidth+mTextViewWidthIncrement*3);
			textViewVoice.setWidth(mTextViewMinWidth+mTextViewWidthIncrement*3);
			textViewVoice.setMaxWidth(mTextViewMinWidth+mTextViewWidthIncrement*3);
			textViewVoice.setHeight(mTextViewMinWidth);
			textTime.setText("");
		}
	}

	@Override
	protected void onSetViewHolder(View view,CommonViewHolder holder) {
		super.onSetViewHolder(view, holder);
		VoiceViewHolder voiceHolder = (VoiceViewHolder) holder;
		// MATRIX scale type is required, otherwise the ImageView ignores the image matrix set
		// below.
		voiceHolder.mImageViewVoice.setScaleType(ImageView.ScaleType.MATRIX);
		Matrix matrix = new Matrix();
		// A 179-degree turn around the point (10dp, 9dp) flips the shared voice icon so it faces
		// the other way on the sender's side.
		matrix.setRotate(179, SystemUtils.dipToPixel(view.getContext(), 10), SystemUtils.dipToPixel(view.getContext(), 9));
		voiceHolder.mImageViewVoice.setImageMatrix(matrix);
	}
	
	@Override
	protected View onCreateVoiceView(Context context){
		// Inflated with a null parent, so the root's layout parameters are not resolved against
		// any container here.
		return LayoutInflater.from(context).inflate(R.layout.message_content_voice_right,null);
	}
}
