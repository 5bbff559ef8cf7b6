/*
 * Searches one category chosen by the launching intent (user directory, groups, chat history or
 * local files) and shows each hit as its own section in a single sectioned list. Pressing Enter
 * stores the trimmed text in key. Directory and group searches are pushed as events and drawn when
 * onEventRunEnd gets the reply, while chat history and file searches run at once against the
 * encrypted database and a folder listing. Every render path clears the shared section adapter,
 * adds one small adapter per hit, then shows either the list or the no-result panel. The isClicked
 * flag blocks a new search until the current one has drawn, and each accepted key is saved to a
 * per-user history.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.DatabaseManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.address_books.DepartmentMemberActivity;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbFileAdapter;
import com.garbenor.gocom.adapter.AdbGroupAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.adapter.ChannelAdapter;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.SearchChannel;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.RcNameId;
import com.garbenor.im.SearchResult;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.EmojiUtils;
import com.garbenor.utils.FileHelper;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Serves as the list's item click handler, the child-view click handler of every per-hit adapter
 * and the section index listener, so every tap on the results comes back to this class.
 */
public class SearchTypeActivity extends GCBaseActivity implements AdapterView.OnItemClickListener, AdbAdapter.OnChildViewClickListener, SectionIndexerView.OnSectionListener {
    @BindView(R.id.tv_noResult)
    TextView noResult;
    @BindView(R.id.etSearch)
    EditText searchEditText;
    @BindView(R.id.lv)
    ListView mListView;
    @BindView(R.id.ll_noResult)
    LinearLayout mSearchNoResult;
    /**
     * Holds one section per hit. It is cleared at the start of every search and attached to
     * mListView only when it ends up non-empty.
     */
    protected SectionIndexerAdapter mSectionAdapter;
    /**
     * Last trimmed search text, set by both onTextChanged and the Enter handler. The chat history
     * query, file filter, per-hit adapters, no-result tip and detail launches all read it, so it
     * must be set before a search runs.
     */
    private String key = "";
    /**
     * Last successful directory result, kept so UPDATE_SEARCH_RESULT can rebuild the list without
     * a new request; it stays null until the first directory search succeeds.
     */
    protected List<Departmember> departs;
    @BindView(R.id.ivClear)
    ImageView ivClear;
    @BindView(R.id.btnCancel)
    TextView cancelTv;
    @BindView(R.id.searchType_icon)
    ImageView searchIcon;
    @BindView(R.id.backIcon)
    ImageView backIcon;
    /**
     * Resource id of the entry that opened this screen; it picks the icon, the hint and the search
     * path.
     */
    private int typeId;
    /**
     * True from an accepted Enter press until that search has drawn, so further Enter events
     * during a search are ignored.
     */
    private boolean isClicked;
    /**
     * Static, so it is shared by every instance and outlives this one; in this class it is only
     * set, in onBackPressed.
     */
    public static boolean isFromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // A missing extra gives 0, which matches none of the four ids below, so the default icon
        // and hint stay.
        typeId = getIntent().getIntExtra("typeId", 0);
        // Registers for the three codes that onEventRunEnd handles; without this the pushed
        // directory and group searches would never be drawn.
        addAndManageEventListener(EventCode.GC_SearchORG);
        addAndManageEventListener(EventCode.ENHANCED_SEARCH_MYGROUPS);
        addAndManageEventListener(EventCode.UPDATE_SEARCH_RESULT);
        mSectionAdapter = new SectionIndexerAdapter();
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        // Each search type gets its own icon and hint; the same four ids choose the search path in
        // the Enter handler.
        if (typeId == R.id.search_address) {
            searchIcon.setImageResource(R.drawable.search_users);
            searchEditText.setHint(R.string.addressbooks);
        } else if (typeId == R.id.search_groups) {
            searchIcon.setImageResource(R.drawable.search_groups);
            searchEditText.setHint(R.string.group);
        } else if (typeId == R.id.search_chat_history) {
            searchIcon.setImageResource(R.drawable.search_history);
            searchEditText.setHint(R.string.chat_history);
        } else if (typeId == R.id.search_file) {
            searchIcon.setImageResource(R.drawable.search_file);
            searchEditText.setHint(R.string.file);
        }

