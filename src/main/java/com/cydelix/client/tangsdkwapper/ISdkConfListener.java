/*
 * Declares conference-level callbacks, each preceded by a String constant equal to its method
 * name. DocSession and DocShareService pass media constants of this kind, with one argument, to
 * MainBusiness.broadcastMedia. That argument's type matches the parameter of the method with the
 * same name.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.callbackBean.CbCustomizedData;
import com.cydelix.client.callbackBean.CbSessionClosed;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

public interface ISdkConfListener {
	/**
	 * Joined and reconnected both carry a TANG_JOINCONF_STATUS, while left and ended both carry a
	 * TANG_LEFTCONF_REASON.
	 */
	String onCbConfJoined = "onCbConfJoined";
	void onCbConfJoined(TANG_JOINCONF_STATUS status);
	
	String onCbConfReconnected = "onCbConfReconnected";
	void onCbConfReconnected(TANG_JOINCONF_STATUS status);
	
	String onCbConfLeft = "onCbConfLeft";
	void onCbConfLeft(TANG_LEFTCONF_REASON reason);
	
	String onCbConfEnded = "onCbConfEnded";
	void onCbConfEnded(TANG_LEFTCONF_REASON reason);
	
	String onQueryConferenceContinued = "onQueryConferenceContinued";
	void onQueryConferenceContinued(String conferenceCode); 
	
	String onCbConfPropertyChanged = "onCbConfPropertyChanged";
	void onCbConfPropertyChanged(CbConfProperty prop);

	String onCbChatMessageReceived = "onCbChatMessageReceived";
	void onCbChatMessageReceived(CbChatMessage msg);

	String onCbSessionCreated = "onCbSessionCreated";
	void onCbSessionCreated(CbSessionCreated sessionCreated);

	/**
	 * Receives the SDK's own error info object rather than a bean from this package.
	 */
	String onCbSessionErrorHandle = "onCbSessionErrorHandle";
	void onCbSessionErrorHandle(CGNetTangSessionErrorInfo errorInfo);
	
	String onCbSessionClosed = "onCbSessionClosed";
	void onCbSessionClosed(CbSessionClosed sessionClosed);

	/**
	 * A timeout reports its error only as a string.
	 */
	String onCbTimeout = "onCbTimeout";
	void onCbTimeout(String error);
	
	/**
	 * Customized data arrives as a bean, while customized messages arrive as a plain string.
	 */
	String onCbCustomizedDataReceived = "onCbCustomizedDataReceived";
	void onCbCustomizedDataReceived(CbCustomizedData customizedData);
	
	String onCbCustomizedMessageReceived = "onCbCustomizedMessageReceived";
	void onCbCustomizedMessageReceived(String msg);
}
