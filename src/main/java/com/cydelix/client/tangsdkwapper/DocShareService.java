/*
 * Keeps the document-share sessions in the order they were added, tracks which one is focused, and
 * turns DocSession callbacks into MainBusiness broadcasts. Its constructor makes itself the static
 * target of every DocSession, so sessions added later through addDocShareSession report back here.
 * Focus is resolved from an explicit focusDocSession ID, or from each session's SDK focus flag
 * when that ID is -1. getCurrentSession, getPreviousSession and getNextSession all walk the list
 * under that rule. The ImageView set here is the render target that DocSession.startView hands to
 * the SDK.
 */
package com.cydelix.client.tangsdkwapper;

import android.graphics.Matrix;
import android.widget.ImageView;

import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangDocShareSession;

import java.util.LinkedList;
import java.util.List;

public class DocShareService {
	private static final String TAG = "DocShareService";

	private ImageView imageView;
	private List<DocSession> m_lstDocSessions = new LinkedList<DocSession>();
	
	private boolean hasPushDocShare = false;
	/**
	 * ID of the session that last gained focus, -1 until the first focus change; it is used only
	 * to decide whether onFocusChanged broadcasts.
	 */
	private int currentSessionId = -1;
	public DocShareService() {	
		DocSession.m_docService = this;
	}
	
	/**
	 * Explicit focus override: values above 0 take precedence over SDK focus in
	 * DocSession.hasFocus and getCurrentSession. deleteDocShareSession resets it to -1 when that
	 * session is removed.
	 */
	private int focusDocSession = -1;
	
	// 根据有焦点的查找
	protected IGNetTangDocShareSession getCurrentSession() {
		// Returns the first match in list order, so if the SDK reports several focused sessions,
		// the earliest added wins; null when the list is empty or nothing matches.
		for (int i = 0; i < m_lstDocSessions.size(); i++) {
			DocSession cdoc = m_lstDocSessions.get(i);
			if(focusDocSession>0){
				if(cdoc.getSession().getSessionID()==focusDocSession){
					return cdoc.getSession();
				}
			}else{
				if (cdoc.hasFocus()) {
					return cdoc.getSession();
				}
			}
		}		
		return null;
	}
	
	public void setFocusDocSession(int docSessionID){
		focusDocSession = docSessionID;
	}
	
	public int getFocusDocSession(){
		return focusDocSession;
	}
	
	//得到前一个文档共享会话
	protected IGNetTangDocShareSession getPreviousSession() {
		// Steps back one from the focused session, wrapping around. Example with [A, B, C]: focus
		// on B gives A; focus on A leaves pre null, so C is chosen; with no focused session, A is
		// returned.
		if (m_lstDocSessions.size() > 0) {
			DocSession pre = null;
			Boolean ifgetpre =false;
			for (int i = 0; i < m_lstDocSessions.size(); i++) {
				if(m_lstDocSessions.get(i).hasFocus()){
					ifgetpre = true;
					break;
				}
				 pre = m_lstDocSessions.get(i);
			}
			if(!ifgetpre){
				pre = m_lstDocSessions.get(0);
			}else{
				if(pre == null){
					pre = m_lstDocSessions.get( m_lstDocSessions.size() - 1);
				}
			}

			return pre.getSession();
		}
		return null;
	}
	
	//下一个文档共享会话
	protected IGNetTangDocShareSession getNextSession() {
		// Steps forward one from the focused session, wrapping around. Example with [A, B, C]:
		// focus on B gives C, focus on C gives A, and with no focused session, A.
		if (m_lstDocSessions.size() > 0) {
			DocSession next = null;
			for (int i = 0; i < m_lstDocSessions.size(); i++) {
				if(m_lstDocSessions.get(i).hasFocus()){
					if(m_lstDocSessions.size() > i + 1){
						next = m_lstDocSessions.get(i + 1);
					}else{
						next = m_lstDocSessions.get(0);
					}
					break;
				}			
			}
			if(next == null) {
				next = m_lstDocSessions.get(0);
			}
			return next.getSession();
		}
		return null;
	}

	// 根据会话ID查找共享会话
	protected IGNetTangDocShareSession getSession(int sessionID) {
		// IDs of 0 or below are never searched for and give null.
		if (sessionID > 0) {
			for (int i = 0; i < m_lstDocSessions.size(); i++) {
				DocSession cdoc = m_lstDocSessions.get(i);
				if (sessionID == cdoc.getSessionID()) {
					return cdoc.getSession();
				}
			}
		}
		return null;
	}
	
