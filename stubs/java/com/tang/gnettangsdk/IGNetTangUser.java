package com.tang.gnettangsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a conference participant as the conferencing engine reports it. The properties are
 * kept under the gnettangsdkConstants.PROP_* keys (PROP_USERID, PROP_USERNAME, PROP_USERTYPE,
 * PROP_CLIENTTYPE, PROP_USERROLES, PROP_USERAUDIOSTATUS, PROP_PHONENUM, PROP_VIDEOSHARESTATUS,
 * PROP_ISSPEAKING, USER_PROP_CUSTOM_STR, ...); they hold what the participants' calls set.
 */
public class IGNetTangUser {
	private final Map<String, CGNetTangVariant> properties = new HashMap<String, CGNetTangVariant>();

	IGNetTangUser(long userId, String userName, int userType, int clientType, long roles) {
		properties.put(gnettangsdkJNI.PROP_USERID_get(), CGNetTangVariant.ofUint(userId));
		properties.put(gnettangsdkJNI.PROP_USERNAME_get(), CGNetTangVariant.ofString(userName));
		properties.put(gnettangsdkJNI.PROP_USERTYPE_get(), CGNetTangVariant.ofUint(userType));
		properties.put(gnettangsdkJNI.PROP_CLIENTTYPE_get(), CGNetTangVariant.ofUint(clientType));
		properties.put(gnettangsdkJNI.PROP_USERROLES_get(), CGNetTangVariant.ofUint(roles));
		properties.put(gnettangsdkJNI.PROP_USERAUDIOSTATUS_get(),
				CGNetTangVariant.ofUint(gnettangsdkJNI.TANGUSERAUDIOSTATUS_NONE_get()));
		properties.put(gnettangsdkJNI.PROP_VIDEOSHARESTATUS_get(), CGNetTangVariant.ofUint(0));
		properties.put(gnettangsdkJNI.PROP_ISSPEAKING_get(), CGNetTangVariant.ofBool(false));
		properties.put(gnettangsdkJNI.USER_PROP_CUSTOM_STR_get(), CGNetTangVariant.ofString(""));
	}

	public long getUserID() {
		return properties.get(gnettangsdkJNI.PROP_USERID_get()).getUintVal();
	}

	public String getUserName() {
		return properties.get(gnettangsdkJNI.PROP_USERNAME_get()).getPUtf8Val();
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

	/** Sets a property and returns its previous value (empty if it had none). */
	CGNetTangVariant setProperty(String name, CGNetTangVariant value) {
		CGNetTangVariant old = getProperty(name);
		properties.put(name, value);
		return old;
	}

	long getUint(String name) {
		return getProperty(name).getUintVal();
	}
}