        // An Enter press starts the search; returning false at the end lets the key event go on to
        // the field's default handling.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_ENTER && !isClicked) {
                    isClicked = true;
                    key = searchEditText.getText().toString().trim();
                    // Empty keys and keys with emoji never search and never reach the history, so
                    // isClicked is reset at once for them.
                    if (!TextUtils.isEmpty(key) && !EmojiUtils.isContainsEmoji(key)) {
                        if (typeId == R.id.search_address) {
                            // Directory and group searches are asynchronous: isClicked stays true
                            // until onEventRunEnd sees the reply, whereas the chat history and
                            // file methods reset it themselves before returning.
                            mEventManager.pushEvent(EventCode.GC_SearchORG, key);
                        } else if (typeId == R.id.search_groups) {
                            mEventManager.pushEvent(EventCode.ENHANCED_SEARCH_MYGROUPS, key);
                        } else if (typeId == R.id.search_chat_history) {
                            getAllChatHistory();
                        } else if (typeId == R.id.search_file) {
                            getAllFiles();
                        }
                        // The key is saved for every accepted search, whether or not it finds
                        // anything.
                        saveHistoryList(key);
                    } else {
                        isClicked = false;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onInitAttribute(BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mAddBackButton = true;
    }

    /**
     * Runs on every edit but starts no search; it only refreshes key and shows the clear button
     * while the text is non-empty and free of emoji.
     */
    @OnTextChanged(value = R.id.etSearch, callback = OnTextChanged.Callback.TEXT_CHANGED)
    protected void onTextChanged(CharSequence s, int start, int before, int count) {
        key = searchEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(key) && !EmojiUtils.isContainsEmoji(key)) {
            ivClear.setVisibility(View.VISIBLE);
        } else {
            ivClear.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches event replies by code. For directory and group replies isClicked is cleared even
     * on failure, so a failed request still allows the next Enter; on failure the previous list
     * stays on screen.
     */
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int eventCode = event.getEventCode();
        if (eventCode == EventCode.GC_SearchORG) {
            if (event.isSuccess()) {
                departs = (List<Departmember>) event.getReturnParamAtIndex(0);
                if (departs != null) {
                    getAllUsers(departs);
                }
            }
            isClicked = false;
        } else if (eventCode == EventCode.ENHANCED_SEARCH_MYGROUPS) {
            if (event.isSuccess()) {
                Map<String, Object> returnParam = (Map<String, Object>) event.getReturnParamAtIndex(0);
                if (returnParam != null) {
                    // The reply map carries the matching groups under "group" and a user list
                    // under "member"; the same user list is handed to every group row.
                    getAllGrps((List<Group>) returnParam.get("group"), (List<User>) returnParam.get("member"));
                }
            }
            isClicked = false;
        } else if (eventCode == EventCode.UPDATE_SEARCH_RESULT) {
            /**
             * 筛选完之后重新评判搜索结果的有无
             */
            if (departs != null) {
                getAllUsers(departs);
            }
        }
    }

    /**
     * Rebuilds the list from a directory result, keeping only entries whose isUser() is true, so
     * departments in the result are dropped. Each kept entry is copied into a new User with id,
     * name, type, duty, department and full path, and gets its own user section flagged as a
     * search hit.
     */
    private void getAllUsers(List<Departmember> users) {
        // Detaching before clearing keeps the list from drawing a half-built adapter; it is
        // attached again only when hits exist.
        mListView.setAdapter(null);
        mSectionAdapter.clear();
        for (Departmember member : users) {
            if (member.isUser()) {
                User user = new User(member.getId(), member.getName(), member.getUserType());
                user.setDuty(member.getDuty());
                user.setDept(member.getDept());
                user.setFullpath(member.getDepartment());
                // fromSearch true turns on the number-result view with a null value; content, time
                // and count are empty for directory hits.
                creatUserAdapter(user, null, 0L, null, 0, true);
            }
        }

        if (mSectionAdapter.getCount() > 0) {
            mSearchNoResult.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mSectionAdapter);
        } else {
            mListView.setVisibility(View.GONE);
            mSearchNoResult.setVisibility(View.VISIBLE);
            showNoresultTips(key);
        }
    }

