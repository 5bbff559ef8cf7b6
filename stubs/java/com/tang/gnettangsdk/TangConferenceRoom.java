package com.tang.gnettangsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the conferencing server: the conferences joined in this process, kept in memory
 * by conference id, with their participants, customized data, video instances, desktop share,
 * documents and whiteboards.
 * Every change is reported to each joined client (IGNetTangConference) through its sinks, on the
 * main thread, in the order the changes happen. A conference is dropped when its last client
 * leaves or when it is ended.
 */
final class TangConferenceRoom {
	static final long CONF_STATUS_START = 2;
	static final long CONF_STATUS_END = 3;

	private static final Map<String, TangConferenceRoom> ROOMS = new HashMap<String, TangConferenceRoom>();
	private static Handler handler;
	/** Ids the server hands out: phone participants, video and desktop instances, sessions. */
	private static long nextId = 900000000L;

	final String confId;
	final String title;
	long confStatus = CONF_STATUS_START;
	long conferMuteStatus = 0;
	long phoneConfRecording = 0;
	long confLocked = 0;
	final List<IGNetTangUser> users = new ArrayList<IGNetTangUser>();
	final List<IGNetTangConference> clients = new ArrayList<IGNetTangConference>();
	final Map<Long, String> customizedData = new HashMap<Long, String>();
	final List<IGNetTangVideoInstance> videos = new ArrayList<IGNetTangVideoInstance>();
	long desktopSharer = 0;
	long desktopInstanceId = 0;
	long desktopWidth = 0;
	long desktopHeight = 0;
	/** The documents shared, as their sharers see them; the last one has the focus. */
	final List<IGNetTangDocShareSession> documents = new ArrayList<IGNetTangDocShareSession>();
	/** The session ids of the whiteboards opened. */
	final List<Integer> whiteboards = new ArrayList<Integer>();

	private TangConferenceRoom(String confId, String title) {
		this.confId = confId;
		this.title = title;
	}

	static TangConferenceRoom open(String confId, String title) {
		TangConferenceRoom room = ROOMS.get(confId);
		if (room == null) {
			room = new TangConferenceRoom(confId, title);
			ROOMS.put(confId, room);
		}
		return room;
	}

	void close() {
		if (ROOMS.get(confId) == this) {
			ROOMS.remove(confId);
		}
	}

	/** The app the engine runs in (IGNetTangService.init): the server is reached through its network. */
	static Context appContext;

	/** Whether the server can be reached: the device has a connected network (yes before init). */
	static boolean reachable() {
		if (appContext == null) {
			return true;
		}
		NetworkInfo network = ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	static long newId() {
		return ++nextId;
	}

	/** Runs on the main thread after what is already queued there, as the engine's callbacks do. */
	static void post(Runnable r) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(r);
	}

	/** Runs the steps one after the other, each posted when the previous one has run. */
	static void postInOrder(final Runnable... steps) {
		postFrom(steps, 0);
	}

	private static void postFrom(final Runnable[] steps, final int index) {
		if (index >= steps.length) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				steps[index].run();
				postFrom(steps, index + 1);
			}
		});
	}

	IGNetTangUser user(long userId) {
		for (IGNetTangUser u : users) {
			if (u.getUserID() == userId) {
				return u;
			}
		}
		return null;
	}

	IGNetTangVideoInstance videoOf(long userId) {
		for (IGNetTangVideoInstance v : videos) {
			if (v.getVideoUserID() == userId) {
				return v;
			}
		}
		return null;
	}

	List<IGNetTangConference> clientsSnapshot() {
		return new ArrayList<IGNetTangConference>(clients);
	}

	void addUser(IGNetTangUser user, IGNetTangConference except) {
		users.add(user);
		for (IGNetTangConference c : clientsSnapshot()) {
			if (c != except) {
				c.notifyUserAdded(user);
			}
		}
	}

	void removeUser(IGNetTangUser user) {
		users.remove(user);
		for (IGNetTangConference c : clientsSnapshot()) {
			c.notifyUserRemoved(user);
		}
	}

	void changeUser(IGNetTangUser user, String name, CGNetTangVariant value) {
		CGNetTangVariant old = user.setProperty(name, value);
		for (IGNetTangConference c : clientsSnapshot()) {
			c.notifyUserPropertyChanged(name, old, value, user);
		}
	}

	void changeAudio(String name, CGNetTangVariant old, CGNetTangVariant value) {
		for (IGNetTangConference c : clientsSnapshot()) {
			c.audio.notifyPropertyChanged(name, old, value);
		}
	}
}
