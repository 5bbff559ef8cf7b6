/*
 * Stores app settings and per-user sync state in Android SharedPreferences through a lazily
 * created singleton, and every accessor reads from its static application context. Each value has
 * a getter and setter pair: the getter opens a named preference file and reads with a fixed
 * default, and the setter writes and commits. Global settings share the single file named by
 * SYSTEM_INFO. Most other values sit in files and keys built by appending
 * GCApplication.getLocalUser(), so each signed-in user keeps separate values. The user id is read
 * again on every call, so a getter returns the value for whoever is the local user at that moment,
 * and getInstance must have run before any accessor so that the context is set.
 */
package com.garbenor.gocom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.gocom.GCApplication;

public class SharedPreferencesUtils {
    
    private final static String TAG = "SharedPreferencesUtils";
    /**
     * Created on the first getInstance call and reused afterwards; nothing resets it, so it lasts
     * for the life of the process.
     */
    private static SharedPreferencesUtils instance;
    /**
     * Assigned only inside getInstance, together with instance, so every accessor depends on
     * getInstance having been called at least once; it holds the application context rather than
     * an activity's.
     */
    private static Context context = null;
    /**
     * Key constants: most name a key inside a preference file, but several are also joined with
     * the local user id to name the file itself, as the accessors below show.
     */
    private static final String READ_SYSTEM_MESSAGE__COUNT = "statusMessage_info";
    private static final String LOGIN_ACCOUNT = "loginAccout";
    private static final String DOMAIN = "DoMain";
    private static final String DOMAIN_NAME="DoMainName";
    private static final String DOMAIN_ID="DoMainId";
    private static final String LOGIN_TYPE="loginType";
    private static final String SESSION_CODE="session_code";
    /**
     * Ends in an underscore, so user + "_" + this + "_" + sid has a double underscore, e.g. user
     * "u1" and sid "s9" give "u1_topMessageId__s9" as both file name and key.
     */
    private static final String TOP_MESAGE_ID = "topMessageId_";
    /**
     * Begins with an underscore, so user + "_" + this gives e.g. "u1__updateSeqId";
     * UPDATE_TOP_MESAGE_ID is joined the same way.
     */
    private static final String UPDATE_SEQ_ID = "_updateSeqId";
    private static final String UPDATE_TOP_MESAGE_ID = "_updateTopMessageId";
    private static final String SESSION_TIME = "sessionTime";
    private static final String INTERCONNECT_INFO = "interconnect_info";
    //同步消息
    private static final String SYNC_DATA_TYPE = "syns_data_type";
    private static final String SYNC_DATA_MSG = "syns_data_msg";
    private static final String SYNC_DATA_TIME = "syns_data_time";
    private static final String SYNC_DATA_SEQ_ID = "syns_data_seq_id";
    private static final String SYNC_DATA_TAG = "syns_data_tag";
    //系统
    private static final String SYSTEM_INFO = "system_info";
    //用户最后一次读取的秒聊历史seqid
    private static final String read_last_seqid = "read_last_seqid";
    /**
     * Used like the other key constants: joined with the user id for the file name, and with the
     * user id and a guid for the key.
     */
    private static final String IS_SETAUTOSTART = "is_setautostart";
    private static final String SCREEN_ID = "screen_id";
    private static final String SELECT_COMPANY = "select_company";
    private static final String IS_SHOW_GUIDE = "is_show_guide";

    /**
     * Both this file and its key end in the local user id, as does user_type.
     */
    private static final String read_status = "read_status";
    private static final String user_type = "user_type";

    //应用和业务面板的获取时间
    private static final String liteapp_timestamp = "liteapp_timestamp";
    private static final String panel_timestamp = "panel_timestamp";

    private static final String liteapp_info = "liteapp_info";
    private static final String panel_info = "panel_info";

    /**
     * Prefix of a per-user file; the keys inside it also start with the user id.
     */
    private static final String RED_DOT_INFO = "red_dot_info";

    /**
     * The application context is captured from GCApplication on the first call only.
     */
    public static SharedPreferencesUtils getInstance(){
        if (instance == null) {
            instance = new SharedPreferencesUtils();
            context = GCApplication.getApplication().getApplicationContext();
        }
        return instance;
    }
    /**
     * The constructor does not set context, so an instance built directly works only after
     * getInstance has run once.
     */
    public SharedPreferencesUtils() {}

