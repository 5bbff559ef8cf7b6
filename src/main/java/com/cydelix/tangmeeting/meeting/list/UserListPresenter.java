/*
 * Keeps the meeting's participant list for the list screen: it builds an ordered list of users
 * from the conference SDK, then keeps that list in step with SDK callbacks for added, removed and
 * changed users, and follows each edit with an adapter notification. Row order follows the Group
 * rank that classify stores on each user: self first, then own other devices, host and speaker,
 * MCU, video sharers, other attendees and unconnected phone users. The list and adapter come from
 * the view, and getMySelf reads row 0, so initUserList has to run before most other calls give
 * sensible results. Phone-call rows, invitee placeholders and multi-call names are matched by
 * phone number, email or mobile. The presenter also drives mute, video, role handover, tips and
 * invitation sharing through the SDK and the view.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.db.bean.BeanContact;
import com.cydelix.db.dao.DaoContactLocal;
import com.cydelix.http.biz.req.ConfLinkToUCReq;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.InviteeBean;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.util.StringUtils;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.share.ShareModel;
import com.cydelix.tangmeeting.share.ShareType;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.SessionError;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserListPresenter implements UserListContract.Presenter {
    private final String TAG = getClass().getSimpleName();
    private UserListContract.View mView;
    /**
     * Id of the last speaker other than self, or -1 for none; onUserPropertyChanged mutes this
     * user in a muted conference when the speaker role moves.
     */
    private long preSpeakerId = -1;
    private List<CbTangUser> userList;
    /**
     * Invitee list last passed to setInviteeList; that method rewrites the ids inside it.
     */
    List<InviteeBean> invitees;
    /**
     * Names for numbers invited by multi-call, keyed by phone number; addMultiCall fills it,
     * matchMultiCallName reads it and removePhoneUser prunes it.
     */
    private Map<String, BeanCollection> phoneNameMap;
    /**
     * Users ranked as MCU, plus at most one MCU room entry added by initUserList;
     * getMcuEquipmentCount reports one fewer than its size.
     */
    private List<CbTangUser> mcuList;
    /**
     * User ids whose video should be shown once they are listed; initUserList reads them and
     * addUser removes an id once it is used.
     */
    private List<Long> videoIds;
    /**
     * Set through setTipHasClosed; once true, showConfSetTip no longer shows the participant-limit
     * tip.
     */
    private boolean tipHasClosed = false;
    /**
     * Whether sync or monitor mode is on; onSyncChanged only tells the view when this flag would
     * flip.
     */
    private boolean isSyncOrMonitorOn = false;

    private UserListAdapter adapter;

    /**
     * Registers with the fragment and takes its adapter and row list; rows are edited in that
     * list, so every edit here is paired with an adapter notification.
     */
    public UserListPresenter(UserListFragment fragment) {
        mView = fragment;
        mView.setPresenter(this);
        adapter = mView.getUserListAdapter();
        userList = mView.getUserList();
        videoIds = new ArrayList<>();
        invitees = new ArrayList<>();
        phoneNameMap = new HashMap<>();
        mcuList = new ArrayList<>();
    }

    /**
     * Rebinds to another view and takes its adapter and list; videoIds, mcuList, phoneNameMap,
     * preSpeakerId and the tip flags keep their values.
     */
    public void setView(UserListContract.View view) {
        mView = view;
        adapter = mView.getUserListAdapter();
        userList = mView.getUserList();
    }

    public List<CbTangUser> getUserList() {
        return userList;
    }

    /**
     * 初始化RecyclerView
     */
    @Override
    public void initUserList() {
        // Without self from the SDK nothing can be ranked, so the old rows stay as they are.
        CbTangUser myUser = MainBusiness.getInstance().getconfMyUser();
        if (myUser == null) {
            return;
        }
        boolean showUserList = myUser.hasShowUserListRole();
        LogUtil.i(TAG, "---> show list:" + showUserList);

        // The buckets are filled in one pass over the SDK users and joined at the end, so row
        // order follows the groups and not the SDK index order.
        List<CbTangUser> otherClientUsers = new ArrayList<>();
        List<CbTangUser> mcuHostList = new ArrayList<>();
        List<CbTangUser> boxVideoOnList = new ArrayList<>();
        List<CbTangUser> pcVideoOnList = new ArrayList<>();
        List<CbTangUser> boxAttendeeList = new ArrayList<>();
        List<CbTangUser> phoneList = new ArrayList<>();
        // Unconnected phone rows are taken from the previous list before it is cleared below; a
        // master keeps them at the end, and new phone users whose number repeats one of them are
        // dropped and counted.
        List<CbTangUser> pstnUserNoRptList = getAllPhoneUser();
        LogUtil.i(TAG, "phone-->" + pstnUserNoRptList.size());
        userList.clear();
        mcuList.clear();
        // Tip type 0 is the participant-limit tip: hidden for users who may see the list and shown
        // for the rest.
        if (showUserList) {
            hideNormalTip(0);
        } else {
            showConfSetTip();
        }

        int userSize = MainBusiness.getInstance().getConfUserSize();
        int pstnUserRptNum = 0;
        for (int index = 0; index < userSize; index++) {
            CbTangUser cbTangUser = MainBusiness
                    .getInstance().getUserByIndex(index);

            // A video-sharing user shows video only if its id was recorded through
            // addShowingVideoUserId.
            if (cbTangUser.isVideoShare()) {
                if (videoIds.contains(cbTangUser.getUserId())) {
                    cbTangUser.setShowVideo(true);
                } else {
                    cbTangUser.setShowVideo(false);
                }
            }
            // Self, own other devices, master and speaker always get a row; the later groups only
            // do when showUserList is true.
            int group = classify(cbTangUser);
            if (group == Group.SELF) {
                // Inserting at 0 keeps self as row 0, which getMySelf relies on.
                userList.add(0, cbTangUser);
                continue;
            } else if (group == Group.PC_USER) {
                // 其他客户端实例(pc在第一位，box在第二位)
                otherClientUsers.add(0, cbTangUser);
                continue;
            } else if (group == Group.BOX_USER) {
                otherClientUsers.add(cbTangUser);
                continue;
            } else if (group == Group.MASTER) {
                // Master(系统分配的master会在userlist的第二位)
                mcuHostList.add(0, cbTangUser);
                continue;
            } else if (group == Group.MAIN_SPEAKER) {
                // Speakers go after masters, so a master row comes before the speaker row.
                mcuHostList.add(cbTangUser);
                continue;
            }

            if (showUserList) {
                // The tests follow classify's rank order; the phone branch takes every phone user
                // ranked DIAL_USER or OTHERS, and the last else takes non-phone users ranked
                // OTHERS.
                if (group == Group.MCU) {
                    mcuList.add(cbTangUser);
                } else if (group == Group.BOX_VIDEO_ON) {
                    boxVideoOnList.add(cbTangUser);
                } else if (group == Group.PC_VIDEO_ON) {
                    pcVideoOnList.add(cbTangUser);
                } else if (group == Group.BOX_VIDEO_OFF) {
                    boxAttendeeList.add(cbTangUser);
                } else if (cbTangUser.isPhoneUser()) {
                    // 协助打电话邀请的人，根据手机号进行匹配
                    String name;
                    // A master first tries the names saved from multi-call invites; otherwise the
                    // user name is looked up as a phone number in local contacts.
                    if (myUser.isRoleMaster() &&
                            !TextUtils.isEmpty(name = matchMultiCallName(cbTangUser))) {
                        cbTangUser.setUserName(name);
                    } else {
                        BeanContact beanContact = DaoContactLocal.getInstance()
                                .getContactByPhoneNumber(cbTangUser.getUserName());
                        if (beanContact != null) { // 与本地联系人匹配手机号,名字变为联系人的名字
                            cbTangUser.setUserName(beanContact.getName());
                        }
                    }
                    if (!cbTangUser.isRoleCommon()) {
                        // 为了让PstnUser&&DialUser排到最后面
                        cbTangUser.setRoles(1);
                    }
                    boolean exist = false;

                    // A phone number containing an old row's number without country code counts as
                    // a repeat and gets no new row, since the old row is kept for a master; each
                    // repeat lowers the shown count by one.
                    if (pstnUserNoRptList.size() > 0 && !TextUtils.isEmpty(cbTangUser.getPhoneNumber())) {
                        for (CbTangUser pstnUser : pstnUserNoRptList) {
                            if (!TextUtils.isEmpty(pstnUser.getPhoneNumber())
                                    && cbTangUser.getPhoneNumber().contains(Util.removeCountryCode(pstnUser.getPhoneNumber()))) {
                                exist = true;
                                pstnUserRptNum++;//记录重复号码
                                break;
                            }
                        }
                    }
                    // Repeats and phone users with audio status 7 get no row here.
                    if (!exist && cbTangUser.getAudioStatus() != 7) {
                        phoneList.add(cbTangUser);
                    }
                } else {
                    phoneList.add(cbTangUser);
                }
            }
        }
        // If a master or speaker row is an MCU room, the first such one joins mcuList and stays
        // among the host rows; only otherwise does the first MCU room in mcuList get its own row.
        boolean mcuRoom = false;
        for (CbTangUser user : mcuHostList) {
            if (user.isMcuRoom()) {
                mcuList.add(user);
                mcuRoom = true;
                break;
            }
        }
        userList.addAll(otherClientUsers);
        userList.addAll(mcuHostList);
        // At most one MCU room row is listed; the other MCU entries stay in mcuList and reach the
        // adapter through its MCU size.
        if (mcuList.size() > 0 && !mcuRoom) {
            for (CbTangUser user : mcuList) {
                if (user.isMcuRoom()) {
                    LogUtil.i(TAG, "UserName --> " + user.getUserName());
                    userList.add(user);
                    break;
                }
            }
        }

        userList.addAll(boxVideoOnList);
        userList.addAll(pcVideoOnList);
        userList.addAll(boxAttendeeList);
        userList.addAll(phoneList);
        // getMySelf now reads row 0, which is self whenever the SDK returned it.
        if (getMySelf().isRoleMaster()) {
            userList.addAll(pstnUserNoRptList);
        }
        // The adapter gets one fewer than mcuList's size, the same value getMcuEquipmentCount
        // gives. Example: SDK size 12 with MCU entries gives 11; two repeated numbers make it 9,
        // and with four old phone rows showCount gets 9 and 13.
        if (mcuList.size() > 0) {
            userSize -= 1;
            adapter.setMcuSize(mcuList.size() - 1);
        }

        LogUtil.i("tangphone", "--> user size:" + userList.size() + ", repeatPstnCount:" + pstnUserRptNum);
        // Rows are refreshed before the counts go to the view.
        notifyAllUserList();
        userSize = userSize - pstnUserRptNum;//过滤重复手机用户，让usercount显示正确
        mView.onUserNumChanged(userSize);
        mView.showCount(userSize, pstnUserNoRptList.size() + userSize);

    }

    // 更新电话用户的UserId
    public void bindPhoneUser(String number) {
        // 已接入语音
        if (getMySelf().isAudioOpen()) {
            // With self audio already open there is nothing to bind.
            return;
        }

        // Numbers are compared with country codes removed. The row is removed only when the SDK
        // bind returns 0, and the loop breaks right after the removal, so iteration never
        // continues over the changed list.
        for (CbTangUser cbTangUser : userList) {
            if (cbTangUser.isPhoneUser() && cbTangUser.isAudioPstn()) {
                if (TextUtils.equals(Util.removeCountryCode(cbTangUser.getPhoneNumber()),
                        Util.removeCountryCode(number))) {
                    LogUtil.i(TAG, "bind phone user");
                    if (MainBusiness.getInstance().bindPhoneUser(getMySelf().getUserId(),
                            cbTangUser.getUserId()) == 0) {
                        userList.remove(cbTangUser);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 用户按类别填充列表
     *
     * @param user
     */
    private int classify(CbTangUser user) {
        int group;
        // The first matching test wins, so a master on self's account ranks PC_USER or BOX_USER,
        // and a video-sharing master ranks MASTER. Example: a box sharing video that is not self,
        // own account, master or speaker ranks BOX_VIDEO_ON (20).
        long userId = MainBusiness.getInstance().getconfMyUserId();
        long ummId = MainBusiness.getInstance().getconfMyUser().getUmsUserId();

        // An id match ranks SELF; own-account rows also need a non-zero UMS id equal to self's, so
        // UMS id 0 never counts as own account.
        if (user.getUserId() == userId) {
            group = Group.SELF; // 自己的第一实例在第一位
        } else if ((ummId != 0) && (user.getUmsUserId() == ummId)) {
            // 自己的其他实例紧跟自己
            if (user.isPC()) {
                group = Group.PC_USER;
            } else {
                group = Group.BOX_USER;
            }
        } else if (user.isRoleMaster() && (user.getUserType() != 1)) {
            group = Group.MASTER; // 系统分配的master，且排除DialIn
        } else if (user.getRoles() == 2) {
            group = Group.MAIN_SPEAKER; // 主讲人
        } else if (user.isMcu()) {
            group = Group.MCU;
        } else if (user.isBox() && user.isVideoShare()) {
            group = Group.BOX_VIDEO_ON;
        } else if (!user.isBox() && user.isVideoShare()) {
            group = Group.PC_VIDEO_ON;
        } else if (user.isBox() && !user.isVideoShare()) {
            group = Group.BOX_VIDEO_OFF;
        } else if (user.isPhoneUser() && (!user.isAudioOpen() || user.getAudioStatus() == 7)) {
            group = Group.DIAL_USER; // 电话用户（邀请过,包括挂断）
        } else {
            group = Group.OTHERS; // 其他用户
        }
        // The group is stored on the user; addUser compares new rows against these stored groups.
        user.setGroup(group);
        return group;
    }

    /**
     * 恢复时重新初始化列表
     */
    public void initUserListForRestore() {
        // Rebuilds the rows, then refreshes with the SDK user count rather than the row count.
        initUserList();
        int size = userList.size();
        LogUtil.i("tangphone", "--> user size:" + size);
        adapter.notifyDataSetChanged();
        showCount();
        mView.onUserNumChanged(MainBusiness.getInstance().getConfUserSize());
        // The loop stops above row 0 (self). Unconnected phone rows that are not calling and whose
        // result is not the not-joined text go to onCallFailed again.
        for (int i = size - 1; i > 0; i--) {
            CbTangUser user = userList.get(i);
            if (user.isPhoneUser() && !user.isAudioOpen() && !user.isCalling()
                    && !TextUtils.equals(user.getCallResult(), TangSdkApp.getAppContext().getString(R.string.gnet_meeting_un_join))) {
                mView.onCallFailed(user.getUserId(), 10000L);
            }
        }

    }

    @Override
    public void start() {

    }

    /**
     * 检查小助手状态，是否需要主动降级
     */
    public void checkUserListStatus() {
        LogUtil.i("tangphone", "--> allowpv:" + TangSdkApp.getmCmdLine().isAllowPV());
        // A master finding no main speaker in the SDK takes role 2, the value classify ranks as
        // MAIN_SPEAKER.
        if (getMySelf().isRoleMaster()
                && MainBusiness.getInstance().getConfMainSpeaker() == null) { // 无Speaker时自己成为Speaker
            MainBusiness.getInstance().addUserRole(
                    MainBusiness.getInstance().getconfMyUserId(), 2L);
        }
        if (getMySelf().isRoleMaster()) { // 标记Host是否加入会议
            LogUtil.i("tangphone", "--> set host joined");
            MainBusiness.getInstance().setCustomizeData(9L, "1");
            degradeMySelf(); // 主动降级
        }
        // A speaker who is not master becomes preSpeakerId unless it is self, so a later speaker
        // change can mute them.
        CbTangUser speaker = getMainSpeaker();
        if (speaker != null) {
            if (!speaker.isRoleMaster()) {
                updatePreSpeaker(getMainSpeakerUserId());
            }
        }
        updateTip();
    }

    private void updateTip() {
        // Tip type 1 shows only while isAllowPV is false, the host has not joined and self is on
        // muted PSTN audio; in every other case it is hidden.
        if (!TangSdkApp.getmCmdLine().isAllowPV()
                && !MainBusiness.getInstance().isHostJoined()
                && getMySelf().isAudioPstn()
                && getMySelf().isAudioMute()) {
            showNormalTip(TangSdkApp.getAppContext().getString(R.string.gnet_not_allowpv_tip_text),
                    1);
        } else {
            hideNormalTip(1);
        }
    }

    @Override
    public void stop() {

    }

    /**
     * 设备降级
     */
    private void degradeMySelf() {
        LogUtil.i("tangphone", "--> degrade myself");
        // With a single row there is no other user to hand the role to.
        if (userList.size() > 1) {
            for (int i = 0; i < userList.size(); i++) {
                CbTangUser cbTangUser = userList.get(i);
                // The first other master among rows 0 to 5 gets role 4 switched from self and the
                // meeting presenter is told; the check after each row ends the scan once row 5 has
                // been examined.
                if (cbTangUser.isRoleMaster() && getMySelf().getUserId() != cbTangUser.getUserId()) {
                    LogUtil.i("tangphone", "--> degrade myself, userId=" + cbTangUser.getUserId());
                    MainBusiness.getInstance().switchUserRole(getMySelf().getUserId(),
                            cbTangUser.getUserId(), 4L);
                    mView.getMeetingPresenter().setDegradedMySelf(true);
                    return;
                }
                if (i > 4) {
                    return;
                }
            }
        }
    }

    /**
     * 会议出席人数受限提示
     */
    private void showConfSetTip() {
        // Skipped without self or once the tip was closed; under the max flag only a non-master
        // sees the max text and a master sees nothing, otherwise everyone sees the
        // hidden-participants text.
        if (getMySelf() == null) {
            return;
        }
        if (tipHasClosed) {
            return;
        }
        if (TangSdkApp.getmCmdLine().isMax()) {
            if (!getMySelf().isRoleMaster()) {
                showNormalTip(TangSdkApp.getAppContext().getString(R.string.gnet_hide_participants_max_common),
                        0);
            }
        } else {
            showNormalTip(TangSdkApp.getAppContext().getString(R.string.gnet_hide_participants),
                    0);
        }
    }

    public CbTangUser getConfMaster() {
        // First master in row order, or null.
        for (CbTangUser cbTangUser : userList) {
            if (cbTangUser.isRoleMaster()) {
                return cbTangUser;
            }
        }
        return null;
    }

    public void addMultiCall(List<BeanCollection> collectionList, boolean isConfContacts) {
        // Entries are keyed by phone; a known phone keeps its stored name, so a number repeated in
        // one call also keeps the first entry's name. Only new numbers from conference contacts
        // are renamed from local contacts, and each entry then replaces the stored one for its
        // phone.
        for (BeanCollection beanCollection : collectionList) {
            boolean exist = false;
            // 已有记录时沿用原来的名字
            if (phoneNameMap.containsKey(beanCollection.getPhone())) {
                exist = true;
                beanCollection.setName(phoneNameMap.get(beanCollection.getPhone()).getName());
            }
            // 如果是用户手机号，需要匹配本地联系人名字
            if (!exist && isConfContacts) {
                BeanContact beanContact = DaoContactLocal.getInstance()
                        .getContactByPhoneNumber(beanCollection.getPhone());
                if (beanContact != null) {
                    beanCollection.setName(beanContact.getName());
                }
            }
            phoneNameMap.put(beanCollection.getPhone(), beanCollection);
        }
    }

    private List<CbTangUser> getInvitees() {
        List<CbTangUser> cbTangUsers = new ArrayList<>();
        return cbTangUsers;
    }

    /*
    *
    *邀请名单
    * */
    public void setInviteeList(List<InviteeBean> invitees) {

        // The list is stored even when empty, and an empty list returns without touching any rows.
        this.invitees = invitees;
        if (invitees.size() == 0) {
            return;
        }
        //按顺序分配id
        int id = 0;
        for (InviteeBean bean : invitees) {
            bean.setId(id);
            // Spaces are stripped from the mobile so it compares equal to a user's mobile in
            // match.
            bean.setMobile(bean.getMobile().trim().replaceAll(" ", ""));
            id++;
        }
        // Online invitees are skipped, but a user is not stopped after a match, so one user can
        // mark several offline invitees online and give each its own user id.
        for (CbTangUser user : userList) {
            for (InviteeBean bean : invitees) {
                if (bean.isOnline()) {
                    continue;
                }
                //匹配用户
                if (match(bean, user)) {
                    bean.setOnline(true);
                    bean.setId(user.getUserId());
                }
            }
        }

        // Each unmatched invitee becomes an offline placeholder row appended after all users, with
        // user type 1 (which addUser treats as PSTN), role 1 and calling off.
        for (InviteeBean bean : invitees) {
            if (!bean.isOnline()) {
                CbTangUser user = new CbTangUser();
                user.setUserId(bean.getId());
                user.setUserName(bean.getName());
                user.setMobile(bean.getMobile());
                user.setUserType(1L);
                user.setCalling(false);
                user.setRoles(1L);
                user.setOnline(false);
                userList.add(user);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 匹配用户
     *
     * @param bean
     * @param user
     * @return
     */
    private boolean match(InviteeBean bean, CbTangUser user) {

        // The first pair where both sides are non-null decides: email, then mobile, then the
        // user's phone number against the invitee mobile. Example: differing emails return false
        // even when the mobiles agree; with no such pair the result is false.
        if ((user.getEmail() != null) && (bean.getEmail() != null)) {
            if (user.getEmail().equals(bean.getEmail())) {
                return true;
            } else {
                return false;
            }

        } else if ((user.getMobile() != null) && (bean.getMobile() != null)) {
            if (user.getMobile().equals(bean.getMobile())) {
                return true;
            } else {
                return false;
            }
        } else if ((user.getPhoneNumber() != null) && (bean.getMobile() != null)) {
            if (user.getPhoneNumber().equals(bean.getMobile())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public String matchMultiCallName(CbTangUser user) {
        // An empty result means no match; callers test for empty.
        String name = "";
        // The user's name is rewritten without country code, and without dashes once a phone
        // comparison runs, so the user is changed even when no name is found.
        user.setUserName(Util.removeCountryCode(user.getUserName()));
        for (BeanCollection beanCollection : phoneNameMap.values()) {
            String email = beanCollection.getEmail();
            String phone = beanCollection.getPhone();
            // An email pair decides alone and ends the scan on a match; when both emails exist but
            // differ, the phone is not compared for that entry.
            if ((user.getEmail() != null) && (email != null)) {
                if (user.getEmail().equals(email)) {
                    name = beanCollection.getName();
                    break;
                }
            } else if ((user.getUserName() != null) && (phone != null)) {
                if (StringUtils.contains(user.getUserName(), "-")){
                    user.setUserName(StringUtils.replace(user.getUserName(), "-", ""));
                }
                if (StringUtils.contains(phone, "-")){
                    phone = StringUtils.replace(phone, "-", "");
                }
                phone = Util.removeCountryCode(phone);
                // Equal numbers match, and so does a stored number equal to "0" plus the user
                // name, e.g. a stored "0123" after the removals against a name "123"; the scan
                // goes on, so the last matching entry's name is returned.
                if (TextUtils.equals(user.getUserName(), phone)
                        || TextUtils.equals(phone, "0" + user.getUserName())) {
                    name = beanCollection.getName();
                }
            }
        }
        return name;
    }

    //获取到所有未接入语音的电话用户（含"拨打中"，"拨打失败"）
    private List<CbTangUser> getAllPhoneUser() {
        // Reads the current rows, so initUserList must call it before clearing them.
        List<CbTangUser> phoneUserList = new ArrayList<>();
        for (CbTangUser user : userList) {
            if (user.isPhoneUser() && !user.isAudioOpen()) {
                phoneUserList.add(user);
            }
        }
        return phoneUserList;
    }

    @Override
    public void onUserPropertyChanged(CbTangUser cbTangUser) {
        // Speaking-state changes cause no row work.
        if (cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgIsSpeaking) {
            return;
        }
        // The SDK object replaces the listed one, so fields the SDK does not carry are copied from
        // the listed row with the same id.
        classify(cbTangUser);
        int position = -1;
        for (int index = 0, size = userList.size(); index < size; index++) {
            CbTangUser cbtangUserModClone = userList.get(index);
            if (cbTangUser.getUserId() == cbtangUserModClone.getUserId()) {
                cbTangUser.setShowVideo(cbtangUserModClone.isShowVideo());
                cbTangUser.setCalling(cbtangUserModClone.isCalling());
                cbTangUser.setCallResult(cbtangUserModClone.getCallResult());
                cbTangUser.setUserName(cbtangUserModClone.getUserName());
                cbTangUser.setPhoneNumber(cbtangUserModClone.getPhoneNumber());
                cbTangUser.setSync(cbtangUserModClone.isSync());
                // The stored group is copied too, replacing the one classify just set.
                cbTangUser.setGroup(cbtangUserModClone.getGroup());
                position = index;
                break;
            }
        }
        if (position > -1) {
            // A role change removes the row and re-inserts it through addUser, which classifies it
            // again so the row moves to its new rank; addUser's visibility rules can keep it out.
            if (cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgUserRoles) {
                CbTangUser oldUser = userList.remove(position);
                adapter.notifyItemRemoved(position);
                // 刷新时需要传递一些属性，SDK回调时没有
                cbTangUser.setShowVideo(oldUser.isShowVideo()); // 是否显示视频画面
                cbTangUser.setCalling(oldUser.isCalling()); // 是否正在拨打电话
                cbTangUser.setCallResult(oldUser.getCallResult()); // 存储电话用户的流程状态
                cbTangUser.setUserName(oldUser.getUserName()); // 替换名称
                cbTangUser.setSync(oldUser.isSync()); // 用户有共享更新
                addUser(cbTangUser);

                if (cbTangUser.getUserId() == (MainBusiness.getInstance().getconfMyUser().getUserId())) {
                    if (cbTangUser.getRoles() == 4 && oldUser.getRoles() == 2) {
                        // 保留主讲人角色
                        MainBusiness.getInstance().addUserRole(cbTangUser.getUserId(), 2L);
                    }
                    // In a muted conference, self becoming master is unmuted, and self becoming
                    // speaker mutes the previous speaker in preSpeakerId.
                    if ((MainBusiness.getInstance().isConferMute())
                            && cbTangUser.isRoleMaster() && cbTangUser.isAudioMute()) {
                        LogUtil.i("tangphone", "---> become host, unmute myself");
                        MainBusiness.getInstance().unMuteUser(cbTangUser.getUserId());
                    }
                    if ((MainBusiness.getInstance().isConferMute())
                            && cbTangUser.isRoleMainSpeaker() && preSpeakerId != -1) {
                        LogUtil.i("tangphone", "---> become mainSpeaker, mute preSpeaker");
                        MainBusiness.getInstance().muteUser(preSpeakerId);
                    }
                    updateMenu();
                } else {
                    // For another user, a master in a muted conference mutes the previous speaker
                    // before preSpeakerId is updated, so the old speaker is the one muted, and a
                    // user now holding role 2 becomes the new preSpeakerId.
                    if ((getMySelf() != null) && (getMySelf().isRoleMaster())
                            && (MainBusiness.getInstance().isConferMute()) && (preSpeakerId != -1)) {
                        LogUtil.i("tangphone", "---> self is host, mute preSpeaker");
                        MainBusiness.getInstance().muteUser(preSpeakerId);
                    }
                    if (cbTangUser.getRoles() == 2) {
                        updatePreSpeaker(cbTangUser.getUserId());
                    }
                }
            } else if (cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgVideoShareStatus
                    && cbTangUser.getUserId() != MainBusiness.getInstance().getconfMyUserId()
                    && cbTangUser.isRoleCommon()) {
                // A video-share change of another common-role user also re-inserts the row, so it
                // moves between the video and non-video ranks.
                CbTangUser oldUser = userList.remove(position);
                adapter.notifyItemRemoved(position);
                // 刷新时需要传递一些属性，SDK回调时没有
                cbTangUser.setShowVideo(oldUser.isShowVideo()); // 是否显示视频画面
                cbTangUser.setCalling(oldUser.isCalling()); // 是否正在拨打电话
                cbTangUser.setCallResult(oldUser.getCallResult()); // 存储电话用户的流程状态
                cbTangUser.setUserName(oldUser.getUserName()); // 替换名称
                cbTangUser.setSync(oldUser.isSync()); // 用户有共享更新
                cbTangUser.setGroup(oldUser.getGroup());
                if (cbTangUser.isVideoShare()) {
                    // 更新共享属性
                    cbTangUser.setVideoState(oldUser.getVideoState());
                }
                addUser(cbTangUser);
            } else {
                // Any other change replaces the row in place with the merged object.
                userList.set(position, cbTangUser);
                //避免添加成功的用户不显示
                adapter.notifyItemChanged(position);

                showCount();
            }

            // Own audio changes feed the menu and the PV tip, so both are refreshed.
            if (cbTangUser.getUserId() == MainBusiness.getInstance().getconfMyUserId()
                    && cbTangUser.getPropertyChangeType() == CbTangUser.PropertyChangeType.chgAudioStatus) {
                updateMenu();
                updateTip();
            }

            // A phone user whose audio opened moves up above the unconnected phone users. One that
            // dropped moves down next to them. position is looked up again because an earlier
            // branch may have moved the row.
            if (cbTangUser.isPhoneUser() && (position = userList.indexOf(cbTangUser)) > -1) {
                if (cbTangUser.isAudioOpen()) {
                    int prev = getPreviousPhoneUser(position);
                    // When the target slot equals position the row is already in place and nothing
                    // moves.
                    if (prev != position) {
                        userList.remove(position);
                        adapter.notifyItemRemoved(position);
                        userList.add(prev, cbTangUser);
                        adapter.notifyItemInserted(prev);
                    }
                } else {
                    int next = getNextPhoneUser(position);
                    if (next != position) {
                        userList.remove(position);
                        adapter.notifyItemRemoved(position);
                        userList.add(next, cbTangUser);
                        adapter.notifyItemInserted(next);
                    }
                }
                showCount();
            }
        } else {
            // A changed user who is not listed is added in only two cases; other changes for
            // unlisted users are dropped.
            if (cbTangUser.isRoleMainSpeaker()) { // 无查看列表权限时仍显示主讲人
                CbTangUser myself = getMySelf();
                if (myself != null && !myself.hasShowUserListRole()) {
                    addUser(cbTangUser);
                }
            } else {
                // 普通参会人显示电话用户
                if ((cbTangUser.isPhoneUser()) && (cbTangUser.isAudioPstn())
                        && (getMySelf().isRoleCommon())) {
                    addUser(cbTangUser);
                }
            }
        }
    }

    private void updatePreSpeaker(long userId) {
        CbTangUser myself = getMySelf();
        // Self is never recorded, so the preSpeaker mute never targets self.
        if (myself != null && myself.getUserId() != userId) {
            LogUtil.i("tangphone", "---> update preSpeaker : " + userId);
            preSpeakerId = userId;
        }
    }

    /**
     * Returns the slot just before the next unconnected phone row below position, counted as if
     * the row at position were already gone. Example: size 6, position 2 and an unconnected phone
     * row at 4 give 3; removing row 2 and inserting at 3 puts the user right before that row. With
     * none the result is size - 1, the end after removal.
     */
    private int getNextPhoneUser(int position) {
        int size = userList.size();
        int result = size - 1;
        for (int i = position + 1; i < size; i++) {
            CbTangUser cbTangUser = userList.get(i);
            if (cbTangUser.isPhoneUser() && !cbTangUser.isAudioOpen()) {
                result = i - 1;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the slot after the nearest row above position that is not an unconnected phone user,
     * or 0. Example: A (network), B and C (unconnected phone), D at 3 with audio open: C and B are
     * passed, A at 0 gives 1, and D moves to 1.
     */
    private int getPreviousPhoneUser(int position) {
        int result = 0;
        for (int i = position - 1; i >= 0; i--) {
            CbTangUser cbTangUser = userList.get(i);
            if ((cbTangUser.isPhoneUser() && cbTangUser.isAudioOpen()) || !cbTangUser.isPhoneUser()) {
                result = i + 1;
                break;
            }
        }
        return result;
    }

    @Override
    public void addUser(CbTangUser cbTangUser) {
        LogUtil.i(TAG, "Name:" + cbTangUser.getUserName());
        // Without self from the SDK nothing is added.
        CbTangUser myself = MainBusiness.getInstance().getconfMyUser();
        if (myself == null) {
            return;
        }
        // A row is shown when self may see the list, when the user is master or speaker, when it
        // shares self's positive UMS id, or when it is self rejoining.
        if (myself.hasShowUserListRole() || cbTangUser.isRoleMaster() || cbTangUser.isRoleMainSpeaker()) {
            //主持人，主讲人会显示
        } else if (cbTangUser.getUmsUserId() > 0
                && (cbTangUser.getUmsUserId() == myself.getUmsUserId())) {
            //跟自己同账号，允许显示
        } else if (cbTangUser.getUserId() == myself.getUserId()) {
            //自己重新加入
        } else {
            // A hidden user still changes the SDK count, so only the count is refreshed.
            showCount();
            return;
        }
        int addPos = userList.size();
        int group = classify(cbTangUser);
        // Each MCU id enters mcuList once; the adapter's MCU size is then all entries but one.
        if (cbTangUser.isMcu()) {
            boolean hasAdded = false;
            for (CbTangUser user : mcuList) {
                if (user.getUserId() == cbTangUser.getUserId()) {
                    hasAdded = true;
                }
            }
            if (!hasAdded) {
                LogUtil.i(TAG, "isMcu:" + cbTangUser.getUserName());
                mcuList.add(cbTangUser);
            }
            adapter.setMcuSize(getMcuEquipmentCount());
        }
        boolean isMcuRoomAdded = false;
        // Only one MCU room row is kept; a second room returns before any row or count change.
        if (cbTangUser.isMcuRoom()) {
            int totalSize = userList.size();
            LogUtil.i(TAG, "isMcuRoom");
            for (int i = 0; i < totalSize; i++) {
                CbTangUser cbTangUserI = userList.get(i);
                if (cbTangUserI.isMcuRoom()) {
                    LogUtil.i(TAG, "has McuRoom");
                    isMcuRoomAdded = true;
                    break;
                }
            }

        }
        if (isMcuRoomAdded) {
            LogUtil.i(TAG, "noadded isMcuRoom:" + cbTangUser.isMcuRoom());
            return;
        } else if (cbTangUser.isMcuEquipment()) {
            LogUtil.i(TAG, "isMcu: isMcuEquipment");
            int totalSize = userList.size();
            for (int i = 0; i < totalSize; i++) {
                if (userList.get(i).isMcuRoom()) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
            showCount();
            return;
        } else {
            // PSTN rows (user type 1) keep addPos at the end of the list; a common-role self does
            // not see those with audio status 7.
            if (cbTangUser.getUserType() == 1) { // Pstn
                // 仅Master可显示
                if (getMySelf().isRoleCommon()
                        && cbTangUser.getAudioStatus() == 7) {
                    return;
                }

                // A number already listed keeps its row; if that row is an unconnected phone user
                // it takes the new id, calling state, result and audio status. No row is added
                // either way.
                CbTangUser existUser = getUserByPhoneNumber(cbTangUser.getPhoneNumber());
                if (existUser != null) {
                    LogUtil.i("tangphone", "duplicate number, give up adding, "
                            + cbTangUser.getPhoneNumber());
                    if (existUser.isPhoneUser() && !existUser.isAudioOpen()) {
                        existUser.setUserId(cbTangUser.getUserId());
                        existUser.setCalling(cbTangUser.isCalling());
                        existUser.setCallResult(cbTangUser.getCallResult());
                        existUser.setAudioStatus(cbTangUser.getAudioStatus());
                    }
                    return;
                }

                // Naming follows the same rule as in initUserList.
                String name = "";
                if (myself.isRoleMaster() &&
                        !TextUtils.isEmpty(name = matchMultiCallName(cbTangUser))) {
                    cbTangUser.setUserName(name);
                } else {
                    BeanContact beanContact = DaoContactLocal.getInstance()
                            .getContactByPhoneNumber(cbTangUser.getUserName());
                    if (beanContact != null) { // 与本地联系人匹配手机号,名字变为联系人的名字
                        cbTangUser.setUserName(beanContact.getName());
                    }
                }
                LogUtil.i("tangphone", "match name" + name + "---" + cbTangUser.getMobile());

            } else {
                // Walks back from the end to the last row whose stored group is not above the new
                // one and inserts after it. Example: groups 0, 10, 20, 40, 50 and a new 25 stop at
                // 20 (index 2), so it goes in at 3; no such row gives 0.
                if (userList.size() != 0) {
                    for (int i = addPos - 1; i >= 0; i--) {
                        CbTangUser cbTangUserI = userList.get(i);

                        // 比较组位置
                        if (group >= cbTangUserI.getGroup()) {
                            addPos = i + 1;
                            break;
                        }

                        if (i == 0) {
                            addPos = 0;
                        }
                    }
                } else {
                    addPos = 0;
                }
            }
            // A pending video request is used once: the row shows video and the id leaves
            // videoIds.
            if (cbTangUser.isVideoShare() && !cbTangUser.isShowVideo() && videoIds.contains(cbTangUser.getUserId())) {
                LogUtil.i("tangphone", "videoIds contains user, set show video");
                cbTangUser.setShowVideo(true);
                videoIds.remove(Long.valueOf(cbTangUser.getUserId()));
            }
            // Inserting past the end is turned into an append so the list does not throw.
            if (addPos > userList.size()) {
                userList.add(cbTangUser);
            } else {
                userList.add(addPos, cbTangUser);
            }
            adapter.notifyItemInserted(addPos);
        }
        if (cbTangUser.isRoleMaster()) {
            mView.hideErrorTip();
        }
        // The view gets the row count here, not the SDK count.
        mView.onUserNumChanged(userList.size());
        showCount();
    }

    /**
     * 其他客户端实例个数（包括移动端）
     *
     * @return
     */
    private int getLastMyOtherClient() {
        // Counts the leading rows that share self's UMS id, self included as row 0; e.g. self, own
        // PC, then another user gives 2. Without self it returns 0.
        int addPos = 0;
        CbTangUser myself = getMySelf();
        if (myself == null) {
            return addPos;
        }
        if (userList.size() > 0) {
            Iterator iterator = userList.iterator();
            while (iterator.hasNext()) {
                if (((CbTangUser) iterator.next()).getUmsUserId() != myself.getUmsUserId()) {
                    break;
                }
                addPos += 1;
            }
        }
        return addPos;
    }

    @Override
    public void removeUser(CbTangUser cbTangUser) {
        LogUtil.i(TAG, "removeUser ==>" + cbTangUser.getUserName());
        CbTangUser myself = MainBusiness.getInstance().getconfMyUser();

        int removePos;
        int userListSize = userList.size();
        // Equipment leaves mcuList; with equipment left the room row is refreshed, and with none
        // the room row goes and mcuList is emptied.
        if (cbTangUser.isMcuEquipment()) {
            for (CbTangUser user : mcuList) {
                if (user.getUserId() == cbTangUser.getUserId()) {
                    LogUtil.i(TAG, "user-->" + user.getUserName());
                    mcuList.remove(user);
                    break;
                }
            }
            int mcuSize = getMcuEquipmentCount();
            for (int i = 0; i < userListSize; i++) {
                if (!userList.get(i).isMcuRoom()) {
                    continue;
                }
                if (mcuSize > 0) {
                    adapter.setMcuSize(getMcuEquipmentCount());
                    adapter.notifyItemChanged(i);
                } else {
                    LogUtil.i(TAG, "remove mcuList.size()-->" + mcuList.size());
                    userList.remove(i);
                    adapter.notifyItemRemoved(i);
                    mcuList.clear();
                }
                break;
            }
            showCount();
            return;
        } else if (cbTangUser.isMcuRoom()) {
            LogUtil.i(TAG, "remove isMcuRoom");
            for (int i = 0; i < userListSize; i++) {
                if (userList.get(i).isMcuRoom()) {
                    userList.remove(i);
                    adapter.notifyItemRemoved(i);
                    mcuList.clear();
                    break;
                }
            }
            showCount();
            return;
        }
        // A phone row removed while the view's kick-out flag is set also leaves the multi-call
        // names, and the flag is reset. A master keeps a phone row whose number still has a
        // multi-call name; that check also rewrites the user's name. Any other matching row is
        // removed.
        for (int i = 0; i < userListSize; i++) {
            CbTangUser userI = userList.get(i);
            if (cbTangUser.getUserId() == userI.getUserId()) {
                removePos = i;
                if (cbTangUser.isPhoneUser() && mView.kickOut()) {
                    userList.remove(removePos);
                    adapter.notifyItemRemoved(removePos);
                    mView.setKickOut(false);
                    removePhoneUser(cbTangUser);
                    updateInviteeList(cbTangUser, false);
                } else if (myself != null && myself.isRoleMaster() && cbTangUser.isPhoneUser()
                        && !"".equals(matchMultiCallName(cbTangUser))) {
                    //不移除邀请名单里的成员
                } else {
                    userList.remove(removePos);
                    adapter.notifyItemRemoved(removePos);
                    updateInviteeList(cbTangUser, false);
                }
                break;
            }
        }

        // When a master on self's account leaves self's own meeting and the account has no device
        // of the other kind left, e.g. a leaving PC with no box, self takes role 4, the list is
        // rebuilt and tip 0 hidden; self also takes role 2 when the leaver held it.
        if (cbTangUser.isRoleMaster()) {
            CbTangUser mySelf = getMySelf();
            if (mySelf == null) {
                return;
            }
            boolean isMyConf = TangSdkApp.getmCmdLine().isMyConf();
            boolean isRoleMine = (cbTangUser.getUmsUserId() == mySelf.getUmsUserId());

            // 主持人退出，同账号没有另一台设备/电脑时取得主持人权限
            if (isMyConf && isRoleMine
                    && (cbTangUser.isPC() && getBoxUserByUmsId(mySelf.getUmsUserId()) == null
                    || cbTangUser.isBox() && getPCUserByUmsId(mySelf.getUmsUserId()) == null)) {
                LogUtil.i("tangphone", "--> acquire host role");
                MainBusiness.getInstance().addUserRole(getMySelf().getUserId(), 4L);
                adapter.setHost(true);
                initUserList(); // 刷新主持人相关UI
                hideNormalTip(0); // 主持人可查看
                if (cbTangUser.isRoleMainSpeaker()) {
                    LogUtil.i("tangphone", "--> acquire speaker role");
                    MainBusiness.getInstance().addUserRole(getMySelf().getUserId(),
                            2L);
                }
            }
        }

        // When the speaker leaves and self is master, role 2 is switched from the leaver to self
        // and also added to self.
        if (cbTangUser.isRoleMainSpeaker() && myself != null && myself.isRoleMaster()) {
            MainBusiness.getInstance().switchUserRole(cbTangUser.getUserId(),
                    myself.getUserId(), 2L);
            MainBusiness.getInstance().addUserRole(myself.getUserId(), 2L);
        }
        // The action menu is closed since its row may be gone.
        mView.dismissUserActionMenu();
        showCount();

    }

    private void removePhoneUser(CbTangUser cbTangUser) {
        // Entries whose phone equals the user's mobile and whose email equals the user's email are
        // dropped; two nulls count as equal under TextUtils.equals. Removing through the iterator
        // lets the map change during the walk.
        Iterator<BeanCollection> iterator = phoneNameMap.values().iterator();
        while (iterator.hasNext()) {
            BeanCollection beanCollection = iterator.next();
            if (TextUtils.equals(beanCollection.getPhone(), cbTangUser.getMobile())
                    && TextUtils.equals(beanCollection.getEmail(), cbTangUser.getEmail())) {
                iterator.remove();
            }
        }
    }


    public int findLastIndexOfAttendee() {
        // Returns the slot after the last row that is not an unconnected phone user, the start of
        // the trailing unconnected phone rows; e.g. A, B, then two unconnected phone rows give 2.
        // An empty list gives 0, a list of only unconnected phone rows its size.
        int size = userList.size();
        for (int index = size - 1; index >= 0; index--) {
            CbTangUser cbTangUser = userList.get(index);
            if (!cbTangUser.isPhoneUser() || cbTangUser.isAudioOpen()) {
                return index + 1;
            }
        }
        return size;
    }

    private int findLastIndexOfBoxVideoOn() {
        int size = userList.size();
        // The anchor is the first main-speaker row, or when that index is 0 (none, or speaker at
        // row 0) the first master row. The result is the slot after the last video-sharing box,
        // else after the anchor; e.g. speaker at 2 and no sharing box give 3.
        int mainSpeakerIndex = 0;
        for (int j = 0; j < size; j++) {
            if (userList.get(j).isRoleMainSpeaker()) {
                mainSpeakerIndex = j;
                break;
            }
        }
        int startIndex = mainSpeakerIndex;
        if (startIndex == 0) {
            for (int j = 0; j < size; j++) {
                if (userList.get(j).isRoleMaster()) {
                    startIndex = j;
                    break;
                }
            }
        }
        size = userList.size();
        for (int index = size - 1; index >= 0; index--) {
            CbTangUser cbTangUser = userList.get(index);
            if (cbTangUser.isBox() && cbTangUser.isVideoShare()) {
                return index + 1;
            }
        }
        return startIndex + 1;
    }


    /**
     * Same anchor; the result is the slot after the last non-box video sharer, else after the last
     * box sharer, else after the anchor.
     */
    private int findLastIndexOfOtherVideoOn() {
        int size = userList.size();
        int mainSpeakerIndex = 0;
        for (int j = 0; j < size; j++) {
            if (userList.get(j).isRoleMainSpeaker()) {
                mainSpeakerIndex = j;
                break;
            }
        }
        int startIndex = mainSpeakerIndex;
        if (startIndex == 0) {
            for (int j = 0; j < size; j++) {
                if (userList.get(j).isRoleMaster()) {
                    startIndex = j;
                    break;
                }
            }
        }

        size = userList.size();
        for (int index = size - 1; index >= 0; index--) {
            CbTangUser cbTangUser = userList.get(index);
            if (cbTangUser.isBox()) {
                continue;
            }
            if (cbTangUser.isVideoShare()) {
                return index + 1;
            }
        }

        for (int index = size - 1; index >= 0; index--) {
            CbTangUser cbTangUser = userList.get(index);
            if (!cbTangUser.isBox()) {
                continue;
            }
            if (cbTangUser.isVideoShare()) {
                return index + 1;
            }
        }
        return startIndex + 1;
    }

    /**
     * Same anchor; tries, in order, the last box without video, the last non-box sharer and the
     * last box sharer, and returns the slot after the first found, else after the anchor.
     */
    private int findLastIndexOfLastBoxVideoOff() {
        int size = userList.size();
        int mainSpeakerIndex = 0;
        for (int j = 0; j < size; j++) {
            if (userList.get(j).isRoleMainSpeaker()) {
                mainSpeakerIndex = j;
                break;
            }
        }
        int startIndex = mainSpeakerIndex;
        if (startIndex == 0) {
            for (int j = 0; j < size; j++) {
                if (userList.get(j).isRoleMaster()) {
                    startIndex = j;
                    break;
                }
            }
        }

        size = userList.size();
        for (int index = size - 1; index >= 0; index--) {
            CbTangUser cbTangUser = userList.get(index);
            if (cbTangUser.isBox() && !cbTangUser.isVideoShare()) {
                return index + 1;
            }
        }

        for (int index = size - 1; index >= 0; index--) {
            CbTangUser cbTangUser = userList.get(index);
            if (cbTangUser.isBox()) {
                continue;
            }
            if (cbTangUser.isVideoShare()) {
                return index + 1;
            }
        }

        for (int index = size - 1; index >= 0; index--) {
            CbTangUser cbTangUser = userList.get(index);
            if (!cbTangUser.isBox()) {
                continue;
            }
            if (cbTangUser.isVideoShare()) {
                return index + 1;
            }
        }
        return startIndex + 1;
    }

    // 查找有视频时所在的组别
    public int findLastIndexOfSharedAttendee(int position) {
        // Walks back from position, clamped to the last row when it equals size, and returns the
        // slot after the first box, main speaker or video sharer met, or 1 at row 0; an empty list
        // gives 0. Example: self, speaker, X without video and position 2 give 2.
        int size = userList.size();
        if (position == size) {
            position -= 1;
        }
        for (int index = position; index >= 0; index--) {
            CbTangUser cbTangUser = userList.get(index);
            // 如果是设备则跳出
            if (cbTangUser.isBox() || cbTangUser.isRoleMainSpeaker() || index == 0) {
                return index + 1;
            }
            // 非设备有视频
            if (cbTangUser.isVideoShare()) {
                return index + 1;
            }
        }
        return size;
    }

    // 查找设备组别位置，以及位于主讲人之后
    public int findLastIndexOfBox() {
        // Same anchor as the other finders; from the next row it looks for a run of box rows and
        // returns the slot after the run's last box, or after the anchor when no box follows.
        // Example: speaker at 1, boxes at 2 and 3, another user at 4 give 4.
        int size = userList.size();
        int mainSpeakerIndex = 0;
        for (int j = 0; j < size; j++) {
            if (userList.get(j).isRoleMainSpeaker()) {
                mainSpeakerIndex = j;
                break;
            }
        }
        int startIndex = mainSpeakerIndex;
        if (startIndex == 0) {
            for (int j = 0; j < size; j++) {
                if (userList.get(j).isRoleMaster()) {
                    startIndex = j;
                    break;
                }
            }
        }
        int end = startIndex;
        boolean isBoxUser = false;
        for (int i = startIndex + 1; i < size; i++) {
            CbTangUser user = userList.get(i);
            if (!isBoxUser){
                if (user.isBox()){
                    isBoxUser = true;
                }
            }else if (isBoxUser && !user.isBox()){
                end = i - 1;
                break;
            }else if (i > 3){
                break;
            }
        }
        return end + 1;
    }

    @Override
    public void voiceBtnClicked(int position) {
        CbTangUser user = userList.get(position);
        CbTangUser myUser = MainBusiness.getInstance().getconfMyUser();
        // user是当前正在操作的user，myUser是从SDK拿到的动态自己的user。
        if (user == null || myUser == null) {
            LogUtil.i(TAG, "user is null or myself is null");
            return;
        }
        LogUtil.i(TAG, "position:" + position + ", voiceBtnClicked: " + user.getPhoneNumber());

        // For self, a muted user is unmuted unless blocked: no PV before the host joins on PSTN
        // audio, or muted by host in another's meeting without unmute role and not speaker. An
        // unmuted self is muted.
        if (user.getUserId() == myUser.getUserId()) {
            if (user.isAudioMute()) {
                if (!TangSdkApp.getmCmdLine().isAllowPV()
                        && !MainBusiness.getInstance().isHostJoined()
                        && user.isAudioPstn()) {
                    mView.showQsToast(TangSdkApp.getAppContext().getString(R.string.gnet_not_allowpv_unmute_tip));
                } else if (!TangSdkApp.getmCmdLine().isMyConf() && !user.isRoleMainSpeaker()
                        && user.isAudioMuteByHost() && !user.hasUnmuteRole()) {
                    mView.showQsToast(TangSdkApp.getAppContext().getString(R.string.gnet_not_allowpv_unmute_tip));
                } else {
                    LogUtil.i("tangphone", "---> unmute myself");
                    MainBusiness.getInstance().unMuteUser(myUser.getUserId());
                }
            } else {
                MainBusiness.getInstance().muteUser(myUser.getUserId());
            }
        } else {
            // 他人
            if (user.isAudioOpen()) {
                if (myUser.isRoleMainSpeaker() || myUser.isRoleMaster()) {
                    if (user.isAudioMute()) {
                        MainBusiness.getInstance().unMuteUser(user.getUserId());
                    } else {
                        MainBusiness.getInstance().muteUser(user.getUserId());
                    }
                }
            } else {
                if (user.getUserType() == 1) {
                    if (myUser.isRoleMaster() && !user.isCalling()) {
                        // A master may call back an unconnected PSTN user unless the PSTN seats
                        // are full or past the limit. The row shows calling straight away.
                        if(adapter.getPSTNCount() >= LoginContext.getInstance().getConfscalePSTN()){
                            mView.showNoVacancyMessage();
                            return;
                        }
                        MainBusiness.getInstance().pstnCall(0, user.getPhoneNumber());
                        user.setCalling(true);
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        }
    }

    @Override
    public void videoBtnClicked(int position) {
        CbTangUser user = userList.get(position);
        if (user == null || MainBusiness.getInstance().getconfMyUser() == null) {
            LogUtil.i(TAG, "user is null or myself is null");
            return;
        }
        LogUtil.i(TAG, "position:" + position + ", video click: " + user.getUserId());

        //自己，主持人切换我的视频
        if (user.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
            //发起共享自己的视频,关闭共享视频
            if (user.isShowVideo()) {
                if (SyncService.get().isHostControl()) {
                    mView.showQsToast(TangSdkApp.getAppContext().getString(R.string.gnet_video_control_close_disabled));
                } else {
                    mView.getMeetingPresenter().stopShareMyVideo();
                    mView.getMeetingPresenter().closeUserList();
                }
            } else {
                if (SyncService.get().isHostControl()) {
                    mView.getMeetingPresenter().onVideoBtnClickWithVideoMonitor();
                }
            }

        }
        //看别人
        else {
            //关闭视频
            if (user.isShowVideo()) {
                mView.getMeetingPresenter()
                        .removeManualVideo(user.getUserId());
                mView.getMeetingPresenter()
                        .stopViewVideo(user.getUserId());
            } else {
                mView.getMeetingPresenter()
                        .addManualVideo(user.getUserId());
                mView.getMeetingPresenter()
                        .startViewVideo(user.getUserId());
            }
            mView.getMeetingPresenter().closeUserList();
        }
    }

    @Override
    public void onMeetingInfoAccessed(MeetingInfoResp meetingInfo) {
        mView.showMeetingInfoPage(meetingInfo);
    }

    @Override
    public void onSessionErrorHandle(String errorCode, String phoneNumber) {
        // Only listed phone rows that are not network users are handled.
        CbTangUser callingUser = getUserByPhoneNumber(phoneNumber);
        if (callingUser == null || callingUser.isNetUser()) {
            return;
        }
        // Codes "1" and "2" mark the user not joined with audio status 0 and pass it through
        // onUserPropertyChanged, which can move it among the unconnected phone rows. Other codes
        // show the mapped failure text, or a short default when the code has none.
        if (TextUtils.equals(errorCode, String.valueOf(1))
                || TextUtils.equals(errorCode, String.valueOf(2))) {
            callingUser.setCalling(false);
            callingUser.setCallResult(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_un_join));
            callingUser.setAudioStatus(0L);
            onUserPropertyChanged(callingUser);
        } else {
            callingUser.setCalling(false);
            String msg = SessionError.PHONE_CALL_FAIL_MSG.get(errorCode);
            callingUser.setCallResult(
                    TextUtils.isEmpty(msg) ?
                            TangSdkApp.getAppContext().getString(
                                    R.string.gnet_meeting_mobile_call_failed_short) : msg);
            mView.onCallFailed(callingUser.getUserId(), 30000L);
            notifyDataChanged(callingUser.getUserId());
            showCount();
        }
    }


    /**
     * 根据电话号码获取用户对象
     *
     * @param phoneNumber
     * @return
     */
    public CbTangUser getUserByPhoneNumber(String phoneNumber) {
        // Only the argument loses its country code for the name comparison; the listed phone is
        // stripped too, and a null phone counts as empty. Only PSTN-audio or phone rows are
        // compared.
        phoneNumber = Util.removeCountryCode(phoneNumber);
        int count = userList.size();
        for (int i = 0; i < count; i++) {
            CbTangUser user = userList.get(i);
            //判断号码是不是一样的
            if (user.isAudioPstn() || user.isPhoneUser()) {
                String phoneNumbera = user.getPhoneNumber();
                if (phoneNumbera == null) {
                    phoneNumbera = "";
                }
                if (phoneNumber.equals(user.getUserName()) || phoneNumber.equals(Util.removeCountryCode(phoneNumbera))) {
                    return user;
                }
            }
        }
        return null;
    }

    @Override
    public CbTangUser getUserById(long userId) {
        // Linear scan; first row with the id, or null.
        for (int i = 0; i < userList.size(); i++) {
            CbTangUser user = userList.get(i);
            if (userId == user.getUserId()) {
                return user;
            }
        }
        return null;
    }

    public CbTangUser getPCUserByUmsId(long umsId) {
        // First PC row with the UMS id, or null; the id is not checked for being positive.
        CbTangUser pcUser = null;
        Iterator iterator = userList.iterator();
        while (iterator.hasNext()) {
            CbTangUser cbTangUser = (CbTangUser) iterator.next();
            if (cbTangUser.isPC() && cbTangUser.getUmsUserId() == umsId) {
                pcUser = cbTangUser;
                break;
            }
        }
        return pcUser;
    }

    public CbTangUser getBoxUserByUmsId(long umsId) {
        CbTangUser boxUser = null;
        Iterator iterator = userList.iterator();
        while (iterator.hasNext()) {
            CbTangUser cbTangUser = (CbTangUser) iterator.next();
            if (cbTangUser.isBox() && cbTangUser.getUmsUserId() == umsId) {
                boxUser = cbTangUser;
                break;
            }
        }
        return boxUser;
    }

    /**
     * 其他客户端实例（box/pc/phone）
     *
     * @param myUserId
     * @param myUmsId
     * @return
     */
    public CbTangUser[] getOtherClient(long myUserId, long myUmsId) {
        //[0]为设备，[1]为PC，[2]为电话
        CbTangUser[] result = new CbTangUser[3];
        // UMS id 0 returns all three slots null.
        if (myUmsId == 0) {
            return result;
        }
        Iterator iterator = userList.iterator();
        int num = 0;
        // Self is skipped by user id; a later device of one kind replaces an earlier one, and the
        // scan ends once two devices have been stored.
        while (iterator.hasNext()) {
            CbTangUser cbTangUser = (CbTangUser) iterator.next();
            if (cbTangUser.getUmsUserId() == myUmsId) {
                if (!(myUserId == cbTangUser.getUserId())) {
                    if (cbTangUser.isBox()) {
                        result[0] = cbTangUser;
                        num++;
                    } else if (cbTangUser.isPC()) {
                        result[1] = cbTangUser;
                        num++;
                    } else if (cbTangUser.isPhone()) {
                        result[2] = cbTangUser;
                        num++;
                    }
                    if (num == 2) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取本方
     *
     * @return
     */
    @Override
    public CbTangUser getMySelf() {
        // Row 0 is taken as self because initUserList and addUser put self first; with no rows the
        // SDK user is returned, which may be null.
        if (userList.size() > 0) {
            return userList.get(0);
        }
        return MainBusiness.getInstance().getconfMyUser();
    }

    /**
     * 是否为本方
     *
     * @param cbTangUser
     * @return
     */
    public boolean isMySelf(CbTangUser cbTangUser) {
        CbTangUser myself = getUserById(cbTangUser.getUserId());
        if (myself == null) {
            return false;
        }
        // Returns true when the listed user is self.
        return myself.getUserId() == getMySelf().getUserId();
    }

    /**
     * 获取主讲人
     *
     * @return
     */
    public CbTangUser getMainSpeaker() {
        // First main-speaker row in list order, or null.
        CbTangUser speaker = null;
        Iterator iterator = userList.iterator();
        while (iterator.hasNext()) {
            CbTangUser cbTangUser = (CbTangUser) iterator.next();
            if (cbTangUser.isRoleMainSpeaker()) {
                speaker = cbTangUser;
                break;
            }
        }
        return speaker;
    }

    /**
     * 获取主讲人userId
     *
     * @return
     */
    @Override
    public long getMainSpeakerUserId() {
        CbTangUser mainSpeaker = getMainSpeaker();
        if (mainSpeaker == null) {
            return -1;
        }
        return mainSpeaker.getUserId();
    }

    /**
     * 获取主讲人同账号设备的userId
     *
     * @return
     */
    @Override
    public long getMainSpeakerBoxUserId() {
        // -1 when there is no speaker or no box on the speaker's account.
        CbTangUser cbTangUser = getMainSpeaker();
        if (cbTangUser != null) {
            CbTangUser boxUser = getBoxUserByUmsId(cbTangUser.getUmsUserId());
            if (boxUser != null) {
                return boxUser.getUserId();
            }
        }
        return -1;
    }

    // 更新菜单
    @Override
    public void updateMenu() {
        mView.updateMenu();
    }

    // 更新扬声器状态
    public void updateLoudspeakerStatus(boolean on) {
        mView.updateLoudSpeakerStatus(on);
    }


    @Override
    public void hasNewMessage(long userId, boolean isNewMessage) {

        // Only the given user is flagged, and only when isNewMessage is true; every other row's
        // flag is cleared, yet only that user's row is refreshed.
        int size = userList.size();
        for (int index = 0; index < size; index++) {
            CbTangUser cbTangUser = userList.get(index);
            if (userId == cbTangUser.getUserId() && isNewMessage) {
                cbTangUser.setIsNewMessage(true);
            } else {
                cbTangUser.setIsNewMessage(false);
            }
        }
        //只刷新该用户，不刷新整个页面
        notifyDataChanged(userId);

    }

    public void onConfLockChanged(boolean isLock) {
        mView.onConfLockChanged(isLock);
    }

    // 记录需要显示视频画面的用户
    public void addShowingVideoUserId(long userId) {
        videoIds.add(userId);
    }

    public void onGetConfMuteStatus(boolean isConferMute) {
        mView.onConferMuteStatusChanged(isConferMute);
    }

    // 是否有设备或PC在线
    @Override
    public boolean hasBoxOrPC() {
        // True on the first row with client type 14 or 2.
        for (CbTangUser cbTangUser : userList) {
            if (cbTangUser.getClientType() == 14
                    || cbTangUser.getClientType() == 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void notifyDataChanged(long userId) {
        // Negative ids, such as -1 from getMainSpeakerUserId, refresh nothing.
        if (userId > -1) {
            int size = userList.size();
            for (int index = 0; index < size; index++) {
                CbTangUser user = userList.get(index);
                if (user.getUserId() == userId) {
                    adapter.notifyItemChanged(index);
                    break;
                }
            }
        }
    }

    /**
     * 房主离开，将自己的其他实例移交房主权限
     */
    @Override
    public void transferMasterRole() {
        // Needs a positive UMS id. The scan stops at the first PC row of the account, and box
        // holds the last box seen before it; the PC is preferred. Role 4 is switched first, then
        // role 2 if self is still speaker, with getMySelf read again.
        long umsUserId = getMySelf().getUmsUserId();
        LogUtil.i("tangphone", "--> start transferMasterRole, umsUserId=" + umsUserId);
        if (umsUserId > 0) {
            CbTangUser changedUser = null;
            CbTangUser box = null;
            CbTangUser pc = null;
            Iterator iterator = userList.iterator();
            while (iterator.hasNext()) {
                CbTangUser next = (CbTangUser) iterator.next();
                if (next.getUmsUserId() == umsUserId) {
                    if (next.isBox()) {
                        box = next;
                    } else if (next.isPC()) {
                        pc = next;
                        break;
                    }
                }
            }
            if (pc != null) {
                changedUser = pc;
            } else if (box != null) {
                changedUser = box;
            }
            if (changedUser != null) {
                LogUtil.i("tangphone", "--> do transfer master, changedUserId=" + changedUser.getUserId());
                MainBusiness.getInstance().switchUserRole(getMySelf().getUserId(),
                        changedUser.getUserId(), 4L);
                if (getMySelf().isRoleMainSpeaker()) {
                    MainBusiness.getInstance().switchUserRole(getMySelf().getUserId(),
                            changedUser.getUserId(), 2L);
                }
            }
        }
    }

    @Override
    public void sendQQMeetingInvite(Context context) {
        share(context, ShareType.QQ);
    }

    @Override
    public void sendWechatMeetingInvite(Context context) {
        share(context, ShareType.WX);
    }

    public int getUserSize() {
        if (userList != null) {
            return userList.size();
        } else {
            return 0;
        }
    }

    private void showCount() {
        // Example: SDK size 10 with an MCU room gives 9; three unconnected phone rows, one of them
        // calling, give showCount(8, 11).
        int size = MainBusiness.getInstance().getConfUserSize();
        int tempSize = userList.size();
        boolean hasMcuRoom = false;
        int onlines = 0;
        int callingCount = 0;
        int dialInCount = 0;
        for (CbTangUser user : userList) {
            // Audio status 4 to 6 counts as online, and that count goes to the invitation callback
            // when one is set.
            if (user.getAudioStatus() >= 4
                    && user.getAudioStatus() <= 6) {
                onlines++;
            }
            if (user.isPhoneUser() && !user.isAudioOpen()) {
                dialInCount++;
                if (user.isCalling()) {
                    callingCount++;
                }
            }
            if (user.isMcuRoom()) {
                hasMcuRoom = true;
            }
        }
        if (hasMcuRoom) {
            size -= 1;
        }
        LogUtil.i(TAG, "userSize->" + size + ", tempSize:" + tempSize + ", callingCount:" + callingCount);

        mView.showCount(size - callingCount, size + dialInCount - callingCount);
        EventBus.getDefault().post(new InvitationCountEvent());
        if (TangInterface.mInvitationCall != null) {
            TangInterface.mInvitationCall.onHadAttendCountChanged(onlines);
        }
    }

    private void share(Context context, ShareType shareType) {
        // The dialog shows first and is cancelled on each exit: no cached meeting info, request
        // success or request failure.
        mView.showQsDialog();

        //获取会议的PCode2等属性
        final MeetingInfoResp meetingInfoResp = SpfUtil.getInstance(context).getMeetingInfoData();

        if (meetingInfoResp == null) {//缓存中没有会议信息
            mView.cancelQsDialog();
            mView.showQsToast(context.getString(R.string.gnet_meeting_invitation_obtain_failed));
            return;
        }
        String meetingUserId = LoginContext.getInstance().getMeetingUserId();
        String conferenceId = meetingInfoResp.getConferenceId();
        ConfLinkToUCReq confLinkToUCReq = new ConfLinkToUCReq(LoginContext.getInstance().getUsername(),
                meetingInfoResp.getPcode2(), conferenceId, meetingUserId);
        // The request runs asynchronously and its string result is used as the shared link, titled
        // with the host name.
        HttpMethods.getInstance().getConfLinkToUC(confLinkToUCReq, new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String t) {
                mView.cancelQsDialog();
                String title = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_invitation_share_title),
                        meetingInfoResp.getConfHostName());
                String text = TangSdkApp.getAppContext().getString(R.string.gnet_meeting_invitation_share_message);
                String url = t;
                switch (shareType) {
                    case QQ:
                        TangSdkApp.getShareManger().qqShare(context, new ShareModel(title, text, url));
                        break;

                    case WX:
                        TangSdkApp.getShareManger().wechatShare(context, new ShareModel(title, text, url));
                        break;
                }
            }

            @Override
            public void onFailed(int code, String errMsg, Object data) {
                mView.cancelQsDialog();
                mView.showQsToast(context.getString(R.string.gnet_meeting_invitation_network_error));
            }
        });
    }

    public void onSyncChanged(boolean isSync, boolean isShareMonitor) {
        // Runs under the presenter's lock; the view is told only when the mode turns on or off,
        // and the adapter is read again after that. Rows are refreshed every time.
        synchronized (this) {
            // 同步或监播，只处理列表UI
            if (!isSyncOrMonitorOn && (isSync || isShareMonitor)) {
                mView.onSyncOrMonitorChanged(isSync, isShareMonitor);
                isSyncOrMonitorOn = true;
                adapter = mView.getUserListAdapter();
            } else if (isSyncOrMonitorOn && !isSync && !isShareMonitor) {
                mView.onSyncOrMonitorChanged(isSync, isShareMonitor);
                isSyncOrMonitorOn = false;
                adapter = mView.getUserListAdapter();
            }
            notifyAllUserList();
        }
    }

    public void onSyncEnd() {
        clearSyncStatus();
    }

    public void clearSyncStatus() {
        // Flags are cleared without refreshing rows; callers refresh.
        int size = userList.size();
        for (int index = 0; index < size; index++) {
            CbTangUser cbTangUser = userList.get(index);
            if (cbTangUser.isSync()) {
                cbTangUser.setSync(false);
            }
        }
    }

    public void updateSyncStatus(List<Long> userIds) {
        // Only listed video sharers are marked; unknown ids are skipped.
        for (int i = 0; i < userIds.size(); i++) {
            CbTangUser user = getUserById(userIds.get(i));
            if (user != null && user.isVideoShare()) {
                user.setSync(true);
            }
        }
        notifyAllUserList();
    }

    private void notifyAllUserList() {
        // The action menu closes before the full refresh, since its row may have moved.
        LogUtil.i(TAG, "notifyAllUserList");
        mView.dismissUserActionMenu();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isSameAccountUser(long userIdA, long userIdB) {
        // True only when both ids are listed and share a positive UMS id.
        CbTangUser cbTangUserA = getUserById(userIdA);
        CbTangUser cbTangUserB = getUserById(userIdB);
        if (cbTangUserA != null && cbTangUserB != null) {
            if (cbTangUserA.getUmsUserId() > 0
                    && (cbTangUserA.getUmsUserId() == cbTangUserB.getUmsUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ranks for classify; addUser inserts after the last row with a rank not above the new one, so
     * the order of these values is the row order, and the gaps leave room between ranks.
     */
    class Group {
        static final int SELF = 0;
        static final int PC_USER = 2; // 同账号的PC实例
        static final int BOX_USER = 3; // 同账号的Box实例
        // ------------
        static final int MASTER = 10; // 主持人
        static final int MAIN_SPEAKER = 12; // 主讲人
        // ------------
        static final int MCU = 15;
        static final int BOX_VIDEO_ON = 20;
        static final int PC_VIDEO_ON = 25;
        static final int BOX_VIDEO_OFF = 30;
        // ------------
        static final int OTHERS = 40;
        static final int DIAL_USER = 50;
    }

    /**
     * One mcuList entry is left out: 3 entries give 2, and 0 or 1 give 0.
     */
    private int getMcuEquipmentCount() {
        if (mcuList.size() > 1) {
            return mcuList.size() - 1;
        }
        return 0;
    }

    @Override
    public void showErrorTip(String msg) {
        mView.showErrorTip(msg);
    }

    @Override
    public void hideErrorTip() {
        mView.hideErrorTip();
    }

    public void showNormalTip(String tip, int tipType) {
        mView.showNormalTip(tip, tipType);
    }

    public void hideNormalTip(int tipType) {
        mView.hideNormalTip(tipType);
    }

    @Override
    public void setTipHasClosed(boolean hasClosed) {
        // Set by the view; showConfSetTip reads it.
        tipHasClosed = hasClosed;
    }

    private void updateInviteeList(CbTangUser cbTangUser, boolean isAdd) {
    }
}
