/*
 * Keeps two pending lists of server updates as delimited strings in SharedPreferencesUtils, one of
 * sid and seqid pairs and one of sid and message-id pairs, and pushes AndroidEventManager events
 * for them. An update call appends its pair and pushes an event at once only when
 * GCApplication.isIMConnectionSuccess() is true. The matching success call removes the pair, and
 * the start calls push an event for every stored pair without removing any. A pair therefore stays
 * stored from its update call until its success call, and a later start call sends again whatever
 * is still listed.
 */
package com.garbenor.gocom.utils;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.config.AppConfig;

public class UpdateMessageToServerUtils {

    /**
     * Created lazily by getInstance; it holds no state of its own, since both lists live in
     * preferences.
     */
    private static UpdateMessageToServerUtils instance;

    public static UpdateMessageToServerUtils getInstance() {
        if (instance == null) {
            instance = new UpdateMessageToServerUtils();
        }
        return instance;
    }

    /**
     * Adds "sid<sep>seqid" to the pending list. When the same pair is already in the string, the
     * stored list is kept as it is.
     */
    public void updateLastSeqIdToServer(final String sid, final String seqid) {
        // Each entry joins sid and seqid with sid_seqid_Split, and entries are joined with
        // upSeqIdSplit.
        String upmsg = sid + AppConfig.sid_seqid_Split + seqid;
        String oldupmsg = null;
        // getUpdateSeqIdToServer defaults to "" rather than null, so a first entry normally takes
        // the else branch and is stored as upSeqIdSplit + upmsg, giving the list a leading
        // separator.
        if (SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer() == null) {
            oldupmsg = upmsg;
        } else if (SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer().contains(upmsg)) {
            oldupmsg = SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer();
        } else {
            oldupmsg = SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer() + AppConfig.upSeqIdSplit + upmsg;
        }
        // Saved before the event is pushed, so the pair stays stored even if the push or the
        // server update never completes.
        SharedPreferencesUtils.getInstance().addUpdateSeqIdToServer(oldupmsg);
        
        // When not connected, nothing is sent now; startUpdateLastSeqIdToServer sends the stored
        // pair later.
        if (GCApplication.isIMConnectionSuccess()) {
            AndroidEventManager.getInstance().pushEvent(EventCode.UpdateLastSeqid, sid, seqid+"");
        }
    }
    
    /**
     * Removes a confirmed pair. It first tries the form with the leading separator, then the bare
     * pair, which covers an entry at the start of the string. Only whole entries equal to the pair
     * are removed, every such entry.
     */
    public void updateLastSeqIdToServerSuccess(final String sid, final String seqid) {
        // Separator-prefixed form, matching the way entries are stored after the first.
        String upmsg = AppConfig.upSeqIdSplit + sid + AppConfig.sid_seqid_Split + seqid;
        String oldupmsg = null;
        if (SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer() != null) {
            if (SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer().contains(upmsg)) {
                oldupmsg = removePair(SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer(),
                        sid + AppConfig.sid_seqid_Split + seqid, AppConfig.upSeqIdSplit);
                SharedPreferencesUtils.getInstance().addUpdateSeqIdToServer(oldupmsg);
            }else if (SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer().contains(sid + AppConfig.sid_seqid_Split + seqid)) {
                String content = sid + AppConfig.sid_seqid_Split + seqid;
                oldupmsg = removePair(SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer(), content,
                        AppConfig.upSeqIdSplit);
                SharedPreferencesUtils.getInstance().addUpdateSeqIdToServer(oldupmsg);
            }
        }
    }
    
