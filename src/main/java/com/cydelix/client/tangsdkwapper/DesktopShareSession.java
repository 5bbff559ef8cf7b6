/*
 * Wraps an SDK desktop-share session and registers itself as its callback sink. When sharing
 * starts, the sharer's user id and the instance "ID" property are read and cached in fields, then
 * the id is broadcast to media listeners. When sharing stops, the sharer id is read again, falling
 * back to the cached one if the SDK reports 0. When viewing starts, id, width and height are
 * gathered into a CbDesktopViewStarted. startView(view) remembers the view so the no-argument
 * startView can restart viewing later, and destroy unregisters the callback. Zoom, scroll,
 * annotation and watermark calls pass straight through.
 */
package com.cydelix.client.tangsdkwapper;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.widget.ImageView;

import com.cydelix.client.bean.WaterMarkParam;
import com.cydelix.client.callbackBean.CbDesktopViewStarted;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangDesktopSession;
import com.tang.gnettangsdk.IGNetTangDesktopSessionSink;
import com.tang.gnettangsdk.IGNetTangWhiteboardSession;
import com.tang.gnettangsdk.TangGLSurfaceView;

public class DesktopShareSession extends IGNetTangDesktopSessionSink{
	private static final String TAG = "DesktopSession";
	private IGNetTangDesktopSession m_desktopService=null;
	/**
	 * Stays -1 until onDesktopShared or setShareUserId assigns it. onDesktopShareStoped uses it as
	 * the fallback sharer.
	 */
	private long shareUserId = -1;
	/**
	 * Stays -1 until onDesktopShared reads the session's "ID" property.
	 */
	private long shareInstanceId = -1;
    private TangGLSurfaceView desktopView;

	public DesktopShareSession(IGNetTangDesktopSession desktopService) {
		m_desktopService = desktopService;
		m_desktopService.setSessionCallback(this);
	}

	public long getShareUserId() {
		return shareUserId;
	}

	public void setShareUserId(long shareUserId) {
		this.shareUserId = shareUserId;
	}

	public int startView(TangGLSurfaceView view) {
	    // Stored so the no-argument startView can reuse the same surface.
	    this.desktopView = view;
		return m_desktopService.startView(view);
	}

	public int startView() {
	    if (desktopView != null) {
            return m_desktopService.startView(desktopView);
        }
        // -1 means no view was ever given to startView(view).
        return -1;
	}

	public int stopView() {
		return m_desktopService.stopView();
	}

	public void setAnnotationImageView(ImageView view) {
		m_desktopService.setCustomizedAnnotationView(view);
	}



	public void destroy() {
		// Clearing the callback stops further SDK events from reaching this object.
		m_desktopService.setSessionCallback(null);
	}
	
	public long getSharerInstnceId(){
		// Returns the value cached at share start, whereas getSharerUserID below asks the SDK at
		// call time.
		return shareInstanceId;
	}

    public long getSharerUserID(){
    	return m_desktopService.getSharerUserID();
    }

    public long getShareDesktopWidth(){
    	return m_desktopService.getShareDesktopWidth();
    }

    public long getShareDesktopHeight(){
    	return m_desktopService.getShareDesktopHeight();
    }

	public void zoomView(double scale, int posX, int posY) {
		m_desktopService.zoomView(scale, posX, posY);
	}

	public void scroll(int offsetX, int offsetY) {
		m_desktopService.scroll(offsetX, offsetY);
	}

    public double getZoom(){
    	return m_desktopService.getZoom();
    }

    public int getScrollPosX(){
    	return m_desktopService.getScrollPosX();
    }

    public int getScrollPosY(){
    	return m_desktopService.getScrollPosY();
    }

    public int getPropertyValue(String name,CGNetTangVariant value){
    	return m_desktopService.getPropertyValue(name, value);
    }
    
	@Override
	public void onDesktopShared() {
		CGNetTangVariant value = new CGNetTangVariant();
		m_desktopService.getPropertyValue("shareUserID", value);
		// These cached values outlive the share, so later stop events can still name the sharer.
		shareUserId = value.getUintVal();

		CGNetTangVariant valueInstId = new CGNetTangVariant();
		m_desktopService.getPropertyValue("ID", valueInstId);
		shareInstanceId = valueInstId.getUintVal();
		LogUtil.i(TAG, "DesktopShareSession::onDesktopShared(),shareUserID="+shareUserId+" ,instanceId="+shareInstanceId);

		MainBusiness.getInstance().broadcastMedia("onCbDesktopShareStarted", shareUserId);
	}

