/*
 * Builds one titled four-column grid of lite apps from a LiteAppGroup and keeps its badges up to
 * date. The constructor inflates the layout, drops items that have no Android address, pads the
 * list to full rows and sizes the grid to fit. A badge event updates this view's adapter and also
 * rewrites the saved copy of every group. That copy is stored in shared preferences as serialized
 * groups joined by ';'. The listeners registered while building are removed on detach.
 */
package com.garbenor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.lightapp_center.SpecialGridView;
import com.garbenor.gocom.adapter.AppCenterGridAdapter;
import com.garbenor.gocom.improtocol.AppItem;
import com.garbenor.gocom.improtocol.LiteApp;
import com.garbenor.gocom.improtocol.LiteAppGroup;
import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 轻应用列表View
 */
public class LiteAppGroupView extends LinearLayout implements EventManager.OnEventListener {
    private Context context;
    private View rootView;
    private AppCenterGridAdapter adapter;

    private SpecialGridView appGrid;
    private TextView groupName;
    private LiteAppGroup appGroup;//轻应用分组对象
    private List<AppItem> appList;
    /**
     * Shared by all instances and only incremented, so each group view gets a different adapter
     * number.
     */
    private static int count=0;
    /**
     * The preference key includes the configured domain and IP and is evaluated when each view is
     * created.
     */
    private String key = "lite_app_group_list" + GCApplication.getGoComIMConfig().getDomain() + GCApplication.getGoComIMConfig().getIP();
    private String encryptKey = key + "_encrypt";

    public LiteAppGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These constructors skip initView and initData, which leaves the grid, adapter and list
     * unset.
     */
    public LiteAppGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiteAppGroupView(Context context, LiteAppGroup appGroup) {
        super(context);
        this.appGroup = appGroup;
        this.context = context;
        initView();
        initData();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters this view and its adapter so the event manager stops calling them after
        // detach.
        AndroidEventManager.getInstance().removeEventListener(EventCode.LITEAPP_BADGE_CHANGE, this);
        AndroidEventManager.getInstance().removeEventListener(EventCode.GET_LITE_APP_TOKEN, adapter);
    }

    private void initView() {
        // Inflated without a parent, then added as the only child of this layout.
        rootView = LayoutInflater.from(context).inflate(R.layout.lite_app_group_view, null);
        appGrid = (SpecialGridView) rootView.findViewById(R.id.app_grid);
        //定义N列
        appGrid.setNumColumns(4);
        //适配器，每个分组使用不同的序号
        count++;
        adapter = new AppCenterGridAdapter(context, count);
        appGrid.setAdapter(adapter);
        appGrid.setTag(adapter);
        groupName = (TextView) rootView.findViewById(R.id.group_name);
        addView(rootView);
    }

    private void initData() {
        AndroidEventManager.getInstance().addEventListener(EventCode.LITEAPP_BADGE_CHANGE, this, false);
        appList = appGroup.getmAppList();
        Iterator iterator = appList.iterator();
        //去掉没有Android地址的应用
        while (iterator.hasNext()) {
            AppItem next = (AppItem) iterator.next();
            // Removing through the iterator lets the list shrink safely while it is being
            // traversed.
            if (TextUtils.isEmpty(next.getmAndroid())) {
                iterator.remove();
            }
        }
        //分组名称
        groupName.setText(appGroup.getGroupName());
        //用空数据格补满最后一行
        if (appList.size() > 0) {

            adapter.clear();
            // Pads the list to a multiple of four. For example, 6 apps leave a remainder of 2, so
            // two blanks bring it to 8.
            int emptyNum = appList.size() % 4;
            if (emptyNum != 0) {
                switch (emptyNum) {
                    case 1:
                        appList.add(new AppItem());
                        appList.add(new AppItem());
                        appList.add(new AppItem());
                        break;

                    case 2:
                        appList.add(new AppItem());
                        appList.add(new AppItem());
                        break;

                    case 3:
                        appList.add(new AppItem());
                        break;
                }
            }

            // Runs after padding, so the row count already includes the blanks.
            changeGridViewHeight();
            adapter.addAll(appList);
        }
    }

