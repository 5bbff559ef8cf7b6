/*
 * Searches the locally stored chat messages for a typed key, lists each matching message, and
 * opens the chat at that message when a row is tapped. Pressing Enter calls searchLocalContent,
 * which clears the list and runs getAllChatHistory on a new thread. That reads the sessions
 * through getChatIds, queries each session's message table with LIKE clauses, re-checks the text
 * in Java and adds each hit as a one-row section through creatAdapter and creatUserAdapter.
 * updateListView then returns to the UI thread to show the list or a no-result tip, and resets the
 * isClicked guard. The key field and userAndGrpList are shared by the UI thread and the worker
 * thread.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.garbenor.core.BaseActivity;
import com.garbenor.core.DatabaseManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.RcNameId;
import com.garbenor.im.SearchResult;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.EmojiUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SearchMessageActivity extends GCBaseActivity implements AdapterView.OnItemClickListener,
        AdbAdapter.OnChildViewClickListener, SectionIndexerView.OnSectionListener {
    /**
     * Search mode taken from the launching intent; only R.id.search_msg leads to a search when
     * Enter is pressed.
     */
    private int typeId;
    @BindView(R.id.backIcon)
    ImageView backIcon;
    @BindView(R.id.ivClear)
    ImageView ivClear;
    @BindView(R.id.etSearch)
    EditText searchEditText;
    @BindView(R.id.searchType_icon)
    ImageView searchIcon;
    @BindView(R.id.btnCancel)
    TextView cancelTv;
    @BindView(R.id.ll_noResult)
    LinearLayout mSearchNoResult;
    @BindView(R.id.tv_noResult)
    TextView noResult;
    @BindView(R.id.lv)
    ListView mListView;
    /**
     * When non-empty, getChatIds limits the search to the one session with this id; when null or
     * empty, every session is searched.
     */
    private String sid;
    protected SectionIndexerAdapter mSectionAdapter;
    protected List<Departmember> departs;
    protected InputMethodManager mInputMethodManager;
    /**
     * Latest trimmed search text. Both the text watcher and the Enter handler rewrite it on the UI
     * thread, and the worker thread reads it while building and re-checking the query, so edits
     * made during a search change what that search uses.
     */
    private String key = "";
    /**
     * Static flag set to true only in onBackPressed here.
     */
    public static boolean isFromType;
    /**
     * Guard against starting a second search: set when a search starts, cleared only in
     * updateListView.
     */
    private boolean isClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // A missing extra gives 0, which is no resource id, so no search case matches.
        typeId = getIntent().getIntExtra("typeId", 0);
        sid = getIntent().getStringExtra("sid");
        addAndManageEventListener(EventCode.ENHANCED_SEARCH_MYGROUPS);
        mInputMethodManager = (InputMethodManager) searchEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        mSectionAdapter = new SectionIndexerAdapter();
        // No divider is drawn between the one-row sections.
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);

        // In message-search mode the icon and hint are switched to the chat-history ones.
        if (typeId == R.id.search_msg) {
            searchIcon.setImageResource(R.drawable.search_history);
            searchEditText.setHint(R.string.chat_history);
        }
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // An Enter press with an empty or emoji-containing key starts nothing; a search
                // started ignores later Enter presses until it completes.
                if (keyCode == KeyEvent.KEYCODE_ENTER && !isClicked) {
                    key = searchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(key) || EmojiUtils.isContainsEmoji(key)) {
                        // Returning false here and below lets the EditText still handle the key
                        // itself.
                        return false;
                    }
                    // Set before the worker thread starts, so Enter presses made during the search
                    // are ignored.
                    isClicked = true;
                    mInputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    switch (typeId) {
                        case R.id.search_msg:
                            searchLocalContent();
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mAddBackButton = true;
    }

    /**
     * Runs on every edit, not only on Enter. The clear button is hidden when the text is empty or
     * has an emoji, which are the same cases the Enter handler refuses.
     */
    @OnTextChanged(value = R.id.etSearch ,callback = OnTextChanged.Callback.TEXT_CHANGED)
    protected void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
        key = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(key) || EmojiUtils.isContainsEmoji(key)) {
            ivClear.setVisibility(View.GONE);
        } else {
            ivClear.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Must be called on the UI thread because it touches views; the progress dialog it shows is
     * dismissed in updateListView.
     */
    public void searchLocalContent() {
        showCustomProgressDialog();
        // The adapter is detached before its sections are cleared, so the list never draws from an
        // adapter that is being emptied and refilled off the UI thread.
        mListView.setAdapter(null);
        mSectionAdapter.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAllChatHistory();
            }
        }).start();
    }

    /**
     * Results of the last search in the order found. It is cleared at the start of each search,
     * and onItemClick indexes it by list position.
     */
    ArrayList<SearchResult> userAndGrpList = new ArrayList<SearchResult>();
    /**
     * Runs on the worker thread. For the key "foo bar" the selection becomes "message_content like
     * ? and message_content like ? and message_msgtype == 1" plus the not-deleted test, with the
     * arguments "%foo%" and "%bar%". Only type-1 messages that are not marked deleted are matched.
     */
    protected void getAllChatHistory() {
        SQLiteDatabase	writeDatabase = DatabaseManager.mEncryptDBHelper.getReadableDatabase(
                "DBKEY");
        List<RcNameId> rcNameIdList = getChatIds(writeDatabase);
        if (rcNameIdList.size() > 0) {
            StringBuffer strb = new StringBuffer();
            List<String> args = new ArrayList<String>();
            // Each space-separated word must occur. Two spaces in a row give an empty word, whose
            // "%%" pattern matches any content.
            if (!TextUtils.isEmpty(key) && key.contains(" ")) {
                String[] arr = key.split(" ");
                for (String k : arr) {
                    strb.append("message_content like ? and ");
                    args.add("%" + k + "%");
                }
                strb.append("message_msgtype == 1 ");
            } else {
                strb.append("message_content like ? and message_msgtype == 1 ");
                args.add("%" + key + "%");
            }
            strb.append(" and ( message_isdelete IS NULL or message_isdelete==0 )");
            userAndGrpList.clear();
            for (int i = 0; i < rcNameIdList.size(); i++) {
                // Each session's messages live in a table named after its session id; the quotes
                // make that id the table name in the query.
                String tabName = rcNameIdList.get(i).getSid();

                Cursor cursor = null;
                try {
                    // A failure on one session's table is caught below, so the remaining sessions
                    // are still searched.
                    cursor = writeDatabase.query("'" + tabName + "'", null,
                            strb.toString(), args.toArray(new String[args.size()]),
                            null, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            GCMessage chat = new GCMessage(cursor);
                            String sid = chat.getSid();
                            String content = chat.getContent();
                            String msgId = chat.getId();
                            long time = chat.getSendTime();
                            String searchContent = content;
                            // For JSON content that parses as a ReplyModel, the reply's own text
                            // is searched and shown instead, when it is non-empty.
                            if (TextViewLeftProvider.isGoodJson(content)) {
                                ReplyModel replyModel = new Gson().fromJson(content,
                                        ReplyModel.class);
                                if (!TextUtils.isEmpty(replyModel.getContent())) {
                                    searchContent = replyModel.getContent();
                                }
                            }

                            // Cut off the quoted part of a reply
                            if (searchContent.contains("!*~*!")) {
                                searchContent = searchContent.substring(0,
                                        searchContent.indexOf("!*~*!"));
                            }
                            // LIKE matched the raw stored content, including JSON and any quoted
                            // part, so the extracted text is checked again, ignoring case.
                            // Example: the key "Hi there" matches "oh hi, there" because both "hi"
                            // and "there" occur in the lower-cased text.
                            boolean res = true;
                            for (String name : key.split(" ")) {
                                if (!searchContent.toLowerCase()
                                        .contains(name.toLowerCase())) {
                                    res = false;
                                    break;
                                }
                            }
                            // Only session types 1 and 2 give results; onItemClick opens type 1 in
                            // SingleChatActivity and type 2 in GroupChatActivity.
                            if (res && (rcNameIdList.get(i).getType() == 1
                                    || rcNameIdList.get(i).getType() == 2)) {
                                SearchResult s = new SearchResult();
                                s.setType(rcNameIdList.get(i).getType());
                                s.setMsgId(msgId);
                                if (rcNameIdList.get(i).getType() == 1) {
                                    String userId, userName;
                                    // Messages sent by this user show the local user's id and name
                                    // instead of the stored sender.
                                    if (chat.isFromSelf()) {
                                        userId = GCApplication.getLocalUser();
                                        userName = GCApplication.getLocalUserName();
                                    } else {
                                        userId = chat.getUserId();
                                        userName = chat.getUserName();
                                    }
                                    s.setUserName(userName);
                                    s.setUserId(userId);
                                } else if (rcNameIdList.get(i).getType() == 2) {
                                    // In a group chat the sender comes from the from-fields,
                                    // falling back to the message's user id and name when those
                                    // are empty.
                                    String getName = chat.isFromSelf() ? GCApplication.getLocalUser() : chat.getFrom();
                                    if (TextUtils.isEmpty(getName)) {
                                        getName = chat.getUserId();
                                    }
                                    String name = chat.isFromSelf() ? GCApplication.getLocalUserName() : chat.getFromname();
                                    if (TextUtils.isEmpty(name)) {
                                        name = chat.getUserName();
                                    }
                                    s.setUserName(name);
                                    s.setUserId(getName);
                                }
                                s.setChatId(rcNameIdList.get(i).getId());
                                s.setChatName(rcNameIdList.get(i).getName());
                                s.setTime(time);
                                s.setSid(sid);
                                s.setContent(searchContent);
                                userAndGrpList.add(s);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
            // The sections are added on the worker thread while the list has no adapter; they are
            // attached in updateListView.
            if (userAndGrpList.size() > 0) {
                creatAdapter(userAndGrpList);
            }
        }
        // Called even when no session was found, so the progress dialog is always dismissed and
        // isClicked reset.
        updateListView();
    }

    public void updateListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any section counts as a hit, since only matching messages were added.
                if (mSectionAdapter.getCount() > 0) {
                    mSearchNoResult.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mListView.setAdapter(mSectionAdapter);
                } else {
                    mListView.setVisibility(View.GONE);
                    mSearchNoResult.setVisibility(View.VISIBLE);
                    showNoresultTips(key);
                }
                isClicked = false;
                dissmissCustomProgressDialog();
            }
        });


    }

    /**
     * Each result becomes its own User row marked as the only one, carrying the message id and
     * session id so that a tap can jump to that message.
     */
    protected void creatAdapter(ArrayList<SearchResult> searchResultList) {
        for (SearchResult mSearchResult : searchResultList) {
            User searchResult = new User(mSearchResult.getUserId(), mSearchResult.getUserName(), true, mSearchResult.getTotalCount());
            searchResult.setSid(mSearchResult.getSid());
            searchResult.setIsOnlyOne(true);
            searchResult.setPosition(mSearchResult.getPosition());
            searchResult.setSearchAllMsgCount(mSearchResult.getAllMsgCount());
            searchResult.setSearchMsgId(mSearchResult.getMsgId());
            creatUserAdapter(searchResult, mSearchResult.getContent(), key, mSearchResult.getTime());
        }
    }

    /**
     * Returns an empty list when session_recentchat does not exist or the query fails. If a row
     * has a null user id, endsWith throws, the catch below ends the loop, and the sessions read
     * before that row are kept.
     */
    public List<RcNameId> getChatIds(SQLiteDatabase writeDatabase) {
        List<RcNameId> chatIds = new ArrayList<RcNameId>();
        boolean table = tabbleIsExist("session_recentchat", writeDatabase);
        if (table) {
            Cursor sessionTable = null;
            try {
                String whereClause = null;
                String[] whereArgs = null;
                if (!TextUtils.isEmpty(sid)) {
                    whereClause = "session_id=?";
                    whereArgs = new String[]{sid};
                }

                sessionTable = writeDatabase.query("session_recentchat",
                        new String[]{"session_id",
                                "session_userid",
                                "session_name",
                                "session_activity_type",
                        },
                        whereClause, whereArgs, null, null, null);
                if (sessionTable != null) {
                    while (sessionTable.moveToNext()) {
                        String sid = sessionTable.getString(sessionTable
                                .getColumnIndex("session_id"));
                        String userId = sessionTable.getString(sessionTable
                                .getColumnIndex("session_userid"));
                        String sessionName = sessionTable
                                .getString(sessionTable
                                        .getColumnIndex("session_name"));
                        int type = sessionTable.getInt(sessionTable
                                .getColumnIndex("session_activity_type"));
                        // Sessions whose user id ends with "channelfold" or equals "systemnotify"
                        // are left out of the search.
                        if (!userId.endsWith("channelfold")
                                && !"systemnotify".equals(userId)) {
                            RcNameId rcNameId = new RcNameId();
                            rcNameId.setId(userId);
                            rcNameId.setName(sessionName);
                            rcNameId.setType(type);
                            rcNameId.setSid(sid);
                            chatIds.add(rcNameId);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sessionTable != null)
                    sessionTable.close();
            }
        }
        return chatIds;
    }


    /**
     * Counts the sqlite_master rows of type table with this name. Any exception gives false.
     */
    protected boolean tabbleIsExist(String tabName, SQLiteDatabase writeDatabase) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='"
                    + tabName.trim() + "' ";
            cursor = writeDatabase.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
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
     * Gives each result its own AdbUserAdapter section, which is told the content, time and key to
     * display, so the section count equals the result count.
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
     * Clearing empties the text, which also fires onTextChanged; the back icon and the cancel
     * button close the screen.
     */
    @OnClick({R.id.backIcon, R.id.btnCancel, R.id.ivClear})
    protected void click(View view){
        switch (view.getId()) {
            case R.id.ivClear:
                searchEditText.setText("");
                ivClear.setVisibility(View.GONE);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Starts this screen with the mode and optional session id that onCreate reads back.
     */
    public static void launch(Activity activity, int typeId, String sid) {
        Intent intent = new Intent(activity, SearchMessageActivity.class);
        intent.putExtra("typeId", typeId);
        intent.putExtra("sid", sid);
        activity.startActivity(intent);
    }

    /**
     * Uses the same position for the adapter item and for userAndGrpList, which holds when each
     * section adds one row in the order the results were found.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object data = parent.getItemAtPosition(position);
        if (null != data) {
            if (data instanceof User) {
                User user = (User) data;
                SearchResult searchResult = userAndGrpList.get(position);
                if (searchResult.getType() == 1) {
                    SingleChatActivity.launch(this,
                            searchResult.getChatId(),
                            searchResult.getChatName(), user.getPosition(),
                            user.getSearchAllMsgCount(), true, user.getSearchMsgId(), user.getSid());
                } else if (searchResult.getType() == 2) {
                    GroupChatActivity.launch(this,
                            searchResult.getChatId(),
                            searchResult.getChatName(), user.getPosition(),
                            user.getSearchAllMsgCount(), true, user.getSearchMsgId(), user.getSid());
                }
            }
        }

    }

    /**
     * Keeps a most-recent-first list of at most 10 keys per local user, stored as JSON. With 10
     * saved keys and a new key, the key goes to the front, the size reaches 11 and the last one is
     * dropped. A key already saved is moved to the front and the size stays the same.
     */
    protected void saveHistoryList(String key) {
        List<String> allSearchList = new ArrayList<String>();
        String search_history = (String) SharedPreferenceManager
                .getSPValue(GCApplication.getLocalUser() + "search_history", "", "");
        ArrayList<String> searchHistory = new Gson().fromJson(search_history,
                new TypeToken<ArrayList<String>>() {
                }.getType());
        if (searchHistory != null) {
            allSearchList.addAll(searchHistory);
        }
        // Nothing is added when more than 10 keys are already stored.
        if (allSearchList.size() <= 10) {
            if (allSearchList.contains(key)) {
                allSearchList.remove(key);
            }
            allSearchList.add(0, key);
        }
        if (allSearchList.size() == 11) {//只显示前10条搜索记录
            List<String> tempSearchList = new ArrayList<String>();
            tempSearchList.addAll(allSearchList);
            allSearchList.remove(tempSearchList.get(tempSearchList.size() - 1));
        }
        SharedPreferenceManager.putSPValue(GCApplication.getLocalUser() + "search_history",
                new Gson().toJson(allSearchList));
    }


    /**
     * The key is cut to 100 characters plus "..." before it is put into the no-result text.
     */
    public void showNoresultTips(String key) {
        if (key.length() > 100) {
            key = key.substring(0, 100) + "...";
        }
        String searchTips = "没有找到与\"" + key + "\"相关的结果";
        noResult.setText(searchTips);
    }

    /**
     * Only the info icon is handled: a User opens the info dialog, and any other data goes to
     * launchDetails.
     */
    @Override
    public void onChildViewClicked(Object data, int id, View view) {
        if (id == R.id.ivInfo) {
            if (data instanceof User) {
                showInfoDialog(this, data);
            } else {
                launchDetails(data);
            }
        }
    }

    /**
     * Scrolls the list to the first row of the chosen section.
     */
    @Override
    public void onSectionSelected(SectionIndexerView sectionIndexerView, int index) {
        int position = mSectionAdapter.getPositionForSection(index);
        mListView.setSelection(position);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed, which has already begun closing the screen.
        isFromType = true;
    }

}