    public void startUpdateLastSeqIdToServer() {
        if (SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer() != null) {
            // split treats the separator as a regular expression; a leading separator yields an
            // empty first piece, which is skipped below.
            String strArr[]=SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer().split(AppConfig.upSeqIdSplit);
            if (strArr!=null&&strArr.length>0) {
                for (int i = 0; i < strArr.length; i++) {
                    String strFirst = strArr[i];
                    if (TextUtils.isEmpty(strFirst)) {
                        continue;
                    }
                    String[] strSecond=strFirst.split(AppConfig.sid_seqid_Split);
                    // Only pieces that split into exactly two parts become events; any other piece
                    // stays stored but is never sent.
                    if (strSecond!=null&&strSecond.length==2) {
                        String sid=strSecond[0];
                        String seqid=strSecond[1];
                        AndroidEventManager.getInstance().pushEvent(EventCode.UpdateLastSeqid, sid, seqid+"");
                    }
                }
            }
        }
    }
    
    public void updateTopMessageToServer(final String sid, final String messageid) {
        String upmsg = sid + AppConfig.guid_mesgid_Split + messageid;
        String oldupmsg = null;
        // Unlike the seqid list, this default is null, so the first entry is stored bare, without
        // a leading separator.
        if (SharedPreferencesUtils.getInstance().getUpdateTopMessageToServer() == null) {
            oldupmsg = upmsg;
        } else if (SharedPreferencesUtils.getInstance().getUpdateTopMessageToServer().contains(upmsg)) {
            oldupmsg = SharedPreferencesUtils.getInstance().getUpdateTopMessageToServer();
        } else {
            oldupmsg = SharedPreferencesUtils.getInstance().getUpdateTopMessageToServer() + AppConfig.upTopMessageSplit + upmsg;
        }
        
        // Stored before any event, so an update made while offline is kept for
        // startUpdateTopMessageToServer.
        SharedPreferencesUtils.getInstance().addUpdateTopMessageToServer(oldupmsg);
        
        if (GCApplication.isIMConnectionSuccess()) {
            AndroidEventManager.getInstance().pushEvent(EventCode.UPDATE_TOP_MESSAGE, sid, messageid);
        }
    }

    /**
     * Removes only whole entries equal to the pair.
     */
    public void updateTopMessageToServerSuccess(final String sid, final String messageid) {
        String upmsg = sid + AppConfig.guid_mesgid_Split + messageid;
        if (SharedPreferencesUtils.getInstance().getUpdateTopMessageToServer() != null) {
            // Runs even when the pair is absent, so the stored list is rewritten in the
            // leading-separator form every time.
            String oldupmsg = removePair(SharedPreferencesUtils.getInstance().getUpdateTopMessageToServer(), upmsg,
                    AppConfig.upTopMessageSplit);
            SharedPreferencesUtils.getInstance().addUpdateTopMessageToServer(oldupmsg);
        }
    }

    /**
     * Splits list on split, drops empty pieces and pieces equal to pair, and rebuilds with split
     * before each kept piece; e.g. split ",", list ",a:1,b:2" and pair "a:1" give ",b:2", and
     * removing the only entry gives "".
     */
    private String removePair(String list, String pair, String split) {
        StringBuilder sb = new StringBuilder();
        for (String piece : list.split(split)) {
            if (!TextUtils.isEmpty(piece) && !piece.equals(pair)) {
                sb.append(split).append(piece);
            }
        }
        return sb.toString();
    }

    public void startUpdateTopMessageToServer() {
        if (SharedPreferencesUtils.getInstance().getUpdateTopMessageToServer() != null) {
            String strArr[] = SharedPreferencesUtils.getInstance().getUpdateTopMessageToServer()
                    .split(AppConfig.upTopMessageSplit);
            if (strArr != null && strArr.length > 0) {
                for (int i = 0; i < strArr.length; i++) {
                    String strFirst = strArr[i];
                    if (TextUtils.isEmpty(strFirst)) {
                        continue;
                    }
                    // Uses guid_mesgid_Split, the separator updateTopMessageToServer joins with.
                    String[] strSecond = strFirst.split(AppConfig.guid_mesgid_Split);
                    if (strSecond != null && strSecond.length == 2) {
                        String sid = strSecond[0];
                        String seqid = strSecond[1];
                        AndroidEventManager.getInstance().pushEvent(EventCode.UPDATE_TOP_MESSAGE, sid, seqid);
                    }
                }
            }
        }
    }

}
