/*
 * Wraps one SDK document-share session and registers itself as that session's callback sink. It
 * turns the SDK's callbacks into calls on DocShareService and broadcasts through MainBusiness. It
 * reaches the service through the static m_docService, which DocShareService's constructor sets.
 * Page counts from onPageDataReady are cached and gate rendering: startView hands the service's
 * ImageView to the SDK only once at least one page is ready, and focus changes start or stop that
 * view. Page-ready, share-started and name-changed forwarding happen only while hasFocus is true.
 */
package com.cydelix.client.tangsdkwapper;

import android.graphics.Point;
import android.widget.ImageView;

import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangDocShareSession;
import com.tang.gnettangsdk.IGNetTangDocShareSessionSink;
import com.tang.gnettangsdk.TANG_VARENUM;

public class DocSession extends IGNetTangDocShareSessionSink {
	private static final String TAG = "DocSession";
	
	/**
	 * Static and set by DocShareService's constructor, so every DocSession reports to the most
	 * recently constructed service.
	 */
	public static DocShareService m_docService;	
	private IGNetTangDocShareSession m_sessDoc = null;
	/**
	 * Updated only by onPageDataReady; startView and onFocusChanged render only when it is at
	 * least 1.
	 */
	private long readyPageCount = 0;
	private long totalPageCount = 0;
	private String docName;
	
	public DocSession(IGNetTangDocShareSession sessDoc) {
		this.m_sessDoc = sessDoc;
		// Registers this object as the sink, so from now on the SDK calls the on* methods below
		// for this session.
		m_sessDoc.setSessionCallback(this);
	}
    
	public IGNetTangDocShareSession getSession(){
		return m_sessDoc;
	}

	/**
	 * A focus override on the service (any ID above 0) decides focus by ID match; with the default
	 * -1 the SDK session's own focus flag is used. Example: an override of 7 makes only the
	 * session with ID 7 focused, whatever the SDK reports.
	 */
	public boolean hasFocus() {
		if(m_docService.getFocusDocSession()>0){
			return m_sessDoc.getSessionID()==m_docService.getFocusDocSession();
		}else{
			return m_sessDoc.hasFocus();
		}
	}
	
	public int getSessionID(){
		return m_sessDoc.getSessionID();
	}
    
	@Override
	public void onDocPropertyChanged(int sessionID, String lpcszName,
			CGNetTangVariant oldValue, CGNetTangVariant newValue) {
		// Only the variant's type tag decides how the old and new values are read for logging;
		// types other than the five checked are ignored.
		if(newValue.getVt()==TANG_VARENUM.TANG_VT_UINT.swigValue()){
			LogUtil.i(TAG, TAG + ".onDocPropertyChanged: " + lpcszName + "=" + oldValue.getUintVal() + ", " +newValue.getUintVal());
			
			lpcszName.compareToIgnoreCase("ShareUserID");
		}else if(newValue.getVt()==TANG_VARENUM.TANG_VT_BOOL.swigValue()){
			LogUtil.i(TAG, TAG + ".onDocPropertyChanged: " + lpcszName + "=" + oldValue.getBoolVal() + ", " +newValue.getBoolVal());
		}else if(newValue.getVt()==TANG_VARENUM.TANG_VT_I4.swigValue()){
			LogUtil.i(TAG, TAG + ".onDocPropertyChanged: " + lpcszName + "=" + oldValue.getIntVal() + ", " +newValue.getIntVal());
			
		}else if(newValue.getVt()==TANG_VARENUM.TANG_VT_I8.swigValue()){
			LogUtil.i(TAG, TAG + ".onDocPropertyChanged: " + lpcszName + "=" + oldValue.getLVal() + ", " +newValue.getLVal());
		    
		}else if(newValue.getVt()==TANG_VARENUM.TANG_VT_BSTR.swigValue()){
			LogUtil.i(TAG, TAG + ".onDocPropertyChanged: " + lpcszName + "=" + oldValue.getPUtf8Val() + ", " + newValue.getPUtf8Val());
			// Every string-typed property change is stored as the document name, whatever
			// lpcszName is, and is broadcast only for the focused session.
			this.docName = newValue.getPUtf8Val();
			if(hasFocus()){
				MainBusiness.getInstance().broadcastMedia(ISdkMediaListener.onCbDocNameChanged,newValue.getPUtf8Val());
			}
		}
	}

	@Override
	public void onSharePrepared(int sessionID, long uiPercent) {
		LogUtil.i(TAG, TAG + ".onSharePrepared: uiPercent=" + uiPercent + ", sessionID=" + sessionID);
	}
    
