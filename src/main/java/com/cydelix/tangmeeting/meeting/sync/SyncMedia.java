/*
 * Value object for a sync message, filled once in the constructor. Sender is a free-form map, so
 * any keys and values describing the sender pass through.
 */
package com.cydelix.tangmeeting.meeting.sync;

import java.util.List;
import java.util.Map;

/**
 * The whole sync state as sent in customized data 71; the field names are the keys that
 * SyncService.onSyncChanged reads back ("layout", "list", "current", "sender").
 */
public class SyncMedia {
    private int layout;
    private List<SyncMediaData> list;
    private SyncMediaData current;
    private Map<String, Object> sender;

    public SyncMedia(int layout, List<SyncMediaData> list, SyncMediaData current, Map<String, Object> sender) {
        this.layout = layout;
        this.list = list;
        this.current = current;
        this.sender = sender;
    }
}
