/*
 * Builds the offline-file download URL for a file message without any connection call and returns
 * it as the event's value.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.im.XMessage;

public class sendEmailFileRunner implements EventManager.OnEventRunner 
{

	@Override
	public void onEventRun(Event event) throws Exception
	{

		XMessage msg = (XMessage)event.getParamAtIndex(0);
		
		String name = msg.getDisplayName();
		String extName = msg.getFileTagName();
		String uploadName = extName;
		// The tag name is kept when it has a dot after its first character or the display name has
		// none; otherwise the display name's extension is appended, so "report.pdf" with tag
		// "a1b2" gives "a1b2.pdf".
		if(extName.lastIndexOf(".") > 0 || name.lastIndexOf(".") <= 0) 
		{
			
		}
		else
		{
			uploadName = name.substring(name.lastIndexOf(".") + 1);
			uploadName = msg.getFileTagName() + "." +  uploadName;
		}
		
		String url = GCIMSystem.getUrlPrefix() + "offlinefile/"+uploadName;
		
		event.addReturnParam(url);
	}


}