    /**
     * Same rebuild for group results: each group is copied into a new Group holding only id, name
     * and, for a big group, the flag "1", then added as its own section with a zero count.
     */
    private void getAllGrps(List<Group> groups, List<User> users) {
        mListView.setAdapter(null);
        mSectionAdapter.clear();
        for (Group group : groups) {
            Group grp=new Group(group.getId(), group.getName());
            if (group.getIsBig()){
                grp.setIsBig("1");
            }
            creatGroupAdapter(grp, null, 0L , 0, users);
        }

        if (mSectionAdapter.getCount() > 0) {
            mSearchNoResult.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mSectionAdapter);
        } else {
            mListView.setVisibility(View.GONE);
            mSearchNoResult.setVisibility(View.VISIBLE);
            showNoresultTips(key);
        }
    }

    /**
     * 文件搜索
     */
    protected void getAllFiles() {
        mListView.setAdapter(null);
        mSectionAdapter.clear();
        ArrayList<FileItem> allFiles = new ArrayList<>();
        // DB_ReadFolder fills allFiles; the list is read right after runEvent returns, so this
        // path relies on runEvent having filled it by then.
        mEventManager.runEvent(EventCode.DB_ReadFolder, allFiles);
        // filterFileName returns null for an empty key, which the null check below covers; each
        // match gets a section whose adapter also receives key.
        List<FileItem> resultFiles = filterFileName(allFiles, key);
        if (resultFiles != null && resultFiles.size() > 0) {
            for (FileItem item : resultFiles) {
                creatFileAdapter(item, key);
            }
        }

        if (mSectionAdapter.getCount() > 0) {
            mSearchNoResult.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mSectionAdapter);
        } else {
            mListView.setVisibility(View.GONE);
            mSearchNoResult.setVisibility(View.VISIBLE);
            showNoresultTips(key);
        }

        // Cleared here because this search finishes within the call, unlike the event-based ones.
        isClicked = false;
    }

    /**
     * 聊天记录搜索
     */
    protected void getAllChatHistory() {
        mListView.setAdapter(null);
        mSectionAdapter.clear();

        // Chat history is read from the encrypted database through its readable handle.
        SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getReadableDatabase("DBKEY");

        // Searches the table of every recent conversation for text messages holding all
        // space-separated terms of key. The SQL LIKE filter narrows the rows, then each row's
        // shown text is checked again in Java after unwrapping reply JSON and cutting at a marker.
        // One SearchResult is kept per conversation id, holding the first match and the number of
        // rows that passed both checks.
        List<RcNameId> allChatIds = getChatIds(db);

        // With no recent conversations nothing is queried and the no-result panel is shown.
        if (allChatIds.size() > 0) {

            StringBuffer where = new StringBuffer();
            ArrayList<String> whereArgs = new ArrayList<>();

            // Example: key "red car" builds "message_content like ? and message_content like ? and
            // message_msgtype == 1 " with the args "%red%" and "%car%", while key "red" builds a
            // single LIKE with "%red%". Both forms then keep only rows whose delete flag is NULL
            // or 0.
            if (!(TextUtils.isEmpty(key)) && key.contains(" ")) {
                String[] split = key.split(" ");
                for (String str : split) {
                    where.append("message_content like ? and ");
                    whereArgs.add("%" + str + "%");
                }
                where.append("message_msgtype == 1 ");
            } else {
                where.append("message_content like ? and message_msgtype == 1 ");
                whereArgs.add("%" + key + "%");
            }
            where.append(" and ( message_isdelete IS NULL or message_isdelete==0 )");

            // idList holds the conversation ids that already have a result, so each id appears
            // once; list keeps the results in the order session_recentchat returned the
            // conversations.
            Set<String> idList = new HashSet<>();
            ArrayList<SearchResult> list = new ArrayList<>();

            for (int i = 0; i < allChatIds.size(); i++) {

                // Each conversation's messages sit in a table named after its session id, which is
                // quoted as an identifier in the query.
                String tabbleId = allChatIds.get(i).getSid();
                /**
                 * 查询以tabbleId为表名的表中message_content包含搜索关键字的消息
                 */
                Cursor cursor = null;
                // Both are per conversation: totalCount starts as the SQL row count and drops for
                // each row failing the Java check, and searchResult is the entry made for this
                // conversation, if any.
                int totalCount = 0;
                SearchResult searchResult = null;
                try {

                    cursor = db.query("'" + tabbleId + "'", new String[]{
                                    "message_sid","message_content", "message_msgid", "message_sendtime", "message_msgtype"}, where.toString(),
                            whereArgs.toArray(new String[0]), null, null, null, null);

                    if (cursor != null) {
                        totalCount = cursor.getCount();

                        while (cursor.moveToNext()) {

                            String message_sid = cursor.getString(cursor.getColumnIndex("message_sid"));
                            String content = cursor.getString(cursor.getColumnIndex("message_content"));
                            String message_msgid = cursor.getString(cursor.getColumnIndex("message_msgid"));
                            long message_time = cursor.getLong(cursor.getColumnIndex("message_sendtime"));

                            ArrayList<String> ids = new ArrayList<>();
                            // The table's full message id list is read again for every matching
                            // row. The index of this message in it becomes the jump position and
                            // its size the total message count, used to open the chat at this
                            // message. Example: ids [a, b, c] and message_msgid c give position 2
                            // and count 3.
                            getAllids(tabbleId, db, ids);
                            //获取到当前适配中第几个
                            int position = ids.indexOf(message_msgid);

                            // Reply messages are stored as JSON; when the parsed model has
                            // non-empty content, only that text is matched and shown.
                            if (TextViewLeftProvider.isGoodJson(content)) {
                                Gson gson = new Gson();
                                ReplyModel textReplyModel = gson.fromJson(content, ReplyModel.class);
                                if (!TextUtils.isEmpty(textReplyModel.getContent()))
                                    content = textReplyModel.getContent();

                            }
                            // Text from the first "!*~*!" onward is dropped before matching and
                            // display.
                            if (content.contains("!*~*!")) {
                                content = content.substring(0, content.indexOf("!*~*!"));
                            }

                            // Repeats the term check in Java, ignoring case, on the unwrapped and
                            // cut text, so a row that matched in SQL only through the JSON wrapper
                            // or the dropped tail fails here. Example: two rows match in SQL and
                            // one fails, so totalCount becomes 1 and the hit opens straight into
                            // the chat.
                            boolean flag = true;
                            for (String item : key.split(" ")) {
                                if (!content.toLowerCase().contains(item.toLowerCase())) {
                                    flag = false;
                                    break;
                                }
                            }
                            if (!flag) {
                                totalCount -= 1;
                            }

                            if (flag) {
                                // The branches for types 1, 10 and 2 set the same fields; a
                                // conversation of any other type yields no result.
                                if (allChatIds.get(i).getType() == 1) {
                                    // Only the first matching message per conversation becomes a
                                    // result; idList holds the ids already added.
                                    if (!idList.contains(allChatIds.get(i).getId())) {
                                        searchResult = new SearchResult();
                                        searchResult.setType(allChatIds.get(i).getType());
                                        searchResult.setPosition(position);
                                        searchResult.setAllMsgCount(ids.size());
                                        searchResult.setMsgId(message_msgid);
                                        searchResult.setUserName(allChatIds.get(i).getName());
                                        searchResult.setUserId(allChatIds.get(i).getId());
                                        searchResult.setTime(message_time);
                                        searchResult.setSid(message_sid);
                                        searchResult.setContent(content);
                                        list.add(searchResult);
                                        idList.add(allChatIds.get(i).getId());
                                    }
                                } else if (allChatIds.get(i).getType() == 10) {
                                    if (!idList.contains(allChatIds.get(i).getId())) {
                                        searchResult = new SearchResult();
                                        searchResult.setType(allChatIds.get(i).getType());
                                        searchResult.setPosition(position);
                                        searchResult.setAllMsgCount(ids.size());
                                        searchResult.setMsgId(message_msgid);
                                        searchResult.setUserName(allChatIds.get(i).getName());
                                        searchResult.setUserId(allChatIds.get(i).getId());
                                        searchResult.setTime(message_time);
                                        searchResult.setSid(message_sid);
                                        searchResult.setContent(content);
                                        list.add(searchResult);
                                        idList.add(allChatIds.get(i).getId());
                                    }
                                } else if (allChatIds.get(i).getType() == 2) {
                                    if (!idList.contains(allChatIds.get(i).getId())) {
                                        searchResult = new SearchResult();
                                        searchResult.setType(allChatIds.get(i).getType());
                                        searchResult.setPosition(position);
                                        searchResult.setAllMsgCount(ids.size());
                                        searchResult.setMsgId(message_msgid);
                                        searchResult.setSid(message_sid);
                                        searchResult.setUserName(allChatIds.get(i).getName());
                                        searchResult.setUserId(allChatIds.get(i).getId());
                                        searchResult.setTime(message_time);
                                        searchResult.setContent(content);
                                        list.add(searchResult);
                                        idList.add(allChatIds.get(i).getId());
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    // A failing query is logged and that conversation is skipped; the finally
                    // block closes the cursor either way.
                    e.printStackTrace();

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Set only after all rows are read, so the count covers every row of this
                // conversation, not just the first match; with no result made for it, the count is
                // dropped.
                if (searchResult != null) {
                    searchResult.setTotalCount(totalCount);
                }
            }

            if (list.size() > 0) {
                creatAdapter(list);
            }
        }


        if (mSectionAdapter.getCount() > 0) {
            mSearchNoResult.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mSectionAdapter);
        } else {
            mListView.setVisibility(View.GONE);
            mSearchNoResult.setVisibility(View.VISIBLE);
            showNoresultTips(key);
        }

        // Cleared here since this search also finishes within the call.
        isClicked = false;
    }

    /**
     * Turns each result into one section: type 1 becomes a User row, 2 a Group row and 10 a
     * SearchChannel row. With exactly one match the row carries position, message count and
     * message id, so a tap opens the chat at that message; otherwise it shows the count and a tap
     * opens SearchDetailActivity.
     */
    protected void creatAdapter(ArrayList<SearchResult> list) {
        for (SearchResult result : list) {
            if (result.getType() == 1) {
                User user = new User(result.getUserId(), result.getUserName(), true, result.getTotalCount());
                user.setSid(result.getSid());
                if (result.getTotalCount() == 1) {
                    user.setIsOnlyOne(true);
                    user.setPosition(result.getPosition());
                    user.setSearchAllMsgCount(result.getAllMsgCount());
                    user.setSearchMsgId(result.getMsgId());
                    creatUserAdapter(user, result.getContent(), key, result.getTime());
                } else {
                    creatUserAdapter(user, null, 0L, null, result.getTotalCount(), false);
                }
            } else if (result.getType() == 2) {
                Group group = new Group(result.getUserId(), result.getUserName(), true, result.getTotalCount());
                group.setSid(result.getSid());
                if (result.getTotalCount() == 1) {
                    group.setIsOnlyOne(true);
                    group.setPosition(result.getPosition());
                    group.setSearchAllMsgCount(result.getAllMsgCount());
                    group.setSearchMsgId(result.getMsgId());
                    creatGroupAdapter(group, result.getContent(), key, result.getTime());
                } else {
                    creatGroupAdapter(group, null, 0L, result.getTotalCount(), null);
                }
            } else if (result.getType() == 10) {
                SearchChannel channel = new SearchChannel(result.getUserId(), result.getUserName(), true, result.getTotalCount());
                channel.setSid(result.getSid());
                if (result.getTotalCount() == 1) {
                    channel.setIsOnlyOne(true);
                    channel.setPosition(result.getPosition());
                    channel.setSearchAllMsgCount(result.getAllMsgCount());
                    channel.setSearchMsgId(result.getMsgId());
                    creatChannelAdapter(channel, result.getContent(), key, result.getTime());
                } else {
                    creatChannelAdapter(channel, null, key, 0L, result.getTotalCount());
                }
            }
        }
    }

    /**
     * 获取到表中所有message_msgid
     */
    protected void getAllids(String tabbleId, SQLiteDatabase db, ArrayList ids) {
        // Appends every message_msgid of the given table to ids in query order; on an error ids
        // keeps what was read so far and the error is logged.
        Cursor cursor = null;
        try {
            cursor = db.query("'" + tabbleId + "'", new String[]{
                            "message_msgid"}, null,
                    null, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("message_msgid"));
                    ids.add(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //获取最近会话ID
    public List<RcNameId> getChatIds(SQLiteDatabase db) {

        // Reads the recent sessions into RcNameId items with session id, user id, name and
        // activity type. Returns an empty list if the table is absent; on a query error, it
        // returns the items read before the error.
        List<RcNameId> list = new ArrayList<>();
        if (tabbleIsExist("session_recentchat", db) == true) {
            Cursor cursor = null;
            try {

                cursor = db.query("session_recentchat", new String[]{
                                "session_id", "session_userid", "session_name", "session_activity_type"}, null,
                        null, null, null, null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String sid = cursor.getString(cursor.getColumnIndex("session_id"));
                        String id = cursor.getString(cursor.getColumnIndex("session_userid"));
                        String name = cursor.getString(cursor.getColumnIndex("session_name"));
                        int activity_type = cursor.getInt(cursor.getColumnIndex("session_activity_type"));
                        // Sessions whose user id ends with "channelfold" or equals "systemnotify"
                        // are skipped, so their messages are never searched.
                        if (id.endsWith("channelfold") || "systemnotify".equals(id)) {
                            continue;
                        }
                        RcNameId item = new RcNameId();
                        item.setId(id);
                        item.setName(name);
                        item.setType(activity_type);
                        item.setSid(sid);

                        list.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    //判断表是否存在
    protected boolean tabbleIsExist(String tableName, SQLiteDatabase db) {

        // Counts the sqlite_master rows of type table with the trimmed name; any error counts as
        // absent.
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = db.rawQuery(
                    "select count(*) as c from Sqlite_master  where type ='table' and name ='"
                            + tableName.trim() + "' ", null);
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Keeps the files whose name holds every space-separated term of key, ignoring case, and
     * returns null for an empty key. Example: key "plan v2" keeps "Plan_V2.pdf" but not
     * "plan.doc".
     */
    public List<FileItem> filterFileName(List<FileItem> list, String key) {
        if (TextUtils.isEmpty(key))
            return null;
        List<FileItem> filterList = new ArrayList<>();

        if (key.contains(" ")) {
            // The inner loop sets flag afresh for each file, leaving it true only when no term was
            // missing.
            boolean flag = false;
            String[] split = key.split(" ");
            for (FileItem user : list) {
                for (String item : split) {
                    if (user.getName().toLowerCase().contains(item.toLowerCase())) {
                        flag = true;
                    } else {
                        flag = false;
                        break;
                    }
                }
                // The contains check skips a file equal to one already added; the single-term
                // branch below has no such check.
                if (flag && !filterList.contains(user)) {
                    filterList.add(user);
                }
            }
        } else {
            for (FileItem fileItem : list) {
                if (fileItem.getName().toLowerCase().contains(key.toLowerCase())) {
                    filterList.add(fileItem);
                }
            }
        }
        return filterList;
    }

    /**
     * Builds a one-item user section; fromSearch also turns on the number-result view with value.
     * The highlight key here is read from the field, not passed in.
     */
    public void creatUserAdapter(User user, String content, long time, String value, int totalCount, boolean fromSearch) {
        AdbUserAdapter adapter = new AdbUserAdapter(this);
        adapter.addItem(user);
        adapter.setSearchChatHistoryContent(content, time, key, totalCount, true);
        if (fromSearch)
            adapter.setShowNumberResult(true, value);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        adapter.setFromSearch(fromSearch);
        mSectionAdapter.addSection(adapter);
    }

    /**
     * Overload for a chat history hit with one match: shows the matched content and time,
     * highlights the given key and passes a zero count.
     */
    public void creatUserAdapter(User user, String content, String key, long time) {
        AdbUserAdapter adapter = new AdbUserAdapter(this);
        adapter.addItem(user);
        adapter.setSearchChatHistoryContent(content, time, key, 0, true);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        mSectionAdapter.addSection(adapter);
    }

    /**
     * Group section used both for group search, with users, and for chat history hits with several
     * matches, with users null.
     */
    public void creatGroupAdapter(Group group, String content, long time, int totalCount, List<User> users) {
        AdbGroupAdapter adapter = new AdbGroupAdapter(this);
        adapter.addItem(group);
        adapter.showSearchContent(content, key, time, totalCount, true, users);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        mSectionAdapter.addSection(adapter);
    }

    /**
     * Group section for a chat history hit with one match, carrying content, time and key.
     */
    public void creatGroupAdapter(Group group, String content, String key, long time) {
        AdbGroupAdapter adapter = new AdbGroupAdapter(this);
        adapter.addItem(group);
        adapter.showSearchContent(content, key, time, 0, true, null);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        mSectionAdapter.addSection(adapter);
    }

    /**
     * Channel section; content, key, time and count go to the adapter constructor, and
     * notifyDataSetChanged refreshes it once the item is added.
     */
    protected void creatChannelAdapter(SearchChannel channel, String content, String key, long time, int totalCount) {
        ChannelAdapter adapter = new ChannelAdapter(this, content, key, time, totalCount);
        adapter.addItem(channel);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        adapter.notifyDataSetChanged();
        mSectionAdapter.addSection(adapter);
    }

    protected void creatChannelAdapter(SearchChannel channel, String content, String key, long time) {
        ChannelAdapter adapter = new ChannelAdapter(this, content, key, time, 0);
        adapter.addItem(channel);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        adapter.notifyDataSetChanged();
        mSectionAdapter.addSection(adapter);
    }

    /**
     * File section; msg is the search key handed to the adapter.
     */
    protected void creatFileAdapter(FileItem fileItem, String msg) {
        AdbFileAdapter adapter = new AdbFileAdapter(this, msg);
        adapter.addItem(fileItem);
        adapter.setOnChildViewClickListener(this);
        adapter.setIsCheck(false);
        mSectionAdapter.addSection(adapter);
    }

    @OnClick({R.id.ivClear, R.id.backIcon, R.id.btnCancel})
    protected void click(View view){
        if(view.getId() == R.id.ivClear){
            searchEditText.setText("");
            ivClear.setVisibility(View.GONE);
        }else {
            finish();
        }
    }

    /**
     * Starts this screen; typeId is expected to be one of the four search entry ids that onCreate
     * checks.
     */
    public static void launch(Activity activity, int typeId) {
        Intent intent = new Intent(activity, SearchTypeActivity.class);
        intent.putExtra("typeId", typeId);
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Object obj = adapterView.getItemAtPosition(i);
        if (obj != null) {
            if (obj instanceof Departmember) {
                Departmember member = (Departmember) obj;
                if (member.isUser()) {
                    handleUserItemClick(member, member.getId(), member.getName());
                } else {
                    DepartmentMemberActivity.launch(this, member.getId(), member);
                }
            } else if (obj instanceof User) {
                User user = (User) obj;
                if (!user.isFromSearch()) {
                    SingleChatActivity.launch(this, user.getId(), user.getName());
                } else {
                    if (user.isOnlyOne()) {
                        SingleChatActivity.launch(this, user.getId(), user.getName(), user.getPosition(), user.getSearchAllMsgCount(), true, user.getSearchMsgId(), user.getSid());
                    } else {
                        SearchDetailActivity.launch(this, user.getId(), user.getName(), "user", user.getSearchCount(), key, user.getSid());
                    }
                }
            } else if (obj instanceof Group) {
                Group group = (Group) obj;
                if (!group.isFromSearch()) {
                    GroupChatActivity.launch(this, group.getId(), group.getName());
                } else {
                    if (group.isOnlyOne()) {
                        GroupChatActivity.launch(this, group.getId(), group.getName(), group.getPosition(), group.getSearchAllMsgCount(), true, group.getSearchMsgId(), group.getSid());
                    } else {
                        SearchDetailActivity.launch(this, group.getId(), group.getName(), "group", group.getSearchCount(), key, group.getSid());
                    }
                }
            } else if (obj instanceof SearchChannel) {
                SearchChannel channel = (SearchChannel) obj;
                if (channel.isOnlyOne()) {
                    ChannelChatActivity.launch(this, channel.getId(), channel.getName(), channel.getPosition(), channel.getSearchAllMsgCount(), true, channel.getSearchMsgId(), true, channel.getSid());
                } else {
                    SearchDetailActivity.launch(this, channel.getId(), channel.getName(), "channel", channel.getSearchCount(), key, channel.getSid());
                }
            } else if (obj instanceof FileItem) {
                FileItem item = (FileItem) obj;
                if (item.getFileType() == 3) {
                    openFile(item.getPath(), "jpg", false, "");
                } else if (item.getFileType() == 4) {
                    openFile(item.getPath(), "mp4", false, "");
                } else {
                    String ext = FileHelper.getFileExt(item.getName(), "");
                    openFile(item.getPath(), ext, false, item.getName());
                }
            }
        }
    }

    /**
     * 保存搜索记录到sp
     */
    protected void saveHistoryList(String key) {
        // Loads the per-user history stored as a JSON list; when Gson returns null, as it does for
        // an empty string, the list starts empty.
        ArrayList<String> foo = new ArrayList<>();
        String list = (String) SharedPreferenceManager.getSPValue(GCApplication.getLocalUser() + "search_history", "", "");
        ArrayList<String> list1 = new Gson().fromJson(list, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (list1 != null) {
            foo.addAll(list1);
        }

        // Moves the key to the front, dropping an older copy, then trims to ten. Example: ten
        // stored keys plus a new one give eleven, and the last is removed, leaving ten. If more
        // than ten are already stored, the key is not added.
        if (foo.size() <= 10) {
            if (foo.contains(key)) {
                foo.remove(key);
            }
            foo.add(0, key);
        }
        if (foo.size() == 11) {
            ArrayList<String> last = new ArrayList<>();
            last.addAll(foo);
            foo.remove(last.get(last.size() - 1));
        }
        SharedPreferenceManager.putSPValue(GCApplication.getLocalUser() + "search_history", new Gson().toJson(foo));
    }

    /**
     * Cuts keys over 100 characters to their first 100 plus "..." before building the tip; a
     * 150-character key shows as 103 characters.
     */
    public void showNoresultTips(String key) {
        if (key.length() > 100) {
            key = key.substring(0, 100) + "...";
        }
        noResult.setText("没有找到与\"" + key + "\"相关的结果");
    }

    @Override
    public void onChildViewClicked(Object obj, int id, View view) {
        if (id == R.id.ivInfo) {
            if (obj instanceof User) {
                showInfoDialog(this, obj);
            } else {
                launchDetails(obj);
            }
        }
    }

    @Override
    public void onSectionSelected(SectionIndexerView view, int section) {
        int pos = mSectionAdapter.getPositionForSection(section);
        mListView.setSelection(pos);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isFromType = true;
    }
}
