/*
 * Prepares an outgoing XMessage and sends it over the shared connection. It stamps the send time,
 * then builds server download URLs from the file name according to the message type; for type 4 it
 * also reads the thumbnail's Exif orientation. A group message whose group is not cached is sent
 * only if a refresh finds the group. Whether or not it is sent, the message is marked sent and
 * saved.
 */
package com.garbenor.gocom.im.runner;

import android.media.ExifInterface;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.im.XMessage;

public class SendMessageRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		XMessage message = event.getParamAtIndex(0);
		String signInfo = event.getParamAtIndex(1);
		// The send time is stored in whole seconds, truncated toward zero; for example, 5500 ms
		// becomes 5.
		message.setSendingTime((int)(System.currentTimeMillis()/1000));
		
		int type = message.getType();
		// Type 3 builds both a full and a thumbnail URL from the same name, and a non-empty
		// signInfo replaces that name in both.
		if (type == 3) {
			String fNamePrefix = message.getFileName();
			if (!TextUtils.isEmpty(signInfo)) {
				// 有指定文件名时使用它
				fNamePrefix = signInfo;
			}
			message.setPhotoDownloadUrl(GCIMSystem.getUrlPrefix() + "custompics/" + fNamePrefix);
			message.setThumbPhotoDownloadUrl(GCIMSystem.getUrlPrefix() + "thumb/" + fNamePrefix);
		} else if (type == 17) {
			String fNamePrefix = message.getFileName();
			message.setPhotoDownloadUrl(GCIMSystem.getUrlPrefix() + "custompics/" + fNamePrefix);
		} else if (type == 2) {
			String fName = message.getFileName();
			message.setVoiceDownloadUrl(GCIMSystem.getUrlPrefix() + "audios/" + fName);
		} else if (type == 4) {
			String fName = message.getFileName();
			message.setVideoDownloadUrl(GCIMSystem.getUrlPrefix() + "videos/" + fName);
			message.setVedioThumb(GCIMSystem.getUrlPrefix() + "thumb/" + fName);

			try {
				// Any exception while reading Exif, such as an unreadable thumbnail path, falls
				// through to the catch and leaves orientation 0.
				ExifInterface exif = new ExifInterface(message.getVideoThumbFilePath());
				int ver = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (ver == ExifInterface.ORIENTATION_ROTATE_90) {
					message.setVideoOrientation(1);
				} else if (ver == ExifInterface.ORIENTATION_ROTATE_180) {
					message.setVideoOrientation(2);
				} else if (ver == ExifInterface.ORIENTATION_ROTATE_270) {
					message.setVideoOrientation(5);
				} else {
					message.setVideoOrientation(0);
				}
			} catch (Exception e) {
				message.setVideoOrientation(0);
			}
		} else if (type == 5) {
			
			String strFileName = message.getDisplayName();
			String fileNamePrefix = message.getFileTagName();
			// 文件标识没有后缀名时,补上显示名的后缀
			if (fileNamePrefix.lastIndexOf(".") <= 0
					&& strFileName.lastIndexOf(".") > 0) {
				fileNamePrefix = message.getFileTagName()
						+ "."
						+ strFileName.substring(strFileName
							.lastIndexOf(".") + 1);
			}
			message.setFileDownloadUrl(GCIMSystem.getUrlPrefix()	
					+ (message.getFromType() == 2 ? "groupfile" : "offlinefile")
					+ "/" + fileNamePrefix);
		}

		boolean send = true;
		if(message.getFromType() == 2 && 
				GCIMSystem.mMapCacheGroupId.containsKey(message.getOtherSideId()) == false){
			// 群不在缓存中,群有变动时重新获取群
			send = false;
			if(GCIMSystem.mOrgGroupChanged){
				AndroidEventManager.getInstance().runEvent(EventCode.IM_GetGroup);
				// The cache is re-checked right after runEvent, so the message is sent only if the
				// group is present by then.
				send = GCIMSystem.mMapCacheGroupId.containsKey(message.getOtherSideId());
			}
		}
		if(send){
		    
            // Type 23 messages are keyed by local id, which relies on them being GCMessage
            // instances; all other types are keyed by message id.
            if (message.getType() == 23) {
                GCIMSystem.mMapSendingMessageId.put(((GCMessage) message).getLocalId(), message);
            } else {
                GCIMSystem.mMapSendingMessageId.put(message.getId(), message);
            }
            AndroidEventManager.getInstance().runEvent(EventCode.IM_SendMessageStart,
                    message);

			GCIMSystem.mConnection.sendMessage(message, signInfo);
		}else{
			message.setSendSuccess(false);
		}
		// Both branches reach this line, so an unsent message is still marked sent and saved, with
		// its success flag set to false.
		message.setSended();
		message.updateDB();
		
		return true;
	}
}
