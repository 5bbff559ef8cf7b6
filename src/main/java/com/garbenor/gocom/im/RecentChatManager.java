/*
 * Keeps the recent chats in two insertion-ordered maps keyed by chat id: the message list, and the
 * folded channel chats when folding is on. initial() loads both through database events.
 * onEventRun is registered for HandleRecentChat. It turns each incoming item into the latest state
 * of its chat through the provider registered for the item's class. It then moves the chat into
 * the right map, saves it and fires the change events. Map access is synchronized on the manager,
 * and several methods drop the lock before running their events. Lists handed out are sorted
 * copies.
 */
package com.garbenor.gocom.im;

import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.im.RecentChatProvider;
import com.garbenor.im.XMessage;
import com.garbenor.recentchatprovider.ActivityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The recent chats of the message list, read from the session_recentchat table and kept up to
 * date by HandleRecentChat: each message or notice becomes its chat's latest entry through the
 * RecentChatProvider registered for its class. With channel folding on (the "channelfold"
 * preference), channel chats are listed apart and summed up by the "channelfold" entry.
 */
public class RecentChatManager implements EventManager.OnEventRunner {

	/**
	 * The id of the single main-list entry that stands for all the folded channel chats.
	 */
	private static final String CHANNEL_FOLD_ID = "channelfold";

	private static RecentChatManager sInstance;

	/**
	 * Keyed by the exact name from getClass().getName(), so a subclass of a registered class finds
	 * no provider. Registering a class again replaces its provider.
	 */
	private final Map<String, RecentChatProvider> mMapClassToProvider = new HashMap<String, RecentChatProvider>();
	/**
	 * Insertion order is kept, but callers get the order that sorted() gives.
	 */
	private final Map<String, RecentChat> mMapIdToRecentChat = new LinkedHashMap<String, RecentChat>();
	/**
	 * Empty when folding is off.
	 */
	private final Map<String, RecentChat> mMapIdToChannelChat = new LinkedHashMap<String, RecentChat>();

	public static synchronized RecentChatManager getInstance() {
		if (sInstance == null) {
			sInstance = new RecentChatManager();
		}
		return sInstance;
	}

	private RecentChatManager() {
		// Building the singleton is what makes HandleRecentChat events reach this manager.
		AndroidEventManager.getInstance().registerEventRunner(EventCode.HandleRecentChat, this);
	}

	public void registerRecentChatProvider(String className, RecentChatProvider provider) {
		mMapClassToProvider.put(className, provider);
	}

	/** Reads the message list's chats of the signed-in user, and the channel chats folded in it. */
	public synchronized void initial() {
		// Only the main list is cleared here; the channel map is reloaded or cleared below.
		mMapIdToRecentChat.clear();
		List<RecentChat> chats = new ArrayList<RecentChat>();
		// The extra parameter chooses which chats the read returns.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadAllRecentChat, chats, "frommessage");
		for (RecentChat chat : chats) {
			mMapIdToRecentChat.put(chat.getId(), chat);
		}
		// The preference is read on each call, so a change to it takes effect at the next
		// initial().
		if (isChannelFold()) {
			initialChannelList();
		} else {
			// unfolded, the channel chats are in the list above and the fold entry goes
			mMapIdToChannelChat.clear();
			mMapIdToRecentChat.remove(CHANNEL_FOLD_ID);
		}
	}

