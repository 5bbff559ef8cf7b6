/*
 * Shows the messages one contact has sent, gathered from every recent chat's session table in the
 * encrypted database, newest first, in pages of 15, and opens the matching chat when one is
 * tapped. searchDB drives each page: getTableNames picks the session tables that exist, getMsg
 * builds one union query over them and turns the rows into MessageLocationItem objects, and
 * searchDB appends them to the adapter and advances offset. onLoadMore calls searchDB again only
 * while the last page was full. onItemClick uses getAllids to find the tapped message's index in
 * its session before it launches the chat screen.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.DatabaseManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.adapter.MessageLocationItemAdapter;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.MessageLocationItem;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.custom_listview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MessageLocationActivity extends GCBaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    @BindView(R.id.lv_msg)
    XListView mListView;
    private MessageLocationItemAdapter mAdapter;
    private String userId;
    private String userName;
    /**
     * Number of items already shown, passed to getMsg as the SQL offset; after two full pages it
     * is 30, so the next query starts at the 31st newest message.
     */
    private int offset;
    /**
     * Size of the most recent page, which onLoadMore reads to decide whether another page may
     * exist; it is 0 before the first load.
     */
    private int returnResultCount = 0;
    @Override
    protected void onCreate(Bundle data) {
        // The extras are read before super.onCreate because onInitAttribute builds the title from
        // userName, so the field must be set by the time that hook runs.
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        super.onCreate(data);
        ButterKnife.bind(this);
        // Both pull gestures start off. searchDB turns pull-to-load on only after a full page, and
        // refresh is never enabled here, which matches the empty onRefresh.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mAdapter = new MessageLocationItemAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The first page loads synchronously on the UI thread while the activity is being created.
        searchDB();
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mTitleText = userName + "的消息";
        baseAttribute.mAddBackButton = true;
    }

    /**
     * Loads one page and updates the paging state. offset grows by the number of items added, and
     * a page under 15 items, including an empty one, switches pull-to-load off; a final page of 7
     * adds 7 to offset and stops further loads.
     */
    private void searchDB() {
        SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getReadableDatabase("DBKEY");
        List<MessageLocationItem> list = new ArrayList<MessageLocationItem>();
        List<String> cs = getTableNames(db);
        // getMsg's union query needs at least one table, because with none the strip of the
        // trailing union would cut into the select prefix. An empty table list therefore goes
        // straight to the empty-page branch.
        if(0<cs.size()){
            getMsg(db,list,cs,offset);
        }
        if(0<list.size()){
            // stopLoadMore runs on both branches, so a pending pull-to-load indicator always ends.
            onLoadFinished();
            mAdapter.addAll(list);
            offset+=list.size();
            returnResultCount = list.size();
            if(returnResultCount < 15){
                mListView.setPullLoadEnable(false);
            }else{
                mListView.setPullLoadEnable(true);
            }
        }else{
            onLoadFinished();
            mListView.setPullLoadEnable(false);
        }
    }
    /**
     * Each recent chat's session id names its own message table. Ids whose table does not exist
     * are dropped, and the result keeps the recent-chat order.
     */
    private List<String> getTableNames(SQLiteDatabase mDb){
        List<RecentChat> data = RecentChatManager.getInstance().getAllRecentChat();
        List<String> cs = new ArrayList<String>();
        for (RecentChat item : data) {
            if(SystemUtils.tabbleIsExist(item.getSessionId(),mDb)){
                cs.add(item.getSessionId());
            }
        }
        return cs;
    }
    /**
     * Fills list instead of returning it. On any exception the rows read so far stay in list and
     * the error is only printed, so searchDB treats a failed query like a short page.
     */
    private void getMsg(SQLiteDatabase db,List<MessageLocationItem> list,List<String> cs,int offset) {
        Cursor c = null;
        try {
            StringBuffer sqlBuffer = new StringBuffer();
            List<String> args = new ArrayList<String>();
            sqlBuffer.append("select message_sid,message_content,message_sendtime,message_groupid,message_groupname,message_msgid,message_msgtype,message_extstring,message_extstring2,message_videothumb,message_location_address,message_fromself,message_emotionicon from (");
            for (int i = 0; i< cs.size();i++){
                // Builds one sub-select per session table, each with its own placeholder for
                // userId, so args holds one copy per table in placeholder order. Only received
                // messages (message_fromself = 0) that are not marked deleted and are not of types
                // 8 to 12 are taken.
                sqlBuffer.append("select message_sid,message_content,message_sendtime,message_groupid,message_groupname,message_msgid,message_msgtype,message_extstring,message_extstring2,message_videothumb,message_location_address,message_fromself,message_emotionicon from '"+cs.get(i)+"' where message_userid = ? and message_fromself = 0 and message_msgtype !=10 and message_msgtype !=8 and message_msgtype !=9 and message_msgtype !=11 and message_msgtype !=12 and message_isdelete !=1 union all ");
                args.add(String.valueOf(userId));
            }
            // strip the trailing " union all "
            sqlBuffer.delete(sqlBuffer.length()-11,sqlBuffer.length());
            // Sorting and the 15-row limit apply to the merged result, so paging runs over all
            // sessions together. The offset is appended as text, while userId stays a bound
            // argument.
            sqlBuffer.append(") as temp order by temp.message_sendtime desc limit 15 offset "+offset);
            c = db.rawQuery(sqlBuffer.toString(), args.toArray(new String[args.size()]));
            if (c != null) {
                while (c.moveToNext()) {
                    MessageLocationItem item = new MessageLocationItem();
                    item.setSid(c.getString(c.getColumnIndex("message_sid")));
                    item.setContent(c.getString(c.getColumnIndex("message_content")));
                    item.setSendTime(c.getString(c.getColumnIndex("message_sendtime")));
                    item.setGroupId(c.getString(c.getColumnIndex("message_groupid")));
                    item.setMessageId(c.getString(c.getColumnIndex("message_msgid")));
                    item.setGroupName(c.getString(c.getColumnIndex("message_groupname")));
                    item.setMessageType(c.getInt(c.getColumnIndex("message_msgtype")));
                    item.setExtString(c.getString(c.getColumnIndex("message_extstring")));
                    item.setExtString2(c.getString(c.getColumnIndex("message_extstring2")));
                    item.setVedioThumbUrl(c.getString(c.getColumnIndex("message_videothumb")));
                    item.setMapAddress(c.getString(c.getColumnIndex("message_location_address")));
                    item.setEmotionIcon(c.getString(c.getColumnIndex("message_emotionicon")));
                    // Rows with empty content are skipped unless their type is 17, so a page can
                    // hold fewer than 15 items.
                    if(TextUtils.isEmpty(item.getContent()) && item.getMessageType() != 17){
                        continue;
                    }
                    // Content carrying the !*~*! marker keeps only the text before the first
                    // marker; for example hi!*~*!tail becomes hi.
                    if(!TextUtils.isEmpty(item.getContent()) && item.getContent().contains("!*~*!")){
                        String content = item.getContent();
                        // Reply messages stored as JSON are parsed into ReplyModel. Both the
                        // content and the reply text are cut at the marker, and the model is
                        // serialized back so the adapter still receives JSON.
                        if(!TextUtils.isEmpty(content) && TextViewLeftProvider.isGoodJson(content)){
                            Gson gson = new Gson();
                            ReplyModel replyModel = gson.fromJson(item.getContent(),ReplyModel.class);
                            String[] strings = replyModel.getContent().split("!\\*~\\*!");
                            String replyS = replyModel.getReplayContent();
                            if(!TextUtils.isEmpty(replyS) && replyS.contains("!*~*!")){
                                replyS = replyS.split("!\\*~\\*!")[0];
                                replyModel.setReplayContent(replyS);
                            }
                            replyModel.setContent(strings[0]);
                            item.setContent(gson.toJson(replyModel));
                        }else{
                            item.setContent(content.split("!\\*~\\*!")[0]);
                        }
                    }
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Starts this screen for one contact: userId filters the query and userName feeds the title.
     */
    public static void launch(Activity activity,String userId,String userName) {
        Intent intent = new Intent(activity, MessageLocationActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("userName",userName);
        activity.startActivity(intent);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Called by the list when the user pulls to load. After a short last page nothing more is
     * queried and only the indicator is stopped.
     */
    @Override
    public void onLoadMore() {
        if(returnResultCount < 15){
            onLoadFinished();
        }else{
            searchDB();
        }
    }

    private void onLoadFinished() {
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageLocationItem item = (MessageLocationItem)mAdapter.getItem(position-1);
        // A non-empty group id other than msg marks a group message and opens GroupChatActivity
        // with the stored group. Otherwise the single chat with this activity's contact is opened.
        if(!TextUtils.isEmpty(item.getGroupId()) && !item.getGroupId().equals("msg")){
            String sid = item.getSid();
            ArrayList<String> ids = new ArrayList<String>();
            getAllids(sid,ids);
            // index is the message's position in its session table's row order, or -1 if the id is
            // not found. It is passed to the chat screen with ids.size(), the message id and the
            // session id.
            int index = ids.indexOf(item.getMessageId());
            GroupChatActivity.launch(this,item.getGroupId(),item.getGroupName(),index,ids.size(),true,item.getMessageId(), item.getSid());
        }else{
            String sid = item.getSid();
            ArrayList<String> ids = new ArrayList<String>();
            getAllids(sid,ids);
            int index = ids.indexOf(item.getMessageId());
            // MainActivity is started just before SingleChatActivity, while the group branch
            // starts only the chat.
            MainActivity.launch(this);
            SingleChatActivity.launch(this,userId,userName,index,ids.size(),true,item.getMessageId(), item.getSid());
        }

    }
    /**
     * Appends every message_msgid of the session table in the table's default row order, with no
     * filter on deletion or type, so the count can exceed what the list shows. On an error, ids
     * keeps whatever was read before it.
     */
    protected void getAllids(String sessionId,ArrayList<String> ids) {
        SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getReadableDatabase("DBKEY");
        Cursor c = null;
        try{
            c = db.query("'"+sessionId+"'",new String[]{"message_msgid"},null,null,null,null,null);
            if(c!=null){
                while(c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex("message_msgid"));
                    ids.add(id);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c!=null)
                c.close();
        }
    }
}
