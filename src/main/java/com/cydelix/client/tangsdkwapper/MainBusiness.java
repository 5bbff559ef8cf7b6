/*
 * Holds the one joined conference and the session wrappers the engine creates for it. The engine's
 * user callbacks keep the participant cache and the speaking state in step, and every callback is
 * passed on to four listener lists. Control runs init, then enterConf, which makes a Conference
 * whose callbacks come back here; sessions arrive through onSessionCreated, and releaseConf drops
 * them. A timeout starts before each request that is answered by callback and is cleared when the
 * answer comes. Without a conference or the needed session, most calls do nothing or return -1, 0
 * or null.
 */
package com.cydelix.client.tangsdkwapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.bean.WaterMarkParam;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.bean.CmdlineBean;
import com.cydelix.tangmeeting.meeting.MeetingPresenter;
import com.cydelix.tangmeeting.meeting.list.UserListPresenter;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSDKWrapper;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.IGNetTangAudioSession;
import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangChatSession;
import com.tang.gnettangsdk.IGNetTangDesktopSession;
import com.tang.gnettangsdk.IGNetTangDocShareSession;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.IGNetTangVideoInstance;
import com.tang.gnettangsdk.IGNetTangVideoSession;
import com.tang.gnettangsdk.IGNetTangWhiteboardSession;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TangGLSurfaceView;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;
import com.tang.gnettangsdk.gnettangsdkConstants;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNum;
import com.tang.gnettangsdk.phoneCallNumArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The meeting screens' way to the conferencing engine: joins the conference the call string names,
 * keeps its participants and sessions, and hands the engine's callbacks on to the registered
 * listeners, by the listener method's name, on the main thread.
 */
public class MainBusiness {
	private static final String TAG = "MainBusiness";
	/**
	 * Made lazily under the class lock by getInstance and never replaced.
	 */
	private static MainBusiness instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Listener lists, one per callback family, copy-on-write so that adding or removing during a
	 * delivery does not disturb it. Listeners are called by method name, so they need not
	 * implement any interface.
	 */
	private final List<Object> confSinks = new CopyOnWriteArrayList<Object>();
	private final List<Object> audioSinks = new CopyOnWriteArrayList<Object>();
	private final List<Object> mediaSinks = new CopyOnWriteArrayList<Object>();
	private final List<Object> userSinks = new CopyOnWriteArrayList<Object>();
	/**
	 * Holds the participants and the last conference property; releaseConf resets it.
	 */
	private final MainBusinessCache cache = new MainBusinessCache();
	private final SdkTimeoutMgr timeoutMgr = new SdkTimeoutMgr();
	private final SpeakingStateMgr speakingStateMgr = new SpeakingStateMgr();

	private Conference conference;
	private AudioSession audioSession;
	private VideoSession videoSession;
	private DesktopShareSession desktopSession;
	private ChatSession chatSession;
	/**
	 * The document and whiteboard services exist even before a join, and release replaces them
	 * with new ones, so their state never carries over into the next conference.
	 */
	private DocShareService docShareService = new DocShareService();
	private WhiteboardService whiteboardService = new WhiteboardService();
	private MeetingPresenter meetingPresenter;
	private UserListPresenter userListPresenter;
	private boolean docSync = true;

	public static synchronized MainBusiness getInstance() {
		if (instance == null) {
			instance = new MainBusiness();
		}
		return instance;
	}

	private MainBusiness() {
	}

	/**
	 * Brings up the engine; its log goes to logPath.
	 */
	public void init(Context context, String logPath) {
		LogUtil.i(TAG, "init engine " + GNetTangSDKWrapper.getGNetTangService().getGNetTangVersion()
				+ ", log path " + logPath);
		// The engine version goes to the log before the engine starts.
		GNetTangSDKWrapper.getGNetTangService().init(context, logPath);
	}

	/* ------------------------------ conference ------------------------------ */

