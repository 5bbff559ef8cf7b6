/*
 * Keeps each participant's audio status in the shared room, and every status change goes through
 * setStatus and room.changeUser. The loudspeaker and service-ready flags live here, while the
 * conference-mute and recording values live on the room. Sink callbacks are posted to run later,
 * not called inline. Calls that need the room do nothing, or return S_FALSE, while
 * conference.room() is null.
 */
package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's audio session. There is no voice here: VoIP and phone
 * calls change the participants' PROP_USERAUDIOSTATUS (and PROP_PHONENUM) as the engine would
 * report them, a called phone number answers, and properties (loudSpeakerStatus, isServiceReady,
 * conferMuteStatus, devicePermission, phoneConfRecording) change as the calls ask.
 */
public class IGNetTangAudioSession extends IGNetTangBaseSession {
	private static final int NONE = gnettangsdkJNI.TANGUSERAUDIOSTATUS_NONE_get();
	private static final int VOIP = gnettangsdkJNI.TANGUSERAUDIOSTATUS_VOIPUNMUTE_get();
	private static final int VOIP_MUTE_SELF = gnettangsdkJNI.TANGUSERAUDIOSTATUS_VOIPMUTEBYSELF_get();
	private static final int VOIP_MUTE_HOST = gnettangsdkJNI.TANGUSERAUDIOSTATUS_VOIPMUTEBYHOST_get();
	private static final int PSTN = gnettangsdkJNI.TANGUSERAUDIOSTATUS_PSTNUNMUTE_get();
	private static final int PSTN_MUTE_SELF = gnettangsdkJNI.TANGUSERAUDIOSTATUS_PSTNMUTEBYSELF_get();
	private static final int PSTN_MUTE_HOST = gnettangsdkJNI.TANGUSERAUDIOSTATUS_PSTNMUTEBYHOST_get();
	private static final int PSTN_CALLING = gnettangsdkJNI.TANGUSERAUDIOSTATUS_PSTNCALLING_get();

	private IGNetTangAudioSessionSink sink;
	private boolean serviceReady;
	private boolean loudSpeaker;

	IGNetTangAudioSession(IGNetTangConference conference) {
		super(conference);
	}

	public void setSessionCallback(IGNetTangAudioSessionSink sink) {
		this.sink = sink;
	}

	void serviceReady() {
		serviceReady = true;
		notifyPropertyChanged(gnettangsdkJNI.PROP_AUDIO_ISSERVICEREADY_get(), CGNetTangVariant.ofBool(false),
				CGNetTangVariant.ofBool(true));
	}

	void notifyPropertyChanged(final String name, final CGNetTangVariant old, final CGNetTangVariant value) {
		TangConferenceRoom.post(new Runnable() {
			@Override
			public void run() {
				if (sink != null) {
					sink.onAudioSessionPropertyChanged(name, old, value);
				}
			}
		});
	}