	@Override
	public void onDesktopShareStoped() {
		CGNetTangVariant value = new CGNetTangVariant();
		m_desktopService.getPropertyValue("shareUserID", value);
		LogUtil.i(TAG, "DesktopShareSession::onDesktopShareStoped(), shareUserID="+value.getUintVal());

		long shareUid = value.getUintVal();
		// fall back to the sharer remembered when sharing started
		if(shareUid == 0){
			shareUid = shareUserId;
		}
		MainBusiness.getInstance().broadcastMedia("onCbDesktopShareStopped", shareUid);
	}

	@Override
	public void onDesktopPropertyChanged(String name, CGNetTangVariant oldvalue,
			CGNetTangVariant newvalue) {
	}

	@Override
	public void onDesktopViewerStarted() {
		LogUtil.i(TAG, "DesktopShareSession::onDesktopViewerStarted()");
		CGNetTangVariant value = new CGNetTangVariant();
        m_desktopService.getPropertyValue("shareUserID", value);
		LogUtil.i(TAG, "getPropertyValue, shareUserId="+value.getUintVal());
        // This local value is the one broadcast; the shareUserId field is left as it was.
        long shareUserId = value.getUintVal();

		CGNetTangVariant widthValue = new CGNetTangVariant();
		m_desktopService.getPropertyValue("width", widthValue);
		LogUtil.i(TAG, "getPropertyValue, width="+widthValue.getUintVal());
		long width = widthValue.getUintVal();

		CGNetTangVariant heightValue = new CGNetTangVariant();
		m_desktopService.getPropertyValue("height", heightValue);
		LogUtil.i(TAG, "getPropertyValue, height="+heightValue.getUintVal());
		long height = heightValue.getUintVal();

		CbDesktopViewStarted viewStarted = new CbDesktopViewStarted(shareUserId, width, height);
        MainBusiness.getInstance().broadcastMedia("onCbDesktopViewStarted", viewStarted);
	}

	@Override
	public void onDesktopViewerStopped() {
		LogUtil.i(TAG, "DesktopShareSession::onDesktopViewerStopped()");
		CGNetTangVariant value = new CGNetTangVariant();
        m_desktopService.getPropertyValue("shareUserID", value);
		// The sharer id is read at stop time with no fallback. Listeners must match the event name
		// exactly as spelled, "onCBDesktopViewStopped".
		MainBusiness.getInstance().broadcastMedia("onCBDesktopViewStopped", value.getUintVal());
	}

	@Override
	public void onAnnotationStarted(int id, IGNetTangBaseSession session) {
		LogUtil.i(TAG, "--> annotation start, seesion id = " + id);
        // The annotation session id is broadcast; the session object itself is not.
        MainBusiness.getInstance().broadcastMedia("onCbAnnotationStarted", id);
	}

	@Override
	public void onAnnotationStopped(int id) {
		LogUtil.i(TAG, "--> annotation stop, seesion id = " + id);
        MainBusiness.getInstance().broadcastMedia("onCbAnnotationStopped", id);
	}

	@Override
	public void onSessionErrorHandle(CGNetTangSessionErrorInfo errInfo) {
		LogUtil.i(TAG, "DesktopShareSession::onSessionErrorHandle, errInfo: "+errInfo);
        MainBusiness.getInstance().broadcastConf("onCbSessionErrorHandle", errInfo);
	}

	public IGNetTangWhiteboardSession getAnnotationSession() {
		// The SDK returns a base session type, and this cast throws ClassCastException if it is
		// not a whiteboard session.
		return (IGNetTangWhiteboardSession)m_desktopService.getAnnotationSession();
	}

    public int startShare(Context context, MediaProjectionManager mediaProjectionManager, Intent resultIntent) {
	    return m_desktopService.startShare(context, mediaProjectionManager, resultIntent);
    }

    public void stopShare() {
	    m_desktopService.stopShare();
    }

	public int setWaterMarkStatus(boolean visible) {
		int rtn = m_desktopService.setWaterMarkStatus(visible);
		LogUtil.i(TAG, "set watermark status:"+visible+", result="+rtn);
		return rtn;
	}

	public int setWaterMarkParams(WaterMarkParam waterMark) {
		// A null parameter set returns -1 without calling the SDK.
		if (waterMark == null) {
			LogUtil.i(TAG, "set watermark status: null");
			return -1;
		}
		// The six watermark fields are passed positionally in this order: mark, text size, color,
		// angle, column spacing, row spacing.
		int rtn = m_desktopService.setWaterMarkParams(waterMark.getMark(), waterMark.getTextSize(), waterMark.getTextColor()
				, waterMark.getAngle(), waterMark.getColSpace(), waterMark.getRowSpace());
		LogUtil.i(TAG, "set watermark status:"+waterMark+", result="+rtn);
		return rtn;
	}
}
