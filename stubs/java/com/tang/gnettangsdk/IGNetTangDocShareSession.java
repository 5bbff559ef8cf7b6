package com.tang.gnettangsdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * Stand-in for one shared document of the conferencing engine, as one client sees it. Documents
 * are shared from desktop clients (IGNetTangConference.shareDocument); every client then gets a
 * document session (onSessionCreated, TMC_SESSIONTYPE_DOCUMENT) and on it the document's name
 * ("DocName"), onShareStarted and onPageDataReady for each page. The document shared last has the
 * focus. startView shows the page in the view: a blank page of the document's size ("DocWidth",
 * "DocHeight"). No annotation is started on a document.
 */
public class IGNetTangDocShareSession extends IGNetTangBaseSession {
	private final int id;
	private final String name;
	private final long pages;
	private final long width;
	private final long height;
	private IGNetTangDocShareSessionSink sink;

	IGNetTangDocShareSession(IGNetTangConference conference, int id, String name, long pages, long width, long height) {
		super(conference);
		this.id = id;
		this.name = name;
		this.pages = pages;
		this.width = width;
		this.height = height;
	}

	/** The same document as the client c sees it. */
	IGNetTangDocShareSession copyFor(IGNetTangConference c) {
		return new IGNetTangDocShareSession(c, id, name, pages, width, height);
	}

	/** The callbacks of the shared document, once its session is created. */
	Runnable shared() {
		return new Runnable() {
			@Override
			public void run() {
				if (sink != null) {
					sink.onDocPropertyChanged(id, "DocName", CGNetTangVariant.ofString(""), CGNetTangVariant.ofString(name));
					sink.onShareStarted(id);
					for (long page = 0; page < pages; page++) {
						sink.onPageDataReady(id, page, page + 1, pages);
					}
				}
			}
		};
	}

	public void setSessionCallback(IGNetTangDocShareSessionSink sink) {
		this.sink = sink;
	}

	public int getSessionID() {
		return id;
	}

	public boolean hasFocus() {
		TangConferenceRoom room = conference.room();
		return room != null && !room.documents.isEmpty() && room.documents.get(room.documents.size() - 1).id == id;
	}

	public void startView(ImageView view) {
		Bitmap page = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.WHITE);
		view.setImageBitmap(page);
	}

	public void stopView() {
	}

	public int getPropertyValue(String name, CGNetTangVariant value) {
		if ("DocWidth".equals(name)) {
			CGNetTangVariant.ofUint(width).copyTo(value);
		} else if ("DocHeight".equals(name)) {
			CGNetTangVariant.ofUint(height).copyTo(value);
		} else {
			return gnettangsdkJNI.S_FALSE_get();
		}
		return gnettangsdkJNI.S_OK_get();
	}

	public IGNetTangBaseSession getAnnotationSession() {
		return null;
	}
}
