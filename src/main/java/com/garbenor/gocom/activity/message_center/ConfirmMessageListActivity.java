/*
 * Shows who has and has not confirmed one message, with the message text and time at the top and
 * two tabs, unread and read, over one shared list. onCreate reads the message fields from the
 * launching intent, draws the header, then asks the event manager for GET_CONFIRM_LIST if the user
 * is in the group. onEventRunEnd splits the returned users by confirmation state into unreadUser
 * and readUser, fills both counts and shows the unread tab. When the intent carried no content, it
 * takes the text and time from the first returned user instead. click swaps the shared adapter's
 * contents between the two lists.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.ConfirmMessageAdapter;
import com.garbenor.gocom.improtocol.ConfirmUser;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息确认列表界面
 */
public class ConfirmMessageListActivity extends GCBaseActivity {
    /**
     * Message text. The "!*~*!" marker and everything after it are cut off before display, and an
     * empty value makes onEventRunEnd take the text from the returned users.
     */
    private String content;
    /**
     * Send time as the string form of a long, read with Long.parseLong; an empty value skips the
     * header setup in onCreate.
     */
    private String time;
    private String msgId;
    private String groupId;
    /**
     * Defaults to true when the intent has no "isingroup" extra; false skips the request and only
     * shows a toast.
     */
    private boolean isSelfInGroup;

    @BindView(R.id.short_content)
    TextView shortContentText;
    @BindView(R.id.long_content)
    TextView longContentText;
    @BindView(R.id.scollview)
    ScrollView scollView;
    @BindView(R.id.time)
    TextView timeText;
    @BindView(R.id.ll_unread)
    LinearLayout unreadButton;
    @BindView(R.id.unread_number)
    TextView unreadNumber;
    @BindView(R.id.unread_line)
    View unreadLine;
    @BindView(R.id.ll_read)
    LinearLayout readButton;
    @BindView(R.id.read_number)
    TextView readNumber;
    @BindView(R.id.read_line)
    View readLine;
    @BindView(R.id.btn_notify)
    Button notifyButton;
    @BindView(R.id.ll_notify)
    LinearLayout notifyLayout;
    @BindView(R.id.listview)
    ListView mListView;
    @BindView(R.id.ll_read_state)
    LinearLayout llReadState;
    @BindView(R.id.tv_read_state)
    TextView tvReadState;
    @BindView(R.id.iv_read_state)
    ImageView ivReadState;
    /**
     * One adapter serves both tabs; click clears it and refills it from unreadUser or readUser.
     */
    private ConfirmMessageAdapter adapter;
    /**
     * Filled only in onEventRunEnd, from users whose isConfirm() is not exactly "true".
     */
    private List<ConfirmUser> unreadUser = new ArrayList<>();
    private List<ConfirmUser> readUser = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        content = getIntent().getStringExtra("content");
        time = getIntent().getStringExtra("datetime");
        msgId = getIntent().getStringExtra("msgid");
        isSelfInGroup = getIntent().getBooleanExtra("isingroup", true);
        groupId = getIntent().getStringExtra("groupId");

        if (!TextUtils.isEmpty(time)) {
            String timeStr = DateUtils.importantMsgTime(Long.parseLong(time));
            timeText.setText(timeStr);
            // Keeps only the text before the first marker, e.g. "Meeting at 3!*~*!extra" becomes
            // "Meeting at 3".
            if (content.contains("!*~*!")) {
                content = content.substring(0, content.indexOf("!*~*!"));
            }
            shortContentText.setText(ExpressionCoding.spanMessage(this, content, 0.7f, 0, false, false));
            // Above 3, the text moves into the scrolling longContentText and shortContentText is
            // hidden; at 3 or below, shortContentText stays as it is.
            int length = SystemUtils.measureTextLength(this, shortContentText);
            if (length > 3) {
                scollView.setVisibility(View.VISIBLE);
                shortContentText.setVisibility(View.GONE);
                longContentText.setText(ExpressionCoding.spanMessage(this, content, 0.7f, 0, false, false));
            }
        }
        adapter = new ConfirmMessageAdapter(this);
        mListView.setDivider(null);

