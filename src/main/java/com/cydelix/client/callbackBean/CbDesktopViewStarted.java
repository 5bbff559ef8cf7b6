/*
 * Immutable value built by DesktopShareSession when desktop viewing starts. It carries the
 * sharer's user id and the shared width and height, each read from SDK properties.
 */
package com.cydelix.client.callbackBean;

public class CbDesktopViewStarted {

	private long m_lSharerId;
	private long m_lWidth;
	private long m_lHeight;

	public CbDesktopViewStarted(long sharerId, long width, long height) {
		m_lSharerId = sharerId;
		m_lWidth = width;
		m_lHeight = height;
	}

	public long getSharerId() {
		return m_lSharerId;
	}

	public long getWidth() {
		return m_lWidth;
	}

	public long getHeight() {
		return m_lHeight;
	}
}