	/** Reads the folded channel chats. */
	public synchronized void initialChannelList() {
		mMapIdToChannelChat.clear();
		List<RecentChat> chats = new ArrayList<RecentChat>();
		AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadAllRecentChat, chats, "fromchannellist");
		for (RecentChat chat : chats) {
			mMapIdToChannelChat.put(chat.getId(), chat);
		}
	}

	public synchronized RecentChat getRecentChat(String id) {
		RecentChat chat = mMapIdToRecentChat.get(id);
		// The main list is searched first, then the folded channels. onEventRun keeps each id in
		// one map only.
		return chat != null ? chat : mMapIdToChannelChat.get(id);
	}

	public synchronized RecentChat getRecentChatBySid(String sid) {
		// A linear scan over a snapshot of both maps; a null sid matches nothing.
		for (RecentChat chat : allChats()) {
			if (sid != null && sid.equals(chat.getSessionId())) {
				return chat;
			}
		}
		return null;
	}

	/**
	 * The message list's chats: those put on top first, then the newest first. The folded entry
	 * counts what is unread in its channel chats.
	 */
	public synchronized List<RecentChat> getAllRecentChat() {
		// The fold entry's unread count is recomputed from its channel chats on every call,
		// overwriting what it held. For example, channels with 2 and 3 unread give it 5.
		RecentChat fold = mMapIdToRecentChat.get(CHANNEL_FOLD_ID);
		if (fold != null) {
			int unread = 0;
			for (RecentChat chat : mMapIdToChannelChat.values()) {
				unread += chat.getUnreadMessageCount();
			}
			fold.setUnreadMessageCount(unread);
		}
		return sorted(mMapIdToRecentChat.values());
	}

	public synchronized List<RecentChat> getAllRecentChannelChat() {
		return sorted(mMapIdToChannelChat.values());
	}

	public synchronized Collection<RecentChat> getAllHasUnreadRecentChat() {
		List<RecentChat> unread = new ArrayList<RecentChat>();
		for (RecentChat chat : allChats()) {
			if (chat.getUnreadMessageCount() > 0) {
				unread.add(chat);
			}
		}
		return unread;
	}

	/**
	 * The count is zeroed on the object itself, so a chat taken from this manager changes in its
	 * map too. The save and the count event follow.
	 */
	public void clearUnreadMessageCount(RecentChat chat) {
		chat.setUnreadMessageCount(0);
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, chat);
		AndroidEventManager.getInstance().runEvent(EventCode.UnreadMessageCountChanged, chat);
	}

	public synchronized void deleteRecentChat(String id) {
		// Only the in-memory maps change; no database event runs here.
		mMapIdToRecentChat.remove(id);
		mMapIdToChannelChat.remove(id);
	}

	public void changeName(String id, String name) {
		// A chat the manager doesn't hold is ignored; nothing is created or saved.
		RecentChat chat = getRecentChat(id);
		if (chat != null) {
			chat.setName(name);
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, chat);
			AndroidEventManager.getInstance().runEvent(EventCode.RecentChatChanged);
		}
	}

	/** Keeps the id of the group's latest top message (0: none). */
	public void addTopMessage(String id, String topMsgId) {
		RecentChat chat = getRecentChat(id);
		if (chat != null) {
			chat.setTopMsgId(topMsgId);
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, chat);
			AndroidEventManager.getInstance().runEvent(EventCode.RecentChatChanged);
		}
	}

	/** A sent message's server time, id and seq id, as its ack brings them. */
	public void updateRecentChatTime(String id, long time, String msgId, String seqId) {
		RecentChat chat = getRecentChat(id);
		if (chat != null) {
			chat.setTime(time);
			chat.setMsgId(msgId);
			// A seq id is taken only when it is all digits. For example, "42" sets 42, while "" or
			// "a1" leaves the old value.
			if (!TextUtils.isEmpty(seqId) && TextUtils.isDigitsOnly(seqId)) {
				chat.setSeqId(Long.parseLong(seqId));
			}
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, chat);
			AndroidEventManager.getInstance().runEvent(EventCode.RecentChatChanged);
		}
	}

	/** Drops the drafts on logout. */
	public void clearDraftText() {
		for (RecentChat chat : allChats()) {
			// Only chats that have a draft are touched, and each one is saved with the "draft"
			// parameter.
			if (!TextUtils.isEmpty(chat.getDraftText())) {
				chat.setDraftText("");
				AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, chat, "draft");
			}
		}
	}

	/** Empties the lists (logout); the next user's chats come with initial(). */
	public void clearAdapter() {
		// The lock covers only the clearing, so the change event runs without it.
		synchronized (this) {
			mMapIdToRecentChat.clear();
			mMapIdToChannelChat.clear();
		}
		AndroidEventManager.getInstance().runEvent(EventCode.RecentChatChanged);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		// The first parameter is the message or notice. Null items, items with no provider for
		// their class, and items whose provider gives no id are ignored.
		Object item = event.getParamAtIndex(0);
		if (item == null) {
			return;
		}
		RecentChatProvider provider = mMapClassToProvider.get(item.getClass().getName());
		if (provider == null) {
			return;
		}
		String id = provider.getId(item);
		if (TextUtils.isEmpty(id)) {
			return;
		}
		RecentChat chat = getRecentChat(id);
		if (chat == null) {
			// A chat seen for the first time is created here and enters a map below.
			chat = new RecentChat(id);
		}
		// Only XMessage items carry a send time, server message id and seq id; the seq id is taken
		// only when it is all digits.
		long time = 0;
		if (item instanceof XMessage) {
			XMessage msg = (XMessage) item;
			time = msg.getSendTime();
			if (!TextUtils.isEmpty(msg.getMsgIdOfServer())) {
				chat.setMsgId(msg.getMsgIdOfServer());
			}
			if (!TextUtils.isEmpty(msg.getSeqId()) && TextUtils.isDigitsOnly(msg.getSeqId())) {
				chat.setSeqId(Long.parseLong(msg.getSeqId()));
			}
		}
		// A send time of 0 or less, or an item that isn't a message, takes the current time.
		chat.setTime(time > 0 ? time : System.currentTimeMillis());
		// The provider runs after the time and ids are set on the chat.
		provider.handleRecentChat(chat, item);
		// Clearing the delete mark brings a deleted chat back once something new arrives in it.
		chat.setDelete(0);
		boolean unread = provider.isUnread(item);
		if (unread) {
			chat.addUnreadMessageCount();
		}
		// Checked after handleRecentChat. A channel chat with folding on goes to the channel map;
		// anything else goes to the main list.
		boolean folded = chat.getActivityType() == ActivityType.Channel && isChannelFold();
		synchronized (this) {
			// Removing the id from the other map keeps it in exactly one map. For example, a
			// channel chat leaves the main list when it next updates with folding on.
			if (folded) {
				mMapIdToRecentChat.remove(id);
				mMapIdToChannelChat.put(id, chat);
			} else {
				mMapIdToChannelChat.remove(id);
				mMapIdToRecentChat.put(id, chat);
			}
		}
		// Saved after the lock is released.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, chat);
		if (folded) {
			// Each folded update also refreshes and saves the fold entry in the main list.
			updateChannelFold(chat);
			AndroidEventManager.getInstance().runEvent(EventCode.RecentChannelChatChanged, chat);
		}
		// A notification is queued only for an unread GCMessage whose ifNeedNotify isn't "0"; null
		// counts as notify.
		if (unread && item instanceof GCMessage && !"0".equals(((GCMessage) item).getIfNeedNotify())) {
			AndroidEventManager.getInstance().pushEvent(EventCode.UPDATE_NOTIFICATION_MESSAGE, chat,
					chat.getContent(), item);
		}
		// RecentChatChanged always fires; UnreadMessageCountChanged fires only when the item was
		// counted as unread.
		AndroidEventManager.getInstance().runEvent(EventCode.RecentChatChanged);
		if (unread) {
			AndroidEventManager.getInstance().runEvent(EventCode.UnreadMessageCountChanged, chat);
		}
	}

	/** The folded entry shows the newest channel chat as "name:content". */
	private void updateChannelFold(RecentChat chat) {
		RecentChat fold;
		synchronized (this) {
			// The fold entry is created for the first folded chat, titled with the subscription
			// string and typed ChannelFold.
			fold = mMapIdToRecentChat.get(CHANNEL_FOLD_ID);
			if (fold == null) {
				fold = new RecentChat(CHANNEL_FOLD_ID, XApplication.getApplication().getString(R.string.subscription),
						ActivityType.ChannelFold);
				mMapIdToRecentChat.put(CHANNEL_FOLD_ID, fold);
			}
		}
		fold.setTime(chat.getTime());
		// For example, name "News" and content "hi" give "News:hi"; an empty content leaves the
		// fold's content empty.
		fold.setContent(TextUtils.isEmpty(chat.getContent()) ? "" : chat.getName() + ":" + chat.getContent());
		fold.setDelete(0);
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveRecentChat, fold);
	}

	private boolean isChannelFold() {
		// The default handed to the read is true, so folding is on unless the preference turns it
		// off.
		return (Boolean) SharedPreferenceManager.getSPValue(null, "channelfold", true);
	}

	private synchronized List<RecentChat> allChats() {
		// Main-list chats come before channel chats, so a scan over this list meets them first.
		List<RecentChat> all = new ArrayList<RecentChat>(mMapIdToRecentChat.values());
		all.addAll(mMapIdToChannelChat.values());
		return all;
	}

	private static List<RecentChat> sorted(Collection<RecentChat> chats) {
		List<RecentChat> list = new ArrayList<RecentChat>(chats);
		Collections.sort(list, new Comparator<RecentChat>() {
			@Override
			public int compare(RecentChat a, RecentChat b) {
				// Top chats sort before the others, and within each group newer times come first.
				// For example, times 200, 100 and 300 sort as 300, 200, 100. Equal times keep
				// their map order, since Collections.sort is stable.
				if (a.isTop() != b.isTop()) {
					return a.isTop() ? -1 : 1;
				}
				return a.getTime() == b.getTime() ? 0 : (a.getTime() > b.getTime() ? -1 : 1);
			}
		});
		return list;
	}
}
