/*
 * A lazily created singleton that plugs the messenger into UserBaseInfoProvider's storage and
 * refresh hooks. Its constructor registers the runners for the read and save database events and
 * listens for vCard loads. Reads run DB_ReadUserBaseInfo on a fresh object, and saves run
 * DB_SaveUserBaseInfo. When a vCard load ends successfully, the name it carries is stamped with
 * the current time and handed to the inherited saveUserBaseInfo. Avatar requests do nothing here.
 */
package com.garbenor.gocom.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.im.UserBaseInfo;
import com.garbenor.im.UserBaseInfoProvider;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.db.ReadUserBaseInfoRunner;
import com.garbenor.im.db.SaveUserBaseInfoRunner;

/**
 * The messenger's user names: kept in the public database's userbaseinfo table and refreshed from
 * the user's vCard, whose loading saves the name it brings.
 */
public class GCUserBaseInfoProvider extends UserBaseInfoProvider implements EventManager.OnEventListener {

	/**
	 * Created on the first getInstance call and kept afterwards; creating it also registers the
	 * event runners, so this happens once.
	 */
	private static GCUserBaseInfoProvider sInstance;

	public static GCUserBaseInfoProvider getInstance() {
		if (sInstance == null) {
			sInstance = new GCUserBaseInfoProvider();
		}
		return sInstance;
	}

	private GCUserBaseInfoProvider() {
		// The runners are registered when the singleton is first built, so the read and save
		// events have a runner before either database method here uses them.
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_ReadUserBaseInfo, new ReadUserBaseInfoRunner());
		AndroidEventManager.getInstance().registerEventRunner(EventCode.DB_SaveUserBaseInfo, new SaveUserBaseInfoRunner());
		// Listening to IM_LoadVCard lets every vCard load, whoever asked for it, refresh the
		// stored name.
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_LoadVCard, this, false);
	}

	@Override
	protected void requestLoadVCard(String id) {
		// A successful IM_LoadVCard event from this load is what onEventRunEnd turns into a saved
		// name.
		VCardProvider.getInstance().loadVCardAllways(id);
	}

	/** Avatars are fetched by the image loaders from the avatar url; nothing is kept here. */
	@Override
	protected void requestDownloadAvatar(String id, String avatarUrl) {
	}

	@Override
	protected UserBaseInfo loadUserBaseInfoFromDB(String imUserid) {
		UserBaseInfo info = new UserBaseInfo(imUserid);
		// The object itself is the event's parameter, so the result is read back from it rather
		// than from a return value.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadUserBaseInfo, info);
		// The read fills the object only when a row exists; a stored row always has its save time.
		return info.getLastUpdateTime() > 0 ? info : null;
	}

	@Override
	protected void onSaveUserBaseInfoToDB(UserBaseInfo userBaseInfo) {
		// The whole object is the event's parameter, and the registered SaveUserBaseInfoRunner
		// writes it.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveUserBaseInfo, userBaseInfo);
	}

	@Override
	public void onEventRunEnd(Event event) {
		// Only successful vCard loads count; a failed one leaves the stored name as it was.
		if (event.getEventCode() == EventCode.IM_LoadVCard && event.isSuccess()) {
			GoComVCard vcard = (GoComVCard) event.getReturnParamAtIndex(0);
			// A card without an id can't be keyed to a user, so it is dropped.
			if (vcard != null && vcard.mId != null) {
				UserBaseInfo info = new UserBaseInfo(vcard.mId);
				info.setName(vcard.getName());
				// Setting the time means a later loadUserBaseInfoFromDB sees a value above 0 and
				// treats the row as present.
				info.setLastUpdateTime(System.currentTimeMillis());
				saveUserBaseInfo(info);
			}
		}
	}
}
