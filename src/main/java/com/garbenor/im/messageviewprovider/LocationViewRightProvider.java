/*
 * Renders type 17 location messages sent by the current user by reusing the parent provider's
 * layout and address handling, then adding the read-status label. The label follows the app-wide
 * switch and compares the message's sequence id with the last-read id stored for its session.
 */
package com.garbenor.im.messageviewprovider;

import android.text.TextUtils;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;

public class LocationViewRightProvider extends LocationViewLeftProvider {

	public LocationViewRightProvider(IMMessageViewProvider.OnViewClickListener listener) {
		super(listener);
	}

	@Override
	public boolean acceptHandle(XMessage type) {
		if (type.getType() == 17) {
			// Only the user's own type 17 messages are handled; received ones go to
			// LocationViewLeftProvider.
			return type.isFromSelf();
		}
		return false;
	}

	@Override
	protected void onUpdateView(CommonViewHolder commonViewHolder,
			XMessage message) {
		// The parent call fills the address and map picture first, so this method only adds to
		// that work.
		super.onUpdateView(commonViewHolder, message);
		LocationViewHolder holder = (LocationViewHolder) commonViewHolder;
		ApplicationPresenter.displayChatLocationInfoImage(
				holder.mapPicture.getContext(), message.getPhotoDownloadUrl(),
				holder.mapPicture);
		
		//show read status
		if(GCApplication.getInstance().isReadStatusOpen()){
			// The label shows only for fromType 1 messages from the user; a stored last-read id of
			// 80 against seqId 80 gives the read text in hint_black, and 79 gives the unread text
			// in blue_text.
			if(message.getFromType() == 1){
				if(message.isFromSelf()){
					holder.read_status_text.setVisibility(View.VISIBLE);
					String seqIdString = message.getSeqId();
					if(!TextUtils.isEmpty(seqIdString)){
						long seqId = 0;
						try {
							seqId = Long.parseLong(seqIdString);
							long readSeqId = SharedPreferencesUtils.getInstance().getLastReadSeqId(message.getSid());
							if(readSeqId>=seqId){
								holder.read_status_text.setText("已读");
								holder.read_status_text.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.hint_black));
							}else{
								holder.read_status_text.setText("未读");
								holder.read_status_text.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_text));
							}
						} catch (Exception e) {
							// A non-numeric sequence id is only logged, so the label stays visible
							// with whatever text it had.
							e.printStackTrace();
						}
					}
				}else{
					holder.read_status_text.setVisibility(View.GONE);
				}
			}else{
				holder.read_status_text.setVisibility(View.GONE);
			}
		}else{
			holder.read_status_text.setVisibility(View.GONE);
		}
	}
}
