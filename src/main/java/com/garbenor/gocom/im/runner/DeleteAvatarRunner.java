/*
 * Deletes the avatar of the user named in parameter 0 by calling the server's delhead.php page.
 * The local avatar file is removed only when that check reports true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.HttpUtils;

/**
 * 删除头像
 */
public class DeleteAvatarRunner extends IMEventRunner{
	
	@Override
	protected boolean onExecute(Event event) throws Exception {
		String param = (String) event.getParamAtIndex(0);
		
		String uri = GCIMSystem.getUrlPrefix() + "delhead.php?username="+ param;
		
		// An exception from the request is printed and treated as a failure, so the local file is
		// kept and the event fails.
		boolean r = false;
		try {
			r = HttpUtils.isFileExits(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(r){
			FileHelper.deleteFile(FilePaths.getAvatarSavePath(param));
			return true;
		}
		return false;
	}
	
}
