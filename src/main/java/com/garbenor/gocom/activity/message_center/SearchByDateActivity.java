/*
 * Shows a scrollable list of months for one conversation, from the month of its first stored
 * message up to the current month, under a fixed weekday header row. onCreate first resets static
 * state held by the calendar adapters. It then asks the event manager for the first message date
 * of the given sid and expands the span into year-month strings. Duplicates are removed, and each
 * month becomes a CalendarItem carrying the id, name and sid.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.CalendarAdapter;
import com.garbenor.gocom.adapter.CalendarItemAdapter;
import com.garbenor.gocom.adapter.CalendarWeekAdapter;
import com.garbenor.gocom.improtocol.CalendarItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchByDateActivity extends GCBaseActivity {
    @BindView(R.id.lv_calendar)
    ListView mListView;
    @BindView(R.id.week_grideview)
    GridView mWeekGrideView;

    /**
     * The pattern does not pad the month or day, so splitting on "-" gives plain numbers, and the
     * month strings match those built in the loops (for example "3", not "03").
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

    ArrayList<CalendarItem> itemList = new ArrayList<>();
    ArrayList<String> weekList = new ArrayList<>();

    private Date date = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        final String id = intent.getStringExtra("id");
        final String name = intent.getStringExtra("name");
        String sid = getIntent().getStringExtra("sid");
        CalendarAdapter.todayTv = null;
        CalendarAdapter.todayText = null;
        CalendarItemAdapter.clickedView = null;
        // A null event leaves itemList empty, so only the weekday header is shown.
        Event event = mEventManager.runEvent(EventCode.DB_ReadFirstMessage, sid);
        if (event != null) {
            String firstMessageDate = (String) event.getReturnParamAtIndex(0);
            String currentDate = sdf.format(date);
            List<String> list = new ArrayList<>();
            // An empty first date skips the expansion; the list stays empty and only the current
            // month is added below.
            if (!TextUtils.isEmpty(firstMessageDate)) {
                String[] strings = firstMessageDate.split("-");
                int firstYear = Integer.parseInt(strings[0]);
                int firstMonth = Integer.parseInt(strings[1]);
                String[] strings1 = currentDate.split("-");
                int currentYear = Integer.parseInt(strings1[0]);
                int currentMonth = Integer.parseInt(strings1[1]);
                if (firstYear == currentYear) {
                    for (int i = firstMonth; i <= currentMonth; i++) {
                        String date = firstYear + "-" + i;
                        list.add(date);
                    }
                } else {
                    // The first year runs from its starting month to 12, middle years cover all
                    // twelve months, and the current year ends at the current month. For example,
                    // a first message in month 11 with the current month 2 of the next year gives
                    // 11, 12, 1, 2.
                    for (int i = firstYear; i <= currentYear; i++) {
                        int sYear = i;
                        int startMonth, endMonth;
                        if (i == firstYear) {
                            startMonth = firstMonth;
                            endMonth = 12;
                        } else if (i == currentYear) {
                            startMonth = 1;
                            endMonth = currentMonth;
                        } else {
                            startMonth = 1;
                            endMonth = 12;
                        }
                        for (int j = startMonth; j <= endMonth; j++) {
                            String date = sYear + "-" + j;
                            list.add(date);
                        }
                    }
                }
            }
            // The entries are year-month strings, so a full year-month-day first date never
            // matches and the current date is appended. The deduplication below trims it to
            // year-month and drops it when that month is already listed.
            if (list.size() == 0 || !list.contains(firstMessageDate)) {
                list.add(currentDate);
            }
            List<String> tempList = new ArrayList<>();
            // Each entry is reduced to year-month and only its first occurrence is kept, so the
            // order from oldest to newest is preserved.
            for (int i = 0; i < list.size(); i++) {
                String date = list.get(i);
                String[] strings = date.split("-");
                String year = strings[0];
                String month = strings[1];
                date = year + "-" + month;
                if (tempList.contains(date))
                    continue;
                tempList.add(date);
            }
            list.clear();
            list.addAll(tempList);
            for (int i = 0; i < list.size(); i++) {
                String strs[] = list.get(i).split("-");
                String year = strs[0];
                String month = strs[1];
                // The label is year + "年" + month + "月"; id, name and sid are carried so each
                // month item can look up its own messages.
                CalendarItem calendarItem = new CalendarItem(this, year + "年" + month + "月",
                        Integer.parseInt(year), Integer.parseInt(month), id, name,sid);
                itemList.add(calendarItem);
            }
        }
        // The weekday header starts on Sunday.
        weekList.add("日");
        weekList.add("一");
        weekList.add("二");
        weekList.add("三");
        weekList.add("四");
        weekList.add("五");
        weekList.add("六");

        CalendarWeekAdapter weekAdapter = new CalendarWeekAdapter(this);
        mWeekGrideView.setAdapter(weekAdapter);
        mWeekGrideView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        weekAdapter.addAll(weekList);

        CalendarItemAdapter itemAdapter = new CalendarItemAdapter(SearchByDateActivity.this);
        mListView.setAdapter(itemAdapter);
        itemAdapter.addAll(itemList);
        // The selection is set at the end of the list, so the newest month is brought into view.
        mListView.setSelection(itemList.size());
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mTitleText = "按日期查找";
        baseAttribute.mAddBackButton = true;
    }

    /**
     * The id, name and sid placed here are the extras that onCreate reads.
     */
    public static void launch(Activity activity, String id, String name, String sid) {
        Intent intent = new Intent(activity, SearchByDateActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("sid",sid);
        activity.startActivity(intent);
    }
}