	/**
	 * Joins the conference of the call string the join answer gave (TangSdkApp.getmCmdLine()).
	 * 0 when the engine took the request; the result comes as onCbConfJoined.
	 */
	public int enterConf() {
		CmdlineBean cmdLine = TangSdkApp.getmCmdLine();
		long userId;
		try {
			// Long.parseLong also throws NumberFormatException for a null id, so a call string
			// without a user id gives -1 before anything changes.
			userId = Long.parseLong(cmdLine.getUserId());
		} catch (NumberFormatException e) {
			LogUtil.e(TAG, "enterConf: no user id in the call string");
			return -1;
		}
		// A conference still held from an earlier join is released first, so its sessions and
		// cache do not mix with the new one.
		if (conference != null) {
			releaseConf();
		}
		conference = new Conference();
		cache.init(conference);
		// Only the host role is asked for at the join; everybody else joins with no role bits.
		long roles = cmdLine.isMaster() ? gnettangsdkConstants.TANGUSERROLE_HOST : gnettangsdkConstants.TNAGUSERROLE_NONE;
		// The timeout starts before the request, so a callback that comes at once still finds it
		// to clear. If the engine refuses the request, no callback will come, so the timeout is
		// cleared again below.
		timeoutMgr.beginCbTimeout(ISdkConfListener.onCbConfJoined);
		int result = conference.getConference().joinConference(cmdLine.getConfId(), cmdLine.getConfTitle(), userId,
				cmdLine.getUserName(), roles);
		LogUtil.i(TAG, "enterConf confId=" + cmdLine.getConfId() + ", userId=" + userId + ", result=" + result);
		if (result != gnettangsdkConstants.S_OK) {
			timeoutMgr.clearCbTimeout(ISdkConfListener.onCbConfJoined);
		}
		return result;
	}

	public void leaveConf() {
		if (conference != null) {
			// Started before the request because onConfLeft clears the timeout under this same
			// callback name.
			timeoutMgr.beginCbTimeout(ISdkConfListener.onCbConfLeft);
			conference.getConference().leaveConference();
		}
	}

	/**
	 * Ends the conference for everybody in it.
	 */
	public void endConf() {
		if (conference != null) {
			// The end comes back as onCbConfEnded, which onConfLeft clears.
			timeoutMgr.beginCbTimeout(ISdkConfListener.onCbConfEnded);
			conference.getConference().endConference();
		}
	}

	public int reconnectConf() {
		if (conference == null) {
			return -1;
		}
		// The conference object kept after a network loss is the one reconnected; the answer comes
		// as onCbConfReconnected.
		return conference.getConference().reconnectConference();
	}

	/**
	 * Drops the conference and its sessions; the listeners stay registered.
	 */
	public void releaseConf() {
		LogUtil.i(TAG, "releaseConf");
		if (chatSession != null) {
			// Only the chat session and the conference are deleted in the engine; the other
			// wrappers are just dropped.
			chatSession.delete();
		}
		if (conference != null) {
			conference.getConference().delete();
		}
		conference = null;
		audioSession = null;
		videoSession = null;
		desktopSession = null;
		chatSession = null;
		docShareService = new DocShareService();
		whiteboardService = new WhiteboardService();
		docSync = true;
		cache.clear();
		// The last conference property is dropped too, so nothing from this conference is answered
		// after the release.
		cache.m_confProperty = null;
		speakingStateMgr.clear();
	}

	/**
	 * Whether a conference is joined or being joined.
	 */
	public boolean isInConf() {
		// True from enterConf until releaseConf, including after a network loss, when the
		// conference is kept for the reconnect.
		return conference != null;
	}

	/**
	 * The answer to the engine asking whether the conference goes on (onQueryConferenceContinued).
	 */
	public void setConferenceContinued() {
		LogUtil.i(TAG, "conference continued");
	}

	void onConfJoined(TANG_JOINCONF_STATUS status) {
		timeoutMgr.clearCbTimeout(ISdkConfListener.onCbConfJoined);
		LogUtil.i(TAG, "onConfJoined " + status);
		// The listeners are told first, and on failure the conference is then released. When the
		// callback comes off the main thread the broadcast is posted, so the listeners run after
		// the release.
		broadcastConf(ISdkConfListener.onCbConfJoined, status);
		if (status != TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED) {
			releaseConf();
		}
	}