	public int getPropertyValue(String name, CGNetTangVariant value) {
		TangConferenceRoom room = conference.room();
		CGNetTangVariant v = null;
		if (gnettangsdkJNI.PROP_AUDIO_LOUDSPEAKERSTATUS_get().equals(name)) {
			v = CGNetTangVariant.ofBool(loudSpeaker);
		} else if (gnettangsdkJNI.PROP_AUDIO_ISSERVICEREADY_get().equals(name)) {
			v = CGNetTangVariant.ofBool(serviceReady);
		} else if (gnettangsdkJNI.PROP_AUDIO_CONFERMUTESTATUS_get().equals(name)) {
			v = CGNetTangVariant.ofUint(room == null ? 0 : room.conferMuteStatus);
		} else if ("devicePermission".equals(name)) {
			v = CGNetTangVariant.ofBool(true);
		} else if (gnettangsdkJNI.PROP_AUDIO_PHONE_CONF_RECORD_get().equals(name)) {
			v = CGNetTangVariant.ofUint(room == null ? 0 : room.phoneConfRecording);
		}
		if (v == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		v.copyTo(value);
		return gnettangsdkJNI.S_OK_get();
	}

	public void enableLoudSpeaker() {
		setLoudSpeaker(true);
	}

	public void disableLoudSpeaker() {
		setLoudSpeaker(false);
	}

	private void setLoudSpeaker(boolean on) {
		if (loudSpeaker != on) {
			loudSpeaker = on;
			notifyPropertyChanged(gnettangsdkJNI.PROP_AUDIO_LOUDSPEAKERSTATUS_get(), CGNetTangVariant.ofBool(!on),
					CGNetTangVariant.ofBool(on));
		}
	}

	/** Joins this user's VoIP audio, muted by the host while the whole conference is muted. */
	public void startVoip() {
		TangConferenceRoom room = conference.room();
		if (room == null) {
			return;
		}
		IGNetTangUser me = conference.myself();
		int status = status(me);
		if (status != VOIP && status != VOIP_MUTE_SELF && status != VOIP_MUTE_HOST) {
			boolean host = (me.getUint(gnettangsdkJNI.PROP_USERROLES_get()) & gnettangsdkJNI.TANGUSERROLE_HOST_get()) != 0;
			setStatus(room, me, room.conferMuteStatus == 1 && !host ? VOIP_MUTE_HOST : VOIP);
		}
	}

	public void stopVoip() {
		TangConferenceRoom room = conference.room();
		if (room == null) {
			return;
		}
		IGNetTangUser me = conference.myself();
		int status = status(me);
		if (status == VOIP || status == VOIP_MUTE_SELF || status == VOIP_MUTE_HOST) {
			setStatus(room, me, NONE);
		}
	}

	/** Starts the voice channel for listening only; the user's audio status stays as it is. */
	public int startVoipSilently() {
		return conference.room() == null ? gnettangsdkJNI.S_FALSE_get() : gnettangsdkJNI.S_OK_get();
	}

	/** Mutes the listed users: by themselves for this user, by the host for the others. */
	public void muteUser(intArray uids, int count) {
		TangConferenceRoom room = conference.room();
		if (room == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			IGNetTangUser user = room.user(uids.getitem(i));
			if (user != null) {
				boolean self = user == conference.myself();
				int status = status(user);
				if (status == VOIP) {
					setStatus(room, user, self ? VOIP_MUTE_SELF : VOIP_MUTE_HOST);
				} else if (status == PSTN) {
					setStatus(room, user, self ? PSTN_MUTE_SELF : PSTN_MUTE_HOST);
				}
			}
		}
	}

	public void unMuteUser(intArray uids, int count) {
		TangConferenceRoom room = conference.room();
		if (room == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			IGNetTangUser user = room.user(uids.getitem(i));
			if (user != null) {
				int status = status(user);
				if (status == VOIP_MUTE_SELF || status == VOIP_MUTE_HOST) {
					setStatus(room, user, VOIP);
				} else if (status == PSTN_MUTE_SELF || status == PSTN_MUTE_HOST) {
					setStatus(room, user, PSTN);
				}
			}
		}
	}

	/** Mutes the conference: conferMuteStatus 1, everybody else with open audio muted by the host. */
	public int muteAll() {
		return setConferMute(1);
	}

	/** Lifts the conference mute and the host's mutes. */
	public int unMuteAll() {
		return setConferMute(0);
	}

	private int setConferMute(long mute) {
		TangConferenceRoom room = conference.room();
		if (room == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		long old = room.conferMuteStatus;
		room.conferMuteStatus = mute;
		for (IGNetTangUser user : room.users.toArray(new IGNetTangUser[0])) {
			int status = status(user);
			if (mute == 1 && user != conference.myself()) {
				if (status == VOIP) {
					setStatus(room, user, VOIP_MUTE_HOST);
				} else if (status == PSTN) {
					setStatus(room, user, PSTN_MUTE_HOST);
				}
			} else if (mute == 0) {
				if (status == VOIP_MUTE_HOST) {
					setStatus(room, user, VOIP);
				} else if (status == PSTN_MUTE_HOST) {
					setStatus(room, user, PSTN);
				}
			}
		}
		if (old != mute) {
			room.changeAudio(gnettangsdkJNI.PROP_AUDIO_CONFERMUTESTATUS_get(), CGNetTangVariant.ofUint(old),
					CGNetTangVariant.ofUint(mute));
		}
		return gnettangsdkJNI.S_OK_get();
	}

	/**
	 * Calls each number: for a listed data user its phone joins that user's audio; otherwise the
	 * phone participant with that number, or a new one, is called. The phone is calling first and
	 * answers next. A number without digits fails with onSessionErrorHandle, its description
	 * being the number.
	 */
	public void call(phoneCallNumArray nums, int count) {
		final TangConferenceRoom room = conference.room();
		if (room == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			phoneCallNum num = nums.getitem(i);
			final String number = num.getPhoneNum();
			if (number == null || !number.matches(".*[0-9].*")) {
				final CGNetTangSessionErrorInfo error = new CGNetTangSessionErrorInfo(i,
						GNetTangSessionType.TMC_SESSIONTYPE_AUDIO,
						String.valueOf(gnettangsdkJNI.TANGSDKERROR_AUDIO_BASEERROR_get() + 1), number);
				TangConferenceRoom.post(new Runnable() {
					@Override
					public void run() {
						if (sink != null) {
							sink.onSessionErrorHandle(error);
						}
					}
				});
				continue;
			}
			IGNetTangUser user = num.getUserID() == 0 ? null : room.user(num.getUserID());
			if (user == null) {
				for (IGNetTangUser u : room.users) {
					if (u.getUint(gnettangsdkJNI.PROP_USERTYPE_get()) == gnettangsdkJNI.TANGUSERTYPE_PHONEUSER_get()
							&& number.equals(u.getProperty(gnettangsdkJNI.PROP_PHONENUM_get()).getPUtf8Val())) {
						user = u;
					}
				}
			}
			if (user == null) {
				user = new IGNetTangUser(TangConferenceRoom.newId(), number, gnettangsdkJNI.TANGUSERTYPE_PHONEUSER_get(),
						gnettangsdkJNI.TANGCLIENTTYPE_PUREPHONE_get(), gnettangsdkJNI.TANGUSERROLE_GUEST_get());
				user.setProperty(gnettangsdkJNI.PROP_PHONENUM_get(), CGNetTangVariant.ofString(number));
				room.addUser(user, null);
			} else {
				room.changeUser(user, gnettangsdkJNI.PROP_PHONENUM_get(), CGNetTangVariant.ofString(number));
			}
			setStatus(room, user, PSTN_CALLING);
			final IGNetTangUser called = user;
			TangConferenceRoom.post(new Runnable() {
				@Override
				public void run() {
					if (room.users.contains(called) && status(called) == PSTN_CALLING) {
						setStatus(room, called, room.conferMuteStatus == 1 ? PSTN_MUTE_HOST : PSTN);
					}
				}
			});
		}
	}

	/** Hangs up: phone participants leave the conference, data users lose their phone audio. */
	public void hangUp(intArray uids, int count) {
		TangConferenceRoom room = conference.room();
		if (room == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			IGNetTangUser user = room.user(uids.getitem(i));
			if (user == null) {
				continue;
			}
			if (user.getUint(gnettangsdkJNI.PROP_USERTYPE_get()) == gnettangsdkJNI.TANGUSERTYPE_PHONEUSER_get()) {
				room.removeUser(user);
			} else if (isPhoneAudio(status(user))) {
				setStatus(room, user, NONE);
				room.changeUser(user, gnettangsdkJNI.PROP_PHONENUM_get(), CGNetTangVariant.ofString(""));
			}
		}
	}

	/** Incoming GSM calls pause the voice channel on a device; nothing to pause here. */
	public int incomingPhoneCallStatusChanged(long incoming) {
		return conference.room() == null ? gnettangsdkJNI.S_FALSE_get() : gnettangsdkJNI.S_OK_get();
	}

	public int startRecordPhoneConference() {
		return setRecording(1);
	}

	public int stopRecordPhoneConference() {
		return setRecording(0);
	}

	private int setRecording(long on) {
		TangConferenceRoom room = conference.room();
		if (room == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		long old = room.phoneConfRecording;
		room.phoneConfRecording = on;
		if (old != on) {
			room.changeAudio(gnettangsdkJNI.PROP_AUDIO_PHONE_CONF_RECORD_get(), CGNetTangVariant.ofUint(old),
					CGNetTangVariant.ofUint(on));
		}
		return gnettangsdkJNI.S_OK_get();
	}

	/** Binds the phone participant gid to the data user uid: the phone's audio becomes the user's. */
	public int bind(long uid, long gid) {
		TangConferenceRoom room = conference.room();
		IGNetTangUser user = room == null ? null : room.user(uid);
		IGNetTangUser phone = room == null ? null : room.user(gid);
		if (user == null || phone == null
				|| phone.getUint(gnettangsdkJNI.PROP_USERTYPE_get()) != gnettangsdkJNI.TANGUSERTYPE_PHONEUSER_get()) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		room.removeUser(phone);
		room.changeUser(user, gnettangsdkJNI.PROP_PHONENUM_get(), phone.getProperty(gnettangsdkJNI.PROP_PHONENUM_get()));
		setStatus(room, user, status(phone));
		return gnettangsdkJNI.S_OK_get();
	}

	/** No microphone or speaker: capture starts and stops, and no samples come. */
	public int StartCaptureAudioData() {
		return gnettangsdkJNI.S_OK_get();
	}

	public int StopCaptureAudioData() {
		return gnettangsdkJNI.S_OK_get();
	}

	public int GetRecordAudioData(short[] buf) {
		return 0;
	}

	public int GetPlaybackAudioData(short[] buf) {
		return 0;
	}

	public int GetAudioSamplingFreq() {
		return 16000;
	}

	private static boolean isPhoneAudio(int status) {
		return status == PSTN || status == PSTN_MUTE_SELF || status == PSTN_MUTE_HOST || status == PSTN_CALLING;
	}

	private static int status(IGNetTangUser user) {
		return (int) user.getUint(gnettangsdkJNI.PROP_USERAUDIOSTATUS_get());
	}

	private static void setStatus(TangConferenceRoom room, IGNetTangUser user, int status) {
		room.changeUser(user, gnettangsdkJNI.PROP_USERAUDIOSTATUS_get(), CGNetTangVariant.ofUint(status));
	}
}