	@Override
	public void onShareStarted(int sessionID) {
		LogUtil.i(TAG, TAG + ".onShareStarted: sessionID=" + sessionID);
		if(m_docService!=null){
			if(hasFocus()){
				m_docService.onDocShareStarted(sessionID);
			}	
		}
	}

	@Override
	public void onShareStopped(int sessionID) {
		LogUtil.i(TAG, TAG + ".onShareStopped: sessionID=" + sessionID);
		// onDocClosed removes this session from the service's list. If the session was the focus
		// override, it also resets the override to -1 before hasFocus below is evaluated, so focus
		// then falls back to the SDK flag.
		if(m_docService!=null){
			m_docService.onDocClosed(sessionID);
		}
		if(hasFocus()){
			m_sessDoc.stopView();
			m_docService.onDocShareStopped(sessionID);
		}
	}
    
	@Override
	public void onPageDataReady(int sessionID, long uiPageIndex,
			long uiReadyPageCount, long uiTotalPageCount) {
		LogUtil.i(TAG, TAG + ".onPageDataReady: sessionID=" + sessionID + ", uiPageIndex=" + uiPageIndex 
				+ ", uiReadyPageCount=" + uiReadyPageCount + ", uiTotalPageCount=" + uiTotalPageCount+", hasFocus:"+hasFocus());
		// Counts are stored even for unfocused sessions, so onFocusChanged can later report them
		// and start the view without waiting for another callback.
		readyPageCount = uiReadyPageCount;
		totalPageCount = uiTotalPageCount;
		if(hasFocus()){
			// With no ImageView set, nothing renders and no page-ready broadcast is sent; the
			// stored counts are used when focus next changes.
			if(m_docService.getImageView()!=null){
				startView();
				m_docService.onDocPageReady(readyPageCount,totalPageCount);
			}	
		}
	}
	
	/**
	 * Renders into the service's current ImageView only when at least one page is ready, then
	 * broadcasts onCbDocStartViewBefore for this session ID; otherwise it does nothing.
	 */
	public void startView(){
		ImageView imageView = m_docService.getImageView();
		if(imageView!=null){
			if(readyPageCount>0){
				m_sessDoc.startView(imageView);
				m_docService.startView(m_sessDoc.getSessionID());
			}
		}
	}

	@Override
	public void onFocusChanged(int sessionID, boolean bhasFocus) {
		LogUtil.i(TAG, TAG + ".onFocusChanged: sessionID=" + sessionID +", bhasFocus="+bhasFocus);
		// On gaining focus the cached counts are broadcast even when zero pages are ready, for
		// example 0 of 12; on losing focus the view is stopped. The service is told in both cases
		// so it can track the current session.
		if(bhasFocus){
			if(readyPageCount>=1){
				startView();	
			}
			m_docService.onDocPageReady(readyPageCount,totalPageCount);
		}else{
			m_sessDoc.stopView();
		}
		m_docService.onFocusChanged(sessionID,bhasFocus);	
	}
	
	@Override
	public void onAnnotationStarted(int sessionID, IGNetTangBaseSession sess) {
		LogUtil.i(TAG, TAG + ".onAnnotationStarted: sessionID=" + sessionID);
	}

	@Override
	public void onAnnotationStopped(int sessionID) {
		LogUtil.i(TAG, TAG + ".onAnnotationStopped: sessionID=" + sessionID);
	}

	@Override
	public void onSessionErrorHandle(CGNetTangSessionErrorInfo error) {
		LogUtil.i(TAG, TAG + ".onSessionErrorHandle: description=" + error.getDescription());
		
	}
	
	public long getReadyPageCount() {
		return readyPageCount;
	}

	public long getTotalPageCount() {
		return totalPageCount;
	}

	/**
	 * Fills the caller's Point in place from the DocWidth and DocHeight properties, narrowing each
	 * unsigned value to int.
	 */
	public void getDocSize(Point size){
		CGNetTangVariant widthValue = new CGNetTangVariant();
		CGNetTangVariant heightValue = new CGNetTangVariant();
		m_sessDoc.getPropertyValue("DocWidth", widthValue);
		m_sessDoc.getPropertyValue("DocHeight", heightValue);
		LogUtil.i(TAG, "doc origin size, width: "+widthValue.getUintVal()+", height: "+heightValue.getUintVal());
		size.x = (int)widthValue.getUintVal();
		size.y = (int)heightValue.getUintVal();
	}

	public String getDocName() {
		return docName;
	}
	

}