	/**
	 * Left or ended: the listeners are told, then the conference is dropped, unless the network
	 * took it away and a reconnect may bring it back.
	 */
	void onConfLeft(String callback, TANG_LEFTCONF_REASON reason) {
		timeoutMgr.clearCbTimeout(callback);
		LogUtil.i(TAG, callback + " " + reason);
		broadcastConf(callback, reason);
		// A network disconnect keeps the conference so that reconnectConf can use it; every other
		// reason releases it.
		if (reason != TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {
			releaseConf();
		}
	}

	void onConfPropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue) {
		CbConfProperty.ConfPropertyChangeType type = confPropertyType(name);
		// Names that confPropertyType does not know, and changes that come after the release, are
		// ignored.
		if (conference == null || type == CbConfProperty.ConfPropertyChangeType.none) {
			return;
		}
		if (type == CbConfProperty.ConfPropertyChangeType.chgUserDataReady) {
			// When the engine reports the user data updated, the cache runs checkForSdk before the
			// property is built.
			cache.checkForSdk();
		}
		CbConfProperty property = CbConfProperty.init(conference.getConference(), type);
		property.updateByPropChanged(oldValue, newValue, type);
		// The newest property object is kept in the cache as well as broadcast.
		cache.m_confProperty = property;
		broadcastConf(ISdkConfListener.onCbConfPropertyChanged, property);
	}

	private static CbConfProperty.ConfPropertyChangeType confPropertyType(String name) {
		// Maps the engine's conference property names to change types; any other name gives none.
		if (gnettangsdkConstants.PROP_IS_DATA_READY.equals(name)) {
			return CbConfProperty.ConfPropertyChangeType.chgConfDataReady;
		} else if (gnettangsdkConstants.PROP_UPDATE_USERDATA_OVER.equals(name)) {
			return CbConfProperty.ConfPropertyChangeType.chgUserDataReady;
		} else if (gnettangsdkConstants.PROP_CONFSTATUS.equals(name)) {
			return CbConfProperty.ConfPropertyChangeType.chgConfStatus;
		} else if (gnettangsdkConstants.PROP_CONF_LOCKED.equals(name)) {
			return CbConfProperty.ConfPropertyChangeType.chgConfLocked;
		} else if (gnettangsdkConstants.PROP_CONF_THEME.equals(name)) {
			return CbConfProperty.ConfPropertyChangeType.chgConfTitle;
		} else if (gnettangsdkConstants.PROP_NETWORKQUALITY.equals(name)) {
			return CbConfProperty.ConfPropertyChangeType.chgNetworkQuality;
		} else if (gnettangsdkConstants.PROP_AUDIO_CONFERMUTESTATUS.equals(name)) {
			return CbConfProperty.ConfPropertyChangeType.chgConferMuteStatus;
		}
		return CbConfProperty.ConfPropertyChangeType.none;
	}

	void onSessionCreated(GNetTangSessionType type, IGNetTangBaseSession session, int statusCode) {
		LogUtil.i(TAG, "onSessionCreated " + type + ", status " + statusCode);
		// Each session is wrapped whatever statusCode says; the status only reaches the listeners.
		switch (type) {
			case TMC_SESSIONTYPE_AUDIO:
				audioSession = new AudioSession((IGNetTangAudioSession) session);
				break;
			case TMC_SESSIONTYPE_VIDEO:
				IGNetTangVideoSession video = (IGNetTangVideoSession) session;
				// A hardware join gets the external-camera video wrapper, which startHardware and
				// the other hardware calls below check for.
				videoSession = TangInterface.isJoinHardware() ? new QsEyeVideoSession(video) : new VideoSession(video);
				break;
			case TMC_SESSIONTYPE_DESKTOP:
				desktopSession = new DesktopShareSession((IGNetTangDesktopSession) session);
				break;
			case TMC_SESSIONTYPE_CHAT:
				chatSession = new ChatSession((IGNetTangChatSession) session);
				break;
			case TMC_SESSIONTYPE_DOCUMENT:
				docShareService.addDocShareSession((IGNetTangDocShareSession) session);
				break;
			case TMC_SESSIONTYPE_WHITEBOARD:
				// Whiteboards are kept by their session id, and the media listeners get that same
				// id.
				int whiteboard = ((IGNetTangWhiteboardSession) session).getSessionID();
				whiteboardService.addWhiteboardSession(whiteboard, (IGNetTangWhiteboardSession) session);
				broadcastMedia(ISdkMediaListener.onCbWhiteboardStarted, whiteboard);
				break;
			default:
				break;
		}
		// Sent for every session type, including types not kept here.
		broadcastConf(ISdkConfListener.onCbSessionCreated, new CbSessionCreated(type, statusCode));
	}