    public String getShowGuideCode() {
        // Activity.MODE_PRIVATE and Context.MODE_PRIVATE are the same inherited constant, so
        // readers and writers open the same file; returns null when no guide code was ever stored.
        SharedPreferences settings = context.getSharedPreferences(SYSTEM_INFO, Activity.MODE_PRIVATE);
        String guideCode = settings.getString(IS_SHOW_GUIDE, null);
        return guideCode;
    }

    public void setShowGuideCode(String guideCode){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYSTEM_INFO, Context.MODE_PRIVATE).edit();
        sharedata.putString(IS_SHOW_GUIDE, guideCode);
        // commit writes synchronously on the calling thread; its boolean result is ignored here
        // and in every other setter.
        sharedata.commit();
    }

    public boolean getIsSetAutoStart() {
        SharedPreferences settings = context.getSharedPreferences(SYSTEM_INFO, Activity.MODE_PRIVATE);
        // Defaults to false until setAutoStart stores a value.
        boolean setAutoStart = settings.getBoolean(IS_SETAUTOSTART, false);
        return setAutoStart;
    }
    
    public void setAutoStart(boolean setAutoStart){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYSTEM_INFO, Context.MODE_PRIVATE).edit();
        sharedata.putBoolean(IS_SETAUTOSTART, setAutoStart);
        sharedata.commit();
    }
    
    public String getSelectCompany() {
        SharedPreferences settings = context.getSharedPreferences(SYSTEM_INFO, Activity.MODE_PRIVATE);
        String selectCompany = settings.getString(SELECT_COMPANY, null);
        return selectCompany;
    }
    
    public void setSelectCompany(String selectCompany){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYSTEM_INFO, Context.MODE_PRIVATE).edit();
        sharedata.putString(SELECT_COMPANY, selectCompany);
        sharedata.commit();
    }
    
    public int getScreenId() {
        SharedPreferences settings = context.getSharedPreferences(SYSTEM_INFO, Activity.MODE_PRIVATE);
        // Returns 0 when no screen id has been stored.
        int screenId = settings.getInt(SCREEN_ID, 0);
        return screenId;
    }
    
    public void setScreenId(int screenId){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYSTEM_INFO, Context.MODE_PRIVATE).edit();
        sharedata.putInt(SCREEN_ID, screenId);
        sharedata.commit();
    }
    
    public long getSynchronousSeqId(String guid) {
        // Both the file name and the key embed the local user, and the key adds the guid, e.g.
        // user "u1" and guid "g2" read key "syns_data_seq_id_u1_g2" from file
        // "syns_data_seq_id_u1"; a guid never stored gives 0.
        SharedPreferences settings = context.getSharedPreferences(SYNC_DATA_SEQ_ID+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        long seqid = settings.getLong(SYNC_DATA_SEQ_ID+"_"+GCApplication.getLocalUser() + "_" + guid, 0);
        return seqid;
    }
    
    public void setSynchronousSeqId(String guid, long seqId){
        // Builds the same file name and key as getSynchronousSeqId; if they differed, the value
        // written here would never be read back.
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYNC_DATA_SEQ_ID+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putLong(SYNC_DATA_SEQ_ID+"_"+GCApplication.getLocalUser() + "_" + guid, seqId);
        sharedata.commit();
    }
    
    public int getSynchronousType() {
        SharedPreferences settings = context.getSharedPreferences(SYNC_DATA_TYPE+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        // File name and key are the same string, so each user's type is a single entry in its own
        // file; 0 when unset.
        int type = settings.getInt(SYNC_DATA_TYPE+"_"+GCApplication.getLocalUser(), 0);
        return type;
    }
    
    public void setSynchronousType(int type){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYNC_DATA_TYPE+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putInt(SYNC_DATA_TYPE+"_"+GCApplication.getLocalUser(), type);
        sharedata.commit();
    }
    
    public String getSynchronousMessage() {
        SharedPreferences settings = context.getSharedPreferences(SYNC_DATA_MSG+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        // Returns null when no message has been stored for the current user.
        String message = settings.getString(SYNC_DATA_MSG+"_"+GCApplication.getLocalUser(), null);
        return message;
    }
    
    public void setSynchronousMessage(String msg){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYNC_DATA_MSG+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putString(SYNC_DATA_MSG+"_"+GCApplication.getLocalUser(), msg);
        sharedata.commit();
    }
    
    public long getSynchronousTime() {
        SharedPreferences settings = context.getSharedPreferences(SYNC_DATA_TIME+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        long time = settings.getLong(SYNC_DATA_TIME+"_"+GCApplication.getLocalUser(), 0);
        return time;
    }
    
    public void setSynchronousTime(long time){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYNC_DATA_TIME+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putLong(SYNC_DATA_TIME+"_"+GCApplication.getLocalUser(), time);
        sharedata.commit();
    }
    
    public int getIsShowSyncDataTipType() {
        SharedPreferences settings = context.getSharedPreferences(SYNC_DATA_TAG+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        // Returns 0 until a tag is stored; as with the other sync values, a change of local user
        // changes which file is read.
        int tag = settings.getInt(SYNC_DATA_TAG+"_"+GCApplication.getLocalUser(), 0);
        return tag;
    }
    
    public void setIsShowSyncDataTipType(int tag){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYNC_DATA_TAG+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putInt(SYNC_DATA_TAG+"_"+GCApplication.getLocalUser(), tag);
        sharedata.commit();
    }
    
    public long getSessionTime() {
        // Unlike the sync values, all users share the one file named by SESSION_TIME and are kept
        // apart only by the key, e.g. "sessionTime_u1"; 0 when unset.
        SharedPreferences settings = context.getSharedPreferences(SESSION_TIME, Activity.MODE_PRIVATE);
        long time = settings.getLong(SESSION_TIME + "_" + GCApplication.getLocalUser(), 0);
        return time;
    }
    
    public void setSessionTime(long time){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SESSION_TIME, Context.MODE_PRIVATE).edit();
        sharedata.putLong(SESSION_TIME + "_" + GCApplication.getLocalUser(), time);
        sharedata.commit();
    }
    
    public String getGroupMembers(String tag){
    	// The caller's tag plus the user id names the file while the bare tag is the key; a tag
    	// with no stored members gives null.
    	SharedPreferences settings=context.getSharedPreferences(tag+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
    	String members=settings.getString(tag, null);
    	return members;
    }
    
    public void setGroupMembers(String tag,String members){
    	// Writes under the bare tag in the per-user file, the layout getGroupMembers reads.
    	SharedPreferences.Editor sharedata = context.getSharedPreferences(tag+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putString(tag, members);
        sharedata.commit();
    }
    
    public String getLoginAccount() {
        // Global rather than per user: kept in the shared SYSTEM_INFO file, like the domain, login
        // type and session code values below.
        SharedPreferences settings = context.getSharedPreferences(SYSTEM_INFO, Activity.MODE_PRIVATE);
        String account = settings.getString(LOGIN_ACCOUNT, null);
        return account;
    }
    
    public void setLoginAccount(String account){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYSTEM_INFO, Context.MODE_PRIVATE).edit();
        sharedata.putString(LOGIN_ACCOUNT, account);
        sharedata.commit();
    }
    
    public String getDoMain(){
    	SharedPreferences settings = context.getSharedPreferences(SYSTEM_INFO, Activity.MODE_PRIVATE);
    	// Returns null when no domain has been stored.
    	String account = settings.getString(DOMAIN, null);
    	return account;
    }
    
    public void setDoMain(String account){
    	SharedPreferences.Editor sharedata = context.getSharedPreferences(SYSTEM_INFO, Context.MODE_PRIVATE).edit();
    	sharedata.putString(DOMAIN, account);
    	sharedata.commit();
    }
    
    public String getDoMainName(){
        SharedPreferences settings = context.getSharedPreferences(SYSTEM_INFO, Activity.MODE_PRIVATE);
        String account = settings.getString(DOMAIN_NAME, null);
        return account;
    }
    
    public void setDoMainName(String account){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYSTEM_INFO, Context.MODE_PRIVATE).edit();
        sharedata.putString(DOMAIN_NAME, account);
        sharedata.commit();
    }
    
    public String getDoMainId(){
        SharedPreferences settings = context.getSharedPreferences(SYSTEM_INFO, Activity.MODE_PRIVATE);
        // Unlike its neighbours, this getter falls back to a fixed non-null id when nothing is
        // stored, so it never returns null.
        String account = settings.getString(DOMAIN_ID, "123456");
        return account;
    }
    
    public void setDoMainId(String account){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYSTEM_INFO, Context.MODE_PRIVATE).edit();
        sharedata.putString(DOMAIN_ID, account);
        sharedata.commit();
    }
    
    public String getLoginType(){
        SharedPreferences settings = context.getSharedPreferences(SYSTEM_INFO, Activity.MODE_PRIVATE);
        String type = settings.getString(LOGIN_TYPE, null);
        return type;
    }
    
    public void setLoginType(String type){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYSTEM_INFO, Context.MODE_PRIVATE).edit();
        sharedata.putString(LOGIN_TYPE, type);
        sharedata.commit();
    }
    public int getReadSystemMessageCount() {
        SharedPreferences settings = context.getSharedPreferences(SYSTEM_INFO, Activity.MODE_PRIVATE);
        // Returns 0 until a count is stored.
        int count = settings.getInt(READ_SYSTEM_MESSAGE__COUNT, 0);
        return count;
    }
    
    public void setReadSystemMessageCount(int count){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYSTEM_INFO, Context.MODE_PRIVATE).edit();
        sharedata.putInt(READ_SYSTEM_MESSAGE__COUNT, count);
        sharedata.commit();
    }
    
    public int getSessionCode(){
        SharedPreferences settings = context.getSharedPreferences(SYSTEM_INFO, Activity.MODE_PRIVATE);
        // Returns 0 when no session code has been stored.
        int code = settings.getInt(SESSION_CODE, 0);
        return code;
    }
    
    public void setSessionCode(int code){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(SYSTEM_INFO, Context.MODE_PRIVATE).edit();
        sharedata.putInt(SESSION_CODE, code);
        sharedata.commit();
    }
    
    public String getUpdateSeqIdToServer(){
        // File name and key are the same per-user string, and the default is an empty string
        // rather than null, so a null test on the result does not detect first use.
        SharedPreferences settings=context.getSharedPreferences(GCApplication.getLocalUser()+"_"+UPDATE_SEQ_ID, Activity.MODE_PRIVATE);
        String msg=settings.getString(GCApplication.getLocalUser()+"_"+UPDATE_SEQ_ID, "");
        return msg;
    }
    
    public void addUpdateSeqIdToServer(String sid_seqid){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(GCApplication.getLocalUser()+"_"+UPDATE_SEQ_ID, Context.MODE_PRIVATE).edit();
        // Replaces the whole pending list; callers pass the complete string they built, not a
        // single entry.
        sharedata.putString(GCApplication.getLocalUser()+"_"+UPDATE_SEQ_ID, sid_seqid);
        sharedata.commit();
    }
    
    public String getUpdateTopMessageToServer(){
        SharedPreferences settings=context.getSharedPreferences(GCApplication.getLocalUser()+"_"+UPDATE_TOP_MESAGE_ID, Activity.MODE_PRIVATE);
        // Defaults to null, unlike getUpdateSeqIdToServer, so the caller in
        // UpdateMessageToServerUtils stores its first entry without a leading separator.
        String msg=settings.getString(GCApplication.getLocalUser()+"_"+UPDATE_TOP_MESAGE_ID, null);
        return msg;
    }
    
    public void addUpdateTopMessageToServer(String sid_seqid){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(GCApplication.getLocalUser()+"_"+UPDATE_TOP_MESAGE_ID, Context.MODE_PRIVATE).edit();
        sharedata.putString(GCApplication.getLocalUser()+"_"+UPDATE_TOP_MESAGE_ID, sid_seqid);
        sharedata.commit();
    }
    
    public long getTopMessageId(String sid) {
        // Each sid gets its own file holding one key of the same name; returns 0 when nothing was
        // stored or the stored id was empty or unparsable.
        SharedPreferences settings=context.getSharedPreferences(GCApplication.getLocalUser()+"_"+TOP_MESAGE_ID+"_"+sid, Activity.MODE_PRIVATE);
        long result=settings.getLong(GCApplication.getLocalUser()+"_"+TOP_MESAGE_ID+"_"+sid, 0);
        return result;
    }
    
    public void addTopMessageId(String sid,String id){
        SharedPreferences.Editor sharedata = context.getSharedPreferences(GCApplication.getLocalUser()+"_"+TOP_MESAGE_ID+"_"+sid, Context.MODE_PRIVATE).edit();
        // An empty or null id stores 0 instead of removing the entry.
        if (TextUtils.isEmpty(id)) {
            sharedata.putLong(GCApplication.getLocalUser()+"_"+TOP_MESAGE_ID+"_"+sid, 0);
        }else{
            long idnum=0;
            try {
                // A non-numeric id such as "abc" fails to parse, the stack trace is printed and
                // idnum stays 0; "42" stores 42.
                idnum = Long.parseLong(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sharedata.putLong(GCApplication.getLocalUser()+"_"+TOP_MESAGE_ID+"_"+sid, idnum);
        }
        
        sharedata.commit();
    }
    
    public void setRedDotInfo(String hashId, boolean hasRedDot){
        // An empty or null id is ignored and nothing is written.
        if(TextUtils.isEmpty(hashId)){
            return;
        }
        SharedPreferences.Editor sharedata = context.getSharedPreferences(RED_DOT_INFO+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        // The user id appears in both the file name and the key, e.g. file "red_dot_info_u1" with
        // key "u1_h7".
        sharedata.putBoolean(GCApplication.getLocalUser()+"_"+hashId, hasRedDot);
        sharedata.commit();
    }
    
    public boolean getRedDotInfoFromId(String hashId){
        // An empty id reports no red dot without reading storage; an id that was never set also
        // gives false.
        if(TextUtils.isEmpty(hashId)){
            return false;
        }
        SharedPreferences settings = context.getSharedPreferences(RED_DOT_INFO+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        boolean hasRedDot = settings.getBoolean(GCApplication.getLocalUser()+"_"+hashId, false);
        return hasRedDot;
    }
    
    public void clearTopMessageId(String sid) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(GCApplication.getLocalUser()+"_"+TOP_MESAGE_ID+"_"+sid, Context.MODE_PRIVATE).edit();
        // The per-sid file holds only this sid's top message key, so clearing it removes just that
        // value, and getTopMessageId then returns 0.
        sharedata.clear();
        sharedata.commit();
    }
    
    public String getMyLiteAppListUpdateTime() {
        SharedPreferences settings = context.getSharedPreferences(liteapp_timestamp+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        // Defaults to the string "0" rather than null, so a user with no saved time gets "0".
        String time = settings.getString(liteapp_timestamp, "0");
        return time;
    }

    public void setMyLiteAppListUpdateTime(String time) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(liteapp_timestamp+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putString(liteapp_timestamp, time);
        sharedata.commit();
    }

    public String getMyPanelListUpdateTime() {
        SharedPreferences settings = context.getSharedPreferences(panel_timestamp+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        // Same "0" default and per-user file layout as the lite app timestamp.
        String time = settings.getString(panel_timestamp, "0");
        return time;
    }

    public void setMyPanelListUpdateTime(String time) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(panel_timestamp+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putString(panel_timestamp, time);
        sharedata.commit();
    }

    public String getMyLiteAppList() {
        SharedPreferences settings = context.getSharedPreferences(liteapp_info+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        // The file is per user and the key is the bare constant; returns null when no list was
        // saved, as getMyPanelList does.
        String liteAppList = settings.getString(liteapp_info, null);
        return liteAppList;
    }

    public void setMyLiteAppList(String liteAppList) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(liteapp_info+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putString(liteapp_info, liteAppList);
        sharedata.commit();
    }

    public String getMyPanelList() {
        SharedPreferences settings = context.getSharedPreferences(panel_info+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        String panelList = settings.getString(panel_info, null);
        return panelList;
    }

    public void setMyPanelList(String panelList) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(panel_info+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putString(panel_info, panelList);
        sharedata.commit();
    }

    public String getUserType() {
        SharedPreferences settings = context.getSharedPreferences(user_type+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        // Returns "0" when unset; both the file name and the key carry the user id.
        String userType = settings.getString(user_type+"_"+GCApplication.getLocalUser(), "0");
        return userType;
    }

    public void setUserType(String userType) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(user_type+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putString(user_type+"_"+GCApplication.getLocalUser(), userType);
        sharedata.commit();
    }

    public String getReadStatus() {
        SharedPreferences settings = context.getSharedPreferences(read_status+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        // Stored as text with the default string "false", so callers get a string rather than a
        // boolean.
        String status = settings.getString(read_status+"_"+GCApplication.getLocalUser(), "false");
        return status;
    }

    public void setReadStatus(String status) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(read_status+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        sharedata.putString(read_status+"_"+GCApplication.getLocalUser(), status);
        sharedata.commit();
    }

    public long getLastReadSeqId(String guid) {
        SharedPreferences settings=context.getSharedPreferences(read_last_seqid+"_"+GCApplication.getLocalUser(), Activity.MODE_PRIVATE);
        // Same layout as getSynchronousSeqId: a per-user file with the key extended by the guid; 0
        // for a guid never stored.
        long seqid= settings.getLong(read_last_seqid+"_"+GCApplication.getLocalUser() + "_" + guid, 0);
        return seqid;
    }

    public void setLastReadSeqId(String guid, long seqId) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences(read_last_seqid+"_"+GCApplication.getLocalUser(), Context.MODE_PRIVATE).edit();
        // Must build the same key as getLastReadSeqId.
        sharedata.putLong(read_last_seqid+"_"+GCApplication.getLocalUser() + "_" + guid, seqId);
        sharedata.commit();
    }
    
    
}
