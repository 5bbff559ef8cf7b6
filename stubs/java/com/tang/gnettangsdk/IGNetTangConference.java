package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's conference: one client's view of a conference kept by
 * the in-memory server (TangConferenceRoom). Created by IGNetTangService.createConference with the
 * sink that receives its callbacks; these run on the main thread, after the call that caused them.
 *
 * joinConference answers, in this order: onConfJoined(SUCCEEDED); onUserAdded for this user, then
 * for each participant already there; onConfPropertyChanged for PROP_IS_DATA_READY (0 to 1) and
 * PROP_UPDATE_USERDATA_OVER (false to true); onSessionCreated for the audio, video, desktop and
 * chat sessions, each followed by that session's service-ready and current state (video instances,
 * a running desktop share); then onSessionCreated for each document (with its state) and each
 * whiteboard open. The others in the conference get onUserAdded for the newcomer.
 * shareDocument and shareWhiteboard are what a desktop client's engine does when its user shares
 * a document or opens a whiteboard (the module only views them); they stay open until the
 * conference is dropped.
 * leaveConference answers onConfLeft(SELFLEFT) and removes the user from the others' lists;
 * lockConference and unlockConference change PROP_CONF_LOCKED for every client;
 * endConference answers onConfEnded(SELFLEFT) and gives the others onConfEnded(HOSTENDMEETING).
 * The real engine reads the conference and the user from the conference call string; this one
 * takes them as arguments.
 */
public class IGNetTangConference {
	private final IGNetTangConferenceSink sink;
	private TangConferenceRoom room;
	private IGNetTangUser myself;
	private boolean confDataReady;
	private boolean userDataReady;
	IGNetTangAudioSession audio;
	IGNetTangVideoSession video;
	IGNetTangDesktopSession desktop;
	IGNetTangChatSession chat;

	IGNetTangConference(IGNetTangConferenceSink sink) {
		this.sink = sink;
	}

	TangConferenceRoom room() {
		return room;
	}

	IGNetTangUser myself() {
		return myself;
	}