	/* ------------------------------ participants ------------------------------ */

	void onUserAdded(IGNetTangUser user) {
		// The listeners hear of an added user only when the cache hands back a participant for it.
		CbTangUser added = cache.updateUser(user, null, -1);
		if (added != null) {
			broadcastUser("onCbUserAdded", added);
		}
	}

	void onUserRemoved(IGNetTangUser user) {
		// The speaking list drops the user first. If the cache did not hold the user, a new copy
		// is made from the engine, so the listeners still hear of the removal.
		speakingStateMgr.removeSpeakingUser(user.getUserID());
		CbTangUser removed = cache.removeUser(user);
		if (removed == null) {
			removed = CbTangUser.makeUser(user, -1);
		}
		broadcastUser("onCbUserRemoved", removed);
	}

	/**
	 * The listeners get the participant as it is now, with the property that changed; the cache
	 * takes a new copy, so the participant the screens hold still shows the old state.
	 */
	void onUserPropertyChanged(String name, IGNetTangUser user) {
		CbTangUser.PropertyChangeType type = CbTangUser.PropertyChangeType.ofProperty(name);
		// Speaking changes are tracked even for a user the cache does not hold.
		if (type == CbTangUser.PropertyChangeType.chgIsSpeaking) {
			speakingStateMgr.updateSpeakingUserList(user);
		}
		CbTangUser old = cache.removeUser(user.getUserID());
		// A change for a user the cache does not hold is not broadcast.
		if (old == null) {
			return;
		}
		cache.updateUser(user, null, 0);
		cache.checkForSdk();
		// The broadcast copy is a separate object from the one the cache now holds, with index -1.
		CbTangUser changed = CbTangUser.makeUser(user, -1);
		changed.setPropertyChangeType(type);
		broadcastUser("onCbUserPropertyChanged", changed);
	}

	public CbTangUser getconfMyUser() {
		return cache.getUserById(getconfMyUserId());
	}

	/**
	 * 0 before the join.
	 */
	public long getconfMyUserId() {
		return conference == null ? 0 : conference.getMyUserId();
	}

	public CbTangUser getUserByID(long userId) {
		return cache.getUserById(userId);
	}

	public CbTangUser getUserByIndex(int index) {
		List<CbTangUser> users = cache.getAllUserList();
		// An index out of range, negative ones included, gives null rather than an exception.
		return index >= 0 && index < users.size() ? users.get(index) : null;
	}

	/**
	 * A copy of the participant list, in the engine's order.
	 */
	public List<CbTangUser> getConfUserList() {
		return cache.getAllUserListClone();
	}

	public int getConfUserSize() {
		return cache.getAllUserList().size();
	}

	public CbTangUser getConfMainSpeaker() {
		// The first participant in cache order with the speaker bit, or null when there is none.
		for (CbTangUser user : cache.getAllUserList()) {
			if (user.isRoleMainSpeaker()) {
				return user;
			}
		}
		return null;
	}

