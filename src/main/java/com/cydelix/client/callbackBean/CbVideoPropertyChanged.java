/*
 * Carries one changed video property: its name, the user it concerns, and its old and new values
 * as longs. Note that the constructor takes the name first. After construction only the name can
 * be replaced, through setPropName.
 */
package com.cydelix.client.callbackBean;

public class CbVideoPropertyChanged {
	private long m_lUserId;
	private long m_lOldValue;
	private long m_lNewValue;
	private String propName;

	public CbVideoPropertyChanged(String prop, long userId, long oldValue,
			long newValue) {
		m_lUserId = userId;
		m_lOldValue = oldValue;
		m_lNewValue = newValue;
		propName = prop;
	}

	public long getUserId() {
		return m_lUserId;
	}

	public long getOldValue() {
		return m_lOldValue;
	}

	public long getNewValue() {
		return m_lNewValue;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}
}
