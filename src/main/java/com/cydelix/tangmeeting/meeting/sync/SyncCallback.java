/*
 * Answers a sync check with yes or no and the listed video user ids.
 */
package com.cydelix.tangmeeting.meeting.sync;

import java.util.List;

/**
 * Answer of SyncService.onSyncChanged: whether the message is to be applied, and the user ids of
 * the videos it lists.
 */
public interface SyncCallback {
    void callBack(boolean success, List<Long> videoList);
}
