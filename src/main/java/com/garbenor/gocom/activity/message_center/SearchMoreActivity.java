/*
 * Shows the full result list for one search category, picked by the "typeName" extra: organization
 * members, groups, departments, files or chat history matching the "key" extra. Each category
 * clears one SectionIndexerAdapter and adds a header section with the total count. It then adds
 * one small adapter per result and attaches the section adapter to the list only when it holds
 * more than the header. Member and group searches are pushed as events and drawn in onEventRunEnd,
 * files and departments are built directly, and chat history is read from the encrypted database
 * on a worker thread and shown through updateView. A click sends each row's object type to the
 * matching chat, detail, file or address-book screen, and stores the key in the per-user search
 * history.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.DatabaseManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.address_books.DepartmentMemberActivity;
import com.garbenor.gocom.activity.address_books.OrganizationAddressBookActivity;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbDepartAdapter;
import com.garbenor.gocom.adapter.AdbFileAdapter;
import com.garbenor.gocom.adapter.AdbGroupAdapter;
import com.garbenor.gocom.adapter.AdbSearchMoreSectionAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.adapter.ChannelAdapter;
import com.garbenor.gocom.improtocol.Depart;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.SearchChannel;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.RcNameId;
import com.garbenor.im.SearchResult;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.view.SectionIndexerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Serves as the list-item, child-view and section-index listener for every section it builds, so
 * all row and button clicks come back to this class.
 */