	public boolean isHostJoined() {
		for (CbTangUser user : cache.getAllUserList()) {
			if (user.isRoleMaster()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the role bits (2 speaker, 4 host) to the participant.
	 */
	public int addUserRole(long userId, long role) {
		// Gives -1 without a conference, otherwise the engine's own result code.
		return conference == null ? -1 : conference.getConference().addUserRole(userId, role);
	}

	/**
	 * Moves the role bits from one participant to another.
	 */
	public int switchUserRole(long fromUserId, long toUserId, long role) {
		return conference == null ? -1 : conference.getConference().switchUserRole(fromUserId, toUserId, role);
	}

	public int addUserCustomizedRole(long userId, String role) {
		return conference == null ? -1 : conference.getConference().addUserCustomizedRole(userId, role);
	}

	public int removeUserCustomizedRole(long userId, String role) {
		return conference == null ? -1 : conference.getConference().removeUserCustomizedRole(userId, role);
	}

	/* ------------------------------ conference state ------------------------------ */

	/**
	 * The host locks or unlocks the meeting: while locked, nobody may be invited.
	 */
	public int lockConf(boolean lock) {
		if (conference == null) {
			return -1;
		}
		return lock ? conference.getConference().lockConference() : conference.getConference().unlockConference();
	}

	public boolean isConfLocked() {
		// Without a conference the property reads 0, so the meeting counts as unlocked.
		return confProperty(gnettangsdkConstants.PROP_CONF_LOCKED) == 1;
	}

	/**
	 * Whether the host muted everybody.
	 */
	public boolean isConferMute() {
		CGNetTangVariant value = new CGNetTangVariant();
		// The audio session's own mute status comes first; the conference property is read only
		// while no audio session exists.
		if (audioSession != null) {
			audioSession.getPropertyValue(gnettangsdkConstants.PROP_AUDIO_CONFERMUTESTATUS, value);
			return value.getUintVal() == CbConfProperty.MUTE_ALL;
		}
		return confProperty(gnettangsdkConstants.PROP_AUDIO_CONFERMUTESTATUS) == CbConfProperty.MUTE_ALL;
	}

	private long confProperty(String name) {
		if (conference == null) {
			// Also 0 when there is no conference, which every caller here reads as off.
			return 0;
		}
		CGNetTangVariant value = new CGNetTangVariant();
		conference.getConference().getPropertyValue(name, value);
		return value.getUintVal();
	}

	/**
	 * Whether the host turned hand-raising on (customized data 40 is "1").
	 */
	public boolean isHandupEnabled() {
		// Only the exact text 1 turns it on; null, empty or any other value means off.
		return TextUtils.equals("1", getCustomizedData(40L));
	}

	/**
	 * The meeting's scale (customized data 66): empty or "0" a small meeting, "1" Max, "2" Max+.
	 */
	public String getMeetingModel() {
		return getCustomizedData(66L);
	}

	/**
	 * The participant grouping the host published (customized data 70).
	 */
	public String getMeetingGroup() {
		return getCustomizedData(70L);
	}

	/**
	 * The value last set under key in the conference, or null.
	 */
	public String getCustomizedData(long key) {
		return conference == null ? null : conference.getConference().getCustomizedData(key);
	}

	public void setCustomizeData(long key, String data) {
		if (conference != null) {
			conference.getConference().setCustomizedData(key, data);
		}
	}

	/**
	 * Sends message to the participant toUserId, or to all the others when it is 0.
	 */
	public void sendCustomerMessage(long toUserId, String message) {
		if (conference != null) {
			conference.getConference().sendCustomizedMessage(toUserId, message);
		}
	}

	/* ------------------------------ audio ------------------------------ */

	public void startVoip() {
		if (audioSession != null) {
			audioSession.startVoip();
		}
	}

	public void stopVoip() {
		if (audioSession != null) {
			audioSession.stopVoip();
		}
	}

	/**
	 * Joins the voice channel for listening, without opening this user's audio.
	 */
	public int startVoipSilently() {
		return audioSession == null ? -1 : audioSession.startVoipSilently();
	}

	public void muteUser(long userId) {
		if (audioSession != null) {
			// Passes one user id with a count of 1.
			audioSession.muteUser(userIds(userId), 1);
		}
	}

	public void unMuteUser(long userId) {
		if (audioSession != null) {
			audioSession.unMuteUser(userIds(userId), 1);
		}
	}

	private static intArray userIds(long userId) {
		intArray ids = new intArray(1);
		// The engine's id array holds ints, so the id is narrowed with a cast.
		ids.setitem(0, (int) userId);
		return ids;
	}

	public int muteAll() {
		return audioSession == null ? -1 : audioSession.muteAll();
	}

	public int unMuteAll() {
		return audioSession == null ? -1 : audioSession.unMuteAll();
	}

	/**
	 * Calls the numbers into the meeting as new phone participants.
	 */
	public void pstnCall(List<String> phoneNumbers) {
		// Nothing is called for an empty list or without an audio session.
		if (audioSession == null || phoneNumbers.isEmpty()) {
			return;
		}
		phoneCallNumArray numbers = new phoneCallNumArray(phoneNumbers.size());
		for (int i = 0; i < phoneNumbers.size(); i++) {
			// User id 0 on each number asks for a new phone participant; two numbers give an array
			// of two entries and a call count of 2.
			numbers.setitem(i, phoneCallNum(0, phoneNumbers.get(i)));
		}
		audioSession.call(numbers, phoneNumbers.size());
	}

	/**
	 * Calls the number for the participant userId (0 for a new phone participant).
	 */
	public void pstnCall(long userId, String phoneNumber) {
		if (audioSession == null) {
			return;
		}
		phoneCallNumArray numbers = new phoneCallNumArray(1);
		numbers.setitem(0, phoneCallNum(userId, phoneNumber));
		audioSession.call(numbers, 1);
	}

	private static phoneCallNum phoneCallNum(long userId, String phoneNumber) {
		phoneCallNum number = new phoneCallNum();
		number.setUserID(userId);
		number.setPhoneNum(phoneNumber);
		return number;
	}

	/**
	 * Joins the phone participant phoneUserId to the data participant userId; 0 when done.
	 */
	public int bindPhoneUser(long userId, long phoneUserId) {
		return audioSession == null ? -1 : audioSession.bindPhoneUser(userId, phoneUserId);
	}

	public void enableLoudSpeaker() {
		if (audioSession != null) {
			audioSession.enableLoudSpeaker();
		}
	}

	public void disableLoudSpeaker() {
		if (audioSession != null) {
			audioSession.disableLoudSpeaker();
		}
	}

	public boolean isLoudSpeakerOn() {
		// Also false without an audio session.
		return audioSession != null && audioSession.isLoudSpeakerOn();
	}

	/**
	 * The host starts or stops recording the phone conference.
	 */
	public int recordAudio(boolean record) {
		if (audioSession == null) {
			return -1;
		}
		return record ? audioSession.startRecord() : audioSession.stopRecord();
	}

	public boolean isAudioRecordOn() {
		return audioSession != null && audioSession.isAudioRecordOn();
	}

	public void incomingPhoneCallStatusChanged(boolean incoming) {
		if (audioSession != null) {
			audioSession.incomingPhoneCallStatusChanged(incoming);
		}
	}

	/* ------------------------------ video ------------------------------ */

	public VideoSession getVideoSession() {
		return videoSession;
	}

	public int startVideoPreview(int cameraId, SurfaceView view, int mode) {
		// Before the engine has created the video session, the video calls give -1 or do nothing.
		return videoSession == null ? -1 : videoSession.startPreview(cameraId, view, mode);
	}

	public void stopVideoPreview(int cameraId) {
		if (videoSession != null) {
			videoSession.stopPreview(cameraId);
		}
	}

	public int startVideoShare(long userId, int cameraId, long width, long height) {
		return videoSession == null ? -1 : videoSession.startShare(userId, cameraId, width, height);
	}

	public void stopVideoShare(long userId, int cameraId) {
		if (videoSession != null) {
			videoSession.stopShare(userId, cameraId);
		}
	}

	public int startVideoView(long userId, SurfaceView view, int mode) {
		return videoSession == null ? -1 : videoSession.startView(userId, view, mode);
	}

	public void stopVideoView(long userId) {
		if (videoSession != null) {
			videoSession.stopView(userId);
		}
	}

	public int requestResolution(long userId, int width, int height) {
		return videoSession == null ? -1 : videoSession.requestResolution(userId, width, height);
	}

	/**
	 * Moves a video to another view: this user's camera preview, or another participant's video.
	 */
	public int resetRenderWindow(long userId, int cameraId, SurfaceView view, int mode) {
		if (videoSession == null) {
			return -1;
		}
		// This user's own video is a camera preview, found by camera id; anybody else's is found
		// by user id.
		if (userId == getconfMyUserId()) {
			return videoSession.resetRenderWindowLocal(cameraId, view, mode);
		}
		return videoSession.resetRenderWindowRemote(userId, view, mode);
	}

	public int changeCameraOrientation(int direction, int cameraId) {
		return videoSession == null ? -1 : videoSession.changeCameraOrientation(direction, cameraId);
	}

	public void changeShareCamera(int cameraId, int newCameraId) {
		if (videoSession != null) {
			videoSession.changeShareCamera(cameraId, newCameraId);
		}
	}

	/**
	 * The instance id of the participant's video, -1 when the participant shares none.
	 */
	public long getVideoInstanceId(long userId) {
		IGNetTangVideoInstance video = videoSession == null ? null : videoSession.getVideoInstanceByUserID(userId);
		// The id is the engine property instanceID of the participant's video instance.
		return video == null ? -1 : video.getProperty("instanceID").getUintVal();
	}

	public long getVideoInstanceCount() {
		return videoSession == null ? 0 : videoSession.getVideoInstanceCount();
	}

	/**
	 * The device the participant's video comes from ("1000" a QsEye camera), "" when none.
	 */
	public String getVideoDeviceId(long userId) {
		return videoSession == null ? "" : videoSession.getDeviceId(userId);
	}

	/**
	 * Starts taking the QsEye camera's stream as this user's video.
	 */
	public void startHardware(int width, int height) {
		// Only the hardware video wrapper has these; with the plain wrapper or none they do
		// nothing, and isHardwareRunning answers false.
		if (videoSession instanceof QsEyeVideoSession) {
			((QsEyeVideoSession) videoSession).startHardware(width, height);
		}
	}

	public void stopExternalShare() {
		if (videoSession instanceof QsEyeVideoSession) {
			((QsEyeVideoSession) videoSession).stopExternShare();
		}
	}

	public boolean isHardwareRunning() {
		return videoSession instanceof QsEyeVideoSession && ((QsEyeVideoSession) videoSession).isRunning();
	}

	/* ------------------------------ desktop ------------------------------ */

	public int startShareDesktop(Activity activity, MediaProjectionManager projectionManager, Intent resultData) {
		// Gives -1 until the desktop session exists.
		return desktopSession == null ? -1 : desktopSession.startShare(activity, projectionManager, resultData);
	}

	public void stopShareDesktop() {
		if (desktopSession != null) {
			desktopSession.stopShare();
		}
	}

	/**
	 * Whether somebody shares a screen.
	 */
	public boolean isDesktopSharing() {
		// A sharer id of 0 means that nobody shares.
		return desktopSession != null && desktopSession.getSharerUserID() != 0;
	}

	public boolean isMyDesktopSharing() {
		// Compared with this user's engine id, which is 0 before the join.
		return isDesktopSharing() && desktopSession.getSharerUserID() == getconfMyUserId();
	}

	public int startDesktopView(TangGLSurfaceView view) {
		return desktopSession == null ? -1 : desktopSession.startView(view);
	}

	/**
	 * Views the shared screen again in the view given last.
	 */
	public int startDesktopView() {
		return desktopSession == null ? -1 : desktopSession.startView();
	}

	public int stopDesktopView() {
		return desktopSession == null ? -1 : desktopSession.stopView();
	}

	public long getSharerDesktopInstnceId() {
		return desktopSession == null ? -1 : desktopSession.getSharerInstnceId();
	}

	public long getDesktopSharingUserId() {
		// Gives -1 without a desktop session, while isDesktopSharing uses 0 for nobody sharing.
		return desktopSession == null ? -1 : desktopSession.getShareUserId();
	}

	public long getShareDesktopWidth() {
		return desktopSession == null ? 0 : desktopSession.getShareDesktopWidth();
	}

	public long getShareDesktopHeight() {
		return desktopSession == null ? 0 : desktopSession.getShareDesktopHeight();
	}

	public void setAnnotationImageView(ImageView view) {
		if (desktopSession != null) {
			desktopSession.setAnnotationImageView(view);
		}
	}

	/**
	 * Lays the watermark over this user's shared screen, or takes it away.
	 */
	public void setWaterMark(boolean visible, WaterMarkParam param) {
		if (desktopSession == null) {
			return;
		}
		// Parameters are set only when showing; hiding leaves the last ones in the session and
		// does not read param.
		if (visible) {
			desktopSession.setWaterMarkParams(param);
		}
		desktopSession.setWaterMarkStatus(visible);
	}

	/* ------------------------------ documents ------------------------------ */

	public void setDocView(ImageView view) {
		// The view is kept by the document service, which release replaces, so it must be set
		// again after a new join.
		docShareService.setImageView(view);
	}

	public void startViewDoc() {
		// The document in focus; nothing happens when none is shared.
		DocSession doc = docShareService.getCurrentDocSession();
		if (doc != null) {
			doc.startView();
		}
	}

	public boolean hasDocSharing() {
		return docShareService.hasDocSharing();
	}

	public String getSharingDocName() {
		DocSession doc = docShareService.getCurrentDocSession();
		return doc == null ? "" : doc.getDocName();
	}

	/**
	 * Shows the document whose session id the presenter published (customized data 0).
	 */
	public void setDocSessionFocus(String sessionId) {
		try {
			// A session id that is not a number is logged and leaves the focus as it was.
			docShareService.setFocusDocSession(Integer.parseInt(sessionId));
		} catch (NumberFormatException e) {
			LogUtil.e(TAG, "setDocSessionFocus: not a session id: " + sessionId);
		}
	}

	/**
	 * Whether the document view follows the presenter's page.
	 */
	public void setDocSync(boolean sync) {
		// Only stored here; release sets it back to true.
		docSync = sync;
	}

	/**
	 * Whether the document shown has the page (pages count from 1).
	 */
	public boolean turnToPage(int page) {
		DocSession doc = docShareService.getCurrentDocSession();
		// Only checks the range: with 10 pages, pages 1 to 10 give true and 0 or 11 give false,
		// and every page gives false when no document is shown.
		return doc != null && page >= 1 && page <= doc.getTotalPageCount();
	}

	/* ------------------------------ listeners ------------------------------ */

	/**
	 * The meeting screen's presenter; it listens to every callback until it is replaced or null is
	 * set.
	 */
	public void setMeetingPresenter(MeetingPresenter presenter) {
		// The old presenter is taken off all four lists first, so a replaced presenter gets no
		// more callbacks, and the same presenter set twice is listed once.
		if (meetingPresenter != null) {
			confSinks.remove(meetingPresenter);
			audioSinks.remove(meetingPresenter);
			mediaSinks.remove(meetingPresenter);
			userSinks.remove(meetingPresenter);
		}
		meetingPresenter = presenter;
		if (presenter != null) {
			confSinks.add(presenter);
			audioSinks.add(presenter);
			mediaSinks.add(presenter);
			userSinks.add(presenter);
		}
	}

	public MeetingPresenter getMeetingPresenter() {
		return meetingPresenter;
	}

	public void setUserListPresenter(UserListPresenter presenter) {
		userListPresenter = presenter;
	}

	public void removeSinkAudio(ISdkAudioListener listener) {
		audioSinks.remove(listener);
	}

	public void removeSinkMedia(ISdkMediaListener listener) {
		mediaSinks.remove(listener);
	}

	public void removeSinkUser(Object listener) {
		userSinks.remove(listener);
	}

	/**
	 * Calls the method of that name (an ISdkConfListener one) on the conference listeners.
	 */
	public void broadcastConf(String method, Object arg) {
		// Public so that Conference and the network watcher report through the same delivery on
		// the main thread.
		broadcast(confSinks, method, arg);
	}

	public void broadcastAudio(String method, Object arg) {
		broadcast(audioSinks, method, arg);
	}

	public void broadcastMedia(String method, Object arg) {
		broadcast(mediaSinks, method, arg);
	}

	private void broadcastUser(String method, CbTangUser user) {
		broadcast(userSinks, method, user);
	}

	private void broadcast(final List<Object> sinks, final String method, final Object arg) {
		// Off the main thread the same call is posted to the main looper and this one returns, so
		// listeners always run on the main thread, after the caller has moved on.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					broadcast(sinks, method, arg);
				}
			});
			return;
		}
		// Delivered over a copy, so a listener that removes itself does not change this round.
		for (Object sink : new ArrayList<Object>(sinks)) {
			Method m = findMethod(sink.getClass(), method, arg);
			// A listener without a matching method is skipped with a warning, so a listener may
			// handle only some callbacks.
			if (m == null) {
				LogUtil.w(TAG, sink.getClass().getSimpleName() + " has no " + method);
				continue;
			}
			// A RuntimeException or Error from a listener comes out of broadcast unchanged, and a
			// checked one is wrapped in IllegalStateException; either way, the remaining listeners
			// are not called.
			try {
				m.invoke(sink, arg);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(method, e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new IllegalStateException(method, cause);
			}
		}
	}

	private static Method findMethod(Class<?> cls, String name, Object arg) {
		// Takes the first public method, inherited ones included, with that name and one parameter
		// whose type accepts arg; a null arg matches any such method. getMethods has no fixed
		// order, so when two overloads fit, either may be chosen.
		for (Method m : cls.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == 1
					&& (arg == null || m.getParameterTypes()[0].isInstance(arg))) {
				return m;
			}
		}
		return null;
	}
}