	/**
	 * Joins the conference confId (opened with confTitle if nobody is in it yet) as the data user
	 * userId, named userName, with the roles userRoles (TANGUSERROLE_* bits). Returns S_OK, or
	 * S_FALSE when this conference object has already joined. An empty conference id or a user id
	 * of 0 fails the join through onConfJoined.
	 */
	public int joinConference(String confId, String confTitle, long userId, String userName, long userRoles) {
		if (room != null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		if (confId == null || confId.length() == 0 || userId == 0) {
			final TANG_JOINCONF_STATUS status = userId == 0 ? TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETUSERINFOFAILED
					: TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETCONFINFOFAILED;
			TangConferenceRoom.post(new Runnable() {
				@Override
				public void run() {
					sink.onConfJoined(status);
				}
			});
			return gnettangsdkJNI.S_OK_get();
		}
		room = TangConferenceRoom.open(confId, confTitle);
		myself = room.user(userId);
		boolean present = myself != null;
		if (!present) {
			myself = new IGNetTangUser(userId, userName, gnettangsdkJNI.TANGUSERTYPE_DATAUSER_get(),
					gnettangsdkJNI.TANGCLIENTTYPE_MOBILE_get(), userRoles);
		}
		audio = new IGNetTangAudioSession(this);
		video = new IGNetTangVideoSession(this);
		desktop = new IGNetTangDesktopSession(this);
		chat = new IGNetTangChatSession(this);
		room.clients.add(this);
		if (!present) {
			room.addUser(myself, this);
		}
		final IGNetTangUser[] others = room.users.toArray(new IGNetTangUser[0]);
		TangConferenceRoom.postInOrder(
				new Runnable() {
					@Override
					public void run() {
						sink.onConfJoined(TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED);
					}
				},
				new Runnable() {
					@Override
					public void run() {
						sink.onUserAdded(myself);
						for (IGNetTangUser u : others) {
							if (u != myself) {
								sink.onUserAdded(u);
							}
						}
					}
				},
				new Runnable() {
					@Override
					public void run() {
						confDataReady = true;
						sink.onConfPropertyChanged(gnettangsdkJNI.PROP_IS_DATA_READY_get(),
								CGNetTangVariant.ofUint(0), CGNetTangVariant.ofUint(1));
					}
				},
				new Runnable() {
					@Override
					public void run() {
						userDataReady = true;
						sink.onConfPropertyChanged(gnettangsdkJNI.PROP_UPDATE_USERDATA_OVER_get(),
								CGNetTangVariant.ofBool(false), CGNetTangVariant.ofBool(true));
					}
				},
				sessionCreated(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO, audio),
				new Runnable() {
					@Override
					public void run() {
						audio.serviceReady();
					}
				},
				sessionCreated(GNetTangSessionType.TMC_SESSIONTYPE_VIDEO, video),
				new Runnable() {
					@Override
					public void run() {
						video.serviceReady();
					}
				},
				sessionCreated(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP, desktop),
				new Runnable() {
					@Override
					public void run() {
						desktop.serviceReady();
					}
				},
				sessionCreated(GNetTangSessionType.TMC_SESSIONTYPE_CHAT, chat),
				new Runnable() {
					@Override
					public void run() {
						if (room != null) {
							for (IGNetTangDocShareSession d : room.documents) {
								documentShared(d);
							}
							for (int id : room.whiteboards) {
								whiteboardOpened(id);
							}
						}
					}
				});
		return gnettangsdkJNI.S_OK_get();
	}

	/**
	 * Shares a document of pages pages of width x height named name: every client gets its
	 * session and the document's state, and the document takes the focus. Returns its session id,
	 * 0 when not joined.
	 */
	public int shareDocument(String name, long pages, long width, long height) {
		if (room == null) {
			return 0;
		}
		IGNetTangDocShareSession document = new IGNetTangDocShareSession(this, (int) TangConferenceRoom.newId(), name,
				pages, width, height);
		room.documents.add(document);
		for (IGNetTangConference c : room.clientsSnapshot()) {
			c.documentShared(document);
		}
		return document.getSessionID();
	}

	private void documentShared(IGNetTangDocShareSession document) {
		IGNetTangDocShareSession mine = document.copyFor(this);
		TangConferenceRoom.postInOrder(sessionCreated(GNetTangSessionType.TMC_SESSIONTYPE_DOCUMENT, mine), mine.shared());
	}

	/** Opens a whiteboard: every client gets its session. Returns its session id, 0 when not joined. */
	public int shareWhiteboard() {
		if (room == null) {
			return 0;
		}
		int id = (int) TangConferenceRoom.newId();
		room.whiteboards.add(id);
		for (IGNetTangConference c : room.clientsSnapshot()) {
			c.whiteboardOpened(id);
		}
		return id;
	}

	private void whiteboardOpened(int id) {
		TangConferenceRoom.post(sessionCreated(GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD,
				new IGNetTangWhiteboardSession(this, id)));
	}

	private Runnable sessionCreated(final GNetTangSessionType type, final IGNetTangBaseSession session) {
		return new Runnable() {
			@Override
			public void run() {
				if (room != null) {
					sink.onSessionCreated(type, session, gnettangsdkJNI.S_OK_get());
				}
			}
		};
	}

	/** Leaves: the others see this user removed, with the user's video and desktop share. */
	public int leaveConference() {
		if (room == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		detach();
		TangConferenceRoom.post(new Runnable() {
			@Override
			public void run() {
				sink.onConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT);
			}
		});
		return gnettangsdkJNI.S_OK_get();
	}

	/** Ends the conference for everybody in it. */
	public int endConference() {
		if (room == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		TangConferenceRoom ended = room;
		ended.confStatus = TangConferenceRoom.CONF_STATUS_END;
		for (final IGNetTangConference c : ended.clientsSnapshot()) {
			c.room = null;
			final TANG_LEFTCONF_REASON reason = c == this ? TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT
					: TANG_LEFTCONF_REASON.LEFTCONFREASON_HOSTENDMEETING;
			TangConferenceRoom.post(new Runnable() {
				@Override
				public void run() {
					c.sink.onConfEnded(reason);
				}
			});
		}
		ended.clients.clear();
		ended.close();
		return gnettangsdkJNI.S_OK_get();
	}

	/**
	 * Reconnects a joined conference: onConfReconnected, then the user data again. S_FALSE while
	 * the server can't be reached.
	 */
	public int reconnectConference() {
		if (room == null || !TangConferenceRoom.reachable()) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		TangConferenceRoom.postInOrder(new Runnable() {
			@Override
			public void run() {
				sink.onConfReconnected(TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED);
			}
		}, new Runnable() {
			@Override
			public void run() {
				sink.onConfPropertyChanged(gnettangsdkJNI.PROP_UPDATE_USERDATA_OVER_get(),
						CGNetTangVariant.ofBool(false), CGNetTangVariant.ofBool(true));
			}
		});
		return gnettangsdkJNI.S_OK_get();
	}

	/** Leaves without callbacks if still joined; the object is not used afterwards. */
	public void delete() {
		if (room != null) {
			detach();
		}
	}

	private void detach() {
		TangConferenceRoom r = room;
		room = null;
		r.clients.remove(this);
		IGNetTangVideoInstance v = r.videoOf(myself.getUserID());
		if (v != null) {
			video.removeInstance(r, v);
		}
		if (r.desktopSharer == myself.getUserID()) {
			desktop.endShare(r);
		}
		boolean stillThere = false;
		for (IGNetTangConference c : r.clients) {
			stillThere |= c.myself == myself;
		}
		if (!stillThere) {
			r.removeUser(myself);
		}
		if (r.clients.isEmpty()) {
			r.close();
		}
	}

	/**
	 * Reads "userId" (this user), PROP_CONFSTATUS, PROP_IS_DATA_READY, PROP_CONF_THEME,
	 * PROP_UPDATE_USERDATA_OVER, PROP_CONF_LOCKED and PROP_AUDIO_CONFERMUTESTATUS. Returns S_FALSE
	 * and leaves the value as it was for other names.
	 */
	public int getPropertyValue(String name, CGNetTangVariant value) {
		CGNetTangVariant v = null;
		if ("userId".equals(name)) {
			v = CGNetTangVariant.ofUint(myself == null ? 0 : myself.getUserID());
		} else if (gnettangsdkJNI.PROP_CONFSTATUS_get().equals(name)) {
			v = CGNetTangVariant.ofUint(room == null ? 0 : room.confStatus);
		} else if (gnettangsdkJNI.PROP_IS_DATA_READY_get().equals(name)) {
			v = CGNetTangVariant.ofUint(confDataReady ? 1 : 0);
		} else if (gnettangsdkJNI.PROP_CONF_THEME_get().equals(name)) {
			v = CGNetTangVariant.ofString(room == null ? null : room.title);
		} else if (gnettangsdkJNI.PROP_UPDATE_USERDATA_OVER_get().equals(name)) {
			v = CGNetTangVariant.ofBool(userDataReady);
		} else if (gnettangsdkJNI.PROP_CONF_LOCKED_get().equals(name)) {
			v = CGNetTangVariant.ofUint(room == null ? 0 : room.confLocked);
		} else if (gnettangsdkJNI.PROP_AUDIO_CONFERMUTESTATUS_get().equals(name)) {
			v = CGNetTangVariant.ofUint(room == null ? 0 : room.conferMuteStatus);
		}
		if (v == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		v.copyTo(value);
		return gnettangsdkJNI.S_OK_get();
	}

	public long getUserCount() {
		return room == null ? 0 : room.users.size();
	}

	public IGNetTangUser getUserByIndex(long index) {
		if (room == null || index < 0 || index >= room.users.size()) {
			return null;
		}
		return room.users.get((int) index);
	}

	public IGNetTangUser getUserByID(long userId) {
		return room == null ? null : room.user(userId);
	}

	/** The value last set under key in this conference, or null. */
	public String getCustomizedData(long key) {
		return room == null ? null : room.customizedData.get(key);
	}

	/** Keeps the value under key; the others get onCustomizedDataReceived(key, data). */
	public int setCustomizedData(final long key, final String data) {
		if (room == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		room.customizedData.put(key, data);
		for (final IGNetTangConference c : room.clientsSnapshot()) {
			if (c != this) {
				TangConferenceRoom.post(new Runnable() {
					@Override
					public void run() {
						c.sink.onCustomizedDataReceived(key, data);
					}
				});
			}
		}
		return gnettangsdkJNI.S_OK_get();
	}

	/** Sends message to the participant toUserId, or to all the others when toUserId is 0. */
	public int sendCustomizedMessage(long toUserId, final String message) {
		if (room == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		for (final IGNetTangConference c : room.clientsSnapshot()) {
			if (c != this && (toUserId == 0 || c.myself.getUserID() == toUserId)) {
				TangConferenceRoom.post(new Runnable() {
					@Override
					public void run() {
						c.sink.onCustomizedMessageReceived(message);
					}
				});
			}
		}
		return gnettangsdkJNI.S_OK_get();
	}

	/** Locks the conference (PROP_CONF_LOCKED 1); every client is told of the change. */
	public int lockConference() {
		return setLocked(1);
	}

	public int unlockConference() {
		return setLocked(0);
	}

	private int setLocked(final long locked) {
		if (room == null) {
			return locked == 1 ? gnettangsdkJNI.TANGSDKERROR_CONF_LOCK_FAILED_get()
					: gnettangsdkJNI.TANGSDKERROR_CONF_UNLOCK_FAILED_get();
		}
		final long old = room.confLocked;
		room.confLocked = locked;
		for (final IGNetTangConference c : room.clientsSnapshot()) {
			TangConferenceRoom.post(new Runnable() {
				@Override
				public void run() {
					c.sink.onConfPropertyChanged(gnettangsdkJNI.PROP_CONF_LOCKED_get(), CGNetTangVariant.ofUint(old),
							CGNetTangVariant.ofUint(locked));
				}
			});
		}
		return gnettangsdkJNI.S_OK_get();
	}

	/** Adds the role bits (TANGUSERROLE_*) to the participant's PROP_USERROLES. */
	public int addUserRole(long userId, long role) {
		IGNetTangUser user = getUserByID(userId);
		if (user == null) {
			return gnettangsdkJNI.TANGSDKERROR_CONF_ADDROLE_FAILED_get();
		}
		room.changeUser(user, gnettangsdkJNI.PROP_USERROLES_get(),
				CGNetTangVariant.ofUint(user.getUint(gnettangsdkJNI.PROP_USERROLES_get()) | role));
		return gnettangsdkJNI.S_OK_get();
	}

	/** Moves the role bits from one participant to another (host or speaker hand-over). */
	public int switchUserRole(long fromUserId, long toUserId, long role) {
		IGNetTangUser from = getUserByID(fromUserId);
		IGNetTangUser to = getUserByID(toUserId);
		if (from == null || to == null) {
			return gnettangsdkJNI.TANGSDKERROR_CONF_SWITCHUSERROLE_FAILED_get();
		}
		room.changeUser(from, gnettangsdkJNI.PROP_USERROLES_get(),
				CGNetTangVariant.ofUint(from.getUint(gnettangsdkJNI.PROP_USERROLES_get()) & ~role));
		room.changeUser(to, gnettangsdkJNI.PROP_USERROLES_get(),
				CGNetTangVariant.ofUint(to.getUint(gnettangsdkJNI.PROP_USERROLES_get()) | role));
		return gnettangsdkJNI.S_OK_get();
	}

	/** Adds role to the participant's USER_PROP_CUSTOM_STR, a comma-separated list. */
	public int addUserCustomizedRole(long userId, String role) {
		IGNetTangUser user = getUserByID(userId);
		if (user == null) {
			return gnettangsdkJNI.TANGSDKERROR_CONF_UPDATE_USERCUSTOMSTR_FAILED_get();
		}
		String roles = user.getProperty(gnettangsdkJNI.USER_PROP_CUSTOM_STR_get()).getPUtf8Val();
		if (!("," + roles + ",").contains("," + role + ",")) {
			room.changeUser(user, gnettangsdkJNI.USER_PROP_CUSTOM_STR_get(),
					CGNetTangVariant.ofString(roles.length() == 0 ? role : roles + "," + role));
		}
		return gnettangsdkJNI.S_OK_get();
	}

	/** Removes role from the participant's USER_PROP_CUSTOM_STR. */
	public int removeUserCustomizedRole(long userId, String role) {
		IGNetTangUser user = getUserByID(userId);
		if (user == null) {
			return gnettangsdkJNI.TANGSDKERROR_CONF_UPDATE_USERCUSTOMSTR_FAILED_get();
		}
		String roles = user.getProperty(gnettangsdkJNI.USER_PROP_CUSTOM_STR_get()).getPUtf8Val();
		StringBuilder left = new StringBuilder();
		for (String r : roles.split(",")) {
			if (r.length() > 0 && !r.equals(role)) {
				left.append(left.length() == 0 ? "" : ",").append(r);
			}
		}
		if (!left.toString().equals(roles)) {
			room.changeUser(user, gnettangsdkJNI.USER_PROP_CUSTOM_STR_get(), CGNetTangVariant.ofString(left.toString()));
		}
		return gnettangsdkJNI.S_OK_get();
	}

	void notifyUserAdded(final IGNetTangUser user) {
		TangConferenceRoom.post(new Runnable() {
			@Override
			public void run() {
				sink.onUserAdded(user);
			}
		});
	}

	void notifyUserRemoved(final IGNetTangUser user) {
		TangConferenceRoom.post(new Runnable() {
			@Override
			public void run() {
				sink.onUserRemoved(user);
			}
		});
	}

	void notifyUserPropertyChanged(final String name, final CGNetTangVariant old, final CGNetTangVariant value,
			final IGNetTangUser user) {
		TangConferenceRoom.post(new Runnable() {
			@Override
			public void run() {
				sink.onUserPropertyChanged(name, old, value, user);
			}
		});
	}
}