	/**
	 * Like getSession but returns the wrapper, which holds the cached page counts and document
	 * name.
	 */
	public DocSession getDocSession(int sessionID){
		if (sessionID > 0) {
			for (int i = 0; i < m_lstDocSessions.size(); i++) {
				DocSession cdoc = m_lstDocSessions.get(i);
				if (sessionID == cdoc.getSessionID() ) {
					return cdoc;
				}
			}
		}
		return null;
	}

	// 得到有标注功能的共享会话
	public IGNetTangBaseSession getAnnotationSession() {
		IGNetTangDocShareSession sess = this.getCurrentSession();
		if (sess != null) {
			return sess.getAnnotationSession();
		}

		return null;
	}

	public void addDocShareSession(IGNetTangDocShareSession sess) {
		if (sess != null) {
			// Creating the wrapper registers it as the session's SDK sink; a null session is
			// ignored.
			DocSession cdoc = new DocSession(sess);
			m_lstDocSessions.add(cdoc);
		}
	}
	
	public void deleteDocShareSession(int sessionID) {
		if (sessionID > 0) {
			for (int i = 0; i < m_lstDocSessions.size(); i++) {
				// Only the first entry with this ID is removed.
				if (sessionID == m_lstDocSessions.get(i).getSessionID()) {
					m_lstDocSessions.remove(i);
					break;
				}
			}
			if(sessionID==focusDocSession){
				focusDocSession = -1;
			}
		}
	}
	
	public void startView(final int sessionID){
		MainBusiness.getInstance().broadcastMedia(ISdkMediaListener.onCbDocStartViewBefore,sessionID);
	}
	
	public void onFocusChanged(int sessionID,boolean bhasFocus) {	
		// Broadcasts only when focus moves from one known session to another. Example: current is
		// 5 and session 7 gains focus, so 7 is broadcast and becomes current. The very first gain
		// (current -1) and a re-focus of the same session broadcast nothing, and a loss of focus
		// leaves currentSessionId unchanged.
		if(currentSessionId>0 && currentSessionId!=sessionID && bhasFocus){
			MainBusiness.getInstance().broadcastMedia(ISdkMediaListener.onCbDocFocusChanged,sessionID);
		}
		if (bhasFocus) {
			currentSessionId = sessionID;
		}
	}

	public void onDocPageReady(final long uiReadyPageCount,
			final long uiTotalPageCount) {
		// broadcastMedia is given a single argument here, so both counts travel in one
		// DocPageInfo.
		DocPageInfo docPageInfo = new DocPageInfo(uiReadyPageCount, uiTotalPageCount);
		MainBusiness.getInstance().broadcastMedia(ISdkMediaListener.onCbDocPageReady,docPageInfo);	
	}
	
	public void onDocShareStarted(final int session_id){
		MainBusiness.getInstance().broadcastMedia(ISdkMediaListener.onCbDocShareStarted,session_id);	
	}
	
	public void onDocShareStopped(final int session_id){
		MainBusiness.getInstance().broadcastMedia(ISdkMediaListener.onCbDocShareStopped,session_id);	
	}
	
	/**
	 * DocSession.onShareStopped calls this for every stopped share, focused or not, so the list
	 * entry and any matching focus override are cleared.
	 */
	public void onDocClosed(int sessionID){
		System.out.println(TAG+".onDocClosed: session_id=" + sessionID);
		this.deleteDocShareSession(sessionID);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
		if(this.imageView!=null){
			// The scale type and identity matrix are applied on a posted runnable, not
			// immediately. It reads the field when it runs and does nothing if the view has
			// been cleared by then.
			this.imageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					ImageView view = DocShareService.this.imageView;
					if (view == null) {
						return;
					}
					view.setScaleType(ImageView.ScaleType.MATRIX);
					Matrix m = new Matrix();
					view.setImageMatrix(m);		
				}
			}, 1L);
		}	
	}
	
	/**
	 * True while any added session has not been removed.
	 */
	public boolean hasDocSharing(){
		return m_lstDocSessions.size()>0;
	}
	
	/**
	 * Resolves the focused SDK session, then looks up its wrapper by ID; null when no session has
	 * focus.
	 */
	public DocSession getCurrentDocSession(){
		IGNetTangDocShareSession sess = this.getCurrentSession();
		if(sess!=null){
			return this.getDocSession(sess.getSessionID());
		}
		return null;
	}
}
