package com.tang.gnettangsdk;

import android.hardware.Camera;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the conferencing engine's video session. Nothing is captured or rendered: sharing
 * adds a video instance for the user that every client of the conference is told about
 * (onVideoInstanceAdded, the user's PROP_VIDEOSHARESTATUS), and a stream shows data
 * ("showdataready" 0 to 1) where it is previewed by its sharer or viewed with startView.
 */
public class IGNetTangVideoSession extends IGNetTangBaseSession {
	private IGNetTangVideoSessionSink sink;
	private boolean serviceReady;
	private final Set<Long> viewing = new HashSet<Long>();

	IGNetTangVideoSession(IGNetTangConference conference) {
		super(conference);
	}

	public void setSessionCallback(IGNetTangVideoSessionSink sink) {
		this.sink = sink;
	}

	void serviceReady() {
		serviceReady = true;
		TangConferenceRoom room = conference.room();
		final IGNetTangVideoInstance[] shared = room == null ? new IGNetTangVideoInstance[0]
				: room.videos.toArray(new IGNetTangVideoInstance[0]);
		TangConferenceRoom.post(new Runnable() {
			@Override
			public void run() {
				if (sink != null) {
					sink.onVideoPropertyChanged(gnettangsdkJNI.PROP_ISSERVICEREADY_get(), CGNetTangVariant.ofBool(false),
							CGNetTangVariant.ofBool(true));
					for (IGNetTangVideoInstance v : shared) {
						sink.onVideoInstanceAdded(v);
					}
				}
			}
		});
	}

	public int getPropertyValue(String name, CGNetTangVariant value) {
		if (gnettangsdkJNI.PROP_ISSERVICEREADY_get().equals(name)) {
			CGNetTangVariant.ofBool(serviceReady).copyTo(value);
			return gnettangsdkJNI.S_OK_get();
		}
		return gnettangsdkJNI.S_FALSE_get();
	}

	public long getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	/** The engine fills in a native buffer; a Java String cannot be filled, so this does nothing. */
	public void getCameraName(int index, String name) {
	}

	public int ChangeCameraOrientation(int index, int direction) {
		return gnettangsdkJNI.S_OK_get();
	}

	public int ResetRenderWindowLocal(int index, Object window, int mode) {
		return gnettangsdkJNI.S_OK_get();
	}

	public int ResetRenderWindowRemote(long groupId, Object window, int mode) {
		return instance(groupId) == null ? gnettangsdkJNI.S_FALSE_get() : gnettangsdkJNI.S_OK_get();
	}

	public int startPreview(int deviceId, Object window, int mode) {
		return gnettangsdkJNI.S_OK_get();
	}

	public void StopPreview(int deviceId) {
	}

	/** Shares userId's video from the camera deviceId; one stream a user. */
	public int startShare(long userId, int deviceId, long width, long height) {
		TangConferenceRoom room = conference.room();
		IGNetTangUser user = room == null ? null : room.user(userId);
		if (user == null || room.videoOf(userId) != null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		final IGNetTangVideoInstance instance = new IGNetTangVideoInstance(userId, TangConferenceRoom.newId(),
				String.valueOf(deviceId));
		room.videos.add(instance);
		room.changeUser(user, gnettangsdkJNI.PROP_VIDEOSHARESTATUS_get(), CGNetTangVariant.ofUint(1));
		for (final IGNetTangConference c : room.clientsSnapshot()) {
			TangConferenceRoom.post(new Runnable() {
				@Override
				public void run() {
					IGNetTangVideoSessionSink s = c.video.sink;
					if (s != null) {
						s.onVideoInstanceAdded(instance);
					}
				}
			});
		}
		viewing.add(instance.getVideoGroupID());
		showData(instance);
		return gnettangsdkJNI.S_OK_get();
	}

	public void StopShare(long userId, int deviceId) {
		TangConferenceRoom room = conference.room();
		IGNetTangVideoInstance instance = room == null ? null : room.videoOf(userId);
		if (instance != null) {
			removeInstance(room, instance);
		}
	}

	void removeInstance(TangConferenceRoom room, final IGNetTangVideoInstance instance) {
		room.videos.remove(instance);
		IGNetTangUser user = room.user(instance.getVideoUserID());
		if (user != null) {
			room.changeUser(user, gnettangsdkJNI.PROP_VIDEOSHARESTATUS_get(), CGNetTangVariant.ofUint(0));
		}
		for (final IGNetTangConference c : room.clientsSnapshot()) {
			c.video.viewing.remove(instance.getVideoGroupID());
			TangConferenceRoom.post(new Runnable() {
				@Override
				public void run() {
					IGNetTangVideoSessionSink s = c.video.sink;
					if (s != null) {
						s.onVideoInstanceRemoved(instance);
					}
				}
			});
		}
	}

	public int SetShareResolution(int deviceId, long width, long height) {
		return gnettangsdkJNI.S_OK_get();
	}

	public int requestResolution(long groupId, long width, long height) {
		return instance(groupId) == null ? gnettangsdkJNI.S_FALSE_get() : gnettangsdkJNI.S_OK_get();
	}

	/** Moves the user's stream to another camera: its "strDevice" changes. */
	public void ChangeShareCamera(int deviceId, int newCameraIndex) {
		TangConferenceRoom room = conference.room();
		IGNetTangVideoInstance instance = room == null ? null : room.videoOf(conference.myself().getUserID());
		if (instance != null) {
			instance.setDevice(String.valueOf(newCameraIndex));
		}
	}

	/** Views the stream groupId: it shows data next. */
	public int startView(long groupId, Object window, int mode) {
		IGNetTangVideoInstance instance = instance(groupId);
		if (instance == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		if (viewing.add(groupId)) {
			showData(instance);
		}
		return gnettangsdkJNI.S_OK_get();
	}

	public void stopView(long groupId) {
		viewing.remove(groupId);
	}

	private void showData(final IGNetTangVideoInstance instance) {
		TangConferenceRoom.post(new Runnable() {
			@Override
			public void run() {
				if (sink != null) {
					sink.onVideoInstancePropertyChanged("showdataready", CGNetTangVariant.ofUint(0),
							CGNetTangVariant.ofUint(1), instance);
				}
			}
		});
	}

	private IGNetTangVideoInstance instance(long groupId) {
		TangConferenceRoom room = conference.room();
		if (room != null) {
			for (IGNetTangVideoInstance v : room.videos) {
				if (v.getVideoGroupID() == groupId) {
					return v;
				}
			}
		}
		return null;
	}

	public long getVideoInstanceCount() {
		TangConferenceRoom room = conference.room();
		return room == null ? 0 : room.videos.size();
	}

	public IGNetTangVideoInstance getVideoInstanceByIndex(long index) {
		TangConferenceRoom room = conference.room();
		if (room == null || index < 0 || index >= room.videos.size()) {
			return null;
		}
		return room.videos.get((int) index);
	}

	public IGNetTangVideoInstance getVideoInstanceByUserID(long userId) {
		TangConferenceRoom room = conference.room();
		return room == null ? null : room.videoOf(userId);
	}

	public IGNetTangVideoInstance getVideoInstanceMyself() {
		return getVideoInstanceByUserID(conference.myself().getUserID());
	}

	/** Frames pushed from an external camera (the hardware camera path) instead of a built-in one. */
	public int startExternalPreview(Object dataCallBack, int shareMode) {
		return gnettangsdkJNI.S_OK_get();
	}

	public int setExternalData(long length, byte[] data, long width, long height, long timestamp) {
		return data == null || data.length < length ? gnettangsdkJNI.S_FALSE_get() : gnettangsdkJNI.S_OK_get();
	}

	public int stopExternalPreview() {
		return gnettangsdkJNI.S_OK_get();
	}

	public void updateCameraInfo(CameraInfo info, long index) {
	}
}
