/*
 * Pairs a map search result place with a selection flag. A list can toggle the flag through
 * setFlag while the place itself stays fixed.
 */
package com.garbenor.gocom.improtocol;

import com.amap.api.services.core.PoiItem;

/**
 * A place of a map search result and whether it is the one picked.
 */
public class POIItemWrap {

	private PoiItem mItem;
	private boolean mFlag;

	public POIItemWrap(PoiItem item, boolean flag) {
		mItem = item;
		mFlag = flag;
	}

	public PoiItem getItem() {
		return mItem;
	}

	public boolean isFlag() {
		return mFlag;
	}

	public void setFlag(boolean flag) {
		mFlag = flag;
	}
}
