/*
 * Fetches the lite-app banner items. A non-null list, empty included, is returned with success,
 * while null fails the event and adds no return value.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.BannerItem;

import java.util.List;

public class GetLiteAppBannerRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		List<BannerItem> bannerItems = GCIMSystem.mConnection.getLiteAppBanner();
		if (bannerItems != null) {
			event.addReturnParam(bannerItems);
			return true;
		} else {
			return false;
		}
	}
}
