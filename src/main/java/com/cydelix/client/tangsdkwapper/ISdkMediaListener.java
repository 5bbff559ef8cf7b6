/*
 * Declares media callbacks for video, desktop share, whiteboard, annotation and document share,
 * each paired with a String constant equal to its method name. DocSession and DocShareService
 * broadcast the document constants through MainBusiness.broadcastMedia with one argument. Its type
 * matches the method's parameter, such as an Integer session ID or a DocPageInfo.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.callbackBean.CbDesktopViewStarted;
import com.cydelix.client.callbackBean.CbVideoPropertyChanged;

public interface ISdkMediaListener {
	String onCbVideoInstanceAdded = "onCbVideoInstanceAdded";
	void onCbVideoInstanceAdded(Long cbVideoInstance);
	
	String onCbVideoInstancePropertyChanged = "onCbVideoInstancePropertyChanged";
	void onCbVideoInstancePropertyChanged(CbVideoPropertyChanged videoProperty);
	
	String onCbVideoInstanceRemoved = "onCbVideoInstanceRemoved";
	void onCbVideoInstanceRemoved(Long instanceId);
	
	String onCbVideoServiceReadyChanged = "onCbVideoServiceReadyChanged";
	void onCbVideoServiceReadyChanged(Boolean isReady);
	
	/**
	 * Raised by DocSession.onShareStarted only for the focused session.
	 */
	String onCbDocShareStarted = "onCbDocShareStarted";
	void onCbDocShareStarted(Integer sessionId);
	
	/**
	 * Raised from DocSession.onShareStopped for the focused session, after the session has left
	 * DocShareService's list and its view has been stopped.
	 */
	String onCbDocShareStopped = "onCbDocShareStopped";
	void onCbDocShareStopped(Integer sessionId);
	
	/**
	 * Broadcast by DocShareService.startView right after DocSession.startView has handed the
	 * ImageView to the SDK session, which happens only when a page is ready.
	 */
	String onCbDocStartViewBefore = "onCbDocStartViewBefore";
	void onCbDocStartViewBefore(Integer sessionId);
	
	/**
	 * Sent only when focus moves from one previously focused session to a different one.
	 */
	String onCbDocFocusChanged = "onCbDocFocusChanged";
	void onCbDocFocusChanged(Integer sessionId);
	
	/**
	 * Carries ready and total page counts; on a focus gain it is sent even when no page is ready.
	 */
	String onCbDocPageReady= "onCbDocPageReady";
	void onCbDocPageReady(DocPageInfo info);
	
	String onCbDesktopShareStarted = "onCbDesktopShareStarted";
	void onCbDesktopShareStarted(Long userId);
	
	String onCbDesktopShareStopped = "onCbDesktopShareStopped";
	void onCbDesktopShareStopped(Long userId);
	
	String onCbDesktopViewStarted= "onCbDesktopViewStarted";
	void onCbDesktopViewStarted(CbDesktopViewStarted info);
	
	String onCBDesktopViewStopped= "onCBDesktopViewStopped";
	void onCBDesktopViewStopped(Long userId);
	
	String onCbWhiteboardStarted = "onCbWhiteboardStarted";
	void onCbWhiteboardStarted(Integer sessionId);
	
	String onCbWhiteboardStopped = "onCbWhiteboardStopped";
	void onCbWhiteboardStopped(Integer sessionId);
	
	String onCbAnnotationStarted = "onCbAnnotationStarted";
	void onCbAnnotationStarted(Integer sessionId);
	
	String onCbAnnotationStopped = "onCbAnnotationStopped";
	void onCbAnnotationStopped(Integer sessionId);
	
	/**
	 * Carries the value of any string property change on the focused session.
	 */
	String onCbDocNameChanged = "onCbDocNameChanged";
	void onCbDocNameChanged(String name);
}
