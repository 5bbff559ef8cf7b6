package com.tang.gnettangsdk;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Stand-in for the conferencing engine's desktop share session. Nothing is captured: sharing
 * records this user as the conference's desktop sharer, with the screen's size, and every client
 * is told (onDesktopShared, onDesktopShareStoped); a client viewing the share gets
 * onDesktopViewerStarted and a blank frame of that size in its TangGLSurfaceView. The properties
 * are "shareUserID", "ID", "width" and "height". The sharer's startAnnotation starts an annotation
 * on the share: every client gets onAnnotationStarted with its annotation session, which
 * getAnnotationSession gives until the share ends.
 */
public class IGNetTangDesktopSession extends IGNetTangBaseSession {
	private IGNetTangDesktopSessionSink sink;
	private TangGLSurfaceView view;
	private IGNetTangWhiteboardSession annotation;
	private double zoom = 1.0;
	private int scrollX;
	private int scrollY;

	IGNetTangDesktopSession(IGNetTangConference conference) {
		super(conference);
	}

	public void setSessionCallback(IGNetTangDesktopSessionSink sink) {
		this.sink = sink;
	}

	void serviceReady() {
		TangConferenceRoom room = conference.room();
		if (room != null && room.desktopSharer != 0) {
			notifyShare(true);
		}
	}

	private void notifyShare(final boolean started) {
		TangConferenceRoom.post(new Runnable() {
			@Override
			public void run() {
				if (sink != null) {
					if (started) {
						sink.onDesktopShared();
					} else {
						sink.onDesktopShareStoped();
					}
				}
			}
		});
	}

	/** Shares this user's screen (the size of context's display) with the conference. */
	public int startShare(Context context, MediaProjectionManager mediaProjectionManager, Intent resultIntent) {
		TangConferenceRoom room = conference.room();
		if (room == null || room.desktopSharer != 0 || resultIntent == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		room.desktopSharer = conference.myself().getUserID();
		room.desktopInstanceId = TangConferenceRoom.newId();
		room.desktopWidth = metrics.widthPixels;
		room.desktopHeight = metrics.heightPixels;
		for (IGNetTangConference c : room.clientsSnapshot()) {
			c.desktop.notifyShare(true);
		}
		return gnettangsdkJNI.S_OK_get();
	}

	public void stopShare() {
		TangConferenceRoom room = conference.room();
		if (room != null && room.desktopSharer == conference.myself().getUserID()) {
			endShare(room);
		}
	}

	void endShare(TangConferenceRoom room) {
		room.desktopSharer = 0;
		room.desktopInstanceId = 0;
		room.desktopWidth = 0;
		room.desktopHeight = 0;
		for (IGNetTangConference c : room.clientsSnapshot()) {
			c.desktop.annotation = null;
			if (c.desktop.view != null) {
				c.desktop.stopView();
			}
			c.desktop.notifyShare(false);
		}
	}

	/** Views the running share in view; S_FALSE when nobody shares. */
	public int startView(TangGLSurfaceView view) {
		TangConferenceRoom room = conference.room();
		if (room == null || room.desktopSharer == 0) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		this.view = view;
		view.showFrame(room.desktopWidth, room.desktopHeight);
		TangConferenceRoom.post(new Runnable() {
			@Override
			public void run() {
				if (sink != null) {
					sink.onDesktopViewerStarted();
				}
			}
		});
		return gnettangsdkJNI.S_OK_get();
	}

	public int stopView() {
		if (view == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		view.clearFrame();
		view = null;
		TangConferenceRoom.post(new Runnable() {
			@Override
			public void run() {
				if (sink != null) {
					sink.onDesktopViewerStopped();
				}
			}
		});
		return gnettangsdkJNI.S_OK_get();
	}

	/** The view the annotation is drawn in; no strokes are drawn here. */
	public void setCustomizedAnnotationView(ImageView view) {
	}

	/**
	 * Starts an annotation on this user's running share, as a desktop client's engine does when
	 * its user draws on it. Returns S_FALSE when this user shares nothing.
	 */
	public int startAnnotation() {
		TangConferenceRoom room = conference.room();
		if (room == null || room.desktopSharer != conference.myself().getUserID()) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		final int id = (int) TangConferenceRoom.newId();
		for (IGNetTangConference c : room.clientsSnapshot()) {
			final IGNetTangDesktopSession desktop = c.desktop;
			desktop.annotation = new IGNetTangWhiteboardSession(c, id);
			TangConferenceRoom.post(new Runnable() {
				@Override
				public void run() {
					if (desktop.sink != null && desktop.annotation != null) {
						desktop.sink.onAnnotationStarted(id, desktop.annotation);
					}
				}
			});
		}
		return gnettangsdkJNI.S_OK_get();
	}

	public long getSharerUserID() {
		TangConferenceRoom room = conference.room();
		return room == null ? 0 : room.desktopSharer;
	}

	public long getShareDesktopWidth() {
		TangConferenceRoom room = conference.room();
		return room == null ? 0 : room.desktopWidth;
	}

	public long getShareDesktopHeight() {
		TangConferenceRoom room = conference.room();
		return room == null ? 0 : room.desktopHeight;
	}

	/** Zooms the viewed share to scale around (posX, posY). */
	public void zoomView(double scale, int posX, int posY) {
		scrollX = (int) ((scrollX + posX) * scale / zoom) - posX;
		scrollY = (int) ((scrollY + posY) * scale / zoom) - posY;
		zoom = scale;
	}

	public void scroll(int offsetX, int offsetY) {
		scrollX += offsetX;
		scrollY += offsetY;
	}

	public double getZoom() {
		return zoom;
	}

	public int getScrollPosX() {
		return scrollX;
	}

	public int getScrollPosY() {
		return scrollY;
	}

	public int getPropertyValue(String name, CGNetTangVariant value) {
		TangConferenceRoom room = conference.room();
		if (room == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		long v;
		if (gnettangsdkJNI.TMC_DESKTOP_SHARE_USER_ID_get().equals(name)) {
			v = room.desktopSharer;
		} else if ("ID".equals(name)) {
			v = room.desktopInstanceId;
		} else if (gnettangsdkJNI.TMC_DESKTOP_WIDTH_get().equals(name)) {
			v = room.desktopWidth;
		} else if (gnettangsdkJNI.TMC_DESKTOP_HEIGHT_get().equals(name)) {
			v = room.desktopHeight;
		} else {
			return gnettangsdkJNI.S_FALSE_get();
		}
		CGNetTangVariant.ofUint(v).copyTo(value);
		return gnettangsdkJNI.S_OK_get();
	}

	/** The annotation running on the share, or null. */
	public IGNetTangBaseSession getAnnotationSession() {
		return annotation;
	}

	/** Nothing is captured here, so there is no frame to mark. */
	public int setWaterMarkStatus(boolean visible) {
		return gnettangsdkJNI.S_OK_get();
	}

	public int setWaterMarkParams(String mark, float textSize, int textColor, float angle, float colSpace, float rowSpace) {
		return gnettangsdkJNI.S_OK_get();
	}
}