    /**
     * 改变girdview的高度
     */

    private void changeGridViewHeight() {
        if (appGrid == null) {
            return;
        }
        if (appList == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Uses the full display width, not this view's width.
        int width = wm.getDefaultDisplay().getWidth();

        int gridHeight;
        // Rows = ceil(size / 4), and each row gets width / 4 of height. For example, 8 items on a
        // 1080 px display give 2 rows and 540 px.
        int collum = appList.size() % 4 == 0 ? appList.size() / 4 : (appList.size() / 4 + 1);
        gridHeight = (width / 4) * collum;

        ViewGroup.LayoutParams params = appGrid.getLayoutParams();
        params.height = gridHeight;

        appGrid.setLayoutParams(params);
        appGrid.setFocusable(false);
    }


    @Override
    public void onEventRunEnd(Event event) {
        //当从eventmanager接收到角标改变的消息时，设置对应的角标
        if (event.getEventCode() == EventCode.LITEAPP_BADGE_CHANGE) {
            // Parameter 0 is expected to be a LiteApp.
            LiteApp liteApp = (LiteApp) event.getParamAtIndex(0);
            if (liteApp != null) {
                //将已保存的轻应用分组列表中对应的轻应用的角标更新
                changeAppList(liteApp);
                //角标为-2时不保存
                if (liteApp.getBadge() != -2) {
                    GCApplication.getInstance().saveLiteAppBadge(liteApp.getAppId(), liteApp.getBadge());
                }
                // Items without an id, such as the padding blanks, are skipped. Only the first
                // match is updated, and the adapter is then refilled from appList.
                for (AppItem app : appList) {
                    if (!TextUtils.isEmpty(app.getId()) && app.getId().equals(liteApp.getAppId())) {
                        app.setBadge(liteApp.getBadge());
                        adapter.clear();
                        adapter.addAll(appList);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

            }
        }
    }

    private void changeAppList(LiteApp app) {
        List<LiteAppGroup> appGroupList = getAppList();
        // Updates only the first matching item across all saved groups, then saves the whole list.
        // If nothing matches, nothing is written.
        Iterator<LiteAppGroup> groupIterator = appGroupList.iterator();
        while (groupIterator.hasNext()) {
            List<AppItem> mAppList = groupIterator.next().getmAppList();
            for (AppItem appItem : mAppList) {
                if (appItem != null) {
                    if (appItem.getId() != null && appItem.getId().equals(app.getAppId())) {
                        appItem.setBadge(app.getBadge());
                        saveAppList(appGroupList);
                        return;
                    }
                }
            }
        }
    }

    public void saveAppList(List<LiteAppGroup> mLiteAppList) {
        StringBuffer data = new StringBuffer();
        for (LiteAppGroup liteAppGroup : mLiteAppList) {
            // Each group is serialized and followed by ';'. getAppList splits on that character,
            // so a serialized group must not contain it.
            data.append(StringUitls.getStringFromObject(liteAppGroup) + ";");

        }
        data.toString();
        SharedPreferenceManager.putSPValue(encryptKey, data.toString());
    }

    public List<LiteAppGroup> getAppList() {
        // Reads using both encryptKey and key, defaulting to an empty string.
        String spValue = (String) SharedPreferenceManager.getSPValue(encryptKey, key, "");
        List<LiteAppGroup> list = new ArrayList<LiteAppGroup>();

        // Empty or blank data yields an empty list. String.split drops the trailing empty piece
        // left by the final ';'.
        if (!TextUtils.isEmpty(spValue.trim())) {
            String[] split = spValue.split(";");
            for (String appGroup : split) {
                // Each piece is deserialized and cast to LiteAppGroup.
                list.add((LiteAppGroup) StringUitls.getObjectFromString(appGroup));
            }
        }
        return list;
    }
}
