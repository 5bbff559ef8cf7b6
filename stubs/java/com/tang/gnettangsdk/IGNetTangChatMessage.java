/*
 * Fills all properties once; a null receiver makes the message public, with an empty receiver name
 * and id 0; the timestamp is stored as a string.
 */
package com.tang.gnettangsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a chat message of the conferencing engine, read through the
 * gnettangsdkConstants.PROP_CHAT_MESSAGE_* keys.
 */
public class IGNetTangChatMessage {
	private final Map<String, CGNetTangVariant> properties = new HashMap<String, CGNetTangVariant>();

	IGNetTangChatMessage(IGNetTangUser sender, IGNetTangUser receiver, String content, long time) {
		properties.put(gnettangsdkJNI.PROP_CHAT_MESSAGE_CONTENT_get(), CGNetTangVariant.ofString(content));
		properties.put(gnettangsdkJNI.PROP_CHAT_MESSAGE_SENDER_NAME_get(), CGNetTangVariant.ofString(sender.getUserName()));
		properties.put(gnettangsdkJNI.PROP_CHAT_MESSAGE_SENDER_ID_get(), CGNetTangVariant.ofUint(sender.getUserID()));
		properties.put(gnettangsdkJNI.PROP_CHAT_MESSAGE_RECEIVER_NAME_get(),
				CGNetTangVariant.ofString(receiver == null ? "" : receiver.getUserName()));
		properties.put(gnettangsdkJNI.PROP_CHAT_MESSAGE_RECEIVER_ID_get(),
				CGNetTangVariant.ofUint(receiver == null ? 0 : receiver.getUserID()));
		properties.put(gnettangsdkJNI.PROP_CHAT_MESSAGE_TYPE_get(), CGNetTangVariant.ofUint(receiver == null
				? gnettangsdkJNI.TANGCHAT_MSGTYPE_PUBLIC_get() : gnettangsdkJNI.TANGCHAT_MSGTYPE_PRIVATE_get()));
		properties.put(gnettangsdkJNI.PROP_CHAT_MESSAGE_TIMESTAMP_get(), CGNetTangVariant.ofString(String.valueOf(time)));
	}

	/** An unknown key gives an empty variant. */
	public CGNetTangVariant getProperty(String name) {
		CGNetTangVariant value = new CGNetTangVariant();
		CGNetTangVariant stored = properties.get(name);
		if (stored != null) {
			stored.copyTo(value);
		}
		return value;
	}
}
