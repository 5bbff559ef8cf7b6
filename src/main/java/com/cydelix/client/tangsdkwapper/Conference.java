/*
 * Creates the engine conference with itself as the sink, so every engine callback for it lands in
 * these overrides, and passes each one on to the MainBusiness singleton. The joined, left, ended,
 * property, session and user callbacks go to MainBusiness handlers that update its state.
 * Reconnection, customized data and customized messages are broadcast straight to the conference
 * listeners. The wrapped engine conference is final, so each join makes a new Conference.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.callbackBean.CbCustomizedData;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSDKWrapper;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangConference;
import com.tang.gnettangsdk.IGNetTangConferenceSink;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

/**
 * The engine's conference this device joins, and the sink of its callbacks, which it hands on to
 * MainBusiness.
 */
public class Conference extends IGNetTangConferenceSink {

	private final IGNetTangConference m_conference;

	public Conference() {
		// The service keeps this object as the conference's sink.
		m_conference = GNetTangSDKWrapper.getGNetTangService().createConference(this);
	}

	public IGNetTangConference getConference() {
		return m_conference;
	}

	public long getUserCount() {
		return m_conference.getUserCount();
	}

	public IGNetTangUser getUserByIndex(int index) {
		return m_conference.getUserByIndex(index);
	}

	/**
	 * The engine's id of this device's user, 0 before the join.
	 */
	public long getMyUserId() {
		CGNetTangVariant value = new CGNetTangVariant();
		m_conference.getPropertyValue("userId", value);
		return value.getUintVal();
	}

	@Override
	public void onConfJoined(TANG_JOINCONF_STATUS status) {
		MainBusiness.getInstance().onConfJoined(status);
	}

	@Override
	public void onConfReconnected(TANG_JOINCONF_STATUS status) {
		// A reconnect changes no MainBusiness state: the conference kept after a network loss
		// simply goes on.
		MainBusiness.getInstance().broadcastConf(ISdkConfListener.onCbConfReconnected, status);
	}

	@Override
	public void onConfLeft(TANG_LEFTCONF_REASON reason) {
		// Left and ended share one handler and differ only in the callback name the listeners get.
		MainBusiness.getInstance().onConfLeft(ISdkConfListener.onCbConfLeft, reason);
	}

	@Override
	public void onConfEnded(TANG_LEFTCONF_REASON reason) {
		MainBusiness.getInstance().onConfLeft(ISdkConfListener.onCbConfEnded, reason);
	}

	@Override
	public void onConfPropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue) {
		MainBusiness.getInstance().onConfPropertyChanged(name, oldValue, newValue);
	}

	@Override
	public void onSessionCreated(GNetTangSessionType type, IGNetTangBaseSession session, int statusCode) {
		MainBusiness.getInstance().onSessionCreated(type, session, statusCode);
	}

	@Override
	public void onUserAdded(IGNetTangUser user) {
		MainBusiness.getInstance().onUserAdded(user);
	}

	@Override
	public void onUserRemoved(IGNetTangUser user) {
		MainBusiness.getInstance().onUserRemoved(user);
	}

	@Override
	public void onUserPropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue, IGNetTangUser user) {
		// The old and new values are dropped; MainBusiness reads the user's properties again.
		MainBusiness.getInstance().onUserPropertyChanged(name, user);
	}

	@Override
	public void onCustomizedDataReceived(long key, String data) {
		MainBusiness.getInstance().broadcastConf(ISdkConfListener.onCbCustomizedDataReceived,
				new CbCustomizedData((int) key, data));
	}

	@Override
	public void onCustomizedMessageReceived(String message) {
		MainBusiness.getInstance().broadcastConf(ISdkConfListener.onCbCustomizedMessageReceived, message);
	}
}