        // Registers for GET_CONFIRM_LIST results, which onEventRunEnd handles and where the
        // progress dialog shown below is dismissed.
        addAndManageEventListener(EventCode.GET_CONFIRM_LIST);
        // Only group members send the request; otherwise the tabs keep their layout defaults and
        // no dialog appears.
        if (isSelfInGroup) {
            mEventManager.pushEvent(EventCode.GET_CONFIRM_LIST, msgId, groupId);
            showCustomProgressDialog();
        } else {
            mToastManager.show(R.string.check_group_state);
        }
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mAddBackButton = true;
        baseAttribute.mTitleTextStringId = R.string.confirm_list;
    }

    /**
     * Each tab highlights its own count in blue, grays the other, hides the notify layout and
     * replaces the adapter contents.
     */
    @OnClick({ R.id.ll_unread, R.id.ll_read, R.id.btn_notify })
    protected void click(View v) {
        if (v.getId() == R.id.ll_unread) {
            unreadNumber.setTextColor(getResources().getColor(R.color.blue_text));
            unreadLine.setVisibility(View.VISIBLE);
            readNumber.setTextColor(getResources().getColor(R.color.text_gray));
            readLine.setVisibility(View.GONE);
            notifyLayout.setVisibility(View.GONE);
            // Clearing first keeps entries from the other tab out of the list.
            adapter.clear();
            if (unreadUser.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                llReadState.setVisibility(View.GONE);
                adapter.addAll(unreadUser);
                mListView.setAdapter(adapter);
            } else {
                mListView.setVisibility(View.GONE);
                llReadState.setVisibility(View.VISIBLE);
                ivReadState.setImageResource(R.drawable.allusers_read);
                tvReadState.setText(getString(R.string.all_confirmed));
            }
        } else if (v.getId() == R.id.ll_read) {
            readNumber.setTextColor(getResources().getColor(R.color.blue_text));
            readLine.setVisibility(View.VISIBLE);
            unreadNumber.setTextColor(getResources().getColor(R.color.text_gray));
            unreadLine.setVisibility(View.GONE);
            notifyLayout.setVisibility(View.GONE);
            adapter.clear();
            if (readUser.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                llReadState.setVisibility(View.GONE);
                adapter.addAll(readUser);
                mListView.setAdapter(adapter);
            } else {
                mListView.setVisibility(View.GONE);
                llReadState.setVisibility(View.VISIBLE);
                ivReadState.setImageResource(R.drawable.allusers_unread);
                tvReadState.setText(getString(R.string.no_confirmed));
            }
        } else if (v.getId() == R.id.btn_notify) {

        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (event.getEventCode() == EventCode.GET_CONFIRM_LIST) {
            dissmissCustomProgressDialog();
            // Index 0 holds the ConfirmUser list; null is treated as a network failure and only a
            // toast is shown.
            List<ConfirmUser> list = (List<ConfirmUser>) event.getReturnParamAtIndex(0);
            if (list == null) {
                mToastManager.show(getString(R.string.toast_network_disconnect));
            } else {
                for (ConfirmUser user : list) {
                    // Only the exact string "true" counts as confirmed; null or any other value
                    // puts the user in unreadUser.
                    if ("true".equals(user.isConfirm())) {
                        readUser.add(user);
                    } else {
                        unreadUser.add(user);
                    }
                }
                // Labels take the form of the string resource followed by the list size, e.g. size
                // 2 gives "(2)" after the unread text.
                unreadNumber.setText(getString(R.string.unread) + "(" + unreadUser.size() + ")");
                readNumber.setText(getString(R.string.readed) + "(" + readUser.size() + ")");
                // After loading, the unread tab is shown first, as in click's ll_unread branch.
                if (unreadUser.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                    llReadState.setVisibility(View.GONE);
                    adapter.addAll(unreadUser);
                    mListView.setAdapter(adapter);

                    // The first unread user's send time, turned by DateUtils.stringtoLong into a
                    // numeric string, replaces the header time taken from the intent.
                    String ctime = DateUtils.stringtoLong(unreadUser.get(0).getSendTime());
                    String timeStr = DateUtils.importantMsgTime(Long.parseLong(ctime));
                    timeText.setText(timeStr);
                    // Without intent content, the first unread user's content is shown, cut at the
                    // marker. The threshold here is above 4, and the else branch puts the short
                    // view back in case the scroll view was showing.
                    if (TextUtils.isEmpty(content)) {
                        ConfirmUser u = unreadUser.get(0);
                        String c = u.getContent();
                        if (c.contains("!*~*!")) {
                            c = c.substring(0, c.indexOf("!*~*!"));
                        }
                        shortContentText.setText(ExpressionCoding.spanMessage(this, c, 0.7f, 0, false, false));
                        int length = SystemUtils.measureTextLength(this, shortContentText);
                        if (length > 4) {
                            scollView.setVisibility(View.VISIBLE);
                            shortContentText.setVisibility(View.GONE);
                            longContentText.setText(ExpressionCoding.spanMessage(this, c, 0.7f, 0, false, false));
                        } else {
                            scollView.setVisibility(View.GONE);
                            shortContentText.setVisibility(View.VISIBLE);
                            shortContentText.setText(ExpressionCoding.spanMessage(this, c, 0.7f, 0, false, false));
                        }
                    }
                } else {
                    mListView.setVisibility(View.GONE);
                    llReadState.setVisibility(View.VISIBLE);
                    ivReadState.setImageResource(R.drawable.allusers_read);
                    tvReadState.setText(getString(R.string.all_confirmed));
                }
                // When everyone has confirmed, the header comes from the first read user instead,
                // with the same cutting and length rule.
                if (TextUtils.isEmpty(content)) {
                    if (unreadUser.size() == 0 && readUser.size() > 0) {
                        String ctime = DateUtils.stringtoLong(readUser.get(0).getSendTime());
                        String timeStr = DateUtils.importantMsgTime(Long.parseLong(ctime));
                        timeText.setText(timeStr);
                        ConfirmUser u = readUser.get(0);
                        String c = u.getContent();
                        if (c.contains("!*~*!")) {
                            c = c.substring(0, c.indexOf("!*~*!"));
                        }
                        shortContentText.setText(ExpressionCoding.spanMessage(this, c, 0.7f, 0, false, false));
                        int length = SystemUtils.measureTextLength(this, shortContentText);
                        if (length > 4) {
                            scollView.setVisibility(View.VISIBLE);
                            shortContentText.setVisibility(View.GONE);
                            longContentText.setText(ExpressionCoding.spanMessage(this, c, 0.7f, 0, false, false));
                        } else {
                            scollView.setVisibility(View.GONE);
                            shortContentText.setVisibility(View.VISIBLE);
                            shortContentText.setText(ExpressionCoding.spanMessage(this, c, 0.7f, 0, false, false));
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the screen only for group members; otherwise it shows a toast and launches nothing.
     * The extra keys written here are the ones onCreate reads.
     */
    public static void launch(Activity activity, String content, String time, String msgId, boolean isInGroup,
            String groupId) {
        if (!isInGroup) {
            ToastManager.getInstance(activity).show("无法查看确认列表");
        } else {
            Intent intent = new Intent(activity, ConfirmMessageListActivity.class);
            intent.putExtra("content", content);
            intent.putExtra("datetime", time);
            intent.putExtra("msgid", msgId);
            intent.putExtra("isingroup", isInGroup);
            intent.putExtra("groupId", groupId);
            activity.startActivity(intent);
        }
    }
}
