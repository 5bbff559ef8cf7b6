/*
 * Shows an organization tree one level at a time, with users listed before departments and a
 * breadcrumb trail for the path taken, and lets the user pick people in multi-select mode. Loads
 * go out through mEventManager as GC_GetORG requests and come back in onEventRunEnd. There each
 * level is arranged by arrangeEmployeeAndDepartment, cached in stringDepartmemberHashMap by
 * department id and shown through changeDataForViews; breadcrumb taps and the back key reuse that
 * cache or re-request a missing level. When opened from search, a get_departnavbar request first
 * rebuilds the trail, then loads the searched department. Selection state is read from
 * NewNetAppWebViewActivity.selectorJsModel and changed through the inherited addSelectorUser and
 * removeSelectorUser, with a select-all row per level.
 */
package com.garbenor.gocom.activity.address_books;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.adapter.NewDepartmemberAdapter;
import com.garbenor.gocom.adapter.OnCheckCallBack;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.gocom.view.WaterMarkBg;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.breadcrumbs.BreadcrumbsView;
import com.garbenor.view.breadcrumbs.DefaultBreadcrumbsCallback;
import com.garbenor.view.breadcrumbs.model.BreadcrumbItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OrganizationAddressBookActivity extends UserChooseBaseActivity {

    public static final int ALLCHOOSE_NO = 1089;
    public static final int ALLCHOOSE_OK = 1099;
    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.title_name)
    TextView titleName;
    @BindView(R.id.viewTitleContainer)
    RelativeLayout viewTitleContainer;
    @BindView(R.id.ab_search_bar)
    RelativeLayout abSearchBar;
    @BindView(R.id.ab_search_text)
    TextView abSearchText;
    @BindView(R.id.ab_etSearch)
    EditText abEtSearch;
    @BindView(R.id.ab_ivClear)
    ImageView abIvClear;
    @BindView(R.id.ab_search_image)
    RelativeLayout abSearchImage;
    @BindView(R.id.ab_breadcrumbsview)
    BreadcrumbsView abBreadcrumbsview;
    @BindView(R.id.breadcrumb)
    RelativeLayout breadcrumb;
    @BindView(R.id.ab_recyclerview)
    RecyclerView abRecyclerview;
    @BindView(R.id.noStateView_layout)
    RelativeLayout mNoStateView_layout;
    @BindView(R.id.center_lay)
    RelativeLayout center_lay;
    /**
     * Created lazily: in the root branch of onEventRunEnd when the root list is not a single
     * department, otherwise in changeDataForViews on the first list shown. It stays null until
     * then, and changeDataForViews tests exactly that null.
     */
    protected OrganizationRecyclerAdapter organizationRecyclerAdapter;
    /**
     * Fixed first breadcrumb; its id "0" is the same key under which the root list is cached, so
     * navigating back to it reads the root entry of stringDepartmemberHashMap.
     */
    private BreadcrumbItem one;
    private ArrayList<Departmember> departmembersRoot;
    private static final int EDIT_REFRESH = 1011;
    /**
     * Cache of arranged lists keyed by department id, with the root level under "0"; breadcrumb
     * navigation reads from it and only re-requests a department whose entry is missing or empty.
     * Each root load rebuilds it in dataInjection.
     */
    private HashMap<String, ArrayList<Departmember>> stringDepartmemberHashMap;
    /**
     * Static, so every instance shares it and onDestroy must reset it. It is set true when
     * changeDataForViews builds the adapter outside the search path, which follows a root holding
     * one department that was opened automatically; onBackPressed then leaves at two breadcrumb
     * items instead of returning to that one-entry root.
     */
    public static boolean specialTag = false;
    private View mViewTitleRight;
    /**
     * Blocks repeated department taps while a GC_GetORG request is pending; a department row click
     * sets it and any GC_GetORG result clears it, successful or not.
     */
    private boolean loadingStatus = false;

    // 收到刷新消息时隐藏搜索图标
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == EDIT_REFRESH) {
                abSearchImage.setVisibility(View.GONE);
            }
            // Returning true marks every message as handled, including codes other than
            // EDIT_REFRESH, which are simply dropped.
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgnizationaddressbook);
        // Binding must come before initSizeBar and onClickAction, which use the injected views.
        ButterKnife.bind(this);
        initSizeBar();
        onClickAction();

        // Search path: the cache is created here because dataInjection, which normally creates it,
        // runs only for root loads. The navbar result then fills the breadcrumbs and requests this
        // department's children.
        if (isFromSearch && searchDepart != null) {
            stringDepartmemberHashMap = new HashMap<>();
            mEventManager.pushEvent(EventCode.get_departnavbar, searchDepart.getId(), searchDepart.getDomain());
        } else {
            // Pushed with no parameters, so the result arrives with a null first parameter and
            // takes the root branch of onEventRunEnd.
            mEventManager.pushEvent(EventCode.GC_GetORG);
        }

        // In choose type 0 a right-hand title button is added but hidden at once;
        // onTitleRightButtonClicked handles its clicks.
        if (mChooseType == 0) {
            mViewTitleRight = addImageButtonInTitleRight(R.drawable.zuzhixinxi);
            mViewTitleRight.setVisibility(View.GONE);
        }

        // 公司名水印
        if (AppConfig.getUi_show_watermark().equals("true")) {
            // The watermark drawable is built from CommonUtils.getWaterName() with the arguments
            // shown and set as the background of the central layout.
            WaterMarkBg bg = new WaterMarkBg(CommonUtils.getWaterName(), 5, "#dcddde",
                    "#ffffff");
            center_lay.setBackground(bg);
        }
    }


    /**
     * Builds a transparent ImageButton showing resid with 10dp of left padding and hands it to
     * addViewInTitleRight with wrap-content size and two more dip-converted values (14dp and
     * 11dp). It returns the button so the caller can hide or show it.
     */
    @Override
    protected View addImageButtonInTitleRight(int resid) {
        ImageButton ib = new ImageButton(this);
        ib.setBackgroundColor(Color.TRANSPARENT);
        ib.setImageResource(resid);
        ib.setPadding(SystemUtils.dipToPixel(this, 10), 0, 0, 0);
        addViewInTitleRight(ib, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                SystemUtils.dipToPixel(this, 14), SystemUtils.dipToPixel(this, 11));
        return ib;
    }

    @Override
    protected void onTitleRightButtonClicked(View v) {
        // Opens NewNetAppWebViewActivity with an empty first text argument and a fixed web
        // address, whatever department is shown.
        NewNetAppWebViewActivity.launch(this, "", "http://www.baidu.com");
    }

    /**
     * Looks up the bottom selection bar by id rather than through ButterKnife; layouts without
     * size_bar leave it null, so the null check skips all setup. Only choose type 2 (multi-select)
     * shows the bar and routes the OK button and the selected-count label to this activity as
     * click listener.
     */
    protected void initSizeBar() {
        mSizeBar = (RelativeLayout) findViewById(R.id.size_bar);
        mSelectedSize = (TextView) findViewById(R.id.selectedSize);
        mButtonOK = (Button) findViewById(R.id.btnOK);
        if (mSizeBar != null) {
            if (mChooseType == 2) {
                mSizeBar.setVisibility(View.VISIBLE);
                mButtonOK.setOnClickListener(this);
                mSelectedSize.setOnClickListener(this);
                mButtonOK.setText(getString(R.string.sure));
            } else {
                mSizeBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires the back arrow, seeds the breadcrumb trail with the root item and hooks the search
     * field; onCreate calls it once after binding.
     */
    private void onClickAction() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //面包屑添加第一个规定item封装
        one = BreadcrumbItem.createSimpleItem("       ", "0", GCApplication.getGoComIMConfig().getDomain());
        // The trail always starts with this single root item; every later item is appended by
        // drill-down, goToOneOrgnization or the navbar result.
        abBreadcrumbsview.setItems(new ArrayList<BreadcrumbItem>(Arrays.asList(
                one
        )));
        //面包屑后退时切换到对应部门的数据
        abBreadcrumbsview.setCallback(new DefaultBreadcrumbsCallback<BreadcrumbItem>(){
            @Override
            public void onNavigateBack(BreadcrumbItem item, int position) {
                // Tapping an earlier breadcrumb reloads that level with a null list, so
                // changeDataForViews reads the department's cached list or re-requests it.
                changeDataForViews(null, item);
            }

            @Override
            public void onNavigateNewLocation(BreadcrumbItem newItem, int changedPosition) {
            }
        });
        abBreadcrumbsview.onDoScrollAction(new BreadcrumbsView.ScrollAction() {
            @Override
            public void doScrollAction() {
            }
            @Override
            public void doScrollActionBack() {
            }
        });

        abBreadcrumbsview.getParent();

        //搜索edittext监听单击跳转搜索页面事件
        abEtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN opens SearchActivity, forwarding every selection and sharing
                // field this activity holds, and passes the pending message on through
                // TRANSFER_MESSAGE.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SearchActivity.launch(OrganizationAddressBookActivity.this, "", null, sourceClass, boolIsintransit, isFromWebShare, sharedTitle, sharedText, webUrl, thumbUri, uriList, fileUri, addOrCreatGrp, isFromJS, mId, mDefaultUserId, mDefaultUserName, isFromSingleChat, userId, userName);
                    mEventManager.pushEvent(EventCode.TRANSFER_MESSAGE, message);
                }
                // Returning false leaves the touch unconsumed, so the EditText's own handling
                // still runs.
                return false;
            }
        });


    }

    /**
     * Results are split by event code. For GC_GetORG the first request parameter tells a root load
     * (null) from a department load (the department id), and a department load also carries its
     * Departmember at index 1. For get_departnavbar the returned ancestor list becomes
     * breadcrumbs, followed by a load of the searched department.
     */
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int eventCode = event.getEventCode();
        if (eventCode == EventCode.GC_GetORG) {
            // Cleared before success is checked, so a failed load does not leave department rows
            // ignoring taps.
            loadingStatus = false;
            Object o = event.getParamAtIndex(0);
            if (o == null) { // 面包屑第一次进入
                if (event.isSuccess()) {
                    List<Departmember> departmemberslist = (List<Departmember>) event.getReturnParamAtIndex(0);

                    // Resets the cache and stores the arranged root list under "0".
                    ArrayList<Departmember> listFirst = dataInjection(departmemberslist);

                    // A root holding exactly one department is skipped: it is opened straight away
                    // and no adapter is made here, so changeDataForViews builds it later and sets
                    // specialTag. Example: the root returns [Dept A]; the trail becomes [root, A]
                    // and A's children are shown.
                    if (listFirst.size() == 1 && !listFirst.get(0).isUser()) {
                        Departmember d = listFirst.get(0);
                        goToOneOrgnization(d);
                    } else {
                        organizationRecyclerAdapter = new OrganizationRecyclerAdapter(listFirst);
                        // The check callback must be set before the adapter is attached, because
                        // binding a user row calls isCheck on it.
                        organizationRecyclerAdapter.setOnCheckCallback(this);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        abRecyclerview.setLayoutManager(layoutManager);
                        abRecyclerview.setItemAnimator(new DefaultItemAnimator());
                        abRecyclerview.setAdapter(organizationRecyclerAdapter);
                    }
                } else {
                    // Only root load failures show a toast; a failed department load leaves the
                    // current list as it is.
                    mToastManager.show(R.string.toast_disconnect);
                }
            } else {
                if (event.isSuccess()) {
                    Object d = event.getParamAtIndex(1);
                    if (d != null && d instanceof Departmember) {
                        Departmember depart = (Departmember) d;
                        List<Departmember> OrganizationListWithout = (List<Departmember>) event.getReturnParamAtIndex(0);
                        // Copied into a new ArrayList because arrangeEmployeeAndDepartment takes
                        // that type; the arranged result is a further new list object, not the
                        // event's return list.
                        ArrayList<Departmember> organizationListWithout = new ArrayList<>();
                        organizationListWithout.addAll(OrganizationListWithout);
                        ArrayList<Departmember> organizationlistOfSort = arrangeEmployeeAndDepartment(organizationListWithout);
                        if (organizationlistOfSort != null) {
                            // Cached under the department id so back navigation to this level
                            // needs no new request.
                            stringDepartmemberHashMap.put(depart.getId(), organizationlistOfSort);
                            changeDataForViews(organizationlistOfSort, null);
                        }
                    }
                }
            }
        } else if (eventCode == EventCode.get_departnavbar) {
            if (event.isSuccess()) {
                List<Departmember> departmembers = (List<Departmember>) event.getReturnParamAtIndex(0);
                // Each returned department is appended in the order received, after the root item;
                // an empty or null list adds nothing and requests nothing more.
                if (departmembers != null && departmembers.size() > 0) {
                    for (Departmember d : departmembers) {
                         BreadcrumbItem item = createItem(d.getName(), d.getId(), d.getDomain());
                         abBreadcrumbsview.addItem(item);
                    }
                    // searchDepart is passed as the second parameter, so the result takes the
                    // department branch above and is cached under its id.
                    mEventManager.pushEvent(EventCode.GC_GetORG, searchDepart.getId(), searchDepart);
                }
            }
        }
    }

    /**
     * Binds the select-all row and is rebound on every bind of the header. The all-chosen flag
     * lives on the header Departmember inside the level's list, so it survives rebinding and
     * cached back navigation. Selecting all first checks isAllChooseLimit; over the limit a toast
     * is shown (its text depends on boolIsintransit) and nothing changes. notifyDataSetChanged
     * then rebinds every row so the checkboxes show the new selection.
     */
    private void headerAction(final OrganizationViewHolder holder, final ArrayList<Departmember> organizationList, final Departmember depart) {
        holder.allChooseRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (depart.isAllChoose()) {
                    filterAndCancelLocalSelector(organizationList);
                    depart.setAllChoose(false);
                    organizationRecyclerAdapter.notifyDataSetChanged();
                } else {
                    //在全选之前检查下选中个数确认能否操作
                    boolean valueBool = isAllChooseLimit(organizationList);
                    if (valueBool) {
                        if (OrganizationAddressBookActivity.this.boolIsintransit) {
                            mToastManager.show(getString(R.string.transform_adduser_limit));
                        } else {
                            mToastManager.show(getString(R.string.selector_adduser_limit));
                        }
                        return;
                    }
                    filterAndFillLocalSelector(organizationList);
                    depart.setAllChoose(true);
                    organizationRecyclerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 全选
    private void filterAndFillLocalSelector(ArrayList<Departmember> departmemberList) {
        // Works on a copy so removals do not touch the adapter's list. Entries are skipped when
        // banned, already in selectedListAll or already in the local selection map. Of the rest
        // only users with a non-empty id are added, so the header and departments fall out.
        // Example: [header, u1, u2, u3, dept] with u2 banned and u3 in selectedListAll adds only
        // u1.
        ArrayList<Departmember> allList = new ArrayList<Departmember>();
        allList.addAll(departmemberList);
        ArrayList<String> selectedListAll = NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll();
        ArrayList<String> banUsersList = NewNetAppWebViewActivity.selectorJsModel.getBanUsersList();
        HashMap<String, String> localSelectedUserMap = NewNetAppWebViewActivity.selectorJsModel.getLocalSelectedUserMap();

        // 以下是过滤语句
        for (Iterator<Departmember> iterator = allList.iterator(); iterator.hasNext(); ) {
            Departmember x = iterator.next();
            String userId = x.getId();
            if (banUsersList != null && banUsersList.contains(userId)) {
                iterator.remove();
            } else if (selectedListAll != null && selectedListAll.contains(userId)) {
                iterator.remove();
            } else if (localSelectedUserMap.containsKey(userId)) {
                iterator.remove();
            }
        }

        // 将过滤后剩下的用户加入选择
        for (int i = 0; i < allList.size(); i++) {
            Departmember departmember = allList.get(i);
            if (!TextUtils.isEmpty(departmember.getId()) && departmember.isUser()) {
                this.addSelectorUser(allList.get(i));
            }
        }
    }

    // 反全选
    private void filterAndCancelLocalSelector(ArrayList<Departmember> departmemberList) {
        // Mirror of select-all, again on a copy of the list. Banned users are always left alone.
        // When getSelectedChange() is null or false, users in selectedListAll are kept too,
        // matching the locked state they get when bound; when it is true they are removed like any
        // other. Example: u3 in selectedListAll stays selected unless selectedChange is true.
        ArrayList<Departmember> allList = new ArrayList<Departmember>();
        allList.addAll(departmemberList);
        ArrayList<String> selectedListAll = NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll();
        Boolean selectedChange = NewNetAppWebViewActivity.selectorJsModel.getSelectedChange();
        ArrayList<String> banUsersList = NewNetAppWebViewActivity.selectorJsModel.getBanUsersList();
        NewNetAppWebViewActivity.selectorJsModel.getLocalSelectedUserMap();

        // 以下是过滤语句
        for (Iterator<Departmember> iterator = allList.iterator(); iterator.hasNext(); ) {
            Departmember x = iterator.next();
            String userId = x.getId();
            if (selectedChange == null || !selectedChange) {
                if (banUsersList != null && banUsersList.contains(userId)) {
                    iterator.remove();
                } else if (selectedListAll != null && selectedListAll.contains(userId)) {
                    iterator.remove();
                }
            } else {
                if (banUsersList != null && banUsersList.contains(userId)) {
                    iterator.remove();
                }
            }
        }

        // 将过滤后剩下的用户移出选择
        for (int i = 0; i < allList.size(); i++) {
            Departmember departmember = allList.get(i);
            if (!TextUtils.isEmpty(departmember.getId()) && departmember.isUser()) {
                this.removeSelectorUser(allList.get(i));
            }
        }
    }

    /**
     * Removes every element equal to s in one pass; the iterator's remove keeps the traversal
     * valid, so the list must support removal.
     */
    public static void remove32(List<String> list, String s) {
        for (Iterator<String> iter = list.iterator(); iter.hasNext(); ) {
            String item = iter.next();
            if (item.equals(s)) {
                iter.remove();
            }
        }
    }

    /*将底层返回的数据重新封装、排序，并作为根节点数据缓存*/
    private ArrayList<Departmember> dataInjection(List<Departmember> departmemberList) {
        // Every root load starts a fresh cache and root list, dropping lists cached for
        // departments of the previous tree.
        stringDepartmemberHashMap = new HashMap<>();
        departmembersRoot = new ArrayList<>();
        for (int i = 0; i < departmemberList.size(); i++) {
            // Each entry is rebuilt from its id, name, domain and user count with both boolean
            // constructor flags false, so only these fields reach the root list.
            Departmember depart = new Departmember(departmemberList.get(i).getId(), departmemberList.get(i).getName(),
                    departmemberList.get(i).getDomain(), false, false, departmemberList.get(i).getUserCount());
            departmembersRoot.add(depart);
        }
        // The arranged result replaces the copy and is the same list object cached under "0" and
        // returned.
        departmembersRoot = arrangeEmployeeAndDepartment(departmembersRoot);
        stringDepartmemberHashMap.put("0", departmembersRoot);
        return departmembersRoot;
    }

    /*对得到的数据重新排版：员工在前、部门在后，并标记每类的第一项；多选时在最前面插入全选项*/
    private ArrayList<Departmember> arrangeEmployeeAndDepartment(ArrayList<Departmember> list) {
        // Builds a new list: in choose type 2 a select-all header comes first when the input holds
        // any user, then users in input order, then departments in input order. The first
        // department gets the first-of-type flag, and a user gets it when it sits at input index
        // 0; the flags are set on the input objects themselves. Example: [u1, d1, u2, d2] in
        // multi-select gives [header, u1*, u2, d1*, d2].
        ArrayList<Departmember> departmembers = new ArrayList<>();
        ArrayList<Departmember> departmembersDepa = new ArrayList<>();

        if (mChooseType == 2) {
            if (isContainUser(list)) {
                Departmember departmember = new Departmember(true);
                departmembers.add(departmember);
            }
        }

        for (int i = 0; i < list.size(); i++) {
            Departmember d = list.get(i);
            if (d.isUser()) {
                if (i == 0) {
                    d.setmIsZeroOfType(true);
                }
                departmembers.add(d);
            } else {
                departmembersDepa.add(d);
            }
        }

        for (int i = 0; i < departmembersDepa.size(); i++) {
            Departmember de = departmembersDepa.get(i);
            if (i == 0) {
                de.setmIsZeroOfType(true);
            }
            departmembers.add(de);
        }

        return departmembers;
    }

    /**
     * Stops at the first user: the flag is tested at the top of the next iteration or returned
     * after the loop. An empty list gives false; [d1, u1, d2] gives true after two entries are
     * checked.
     */
    public static boolean isContainUser(ArrayList<Departmember> list) {
        boolean isContainUser = false;
        for (int i = 0; i < list.size(); i++) {
            if (isContainUser) {
                return isContainUser;
            }
            isContainUser = list.get(i).isUser();
        }
        return isContainUser;
    }

    /**
     * One holder type serves every row: the layout holds both the normal row, with department and
     * employee sections, and the select-all row, and binding shows one of the two. The checkbox is
     * visible only in multi-select.
     */
    public class OrganizationViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout employeeTopgray;
        public ImageView deparOritation;
        public TextView deparName;
        public TextView deparSize;
        public ImageView groupInfo;
        public RelativeLayout orgabDepartment;
        public ImageView employeeIcon;
        public CheckBox employeeSelector;
        public TextView employeeName;
        public TextView employeeTitle;
        public RelativeLayout orgabEmployee;

        public RelativeLayout normalRL;
        public RelativeLayout allChooseRL;
        public RelativeLayout header_con;
        public CheckBox headCB;
        public TextView headText;

        public OrganizationViewHolder(View itemView) {
            super(itemView);
            employeeTopgray = itemView.findViewById(R.id.employee_topgray);
            deparOritation = itemView.findViewById(R.id.depar_oritation);
            deparName = itemView.findViewById(R.id.depar_name);
            deparSize = itemView.findViewById(R.id.depar_size);
            groupInfo = itemView.findViewById(R.id.groupInfo);
            orgabDepartment = itemView.findViewById(R.id.orgab_department);
            employeeIcon = itemView.findViewById(R.id.employee_icon);
            employeeSelector = itemView.findViewById(R.id.cb);
            if (mChooseType == 2) {
                employeeSelector.setVisibility(View.VISIBLE);
            } else {
                employeeSelector.setVisibility(View.GONE);
            }
            employeeName = itemView.findViewById(R.id.employee_name);
            employeeTitle = itemView.findViewById(R.id.employee_title);
            orgabEmployee = itemView.findViewById(R.id.orgab_employee);

            // 全选
            normalRL = itemView.findViewById(R.id.recycler_normal);
            allChooseRL = itemView.findViewById(R.id.recycler_allchoose);
            header_con = itemView.findViewById(R.id.header_con);
            headCB = itemView.findViewById(R.id.header_cb);
            headText = itemView.findViewById(R.id.header_text);

            if (!AppConfig.getUi_show_watermark().equals("true")) {
                normalRL.setBackgroundColor(getResources().getColor(R.color.white));
                allChooseRL.setBackgroundColor(getResources().getColor(R.color.white));
                header_con.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * At every call site the second argument is the department id and the third its domain; they
     * are read back through getDepartId() and getDomain() when a breadcrumb is revisited.
     */
    private static BreadcrumbItem createItem(String displayText, String batchId, String batchName) {
        List<String> label = new ArrayList<String>();
        label.add(displayText);
        BreadcrumbItem bi = new BreadcrumbItem(label, batchId, batchName);
        return bi;
    }

    /**
     * Shows one level of the tree; mList is the same list object stored in the cache, so a change
     * to one is seen in the other.
     */
    public class OrganizationRecyclerAdapter extends RecyclerView.Adapter<OrganizationViewHolder> {
        public ArrayList<Departmember> mList;
        public OnCheckCallBack mOnCheckCallback;

        public void setOnCheckCallback(OnCheckCallBack mOnCheckCallback) {
            this.mOnCheckCallback = mOnCheckCallback;
        }

        public OrganizationRecyclerAdapter(ArrayList<Departmember> list) {
            this.mList = list;
        }

        @Override
        public OrganizationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View canteenView = View.inflate(OrganizationAddressBookActivity.this, R.layout.item_recycler_orgab, null);
            OrganizationViewHolder myHolder = new OrganizationViewHolder(canteenView);
            return myHolder;
        }

        @Override
        public void onBindViewHolder(final OrganizationViewHolder holder, final int position) {
            // Positions index mList directly; when a header row is present it is position 0.
            final Departmember depart = mList.get(position);

            // Header row: the checkbox drawable reflects the level's all-chosen flag, and its
            // click listener is rebound each time.
            if (depart.ismChooseTypeItem()) {
                holder.normalRL.setVisibility(View.GONE);
                holder.allChooseRL.setVisibility(View.VISIBLE);
                if (depart.isAllChoose()) {
                    holder.headCB.setBackgroundResource(R.drawable.org_selector_ok);
                } else {
                    holder.headCB.setBackgroundResource(R.drawable.org_selector_no);
                }
                OrganizationAddressBookActivity.this.headerAction(holder, mList, depart);
            } else {
                holder.normalRL.setVisibility(View.VISIBLE);
                holder.allChooseRL.setVisibility(View.GONE);
                // The grey band above a row marks the first user or first department, as flagged
                // by arrangeEmployeeAndDepartment.
                if(depart.ismIsZeroOfType()) {
                    holder.employeeTopgray.setVisibility(View.VISIBLE);
                } else {
                    holder.employeeTopgray.setVisibility(View.GONE);
                }

                if (depart.isUser()) {
                    holder.groupInfo.setVisibility(View.GONE);
                    holder.orgabEmployee.setVisibility(View.VISIBLE);
                    holder.orgabDepartment.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(depart.getSign())) {
                        // Name and sign are styled separately, in dip sizes: the name at 16 in a
                        // darker colour, the rest at 14 in a lighter grey. Example: name "abc" and
                        // sign "xy" give "abc (xy)"; chars 0 to 3 get the first pair of spans and
                        // 3 to 8 the second.
                        String text = depart.getName() + " (" + depart.getSign() + ")";
                        SpannableString sp = new SpannableString(text);
                        sp.setSpan(new AbsoluteSizeSpan(16, true), 0, depart.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new AbsoluteSizeSpan(14, true), depart.getName().length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#030303")), 0, depart.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#828282")), depart.getName().length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.employeeName.setText(sp);
                    } else {
                        holder.employeeName.setText(depart.getName());
                    }
                    if (TextUtils.isEmpty(depart.getDuty())) {
                        holder.employeeTitle.setVisibility(View.GONE);
                    } else {
                        holder.employeeTitle.setVisibility(View.VISIBLE);
                        holder.employeeTitle.setText(depart.getDuty());
                    }
                    // The initial state comes from the check callback; when selectorJsModel is
                    // set, the steps below override it.
                    holder.employeeSelector.setChecked(mOnCheckCallback.isCheck(depart));
                    AvatarHttpPresenter avatarHttpPresenter = new AvatarHttpPresenter();
                    avatarHttpPresenter.displayAvatarWithRefresh(OrganizationAddressBookActivity.this, depart.getId(), depart.getName(), null, holder.employeeIcon, false);
                    String userId = depart.getId();

                    // States are applied in order and later ones win: in selectedListAll (locked
                    // unless getSelectedChange() is true), then locally selected, else unchecked.
                    // After that mMapLocalSelectedUsers forces locked-checked, and a banned user
                    // ends locked-unchecked whatever came before. Example: a user in both
                    // selectedListAll and banUsersList shows state 3.
                    if (NewNetAppWebViewActivity.selectorJsModel != null) {
                        ArrayList<String> selectedListAll = NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll();
                        ArrayList<String> banUsersList = NewNetAppWebViewActivity.selectorJsModel.getBanUsersList();
                        if (selectedListAll != null && selectedListAll.contains(userId)) {
                            if (NewNetAppWebViewActivity.selectorJsModel.getSelectedChange() != null && NewNetAppWebViewActivity.selectorJsModel.getSelectedChange()) {
                                checkBoxSelecorFour(holder.employeeSelector, 0); // 选中
                            } else {
                                checkBoxSelecorFour(holder.employeeSelector, 2); // 选中且不可点击
                            }
                        } else if (NewNetAppWebViewActivity.selectorJsModel.getLocalSelectedUserMap().containsKey(userId)) {
                            checkBoxSelecorFour(holder.employeeSelector, 0); // 选中
                        } else {
                            checkBoxSelecorFour(holder.employeeSelector, 1); // 未选中
                        }
                        if (mMapLocalSelectedUsers.containsKey(userId)) {
                            checkBoxSelecorFour(holder.employeeSelector, 2); // 选中且不可点击
                        }
                        if (banUsersList != null && banUsersList.contains(userId)) {
                            checkBoxSelecorFour(holder.employeeSelector, 3); // 未选中且不可点击
                        }
                    }

                    // Listeners are rebound on every bind so they capture this row's Departmember.
                    setOnClickAction(holder, position, depart, mList);

                } else {
                    holder.orgabDepartment.setVisibility(View.VISIBLE);
                    holder.orgabEmployee.setVisibility(View.GONE);
                    // The member count is appended only when the ui_org_counts setting is the
                    // string "true".
                    if ("true".equals(AppConfig.getUi_org_counts())) {
                        holder.deparName.setText(depart.getName() + "(" + depart.getUserCount() + ")");
                    } else {
                        holder.deparName.setText(depart.getName());
                    }
                    holder.orgabDepartment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignored while an earlier department load is pending; onEventRunEnd
                            // clears loadingStatus.
                            if (loadingStatus) {
                                return;
                            }
                            loadingStatus = true;
                            // onChildViewClicked acts only on users, so for a department this call
                            // has no effect.
                            onChildViewClicked(mList.get(position), holder.orgabDepartment.getId(),
                                    holder.orgabDepartment, mList);
                            // The result arrives in the department branch of onEventRunEnd, which
                            // caches and shows the children; the breadcrumb is appended right
                            // away, before the data arrives.
                            mEventManager.pushEvent(EventCode.GC_GetORG, depart.getId(), depart);
                            abBreadcrumbsview.addItem(createItem(depart.getName(), depart.getId(), depart.getDomain()));
                        }
                    });

                    holder.groupInfo.setVisibility(View.VISIBLE);
                    holder.groupInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 进入部门详情前解除事件监听
                            removeEventListener(EventCode.GC_GetORG);
                            // With the listeners removed, results arriving while the detail screen
                            // is open are not applied here; onResume adds them back on return.
                            removeEventListener(EventCode.get_departnavbar);
                            launchDepartmemberDetails(depart);
                        }
                    });
                }
            }
        }

        /**
         * Both targets return early when NewDepartmemberAdapter.clickableCheckedDeny(depart) is
         * true. In multi-select the selection action always reports the checkbox as the clicked
         * child; otherwise it reports the row.
         */
        private void setOnClickAction(final OrganizationViewHolder holder, final int position, final Departmember depart, final ArrayList<Departmember> organizationList) {
            holder.employeeSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NewDepartmemberAdapter.clickableCheckedDeny(depart)) {
                        return;
                    }
                    if (mChooseType == 2) {
                        // A CheckBox has already toggled itself by the time its click listener
                        // runs; this flip undoes that, so checkStatusChange below makes the single
                        // visible change together with the matching drawable.
                        if (holder.employeeSelector.isChecked()) {
                            holder.employeeSelector.setChecked(false);
                        } else {
                            holder.employeeSelector.setChecked(true);
                        }
                        onChildViewClicked(depart, holder.employeeSelector.getId(),
                                holder.employeeSelector, organizationList);
                        checkStatusChange(holder);
                    } else {
                        onChildViewClicked(depart, holder.orgabEmployee.getId(),
                                holder.orgabEmployee, organizationList);
                        checkStatusChange(holder);
                    }
                }
            });
            holder.orgabEmployee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NewDepartmemberAdapter.clickableCheckedDeny(depart)) {
                        return;
                    }
                    // A row tap does not toggle the box by itself, so checkStatusChange alone
                    // flips it once.
                    if (mChooseType == 2) {
                        onChildViewClicked(depart, holder.employeeSelector.getId(),
                                holder.employeeSelector, organizationList);
                        checkStatusChange(holder);
                    } else {
                        onChildViewClicked(depart, holder.orgabEmployee.getId(),
                                holder.orgabEmployee, organizationList);
                        checkStatusChange(holder);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Only swaps the reference; callers must call notifyDataSetChanged afterwards, as
         * changeDataForViews does.
         */
        public void changeData(ArrayList<Departmember> list) {
            this.mList = list;
        }
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        // The title comes from organization_title, and the base back button is left out because
        // the layout's own title_back finishes the activity.
        ba.mTitleTextStringId = R.string.organization_title;
        ba.mAddBackButton = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, pairing with the removals made before opening department
        // details and in onDestroy.
        addAndManageEventListener(EventCode.GC_GetORG, true);
        addAndManageEventListener(EventCode.get_departnavbar, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeEventListener(EventCode.GC_GetORG);
        removeEventListener(EventCode.get_departnavbar);
        // The static flag is reset so the next instance does not inherit it. Clearing the cached
        // lists may also empty the list the adapter still holds, since they can be the same
        // objects.
        specialTag = false;
        if (stringDepartmemberHashMap != null) {
            stringDepartmemberHashMap.clear();
            stringDepartmemberHashMap = null;
        }
        if(departmembersRoot != null) {
            departmembersRoot.clear();
            departmembersRoot = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the breadcrumb trail before leaving. Example: [root, A, B] drops B, then
        // reads index 1 (A) and shows A's cached list or re-requests it. With specialTag set, a
        // trail of two items leaves, because the root above it held only the department that was
        // opened automatically.
        if (abBreadcrumbsview.getItems().size() > 1) {
            if (specialTag && abBreadcrumbsview.getItems().size() <= 2) {
                super.onBackPressed();
            } else {
                abBreadcrumbsview.removeLastItem();
                // After the removal the size is one past the index of the new last item.
                int position = abBreadcrumbsview.getItems().size();
                BreadcrumbItem item = (BreadcrumbItem) abBreadcrumbsview.getItems().get(position - 1);
                changeDataForViews(null, item);
            }
        } else {
            super.onBackPressed();
        }
    }

    public void goToOneOrgnization(Departmember depart) {
        // Request and breadcrumb go out together; the breadcrumb does not wait for the result.
        mEventManager.pushEvent(EventCode.GC_GetORG, depart.getId(), depart);
        BreadcrumbItem item = createItem(depart.getName(), depart.getId(), depart.getDomain());
        abBreadcrumbsview.addItem(item);
    }

    /*切换勾选框的选中状态*/
    public static void checkStatusChange(OrganizationViewHolder holder) {
        // Flips the checkbox and keeps its drawable in step, using states 1 and 0 only.
        if (holder.employeeSelector.isChecked()) {
            checkBoxSelecorFour(holder.employeeSelector, 1);
            holder.employeeSelector.setChecked(false);
        } else {
            checkBoxSelecorFour(holder.employeeSelector, 0);
            holder.employeeSelector.setChecked(true);
        }
    }

    // 0：选中 1：未选中 2：选中且不可点击 3：未选中且不可点击
    public static void checkBoxSelecorFour(CheckBox cb, int choose) {
        // States 2 and 3 only set the drawable and the checked flag; the box stays enabled, and
        // any value outside 0 to 3 leaves it unchanged.
        switch (choose) {
            case 0:
                cb.setBackgroundResource(R.drawable.org_selector_ok);
                cb.setChecked(true);
                break;
            case 1:
                cb.setBackgroundResource(R.drawable.org_selector_no);
                cb.setChecked(false);
                break;
            case 2:
                cb.setBackgroundResource(R.drawable.org_selector_ok_deny);
                cb.setChecked(true);
                break;
            case 3:
                cb.setBackgroundResource(R.drawable.org_selector_no_deny);
                cb.setChecked(false);
                break;
            default:
                break;
        }
    }

    /*  用传入的列表刷新页面；列表为空时按面包屑item从缓存取数据，缓存没有则重新请求该部门数据
    */
    private void changeDataForViews(ArrayList<Departmember> list, BreadcrumbItem item) {
        // A null or empty list with no usable breadcrumb shows the empty-state view; the
        // breadcrumb bar is hidden only when the trail is just the root item.
        if (list == null || list.size() == 0) {
            if (item == null || TextUtils.isEmpty(item.getSelectedItem())) {
                mNoStateView_layout.setVisibility(View.VISIBLE);
                if (abBreadcrumbsview.getItems().size() <= 1) {
                    breadcrumb.setVisibility(View.GONE);
                }
                return;
            } else {
                list = stringDepartmemberHashMap.get(item.getDepartId());
                if (list == null || list.size() == 0) {
                    // Cache miss: a Departmember built from the breadcrumb's id, label and domain
                    // goes as the second parameter, so the result takes the department branch of
                    // onEventRunEnd, is cached and comes back here with a list.
                    mEventManager.pushEvent(EventCode.GC_GetORG, item.getDepartId(), new Departmember(item.getDepartId(), item.getSelectedItem(), item.getDomain()));
                    return;
                } else {
                    if (mNoStateView_layout.getVisibility() == View.VISIBLE) {
                        mNoStateView_layout.setVisibility(View.GONE);
                    }
                }
            }
        }

        if (mNoStateView_layout.getVisibility() == View.VISIBLE) {
            mNoStateView_layout.setVisibility(View.GONE);
        }

        // The first list shown with no adapter yet, which happens after a single-department root
        // or on the search path.
        if (organizationRecyclerAdapter == null) {
            if (isFromSearch && searchDepart != null) {
                specialTag = false;
            } else {
                specialTag = true;
                // The root entry is overwritten with this list, so tapping the root breadcrumb
                // shows this level rather than the one-entry list above it.
                stringDepartmemberHashMap.put("0", list);
            }
            organizationRecyclerAdapter = new OrganizationRecyclerAdapter(list);
            organizationRecyclerAdapter.setOnCheckCallback(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            abRecyclerview.setLayoutManager(layoutManager);
            abRecyclerview.setItemAnimator(new DefaultItemAnimator());
            abRecyclerview.setAdapter(organizationRecyclerAdapter);
        } else {
            organizationRecyclerAdapter.changeData(list);
            organizationRecyclerAdapter.notifyDataSetChanged();
            // Jumps back to the top of the new level. setStackFromEnd stays off for this layout
            // manager.
            setRecycleViewPosition(abRecyclerview, 0);
        }
    }

    /**
     * Only a LinearLayoutManager is handled; any other layout manager leaves the scroll position
     * unchanged.
     */
    public void setRecycleViewPosition(RecyclerView recyclerView, int position) {
        // 获取布局管理器
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) manager;
            // recyclerView通过它的布局管理器进行对页面的操作
            linearManager.scrollToPositionWithOffset(position, 0);
            // 从列表顶部开始堆叠显示
            linearManager.setStackFromEnd(false);
        }
    }

    /**
     * Only user entries go on to handleUserItemClick with their id and name; department entries
     * and other objects do nothing here, since drill-down is done by the department row's own
     * listener.
     */
    public void onChildViewClicked(Object object, int viewId, View childView, ArrayList<Departmember> dateList) {
        if (object instanceof Departmember) {
            final Departmember member = (Departmember) object;
            if (member.isUser()) {
                handleUserItemClick(member, member.getId(), member.getName());
            }
        }
    }
}