public class SearchMoreActivity extends GCBaseActivity implements AdapterView.OnItemClickListener, AdbAdapter.OnChildViewClickListener, SectionIndexerView.OnSectionListener {
    /**
     * Search text from the intent, reused as the highlight key and as the filter for every
     * category.
     */
    private String mKey;
    /**
     * Category label that onCreate compares against string resources to pick the search; it is
     * also shown as the title.
     */
    private String typeName;
    @BindView(R.id.lv)
    ListView mListView;
    /**
     * One adapter that every category loader rebuilds from scratch; each result becomes its own
     * section.
     */
    protected SectionIndexerAdapter mSectionAdapter;
    /**
     * Total passed in by the caller and shown in the chat-history header; it is not recomputed
     * here.
     */
    private int mChatHistoryCount;
    /**
     * Set to true when the left title text closes this screen; it is static, so it outlives the
     * instance, and nothing in this class resets it.
     */
    public static boolean isClose;
    /**
     * Last member search result, kept so UPDATE_SEARCH_RESULT can rebuild the list without
     * searching again.
     */
    protected List<Departmember> departs;
    /**
     * Number of users in departs, reused as the header count when the list is rebuilt.
     */
    public int mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, and onInitAttribute uses typeName as the
        // title text.
        typeName = getIntent().getStringExtra("typeName");
        mKey = getIntent().getStringExtra("key");
        // Defaults to 0 when the caller passes no count.
        mChatHistoryCount = getIntent().getIntExtra("chatHistoryCount", 0);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        mSectionAdapter = new SectionIndexerAdapter();
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);


        // The listeners are registered before the events are pushed, so the results reach
        // onEventRunEnd.
        addAndManageEventListener(EventCode.GC_SearchORG);
        addAndManageEventListener(EventCode.ENHANCED_SEARCH_MYGROUPS);
        addAndManageEventListener(EventCode.UPDATE_SEARCH_RESULT);

        // Only one branch runs, and a typeName that matches none of the resources leaves the list
        // without an adapter. The department branch uses GCApplication.deperts and does nothing
        // when it is null or empty.
        if (getString(R.string.user_tip).equals(typeName)) {
            mEventManager.pushEvent(EventCode.GC_SearchORG, mKey);

        } else if (getString(R.string.enhanced_group).equals(typeName)) {
            mEventManager.pushEvent(EventCode.ENHANCED_SEARCH_MYGROUPS, mKey);

        } else if (getString(R.string.chat_history).equals(typeName)) {
            getChatHistory();
        } else if (getString(R.string.file).equals(typeName)) {
            getAllFiles();
        } else if(getString(R.string.depart_tip).equals(typeName)){
            if(GCApplication.deperts!=null && GCApplication.deperts.size()>0){
                getAllDepart(GCApplication.deperts);
            }
        }

    }

    /**
     * Shows the progress dialog, detaches and clears the adapter, then fills it on a worker
     * thread. updateView then dismisses the dialog and reattaches the adapter on the UI thread.
     */
    public void getChatHistory() {
        showCustomProgressDialog();
        // Detached first, so the list does not read the adapter while the worker thread adds
        // sections to it.
        mListView.setAdapter(null);
        mSectionAdapter.clear();
        // The chat history is read from the database off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAllChatHistory();
                updateView();
            }
        }).start();
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        // The category label becomes the screen title.
        baseAttribute.mTitleText = typeName;
        baseAttribute.mAddBackButton = true;
        baseAttribute.addTitleLeftText = true;

    }

    @Override
    protected void onTitleLeftTextClicked(View v) {
        super.onTitleLeftTextClicked(v);
        // Raised before finish, so the flag is already set when this screen closes.
        isClose = true;
        finish();
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int code = event.getEventCode();
        if (code == EventCode.GC_SearchORG) {
            if (event.isSuccess()) {
                // The result mixes users and departments, and only entries whose isUser() is true
                // are counted. For example, 5 entries with 3 users give a header count of 3.
                departs = (List<Departmember>) event.getReturnParamAtIndex(0);
                if (departs != null) {
                    int count = 0;
                    for (int i = 0; i < departs.size(); i++) {
                        if (departs.get(i).isUser()) {
                            count += 1;
                        }
                    }
                    mCount = count;
                    getAllUsers(departs, String.valueOf(count));
                }
            }
        } else if (code == EventCode.ENHANCED_SEARCH_MYGROUPS) {
            if (event.isSuccess()) {
                // The map holds the groups under "group" and, under "member", the users handed to
                // each group row. The header count is the number of groups.
                Map<String, List<?>> map = (Map<String, List<?>>) event.getReturnParamAtIndex(0);
                if (map != null) {
                    List<Group> list = (List<Group>) map.get("group");
                    List<User> userList = (List<User>) map.get("member");
                    getAllGrps(list, String.valueOf(list.size()), userList);
                }
            }
        } else if (code == EventCode.UPDATE_SEARCH_RESULT) {
            // Rebuilds from the cached member list and count; does nothing until a member search
            // has succeeded.
            if (departs != null) {
                getAllUsers(departs, String.valueOf(mCount));
            }
        }


    }

    /**
     * Rebuilds the list for a member search: a header section with the count, then one
     * AdbUserAdapter for each entry whose isUser() is true. Each row uses a new User copied from
     * the entry's id, name, user type, duty, dept and department path.
     */
    private void getAllUsers(List<Departmember> list, String count) {
        mListView.setAdapter(null);
        mSectionAdapter.clear();

        // Header text that reports the total number of related records.
        String key = "共" + count + "条相关记录";
        AdbSearchMoreSectionAdapter adapter = new AdbSearchMoreSectionAdapter(this, key, count);
        adapter.setVisible(true);
        mSectionAdapter.addSection(adapter);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isUser()) {
                User user = new User(list.get(i).getId(), list.get(i).getName(), list.get(i).getUserType());
                user.setDuty(list.get(i).getDuty());
                user.setDept(list.get(i).getDept());
                user.setFullpath(list.get(i).getDepartment());
                // Passes a null nick name, zero time and search count, a null count, and true for
                // the flag that turns on the number badge and marks the row as a search result.
                creatUserAdapter(user, null, 0, null, 0, true);
            }
        }
        // The header section is added first, so only a count above 1 is treated as having results;
        // otherwise the whole list is hidden.
        if (mSectionAdapter.getCount() > 1) {
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mSectionAdapter);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the cached departments. Each department becomes its own AdbDepartAdapter with mKey as
     * highlight text, so the header count equals the list size.
     */
    private void getAllDepart(List<Depart> deperts){
        mListView.setAdapter(null);
        mSectionAdapter.clear();

        int size = deperts.size();
        String key = "共" + size + "条相关记录";
        AdbSearchMoreSectionAdapter adapter = new AdbSearchMoreSectionAdapter(this, key, String.valueOf(size));
        adapter.setVisible(true);
        mSectionAdapter.addSection(adapter);
        for (int i = 0; i < deperts.size(); i++) {
            createDepartAdapter(deperts.get(i),mKey);
        }
        if (mSectionAdapter.getCount() > 1) {
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mSectionAdapter);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    public void createDepartAdapter(Depart depart,String key){
        AdbDepartAdapter adapter = new AdbDepartAdapter(this);
        adapter.addItem(depart);
        adapter.setSearchChatHistoryContent(key,true);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        mSectionAdapter.addSection(adapter);
    }

    /**
     * Rebuilds the list for a group search. Unlike the other loaders, it shows a "no result" toast
     * when nothing was added.
     */
    private void getAllGrps(List<Group> list, String count, List<User> userList) {
        mListView.setAdapter(null);
        mSectionAdapter.clear();

        String key = "共" + count + "条相关记录";
        AdbSearchMoreSectionAdapter adapter = new AdbSearchMoreSectionAdapter(this, key, count);
        adapter.setVisible(true);
        mSectionAdapter.addSection(adapter);
        for (Group group : list) {
            // The new Group holds only the id and name, and the big-group flag is carried over as
            // "1".
            Group group1 = new Group(group.getId(), group.getName());
            if (group.getIsBig()) {
                group1.setIsBig("1");
            }
            creatGroupAdapter(group1, null, 0, 0, userList);

        }
        if (mSectionAdapter.getCount() > 1) {
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mSectionAdapter);
        } else {
            mListView.setVisibility(View.GONE);
            mToastManager.show("无结果");
        }
    }


    /**
     * Reads the stored file items through the DB_ReadFolder event into fList, filters them by
     * mKey, and adds a header plus one AdbFileAdapter per match. No header is added when nothing
     * matches.
     */
    protected void getAllFiles() {
        mListView.setAdapter(null);
        mSectionAdapter.clear();

        List<FileItem> fList = new ArrayList<FileItem>();
        // filterFileName reads fList right after this call, so it relies on the list being filled
        // by the time runEvent returns.
        mEventManager.runEvent(EventCode.DB_ReadFolder, fList);

        // filterFileName returns null for an empty key, which the null check below treats as no
        // results.
        List<FileItem> resultFileItems = filterFileName(fList, mKey);
        if (resultFileItems != null && resultFileItems.size() > 0) {
            int count = resultFileItems.size();
            String key = "共" + count + "条相关记录";
            AdbSearchMoreSectionAdapter adapter = new AdbSearchMoreSectionAdapter(this, key, String.valueOf(count));
            adapter.setVisible(true);
            mSectionAdapter.addSection(adapter);
            for (FileItem item : resultFileItems) {
                creatFileAdapter(item, mKey);
            }
        }

        if (mSectionAdapter.getCount() > 1) {
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mSectionAdapter);
        } else {
            mListView.setVisibility(View.GONE);

        }
    }


    /**
     * Used both for member results and for chat histories with several hits. isSearchChatHistory
     * decides whether the count badge is shown and sets the row's from-search flag. onItemClick
     * uses that flag to choose between opening a chat and opening search details.
     */
    public void creatUserAdapter(User user, String nickName, long sendTime, String count, int searchCount, boolean isSearchChatHistory) {
        AdbUserAdapter adapter = new AdbUserAdapter(this);
        adapter.addItem(user);
        adapter.setSearchChatHistoryContent(nickName, sendTime,mKey, searchCount, true);
        if (isSearchChatHistory) {
            adapter.setShowNumberResult(true, count);
        }
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        adapter.setFromSearch(isSearchChatHistory);
        mSectionAdapter.addSection(adapter);
    }

    /**
     * Variant for a single chat-history hit: the matched text and send time are shown with the
     * given key, and the row is always marked as a search result.
     */
    public void creatUserAdapter(User user, String nickName, String searchKey, long sendTime) {
        AdbUserAdapter adapter = new AdbUserAdapter(this);
        adapter.addItem(user);
        adapter.setSearchChatHistoryContent(nickName, sendTime,searchKey, 0, true);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        adapter.setFromSearch(true);
        mSectionAdapter.addSection(adapter);
    }

    /**
     * Builds a group row. mKey is always the highlight key, and userList goes to the adapter's
     * search display; it is null for chat-history rows.
     */
    public void creatGroupAdapter(Group group, String nickName, long sendTime, int searchCount, List<User> userList) {
        AdbGroupAdapter adapter = new AdbGroupAdapter(this);
        adapter.addItem(group);
        adapter.showSearchContent(nickName, this.mKey, sendTime, searchCount, true, userList);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);

        mSectionAdapter.addSection(adapter);
    }

    /**
     * Single-hit chat-history variant of the group row; it takes its key explicitly and passes no
     * member list.
     */
    public void creatGroupAdapter(Group group, String nickName, String searchKey, long sendTime) {
        AdbGroupAdapter adapter = new AdbGroupAdapter(this);
        adapter.addItem(group);
        adapter.showSearchContent(nickName, searchKey, sendTime, 0, true, null);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);

        mSectionAdapter.addSection(adapter);
    }

    /**
     * Channel row with a hit count. The channel adapter takes its display values in its
     * constructor rather than through setters.
     */
    protected void creatChannelAdapter(SearchChannel searchChannel, String nickName, String searchKey, long sendTime, int searchCount) {
        ChannelAdapter adapter = new ChannelAdapter(this, nickName, searchKey, sendTime, searchCount);
        adapter.addItem(searchChannel);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        adapter.notifyDataSetChanged();

        mSectionAdapter.addSection(adapter);
    }

    /**
     * Single-hit variant; it behaves like the five-argument form with a hit count of 0.
     */
    protected void creatChannelAdapter(SearchChannel searchChannel, String nickName, String searchKey, long sendTime) {
        ChannelAdapter adapter = new ChannelAdapter(this, nickName, searchKey, sendTime, 0);
        adapter.addItem(searchChannel);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        adapter.notifyDataSetChanged();

        mSectionAdapter.addSection(adapter);
    }


    /**
     * File row that highlights key in the file name.
     */
    protected void creatFileAdapter(FileItem item, String key) {
        AdbFileAdapter adapter = new AdbFileAdapter(this, key);
        adapter.addItem(item);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        mSectionAdapter.addSection(adapter);
    }

    /**
     * Case-insensitive name filter that returns null for a null or empty key. A key with spaces is
     * split into words, and a file is kept only if its name contains every word, in any order. For
     * "budget final", "Final_Budget.xlsx" is kept and "budget.doc" is dropped. A key without
     * spaces is a single contains check.
     */
    public List<FileItem> filterFileName(List<FileItem> filterSourceNames,
                                         String filterStr) {
        if (TextUtils.isEmpty(filterStr)) {
            return null;
        }
        boolean containSpace = false;
        List<FileItem> result = new ArrayList<FileItem>();
        if (filterStr.contains(" ")) {
            // Splits on single spaces, so two spaces in a row give an empty word, which every name
            // contains.
            String[] keyStrs = filterStr.split(" ");
            outer:
            for (FileItem item : filterSourceNames) {
                // Every space-separated keyword has to occur in the file name
                for (String key : keyStrs) {
                    if (item.getName().toLowerCase()
                            .contains(key.toLowerCase())) {
                        containSpace = true;
                    } else {
                        containSpace = false;
                        // The first missing word skips to the next file, so containSpace is true
                        // after the inner loop only when all words matched.
                        continue outer;
                    }
                }
                // Files already in the result are skipped here; the single-word branch does not
                // check for them.
                if (containSpace && !result.contains(item)) {
                    result.add(item);
                    continue;
                }
            }
        } else {
            for (FileItem item : filterSourceNames) {
                if (item.getName().toLowerCase()
                        .contains(filterStr.toLowerCase())) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Runs on the worker thread started by getChatHistory and adds the header with the caller's
     * count. For each recent session it runs a LIKE query on that session's message table and
     * checks each row again in Java. The first matching row per user id is kept as a SearchResult,
     * and creatAdapter turns those into rows.
     */
    protected void getAllChatHistory() {
        String key = "共" + mChatHistoryCount + "条相关记录";
        AdbSearchMoreSectionAdapter adapter = new AdbSearchMoreSectionAdapter(this, key, String.valueOf(mChatHistoryCount));
        adapter.setVisible(true);
        mSectionAdapter.addSection(adapter);

        // The same open handle serves the session list and every per-session query.
        SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getReadableDatabase("DBKEY");
        List<RcNameId> chatIdList = this.getChatIds(db);
        if (chatIdList.size() > 0) {
            StringBuffer sContent = new StringBuffer();
            List<String> sArgs = new ArrayList<String>();
            // Each space-separated word adds its own LIKE condition joined by AND, and only rows
            // of message type 1 are searched. For "foo bar" the clause is two message_content LIKE
            // conditions plus message_msgtype == 1, with the arguments "%foo%" and "%bar%".
            if (!TextUtils.isEmpty(mKey) &&mKey.contains(" ")) {
                String[] keyStrs = mKey.split(" ");
                for (String keyStr : keyStrs) {
                    sContent.append("message_content like ? and ");
                    sArgs.add("%" + keyStr + "%");
                }
                sContent.append("message_msgtype == 1 ");
            } else {
                sContent.append("message_content like ? and message_msgtype == 1 ");
                // Without spaces, the whole key is one LIKE pattern.
                sArgs.add("%" + mKey + "%");
            }
            String[] selectionArgs = sArgs.toArray(new String[0]);
            // Holds the user ids seen so far as ",id1,id2,"; the leading and trailing commas make
            // the contains check match whole ids only.
            StringBuffer ids = new StringBuffer(",");
            ArrayList<SearchResult> searchResults = new ArrayList<SearchResult>();
            for (int i = 0; i < chatIdList.size(); i++) {
                String chatsid = chatIdList.get(i).getSid();
                Cursor cursor = null;
                SearchResult searchResult = null;
                int totalCount = 0;
                try {
                    // Each session's messages are in a table named after its session id, which is
                    // quoted and used as the table name.
                    cursor = db.query("'" + chatsid + "'", new String[]{
                                    "message_sid", "message_content", "message_msgid",
                                    "message_sendtime", "message_msgtype"},
                            sContent.toString(), selectionArgs, null, null, null, null);
                    if (cursor != null) {
                        // Starts as the number of SQL matches and goes down below for each row
                        // that fails the Java check.
                        totalCount = cursor.getCount();
                        while (cursor.moveToNext()) {
                            String sid = cursor.getString(cursor.getColumnIndex("message_sid"));
                            String chatInfo = cursor.getString(cursor.getColumnIndex("message_content"));
                            String msgid = cursor.getString(cursor.getColumnIndex("message_msgid"));
                            long sendTime = cursor.getLong(cursor.getColumnIndex("message_sendtime"));
                            List<String> allids = new ArrayList<String>();
                            // JSON content is parsed as a reply; a non-empty content field
                            // replaces the raw text, so the check runs on the reply text rather
                            // than on the JSON.
                            boolean isJson = TextViewLeftProvider.isGoodJson(chatInfo);
                            String replyContent = chatInfo;
                            if (isJson) {
                                Gson gson = new Gson();
                                ReplyModel replyModel = gson.fromJson(
                                        chatInfo, ReplyModel.class);
                                if (!TextUtils.isEmpty(replyModel.getContent())) {
                                    replyContent = replyModel.getContent();
                                }
                            }
                            // Drop the trailing part after the "!*~*!" separator
                            if (replyContent.contains("!*~*!")) {
                                replyContent = replyContent.substring(0, replyContent.indexOf("!*~*!"));
                            }
                            // 再判断是否包含keyWorld字符串，不包含则去掉此数据
                            boolean hasKey = true;
                            // LIKE also matches words inside JSON or after the separator. This
                            // check needs every word in the cleaned text, ignoring case, and on
                            // success the cleaned text becomes the stored content.
                            for (String keyStr : mKey.split(" ")) {
                                if (replyContent.toLowerCase().contains(keyStr.toLowerCase())) {
                                    chatInfo = replyContent;
                                } else {
                                    hasKey = false;
                                    break;
                                }
                            }
                            if (!hasKey) {
                                totalCount--;
                            }
                            if (hasKey) {
                                // Types 1, 10 and 2 are handled the same way; a row of any other
                                // type is counted but gives no result. Only the first matching row
                                // for a user id becomes a SearchResult, and later rows only add to
                                // the count.
                                if (chatIdList.get(i).getType() == 1) {
                                    if (!ids.toString().contains("," + chatIdList.get(i).getId() + ",")) {
                                        searchResult = new SearchResult();
                                        searchResult.setType(chatIdList.get(i).getType());
                                        searchResult.setAllMsgCount(allids.size());
                                        searchResult.setMsgId(msgid);
                                        searchResult.setUserName(chatIdList.get(i).getName());
                                        searchResult.setUserId(chatIdList.get(i).getId());
                                        searchResult.setTime(sendTime);
                                        searchResult.setSid(sid);
                                        searchResult.setContent(chatInfo);
                                        searchResults.add(searchResult);
                                        ids.append(chatIdList.get(i).getId()).append(",");
                                    }
                                } else if (chatIdList.get(i).getType() == 10) {
                                    if (!ids.toString().contains("," + chatIdList.get(i).getId() + ",")) {
                                        searchResult = new SearchResult();
                                        searchResult.setType(chatIdList.get(i).getType());
                                        searchResult.setAllMsgCount(allids.size());
                                        searchResult.setMsgId(msgid);
                                        searchResult.setSid(sid);
                                        searchResult.setUserName(chatIdList.get(i).getName());
                                        searchResult.setUserId(chatIdList.get(i).getId());
                                        searchResult.setTime(sendTime);
                                        searchResult.setContent(chatInfo);
                                        searchResults.add(searchResult);
                                        ids.append(chatIdList.get(i).getId()).append(",");
                                    }
                                } else if (chatIdList.get(i).getType() == 2) {
                                    if (!ids.toString().contains("," + chatIdList.get(i).getId() + ",")) {
                                        searchResult = new SearchResult();
                                        searchResult.setType(chatIdList.get(i).getType());
                                        searchResult.setAllMsgCount(allids.size());
                                        searchResult.setMsgId(msgid);
                                        searchResult.setSid(sid);
                                        searchResult.setUserName(chatIdList.get(i).getName());
                                        searchResult.setUserId(chatIdList.get(i).getId());
                                        searchResult.setTime(sendTime);
                                        searchResult.setContent(chatInfo);
                                        searchResults.add(searchResult);
                                        ids.append(chatIdList.get(i).getId()).append(",");
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // searchResult is reset for every session, so the count goes only to the result
                // made in this session. With 3 SQL matches of which 1 fails the text check, it
                // gets 2.
                if (searchResult != null) {
                    searchResult.setTotalCount(totalCount);
                }
            }
            // When nothing matched, no rows are added, and updateView hides the list because only
            // the header is left.
            if (searchResults.size() > 0) {
                creatAdapter(searchResults);
            }

        }
    }

    /**
     * Called from the worker thread. The dialog is dismissed from that thread, while the list is
     * reattached inside runOnUiThread.
     */
    public void updateView() {
        dissmissCustomProgressDialog();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mSectionAdapter.getCount() > 1) {
                        mListView.setVisibility(View.VISIBLE);
                        mListView.setAdapter(mSectionAdapter);
                    } else {
                        mListView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Turns each SearchResult into a row by type: 1 becomes a User, 2 a Group, 10 a SearchChannel.
     * A result with exactly one hit carries its message id, position and sid, which onItemClick
     * passes on when it opens the chat. With more hits the row carries only the count.
     */
    protected void creatAdapter(ArrayList<SearchResult> searchResults) {
        for (SearchResult searchResult : searchResults) {
            if (searchResult.getType() == 1) {
                User user = new User(searchResult.getUserId(), searchResult.getUserName(), true, searchResult.getTotalCount());
                user.setSid(searchResult.getSid());
                if (searchResult.getTotalCount() == 1) {
                    user.setIsOnlyOne(true);
                    user.setPosition(searchResult.getPosition());
                    user.setSearchAllMsgCount(searchResult.getAllMsgCount());
                    user.setSearchMsgId(searchResult.getMsgId());
                    creatUserAdapter(user, searchResult.getContent(), mKey, searchResult.getTime());
                } else {
                    creatUserAdapter(user, null, 0, null, searchResult.getTotalCount(), false);
                }
            } else if (searchResult.getType() == 2) {
                Group group = new Group(searchResult.getUserId(), searchResult.getUserName(), true, searchResult.getTotalCount());
                group.setSid(searchResult.getSid());
                if (searchResult.getTotalCount() == 1) {
                    group.setIsOnlyOne(true);
                    group.setPosition(searchResult.getPosition());
                    group.setSearchAllMsgCount(searchResult.getAllMsgCount());
                    group.setSearchMsgId(searchResult.getMsgId());
                    creatGroupAdapter(group, searchResult.getContent(), mKey, searchResult.getTime());
                } else {
                    creatGroupAdapter(group, null, 0, searchResult.getTotalCount(), null);
                }
            } else if (searchResult.getType() == 10) {
                SearchChannel searchChannel = new SearchChannel(searchResult.getUserId(), searchResult.getUserName(), true, searchResult.getTotalCount());
                searchChannel.setSid(searchResult.getSid());
                if (searchResult.getTotalCount() == 1) {
                    searchChannel.setIsOnlyOne(true);
                    searchChannel.setPosition(searchResult.getPosition());
                    searchChannel.setSearchAllMsgCount(searchResult.getAllMsgCount());
                    searchChannel.setSearchMsgId(searchResult.getMsgId());
                    creatChannelAdapter(searchChannel, searchResult.getContent(), mKey, searchResult.getTime());
                } else {
                    creatChannelAdapter(searchChannel, null, mKey, 0, searchResult.getTotalCount());
                }
            }
        }
    }

    /**
     * Appends every message id from the session table named sid to ids. An error is printed and
     * leaves whatever was added so far.
     */
    protected void getAllids(String sid, SQLiteDatabase db, ArrayList ids) {
        Cursor c = null;
        try {
            c = db.query("'" + sid + "'", new String[]{"message_msgid"},
                    null, null, null, null, null
            );
            if (c != null) {
                while (c.moveToNext()) {
                    String msgid = c.getString(c.getColumnIndex("message_msgid"));
                    ids.add(msgid);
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
     * Reads every recent-chat session into an RcNameId holding the id, sid, name and activity
     * type. It skips sessions whose user id ends with "channelfold" or equals "systemnotify", and
     * returns the rows read so far if the query fails.
     */
    public List<RcNameId> getChatIds(SQLiteDatabase db) {
        List<RcNameId> list = new ArrayList<RcNameId>();
        Cursor c = null;
        try {
            c = db.query("session_recentchat",
                    new String[]{"session_id", "session_userid", "session_name", "session_activity_type"},
                    null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String chatsid = c.getString(c.getColumnIndex("session_id"));
                    String userid = c.getString(c.getColumnIndex("session_userid"));
                    String userName = c.getString(c.getColumnIndex("session_name"));
                    int type = c.getInt(c.getColumnIndex("session_activity_type"));
                    if (userid.endsWith("channelfold") || "systemnotify".equals(userid)) {
                        continue;
                    }
                    RcNameId id = new RcNameId();
                    id.setId(userid);
                    id.setSid(chatsid);
                    id.setName(userName);
                    id.setType(type);

                    list.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * These extra keys must match the ones read in onCreate; totalCount only feeds the
     * chat-history header.
     */
    public static void launch(Activity activity, String typeName, String key, int totalCount) {
        Intent intent = new Intent(activity, SearchMoreActivity.class);
        intent.putExtra("typeName", typeName);
        intent.putExtra("key", key);
        intent.putExtra("chatHistoryCount", totalCount);
        activity.startActivity(intent);
    }

    /**
     * Stores the key in the search history before handling any non-null row, then routes by the
     * type of the row object.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        if (object == null) {
            return;
        }
        saveHistoryList(mKey);
        // A member that is not a user opens its department member list; a user goes to
        // handleUserItemClick.
        if (object instanceof Departmember) {

            Departmember departmember = (Departmember) object;
            if (departmember.isUser()) {
                handleUserItemClick(departmember, departmember.getId(), departmember.getName());
            } else {
                DepartmentMemberActivity.launch(this, departmember.getId(), departmember);
            }
        } else if (object instanceof User) {
            User u = (User) object;
            // Rows not marked as search results open the chat directly. Marked rows with one hit
            // open the chat with that hit's position, message id and sid; the others open
            // SearchDetailActivity with the hit count and the key.
            if (!u.isFromSearch()) {
                SingleChatActivity.launch(this, u.getId(), u.getName());
            } else {
                if (u.isOnlyOne()) {
                    SingleChatActivity.launch(this, u.getId(), u.getName(), u.getPosition(), u.getSearchAllMsgCount(), true, u.getSearchMsgId(),u.getSid());
                } else {
                    SearchDetailActivity.launch(this, u.getId(), u.getName(), "user", u.getSearchCount(), mKey,u.getSid());
                }
            }

        } else if (object instanceof Group) {
            Group g = (Group) object;
            if (!g.isFromSearch()) {
                GroupChatActivity.launch(this, g.getId(), g.getName());
            } else {
                if (g.isOnlyOne()) {
                    GroupChatActivity.launch(this, g.getId(), g.getName(), g.getPosition(), g.getSearchAllMsgCount(), true, g.getSearchMsgId(),g.getSid());
                } else {
                    SearchDetailActivity.launch(this, g.getId(), g.getName(), "group", g.getSearchCount(), mKey,g.getSid());
                }
            }

        } else if (object instanceof SearchChannel) {
            // Channel rows are always treated as search hits.
            SearchChannel channel = (SearchChannel) object;
            if (channel.isOnlyOne()) {
                ChannelChatActivity.launch(this, channel.getId(), channel.getName(),channel.getPosition(),channel.getSearchAllMsgCount(), true, channel.getSearchMsgId(), true,channel.getSid());
            } else {
                SearchDetailActivity.launch(this, channel.getId(), channel.getName(), "channel", channel.getSearchCount(), mKey,channel.getSid());
            }

        } else if (object instanceof FileItem) {
            FileItem item = (FileItem) object;
            // File types 3 and 4 are opened with the fixed extensions jpg and mp4. Any other type
            // takes its extension from the file name and passes the name along.
            if (item.getFileType() == 3) {
                openFile(item.getPath(), "jpg",false,"");
            } else if (item.getFileType() == 4) {
                openFile(item.getPath(), "mp4",false,"");
            } else {
                String ext = FileHelper.getFileExt(item.getName(),"");

                openFile(item.getPath(), ext,false,item.getName());
            }
        } else if(object instanceof Depart){
            Depart d = (Depart) object;
            // The department is wrapped as a Departmember so the organization address book opens
            // at it, with chooseType 0 and marked as coming from search.
            Departmember departmember = new Departmember(d.getId(),d.getName(),d.getDomain(),d.getMemo(),d.getFullpath());
            Intent intent = new Intent(this, OrganizationAddressBookActivity.class);
            intent.putExtra("chooseType", 0);
            intent.putExtra("depart", departmember);
            intent.putExtra("isFromSearch", true);
            startActivity(intent);
        }
    }

    @Override
    public void onChildViewClicked(Object object, int id, View BtnView) {
        // Only the info button is handled: users and departments get the info dialog, and any
        // other object goes to launchDetails.
        switch (id) {
            case R.id.ivInfo:
                if (object instanceof User) {
                    showInfoDialog(this, object);
                } else if(object instanceof Depart){
                    showInfoDialog(this, object);
                }else {
                    launchDetails(object);
                }

                break;
        }
    }

    @Override
    public void onSectionSelected(SectionIndexerView sectionIndexerView,
                                  int section) {
        // Moves the list to the first row of the chosen section.
        int position = mSectionAdapter.getPositionForSection(section);
        mListView.setSelection(position);

    }


    /**
     * Keeps up to ten distinct keys per local user, saved as JSON in shared preferences under the
     * user id plus "search_history". LinkedHashSet keeps insertion order and ignores a key that is
     * already present.
     */
    protected void saveHistoryList(String searchKey) {
        LinkedHashSet<String> seaHistoryList = new LinkedHashSet<String>();
        // An empty stored value makes Gson return null, which the null check below handles.
        String json = (String) SharedPreferenceManager.getSPValue(GCApplication.getLocalUser() + "search_history", "", "");

        Gson gson = new Gson();
        Type listType = new TypeToken<LinkedHashSet<String>>() {
        }.getType();
        LinkedHashSet<String> seaHistoryList1 = gson.fromJson(json, listType);

        if (seaHistoryList1 != null) {
            seaHistoryList.addAll(seaHistoryList1);
        }
        // A key is added only while the set holds at most ten keys; a repeated key leaves the size
        // unchanged.
        if (seaHistoryList.size() <= 10) {
            seaHistoryList.add(searchKey);
        }
        // At eleven keys the oldest one is dropped, because after reversing, the last element is
        // the first one inserted. With k1 to k10 stored and k11 added, k1 is removed and k2 to k11
        // are saved.
        if (seaHistoryList.size() == 11) {
            List<String> lastList = new ArrayList<>();
            lastList.addAll(seaHistoryList);
            Collections.reverse(lastList);
            String s = lastList.get((lastList.size() - 1));
            seaHistoryList.remove(s);
        }

        SharedPreferenceManager.putSPValue(GCApplication.getLocalUser() + "search_history", gson.toJson(seaHistoryList));
    }
}
