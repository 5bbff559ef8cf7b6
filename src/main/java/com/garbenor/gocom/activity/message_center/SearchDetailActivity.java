/*
 * Shows the local chat-history matches for one conversation. onCreate reads the search parameters
 * from the Intent that launch builds, adds a header section carrying the hit count, and calls
 * getChatHistory. getChatHistory queries the encrypted message table named by mSid, re-checks each
 * row in memory, and adds a one-item adapter section per match. The handler later rewrites the
 * header with the filtered count. Tapping a row opens the matching chat screen positioned at that
 * message.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.DatabaseManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.address_books.UserChooseBaseActivity;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbGroupAdapter;
import com.garbenor.gocom.adapter.AdbSearchMoreSectionAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.adapter.ChannelAdapter;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.SearchChannel;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.SearchResult;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class SearchDetailActivity extends UserChooseBaseActivity implements AdapterView.OnItemClickListener,
		AdbAdapter.OnChildViewClickListener, SectionIndexerView.OnSectionListener {

	@BindView(R.id.lv)
	ListView mListView;
	protected SectionIndexerAdapter mSectionAdapter;
	protected String mSid;
	protected String mId;
	protected String mName;
	protected String mType;
	protected String mKey;
	protected int mCount;
	protected AdbSearchMoreSectionAdapter searchMoreAdapter;
	protected int UPDATETEXT = 1;

	/**
	 * The Handler is built with the no-argument constructor, so it is tied to the creating
	 * thread's looper (here the UI thread). UPDATETEXT messages carry the boxed count in obj.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATETEXT) {
				int count = (Integer) msg.obj;
				if (searchMoreAdapter != null) {
					searchMoreAdapter.setText("共" + count + "条相关记录");
					searchMoreAdapter.notifyDataSetChanged();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each extra key read here must match a key that launch writes. A missing mCount falls
		// back to 0.
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		mSectionAdapter = new SectionIndexerAdapter();
		
		mId = getIntent().getStringExtra("mId");
		mName = getIntent().getStringExtra("mName");
		mKey = getIntent().getStringExtra("mKey");
		mType = getIntent().getStringExtra("mType");
		mCount = getIntent().getIntExtra("mCount", 0);
		mSid = getIntent().getStringExtra("mSid");

		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		mSectionAdapter.clear();
		mListView.setAdapter(null);
		String content = "共" + mCount + "条相关记录";
		// The header is added before any result section, so it stays the first row. All sections
		// are added before the list gets the adapter on the next step.
		searchMoreAdapter = new AdbSearchMoreSectionAdapter(this, content, mCount + "");
		searchMoreAdapter.setVisible(true);
		mSectionAdapter.addSection(searchMoreAdapter);
		getChatHistory(mKey, mType, mId, mName);

		mListView.setAdapter(mSectionAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 检索本地离线信息
	public void getChatHistory(String keyword, String type, String id, String name) {
		// Works synchronously on the calling thread, which is the UI thread when called from
		// onCreate.
		SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getReadableDatabase("DBKEY");
		int count = 0;
		ArrayList<String> allids = new ArrayList<String>();
		ArrayList<SearchResult> searchlist = new ArrayList<SearchResult>();
		getAllids(mSid, db, allids);
		StringBuffer whereClause = new StringBuffer();
		ArrayList<String> whereArgs = new ArrayList<String>();
		// A keyword with spaces becomes one LIKE term per word, all joined by AND. For example,
		// "foo bar" gives two placeholders with the arguments "%foo%" and "%bar%". Any other
		// keyword gives a single LIKE term.
		if (!TextUtils.isEmpty(keyword) && keyword.contains(" ")) {
			String[] keys = keyword.split(" ");
			for (String key : keys) {
				whereClause.append("message_content like ? and ");
				whereArgs.add("%" + key + "%");
			}
			whereClause.append("message_msgtype == 1 ");
		} else {
			whereClause.append("message_content like ? and message_msgtype == 1 ");
			whereArgs.add("%" + keyword + "%");
		}

		// Rows whose delete flag is NULL or 0 are kept.
		whereClause.append(" and ( message_isdelete IS NULL or message_isdelete==0 )");

		Cursor cursor = null;
		try {
			cursor = db.query("'" + mSid + "'", new String[] { "message_sid", "message_content",
					"message_msgid", "message_sendtime", "message_msgtype" },
					whereClause.toString(), whereArgs.toArray(new String[whereArgs.size()]),
					null, null, "message_sendtime ASC");
			if (cursor != null) {
				// count starts at the raw SQL hit count and is reduced below for each row that
				// fails the in-memory check.
				count = cursor.getCount();
				while (cursor.moveToNext()) {
					String sid = cursor.getString(cursor.getColumnIndex("message_sid"));
					String content = cursor.getString(cursor.getColumnIndex("message_content"));
					String msgid = cursor.getString(cursor.getColumnIndex("message_msgid"));
					long time = cursor.getLong(cursor.getColumnIndex("message_sendtime"));
					// The index into allids, which getAllids reads without an ORDER BY. The result
					// is -1 if the id is absent.
					int position = allids.indexOf(msgid);

					// 过滤一下
					String tempcontent = content;
					// When the stored content is JSON, the ReplyModel's content is used as the
					// text, but only if it is non-empty.
					if (TextViewLeftProvider.isGoodJson(tempcontent)) {
						Gson gson = new Gson();
						ReplyModel reply = gson.fromJson(tempcontent, ReplyModel.class);
						if (!TextUtils.isEmpty(reply.getContent())) {
							content = reply.getContent();
						} else {
							content = tempcontent;
						}
					} else {
						content = tempcontent;
					}
					// Only the text before the first marker is kept for display and matching.
					if (content.contains("!*~*!")) {
						content = content.substring(0, content.indexOf("!*~*!"));
					}
					boolean isMatch = true;
					// SQL matched the raw stored content, which may be a JSON wrapper. So every
					// space-separated key must also appear, ignoring case, in the extracted text.
					String[] keys = keyword.split(" ");

					for (String key : keys) {
						if (!(content.toLowerCase().contains(key.toLowerCase()))) {
							isMatch = false;
							break;
						}
					}
					if (!isMatch) {
						count--;
					}
					if (isMatch) {
						SearchResult result = new SearchResult();
						result.setContent(content);
						result.setPosition(position);
						// Each result gets the running count at its row. For example, with 5 SQL
						// rows where only row 2 fails, row 1 gets 5 and rows 3 to 5 get 4.
						result.setCount(count);
						result.setTime(time);
						result.setSid(sid);
						result.setAllMsgCount(allids.size());
						result.setMsgId(msgid);
						// Inserting at the front reverses the ascending send-time order, so the
						// newest match is listed first.
						searchlist.add(0, result);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				// Posts the final filtered count to the header. This only happens when a cursor
				// was obtained.
				handler.sendMessage(handler.obtainMessage(UPDATETEXT, count));
			}
		}

		// The type string chooses the model and adapter. Any value other than "user", "group" or
		// "channel" adds no rows.
		for (SearchResult sr : searchlist) {
			if ("user".equals(type)) {
				User user = new User(id, name, true, sr.getCount());
				user.setPosition(sr.getPosition());
				user.setSearchAllMsgCount(sr.getAllMsgCount());
				user.setSearchMsgId(sr.getMsgId());
				user.setSid(sr.getSid());
				creatUserAdapter(user, sr.getContent(), keyword, sr.getTime());
			} else if ("group".equals(type)) {
				Group group = new Group(id, name, true, sr.getCount());
				group.setPosition(sr.getPosition());
				group.setSearchMsgId(sr.getMsgId());
				group.setSearchAllMsgCount(sr.getAllMsgCount());
				group.setSid(sr.getSid());
				creatGroupAdapter(group, sr.getContent(), keyword, sr.getTime());
			} else if ("channel".equals(type)) {
				SearchChannel sc = new SearchChannel(id, name, true, sr.getCount());
				sc.setPosition(sr.getPosition());
				sc.setSearchMsgId(sr.getMsgId());
				sc.setSearchAllMsgCount(sr.getAllMsgCount());
				sc.setSid(sr.getSid());
				creatChannelAdapter(sc, sr.getContent(), keyword, sr.getTime());
			}

		}
	}

	/**
	 * Appends every message id of the table to the caller's list in query order. Errors are
	 * printed and leave the list partly filled.
	 */
	protected void getAllids(String sid, SQLiteDatabase db, ArrayList<String> allids) {
		String msgid = null;
		net.sqlcipher.Cursor cursor = null;
		try {
			cursor = db.query("'" + sid + "'", new String[] { "message_msgid" }, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					msgid = cursor.getString(cursor.getColumnIndex("message_msgid"));
					allids.add(msgid);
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

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.chat_history;
	}

	@Override
	public void onChildViewClicked(Object obj, int viewid, View view) {
		// Only the info icon reacts. Other child views are ignored.
		if (viewid == R.id.ivInfo) {
			launchDetails(obj);
		}
	}

	@Override
	public void onSectionSelected(SectionIndexerView sectionIndexerView, int index) {
		// Converts the section index into an absolute list position and scrolls there.
		int position = mSectionAdapter.getPositionForSection(index);
		mListView.setSelection(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header row's item is ignored because it is not one of the three model types.
		Object obj = parent.getItemAtPosition(position);
		if (obj != null) {
			if (obj instanceof User) {
				User u = (User) obj;
				// Passes the message's index among all ids, the total id count and the message id,
				// so the chat screen can locate the hit.
				SingleChatActivity.launch(this, u.getId(), u.getName(), u.getPosition(), u.getSearchAllMsgCount(), true,
						u.getSearchMsgId(), u.getSid());
			} else if (obj instanceof Group) {
				Group group = (Group) obj;
				GroupChatActivity.launch(this, group.getId(), group.getName(), group.getPosition(),
						group.getSearchAllMsgCount(), true, group.getSearchMsgId(), group.getSid());
			} else if (obj instanceof SearchChannel) {
				SearchChannel sc = (SearchChannel) obj;
				ChannelChatActivity.launch(this, sc.getId(), sc.getName(), sc.getPosition(), sc.getSearchAllMsgCount(),
						true, sc.getSearchMsgId(), true, sc.getSid());
			}
		}
	}

	/**
	 * Each hit becomes its own section holding one user item, with the matched text, time and
	 * keyword for display.
	 */
	public void creatUserAdapter(User data, String content, String key, long timelong) {
		AdbUserAdapter userAdapter = new AdbUserAdapter(this);
		userAdapter.addItem(data);
		userAdapter.setSearchChatHistoryContent(content, timelong, key, 0, true);
		userAdapter.setOnChildViewClickListener(this);
		userAdapter.setOnCheckCallback(this);
		userAdapter.setIsCheck(false);
		mSectionAdapter.addSection(userAdapter);
	}

	public void creatGroupAdapter(Group groupinfo, String content, String key, long timelong) {
		AdbGroupAdapter groupAdapter = new AdbGroupAdapter(this);
		groupAdapter.addItem(groupinfo);
		groupAdapter.showSearchContent(content, key, timelong, 0, true, null);
		groupAdapter.setOnChildViewClickListener(this);
		groupAdapter.setOnCheckCallback(this);
		groupAdapter.setIsCheck(false);
		mSectionAdapter.addSection(groupAdapter);
	}

	protected void creatChannelAdapter(SearchChannel group, String content, String key, long timelong) {
		// Unlike the other two builders, the search text, keyword and time go through the
		// constructor.
		ChannelAdapter channelAdapter = new ChannelAdapter(this, content, key, timelong, 0);
		channelAdapter.addItem(group);
		channelAdapter.setOnChildViewClickListener(this);
		channelAdapter.setOnCheckCallback(this);
		channelAdapter.setIsCheck(false);
		channelAdapter.notifyDataSetChanged();
		mSectionAdapter.addSection(channelAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.onDestroy();
		// Unregisters these four event codes.
		removeEventListener(EventCode.ENHANCED_SEARCH);
		removeEventListener(EventCode.RecentChatChanged);
		removeEventListener(EventCode.ENHANCED_SEARCH_MYGROUPS);
		removeEventListener(EventCode.GC_SearchORG);
	}

	public static void launch(Activity act, String id, String name, String type, int count, String mKey, String sid) {
		Intent it = new Intent(act, SearchDetailActivity.class);
		it.putExtra("mId", id);
		it.putExtra("mName", name);
		it.putExtra("mType", type);
		it.putExtra("mCount", count);
		it.putExtra("mKey", mKey);
		it.putExtra("mSid", sid);
		// FLAG_ACTIVITY_CLEAR_TOP makes an existing instance of this activity in the task be
		// reused, and the activities above it closed.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(it);
	}

}
